// Stand-in for Forestry for Minecraft 1.21.1 (forestry internals): plain, only what Applied Forestry reaches.
package forestry.core.genetics;

import forestry.api.core.genetics.IGenome;
import forestry.api.core.genetics.IIndividual;
import forestry.api.core.genetics.ISpecies;
import forestry.api.core.genetics.ISpeciesType;
import forestry.core.ForestryItems;
import forestry.core.items.ItemIndividual;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** A mutable organism over an immutable genome; saveToStack stores a snapshot (IndividualData). */
public final class Individual implements IIndividual {
    private final Genome genome;
    private boolean analyzed;
    @Nullable
    private Genome mate;

    public Individual(IndividualData data) {
        this.genome = data.genome();
        this.analyzed = data.analyzed();
        this.mate = data.mate();
    }

    @Override
    public ISpeciesType getType() {
        return genome.type();
    }

    @Override
    public ISpecies getSpecies() {
        return genome.species(true);
    }

    @Override
    public ISpecies getInactiveSpecies() {
        return genome.species(false);
    }

    @Override
    public IGenome getGenome() {
        return genome;
    }

    @Override
    public boolean isAnalyzed() {
        return analyzed;
    }

    @Override
    public boolean analyze() {
        if (analyzed) {
            return false;
        }
        analyzed = true;
        return true;
    }

    @Override
    @Nullable
    public IGenome getMate() {
        return mate;
    }

    @Override
    public void setMate(@Nullable IGenome mate) {
        if (mate != null && !(mate instanceof Genome other && other.type() == genome.type())) {
            throw new IllegalArgumentException("A " + genome.type() + " can only mate with a " + genome.type() + " genome");
        }
        this.mate = (Genome) mate;
    }

    @Override
    public void saveToStack(ItemStack stack) {
        if (!(stack.getItem() instanceof ItemIndividual item) || !genome.type().hasStage(item.stage())) {
            throw new IllegalArgumentException(stack + " cannot hold a " + genome.type() + " individual");
        }
        stack.set(ForestryItems.INDIVIDUAL, new IndividualData(genome, analyzed, mate));
    }
}
