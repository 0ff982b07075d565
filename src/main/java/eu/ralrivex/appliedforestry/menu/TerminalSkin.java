/*
 * Terminal themes. next and previous wrap, and floorMod makes DNA's previous BUTTERFLY.
 */
package eu.ralrivex.appliedforestry.menu;

public enum TerminalSkin {
    DNA,
    BEE,
    BUTTERFLY;

    public TerminalSkin next() { return values()[(ordinal() + 1) % values().length]; }
    public TerminalSkin previous() { return values()[Math.floorMod(ordinal() - 1, values().length)]; }
}
