/*
 * Holds one allele's stored and display text together with its dominance and an optional number.
 * The constructor turns a null serialized value into an empty string and a null display value into
 * the serialized value, so neither text is ever null.
 */
package eu.ralrivex.appliedforestry.genetics;

import java.util.Locale;
import java.util.Objects;
import java.util.OptionalDouble;

/** One visible allele, together with whether it is currently dominant. */
public record AlleleView(String serializedValue, String displayValue, boolean dominant, Double numericValue) {
    public AlleleView {
        serializedValue = Objects.requireNonNullElse(serializedValue, "");
        displayValue = Objects.requireNonNullElse(displayValue, serializedValue);
    }

    public String normalized() {
        return serializedValue.toLowerCase(Locale.ROOT);
    }

    /**
     * Wraps the nullable number so callers can branch on whether it is present, while the
     * numericValue accessor still returns the boxed Double.
     */
    public OptionalDouble numeric() {
        return numericValue == null ? OptionalDouble.empty() : OptionalDouble.of(numericValue);
    }
}
