/*
 * Builds query strings that `GeneticQueryParser` can read back, and rewrites comparison
 * directions. `fromStack` describes a stack's profile as space-separated clauses: category, stage,
 * active species and analysed flag always, then for analysed organisms the inactive species,
 * purity, mate and one or two clauses per chromosome. Chromosome clauses are added only while the
 * joined query stays within `MAX_QUERY_LENGTH`. `reverseComparisons` swaps greater and less than
 * outside quotes.
 */
package eu.ralrivex.appliedforestry.genetics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class GeneticQueryTools {
    /**
     * Counted in characters of the joined query, including the single spaces between clauses.
     */
    public static final int MAX_QUERY_LENGTH = 1024;

    private GeneticQueryTools() {
    }

    public static String fromStack(ItemStack stack) {
        GeneticProfile profile = GeneticProfileExtractor.extract(stack);
        if (profile == null) {
            // A non-genetic stack yields "", which the parser treats as match-all.
            return "";
        }
        List<String> clauses = new ArrayList<>();
        add(clauses, "category=" + profile.category().name().toLowerCase(Locale.ROOT));
        add(clauses, "stage=" + encode(profile.lifeStage()));
        add(clauses, "active_species=" + encodeIdentifier(profile.activeSpecies()));
        add(clauses, "analyzed=" + profile.analyzed());
        // Unanalysed organisms stop here, which mirrors how `GeneticProfile.searchText` hides
        // their hidden genetics.
        if (!profile.analyzed()) {
            return String.join(" ", clauses);
        }
        add(clauses, "inactive_species=" + encodeIdentifier(profile.inactiveSpecies()));
        add(clauses, "purebred=" + profile.purebred());
        add(clauses, "mate=" + profile.hasMate());
        List<Map.Entry<ResourceLocation, GeneticProfile.AllelePairView>> chromosomes = new ArrayList<>(profile.chromosomes().entrySet());
        // Sorting by the full id string makes the output independent of karyotype order, but field
        // names use only the id's path.
        chromosomes.sort(Comparator.comparing(entry -> entry.getKey().toString()));
        for (Map.Entry<ResourceLocation, GeneticProfile.AllelePairView> entry : chromosomes) {
            String chromosome = entry.getKey().getPath();
            AlleleView active = entry.getValue().active();
            AlleleView inactive = entry.getValue().inactive();
            // Equal alleles are merged into one "both.<path>" clause; otherwise separate active
            // and inactive clauses are written.
            if (sameComparableValue(active, inactive)) {
                addBounded(clauses, alleleClause("both." + chromosome, active));
            } else {
                addBounded(clauses, alleleClause("active." + chromosome, active));
                addBounded(clauses, alleleClause("inactive." + chromosome, inactive));
            }
        }
        return String.join(" ", clauses);
    }

    /**
     * Null becomes "" and empty input is returned unchanged. A following "=" is kept, so "speed>=2
     * a<\"x>y\"" becomes "speed<=2 a>\"x>y\"", and quoted text is left alone.
     */
    public static String reverseComparisons(String query) {
        if (query == null || query.isEmpty()) {
            return query == null ? "" : query;
        }
        StringBuilder out = new StringBuilder(query.length());
        boolean quoted = false;
        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                out.append(c);
                continue;
            }
            if (!quoted && (c == '>' || c == '<')) {
                boolean equals = i + 1 < query.length() && query.charAt(i + 1) == '=';
                out.append(c == '>' ? '<' : '>');
                if (equals) {
                    out.append('=');
                    i++;
                }
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * A finite numeric allele becomes a lower bound, so the generated query also matches organisms
     * with higher values. For example, 0.30000001 becomes "field>=0.3". Any other allele is
     * matched for equality on its path-only form.
     */
    private static String alleleClause(String field, AlleleView allele) {
        if (allele.numericValue() != null && Double.isFinite(allele.numericValue())) {
            return field + ">=" + compactNumber(allele.numericValue());
        }
        return field + "=" + encode(compactIdentifier(allele.serializedValue()));
    }

    /**
     * Two numeric values are compared with `Double.compare`, so NaN equals NaN while 0.0 and -0.0
     * differ. A numeric value never equals a non-numeric one.
     */
    private static boolean sameComparableValue(AlleleView left, AlleleView right) {
        if (left.numericValue() != null && right.numericValue() != null) {
            return Double.compare(left.numericValue(), right.numericValue()) == 0;
        }
        return left.numericValue() == null && right.numericValue() == null
                && left.serializedValue().equals(right.serializedValue());
    }

    private static void add(List<String> clauses, String clause) {
        clauses.add(clause);
    }

    /**
     * Computes the joined length as the new clause plus each existing clause plus one separator
     * per existing clause. For existing ["a", "bb"] and new "ccc", that is 3 + 2 + 3 = 8, matching
     * "a bb ccc". A clause that does not fit is skipped, but later shorter ones can still be
     * added. Clauses added through `add` are not bounded.
     */
    private static void addBounded(List<String> clauses, String clause) {
        int length = clause.length();
        for (String existing : clauses) {
            length += existing.length() + 1;
        }
        if (length <= MAX_QUERY_LENGTH) {
            clauses.add(clause);
        }
    }

    private static String encodeIdentifier(ResourceLocation id) {
        return encode(id.getPath());
    }

    /**
     * A string that parses as an id is reduced to its path, so "ns:fast" becomes "fast". A string
     * that does not parse is kept whole.
     */
    private static String compactIdentifier(String value) {
        ResourceLocation id = ResourceLocation.tryParse(value);
        return id == null ? value : id.getPath();
    }

    /**
     * Null becomes "unknown". A value that is blank or contains whitespace, "|" or a quote is
     * wrapped in quotes with its inner quotes removed, so `splitOr` and `tokenize` keep it as one
     * token.
     */
    private static String encode(String value) {
        if (value == null) {
            return "unknown";
        }
        boolean quote = value.isBlank();
        for (int i = 0; i < value.length() && !quote; i++) {
            char c = value.charAt(i);
            quote = Character.isWhitespace(c) || c == '|' || c == '"';
        }
        if (!quote) {
            return value;
        }
        return "\"" + value.replace("\"", "") + "\"";
    }

    /**
     * `BigDecimal.valueOf` starts from `Double.toString`, and more than four decimals are rounded
     * HALF_UP. Trailing zeros are stripped and the result is printed without an exponent, so
     * 0.123456 gives "0.1235", 2.0 gives "2" and 1.0E10 gives "10000000000".
     */
    private static String compactNumber(double value) {
        BigDecimal number = BigDecimal.valueOf(value);
        if (number.scale() > 4) {
            number = number.setScale(4, RoundingMode.HALF_UP);
        }
        return number.stripTrailingZeros().toPlainString();
    }
}
