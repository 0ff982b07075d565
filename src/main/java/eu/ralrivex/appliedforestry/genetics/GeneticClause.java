/*
 * Evaluates one field, operator and value condition against a GeneticProfile. test dispatches on
 * the field name: fixed fields read profile properties, and any other field is treated as a
 * chromosome lookup with an optional side prefix. Fields that reveal the inactive species,
 * lineage, mate state or chromosomes fail unless the profile is analyzed. Text comparisons ignore
 * case and let a bare path match a namespaced id. Numeric operators apply only to alleles that
 * carry a number.
 */
package eu.ralrivex.appliedforestry.genetics;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** One executable search predicate. */
public record GeneticClause(String field, ComparisonOperator operator, String value) {
    /**
     * The field is trimmed and lowercased so the switch in test matches regardless of case. A null
     * field or operator throws NullPointerException, while a null value becomes an empty string.
     */
    public GeneticClause {
        field = Objects.requireNonNull(field, "field").trim().toLowerCase(Locale.ROOT);
        operator = Objects.requireNonNull(operator, "operator");
        value = Objects.requireNonNullElse(value, "").trim();
    }

    public boolean test(GeneticProfile profile) {
        // A wildcard value matches every profile under EQUALS or CONTAINS and no profile under any
        // other operator, before the field is even looked at.
        if (GeneticQueryParser.isWildcard(value)) {
            return operator == ComparisonOperator.EQUALS || operator == ComparisonOperator.CONTAINS;
        }

        return switch (field) {
            case "category", "type" -> compareText(profile.category().name(), value);
            case "species_type", "speciestype" -> compareText(profile.speciesType().toString(), value);
            case "stage", "life_stage", "lifestage" -> compareText(profile.lifeStage(), value);
            // With NOT_EQUALS, the active species and, once analyzed, the inactive species must
            // both differ; other operators pass if either side matches, and the inactive side
            // counts only when analyzed. E.g. an analyzed Common/Forest hybrid matches
            // species=forest but fails species!=forest.
            case "species" -> operator == ComparisonOperator.NOT_EQUALS
                    ? compareText(profile.activeSpecies().toString(), value)
                            && (!profile.analyzed() || compareText(profile.inactiveSpecies().toString(), value))
                    : compareText(profile.activeSpecies().toString(), value)
                            || profile.analyzed() && compareText(profile.inactiveSpecies().toString(), value);
            case "active_species", "activespecies" -> compareText(profile.activeSpecies().toString(), value);
            // An unanalyzed profile fails this field under every operator, including NOT_EQUALS.
            case "inactive_species", "inactivespecies" -> profile.analyzed()
                    && compareText(profile.inactiveSpecies().toString(), value);
            case "analyzed", "analysed" -> compareBoolean(profile.analyzed());
            // Lineage and mate fields, like the inactive species, evaluate to false for an
            // unanalyzed profile whatever the value.
            case "purebred", "pure" -> profile.analyzed() && compareBoolean(profile.purebred());
            case "hybrid" -> profile.analyzed() && compareBoolean(profile.hybrid());
            case "mate", "has_mate" -> profile.analyzed() && compareBoolean(profile.hasMate());
            case "search", "text" -> compareSearch(profile);
            // Any field not listed above is read as a chromosome name, and an unanalyzed profile
            // never matches it.
            default -> profile.analyzed() && testChromosome(profile);
        };
    }

    /** Free-text match against the profile's search text. */
    private boolean compareSearch(GeneticProfile profile) {
        // Only the query value is lowercased here; the profile's searchText is compared as given,
        // and every operator except NOT_EQUALS behaves as contains.
        String expected = value.toLowerCase(Locale.ROOT);
        boolean contains = profile.searchText().contains(expected);
        return operator == ComparisonOperator.NOT_EQUALS ? !contains : contains;
    }

