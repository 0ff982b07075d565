/*
 * Ways the terminal can group its rows. next and previous cycle through them and wrap at both
 * ends.
 */
package eu.ralrivex.appliedforestry.menu;

public enum TerminalGrouping {
    TREE,
    SPECIES_STAGE_PURITY,
    SPECIES,
    CATEGORY;

    public TerminalGrouping next() {
        TerminalGrouping[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public TerminalGrouping previous() {
        TerminalGrouping[] values = values();
        // Adding values.length keeps the index non-negative. TREE's previous is (0 - 1 + 4) % 4 =
        // 3, which is CATEGORY.
        return values[(ordinal() - 1 + values.length) % values.length];
    }
}
