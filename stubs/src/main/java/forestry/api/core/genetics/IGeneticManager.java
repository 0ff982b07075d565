// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.core.genetics;

import net.minecraft.resources.ResourceLocation;

public interface IGeneticManager {
    /** The species type with this id (see ForestrySpeciesTypes); throws when unknown or not a typeClass. */
    <T extends ISpeciesType> T getSpeciesType(ResourceLocation id, Class<T> typeClass);
}
