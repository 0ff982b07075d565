// Stand-in for Applied Energistics 2 (appeng.api.config), Minecraft 1.21.1: whether an operation happens or is only tried.
package appeng.api.config;

public enum Actionable {
    MODULATE, SIMULATE
}
