// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.arboriculture;

import net.minecraft.resources.ResourceLocation;

/** Ids of the tree species in the stand-in's table (forestry.core.genetics.GeneticManager). */
public final class ForestryTreeSpecies {
    public static final ResourceLocation OAK = id("oak");
    public static final ResourceLocation BIRCH = id("birch");
    public static final ResourceLocation LIME = id("lime");

    private ForestryTreeSpecies() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("forestry", path);
    }
}
