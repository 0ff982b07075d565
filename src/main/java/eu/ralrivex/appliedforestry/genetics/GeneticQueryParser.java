/*
 * Parses a user's text query into a `GeneticFilter`. A leading "NOT " or "!" inverts the whole
 * query, the rest is split into OR groups on "|" or the word OR outside quotes, and each group is
 * split on unquoted whitespace into AND'd tokens. Tokens of the form field-operator-value become
 * typed clauses; tokens without an operator become free-text "search" CONTAINS clauses. A "*" or
 * "any" wildcard short-circuits to a filter with no groups. Failures come back as a `ParseResult`
 * carrying a translatable message and `MATCH_ALL`, never as exceptions.
 */
package eu.ralrivex.appliedforestry.genetics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class GeneticQueryParser {
    /**
     * Order matters because `parseClause` uses the first operator in this array that it finds in a
     * token. Two-character operators therefore come before their one-character prefixes, and ":"
     * wins over "=". For example, "x:y=z" gives field "x" and value "y=z".
     */
    private static final String[] OPERATORS = {"!=", ">=", "<=", ":", "=", ">", "<", "~"};
    private static final Set<String> BOOLEAN_FIELDS = Set.of(
            "analyzed", "analysed", "purebred", "pure", "hybrid", "mate", "has_mate"
    );
    private static final Set<String> BOOLEAN_VALUES = Set.of("true", "false", "yes", "no", "1", "0", "on", "off");

    private GeneticQueryParser() {
    }

    public static ParseResult parse(String input) {
        // Null or blank input succeeds with `MATCH_ALL`.
        String query = input == null ? "" : input.trim();
        if (query.isEmpty()) {
            return ParseResult.success(GeneticFilter.MATCH_ALL);
        }

        boolean inverted = false;
        // "NOT" must be followed by a space and is matched case-insensitively, so "nothing" is not
        // treated as negation. Only one leading negation is stripped.
        if (query.regionMatches(true, 0, "NOT ", 0, 4)) {
            inverted = true;
            query = query.substring(4).trim();
        } else if (query.startsWith("!")) {
            inverted = true;
            query = query.substring(1).trim();
        }

        // "NOT *" gives an inverted filter with no groups, which accepts no stack.
        if (isWildcard(query)) {
            return ParseResult.success(new GeneticFilter(List.of(), inverted, null));
        }

        List<List<GeneticClause>> groups = new ArrayList<>();
        for (String rawGroup : splitOr(query)) {
            List<String> tokens = tokenize(rawGroup);
            // If any group contains only wildcards (ignoring AND), that group matches everything,
            // so the whole OR query does too. The method returns at once and discards the other
            // groups.
            boolean wildcardGroup = !tokens.isEmpty() && tokens.stream()
                    .filter(token -> !token.equalsIgnoreCase("AND"))
                    .allMatch(GeneticQueryParser::isWildcard);
            if (wildcardGroup) {
                return ParseResult.success(new GeneticFilter(List.of(), inverted, null));
            }
            List<GeneticClause> clauses = new ArrayList<>();
            for (String token : tokens) {
                // AND is implicit between tokens, so the keyword itself is skipped.
                if (token.equalsIgnoreCase("AND") || isWildcard(token)) {
                    continue;
                }
                ClauseResult parsed = parseClause(token);
                // A token with no usable operator, such as "red" or ">5", becomes a substring
                // search on its unquoted text.
                if (parsed == null) {
                    clauses.add(new GeneticClause("search", ComparisonOperator.CONTAINS, unquote(token)));
                } else if (parsed instanceof InvalidClause invalid) {
                    // The first invalid clause aborts the whole parse.
                    return ParseResult.error(invalid.error);
                } else {
                    clauses.add(((ValidClause) parsed).clause);
                }
            }
            if (!clauses.isEmpty()) {
                groups.add(clauses);
            }
        }
        // Queries that reduce to no clauses, such as "AND" or a lone "|", are reported as empty
        // instead of matching everything.
        if (groups.isEmpty()) {
            return ParseResult.error(Component.translatable("gui.appliedforestry.query_error.empty"));
        }
        return ParseResult.success(new GeneticFilter(groups, inverted, null));
    }

    /**
     * The quote check runs before the separator checks, so separators inside quotes are kept and
     * the quote characters stay in the text. " OR" needs a leading space and must be followed by
     * whitespace or the end of the query. For "a OR b", the split consumes " OR", and `i += 2`
     * plus the loop step skip the 'O' and 'R', giving "a" and " b". A leading "OR" without a space
     * before it is not treated as a separator.
     */
    private static List<String> splitOr(String query) {
        List<String> groups = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            }
            if (!quoted && c == '|') {
                groups.add(current.toString());
                current.setLength(0);
                continue;
            }
            if (!quoted && i + 3 <= query.length()
                    && query.substring(i, Math.min(i + 3, query.length())).equalsIgnoreCase(" OR")
                    && (i + 3 == query.length() || Character.isWhitespace(query.charAt(i + 3)))) {
                groups.add(current.toString());
                current.setLength(0);
                i += 2;
                continue;
            }
            current.append(c);
        }
        groups.add(current.toString());
        return groups;
    }

    /**
     * Quote characters stay in the token for `parseClause` and `unquote` to handle. An unclosed
     * quote replaces the group's tokens with a single marker token, which `parseClause` reports as
     * an error.
     */
    private static List<String> tokenize(String input) {
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                current.append(c);
            } else if (Character.isWhitespace(c) && !quoted) {
                if (!current.isEmpty()) {
                    tokens.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        if (quoted) {
            return List.of("__INVALID_UNCLOSED_QUOTE__");
        }
        if (!current.isEmpty()) {
            tokens.add(current.toString());
        }
        return tokens;
    }

    /**
     * Returns null when no operator appears after the first character; an operator at index 0 is
     * skipped. Once an operator is found, the token is decided without trying the others.
     */
    private static ClauseResult parseClause(String token) {
        if (token.equals("__INVALID_UNCLOSED_QUOTE__")) {
            return new InvalidClause(Component.translatable("gui.appliedforestry.query_error.unclosed_quote"));
        }
        for (String operator : OPERATORS) {
            int index = token.indexOf(operator);
            if (index <= 0) {
                continue;
            }
            String field = token.substring(0, index).trim().toLowerCase(Locale.ROOT);
            String value = unquote(token.substring(index + operator.length()).trim());
            // For example, "level>=" or "level>=\"\"" has an empty value and is rejected as
            // incomplete.
            if (field.isEmpty() || value.isEmpty()) {
                return new InvalidClause(Component.translatable("gui.appliedforestry.query_error.incomplete_clause", token));
            }
            // Any `IllegalArgumentException` thrown in this block is reported with the
            // unknown-operator message.
            try {
                ComparisonOperator parsedOperator = ComparisonOperator.parse(operator);
                // Boolean fields accept only the listed values, checked case-insensitively, and
                // only operators that parse to EQUALS or NOT_EQUALS. A wildcard value skips both
                // checks. The value is stored as typed.
                if (BOOLEAN_FIELDS.contains(field) && !isWildcard(value)) {
                    if (!BOOLEAN_VALUES.contains(value.toLowerCase(Locale.ROOT))) {
                        return new InvalidClause(Component.translatable(
                                "gui.appliedforestry.query_error.boolean_value", field));
                    }
                    if (parsedOperator != ComparisonOperator.EQUALS && parsedOperator != ComparisonOperator.NOT_EQUALS) {
                        return new InvalidClause(Component.translatable(
                                "gui.appliedforestry.query_error.boolean_operator", field));
                    }
                }
                return new ValidClause(new GeneticClause(field, parsedOperator, value));
            } catch (IllegalArgumentException error) {
                return new InvalidClause(Component.translatable(
                        "gui.appliedforestry.query_error.unknown_operator", operator));
            }
        }
        return null;
    }

    static boolean isWildcard(String value) {
        return "*".equals(value) || "any".equalsIgnoreCase(value);
    }

    /**
     * Strips only a quote pair that encloses the whole value; quotes inside it stay.
     */
    private static String unquote(String value) {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * On error the filter is `MATCH_ALL`, so a caller that ignores `valid()` would match
     * everything.
     */
    public record ParseResult(GeneticFilter filter, @Nullable Component error) {
        public boolean valid() {
            return error == null;
        }

        public static ParseResult success(GeneticFilter filter) {
            return new ParseResult(filter, null);
        }

        public static ParseResult error(Component error) {
            return new ParseResult(GeneticFilter.MATCH_ALL, error);
        }
    }

    /**
     * `parseClause` returns null, not a `ClauseResult`, when a token has no operator.
     */
    private sealed interface ClauseResult permits ValidClause, InvalidClause {
    }

    private record ValidClause(GeneticClause clause) implements ClauseResult {
    }

    private record InvalidClause(Component error) implements ClauseResult {
    }
}
