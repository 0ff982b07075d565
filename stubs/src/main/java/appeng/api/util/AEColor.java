// Stand-in for Applied Energistics 2 (appeng.api.util), Minecraft 1.21.1: cable colors; only the uncolored one.
package appeng.api.util;

public enum AEColor {
    TRANSPARENT(0xC0C0C0, 0x808080, 0x404040);

    private final int[] variants;

    AEColor(int light, int medium, int dark) {
        this.variants = new int[] {light, medium, dark};
    }

    /** Tint 0 light, 1 medium, 2 dark; other indexes white. */
    public int getVariantByTintIndex(int tintIndex) {
        return tintIndex >= 0 && tintIndex < variants.length ? variants[tintIndex] : 0xFFFFFF;
    }
}
