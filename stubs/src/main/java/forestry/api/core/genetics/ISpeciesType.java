// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.core.genetics;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A kind of organism (bees, trees) with its species table. */
public interface ISpeciesType {
    ResourceLocation id();

    /** A stack of one fresh, unanalysed, purebred individual of the species at the stage. */
    ItemStack createStack(ResourceLocation species, ILifeStage stage);

    /** A fresh unanalysed, unmated individual: the species' alleles active, inactiveSpecies' alleles inactive. */
    IIndividual createIndividual(ResourceLocation species, ResourceLocation inactiveSpecies);
}