    private boolean testChromosome(GeneticProfile profile) {
        String chromosomeName;
        AlleleSide side;

        // The prefix picks which allele of the pair is compared, and allele. or no prefix both
        // mean EITHER; e.g. active.speed compares only the active allele of the speed chromosome.
        if (field.startsWith("active.")) {
            chromosomeName = field.substring("active.".length());
            side = AlleleSide.ACTIVE;
        } else if (field.startsWith("inactive.")) {
            chromosomeName = field.substring("inactive.".length());
            side = AlleleSide.INACTIVE;
        } else if (field.startsWith("either.")) {
            chromosomeName = field.substring("either.".length());
            side = AlleleSide.EITHER;
        } else if (field.startsWith("both.")) {
            chromosomeName = field.substring("both.".length());
            side = AlleleSide.BOTH;
        } else if (field.startsWith("allele.")) {
            chromosomeName = field.substring("allele.".length());
            side = AlleleSide.EITHER;
        } else {
            chromosomeName = field;
            side = AlleleSide.EITHER;
        }

        GeneticProfile.AllelePairView pair = findChromosome(profile, chromosomeName);
        // A chromosome the profile lacks fails the clause, even under NOT_EQUALS.
        if (pair == null) {
            return false;
        }

        return switch (side) {
            case ACTIVE -> compareAllele(pair.active());
            case INACTIVE -> compareAllele(pair.inactive());
            case EITHER -> compareAllele(pair.active()) || compareAllele(pair.inactive());
            case BOTH -> compareAllele(pair.active()) && compareAllele(pair.inactive());
        };
    }

    private GeneticProfile.AllelePairView findChromosome(GeneticProfile profile, String requested) {
        // First tries the request as a full ResourceLocation; tryParse returns null for invalid
        // text, which skips straight to the loose search.
        ResourceLocation exact = ResourceLocation.tryParse(requested);
        if (exact != null && profile.chromosomes().containsKey(exact)) {
            return profile.chromosome(exact);
        }

        String normalized = requested.toLowerCase(Locale.ROOT);
        // Otherwise takes the first chromosome whose path or full id equals the request ignoring
        // case. If two namespaces share a path, the map's iteration order decides which one is
        // used.
        for (Map.Entry<ResourceLocation, GeneticProfile.AllelePairView> entry : profile.chromosomes().entrySet()) {
            if (entry.getKey().getPath().equalsIgnoreCase(normalized)
                    || entry.getKey().toString().equalsIgnoreCase(normalized)) {
                return entry.getValue();
            }
        }

        return null;
    }

    private boolean compareAllele(AlleleView allele) {
        // A numeric allele is compared as a number when the value parses as a double; CONTAINS or
        // a non-numeric value falls through to text comparison, where ordering operators give
        // false.
        if (allele.numericValue() != null && operator != ComparisonOperator.CONTAINS) {
            try {
                double expected = Double.parseDouble(value);
                return compareNumber(allele.numericValue(), expected);
            } catch (NumberFormatException ignored) {
            }
        }
        // The clause passes if either the serialized text or the display text satisfies the
        // operator.
        return compareText(allele.serializedValue(), value) || compareText(allele.displayValue(), value);
    }

    private boolean compareBoolean(boolean actual) {
        // Unrecognised words count as false, so analyzed=maybe matches profiles that are not
        // analyzed, and ordering operators act as EQUALS here.
        boolean expected = switch (value.toLowerCase(Locale.ROOT)) {
            case "true", "yes", "1", "on" -> true;
            case "false", "no", "0", "off" -> false;
            default -> false;
        };
        return operator == ComparisonOperator.NOT_EQUALS ? actual != expected : actual == expected;
    }

    private boolean compareText(String actual, String expected) {
        String a = actual.toLowerCase(Locale.ROOT);
        String e = expected.toLowerCase(Locale.ROOT);
        // A bare name also equals a namespaced id that ends in ":" plus that name, e.g. common
        // equals mod:common; ordering operators never match text.
        boolean equal = a.equals(e) || a.endsWith(":" + e);
        return switch (operator) {
            case EQUALS -> equal;
            case NOT_EQUALS -> !equal;
            case CONTAINS -> a.contains(e);
            default -> false;
        };
    }

    private boolean compareNumber(double actual, double expected) {
        return switch (operator) {
            // Double.compare treats NaN as equal to itself and keeps 0.0 apart from -0.0, unlike
            // ==.
            case EQUALS -> Double.compare(actual, expected) == 0;
            case NOT_EQUALS -> Double.compare(actual, expected) != 0;
            case GREATER_THAN -> actual > expected;
            case GREATER_OR_EQUAL -> actual >= expected;
            case LESS_THAN -> actual < expected;
            case LESS_OR_EQUAL -> actual <= expected;
            case CONTAINS -> false;
        };
    }

    private enum AlleleSide { ACTIVE, INACTIVE, EITHER, BOTH }
}
