// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.core.genetics.alleles;

import net.minecraft.resources.ResourceLocation;

/** A gene slot, e.g. forestry:lifespan, whose alleles hold values of type V. */
public interface IChromosome<V> {
    ResourceLocation id();

    /** Translation key naming the value, e.g. allele.forestry.flower_type.cacti. */
    String translationKey(V value);
}
