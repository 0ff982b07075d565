// Stand-in for Applied Energistics 2 (appeng.api.config), Minecraft 1.21.1: how closely a cell matches damaged items (kept on the stack).
package appeng.api.config;

public enum FuzzyMode {
    IGNORE_ALL, PERCENT_99, PERCENT_75, PERCENT_50, PERCENT_25
}
