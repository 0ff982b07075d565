// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.core.genetics;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** A mutable organism read from a stack; saveToStack writes it back. */
public interface IIndividual {
    ISpeciesType getType();

    ISpecies getSpecies();

    ISpecies getInactiveSpecies();

    IGenome getGenome();

    boolean isAnalyzed();

    /** Reveals the genes; true when it was not analysed before. */
    boolean analyze();

    @Nullable
    IGenome getMate();

    /** Mates with a genome of the same species type (null to unmate). */
    void setMate(@Nullable IGenome mate);

    /** Writes this individual into an organism stack of its species type. */
    void saveToStack(ItemStack stack);
}
