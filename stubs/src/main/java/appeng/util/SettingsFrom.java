// Stand-in for Applied Energistics 2 (appeng.util), Minecraft 1.21.1: where copied settings come from.
package appeng.util;

public enum SettingsFrom {
    MEMORY_CARD, DISMANTLE_ITEM
}
