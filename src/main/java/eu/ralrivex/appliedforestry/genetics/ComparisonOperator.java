/*
 * Lists the comparison operators of the genetics query language and maps each operator token to
 * one of them.
 */
package eu.ralrivex.appliedforestry.genetics;

public enum ComparisonOperator {
    EQUALS,
    NOT_EQUALS,
    CONTAINS,
    GREATER_THAN,
    GREATER_OR_EQUAL,
    LESS_THAN,
    LESS_OR_EQUAL;

    /**
     * The token must match exactly, with no surrounding spaces. Both ":" and "=" mean EQUALS, "!"
     * and "!=" mean NOT_EQUALS, and any other token throws IllegalArgumentException.
     */
    public static ComparisonOperator parse(String token) {
        return switch (token) {
            case ":", "=" -> EQUALS;
            case "!=", "!" -> NOT_EQUALS;
            case "~" -> CONTAINS;
            case ">" -> GREATER_THAN;
            case ">=" -> GREATER_OR_EQUAL;
            case "<" -> LESS_THAN;
            case "<=" -> LESS_OR_EQUAL;
            default -> throw new IllegalArgumentException("Unknown operator: " + token);
        };
    }
}
