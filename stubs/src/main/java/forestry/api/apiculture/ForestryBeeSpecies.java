// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.apiculture;

import net.minecraft.resources.ResourceLocation;

/** Ids of the bee species in the stand-in's table (forestry.core.genetics.GeneticManager). */
public final class ForestryBeeSpecies {
    public static final ResourceLocation COMMON = id("common");
    public static final ResourceLocation FOREST = id("forest");
    public static final ResourceLocation MEADOWS = id("meadows");
    public static final ResourceLocation MODEST = id("modest");
    public static final ResourceLocation CULTIVATED = id("cultivated");

    private ForestryBeeSpecies() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("forestry", path);
    }
}
