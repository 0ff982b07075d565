// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.core.genetics;

import net.minecraft.resources.ResourceLocation;

public final class ForestrySpeciesTypes {
    public static final ResourceLocation BEE = ResourceLocation.fromNamespaceAndPath("forestry", "bee");
    public static final ResourceLocation TREE = ResourceLocation.fromNamespaceAndPath("forestry", "tree");
    public static final ResourceLocation BUTTERFLY = ResourceLocation.fromNamespaceAndPath("forestry", "butterfly");

    private ForestrySpeciesTypes() {
    }
}
