// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.core.genetics;

import net.minecraft.resources.ResourceLocation;

public interface ISpecies {
    ResourceLocation id();
}
