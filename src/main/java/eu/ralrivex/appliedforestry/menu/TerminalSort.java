/*
 * Sort orders, cycled both ways with wraparound.
 */
package eu.ralrivex.appliedforestry.menu;

/** Order of the terminal's groups. */
public enum TerminalSort {
    SMART,
    NAME,
    QUANTITY;

    public TerminalSort next() {
        TerminalSort[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public TerminalSort previous() {
        TerminalSort[] values = values();
        // Adding values.length keeps the remainder non-negative: SMART gives (0 - 1 + 3) % 3 = 2,
        // QUANTITY.
        return values[(ordinal() - 1 + values.length) % values.length];
    }
}
