// Stand-in for Forestry for Minecraft 1.21.1 (forestry internals): plain, only what Applied Forestry reaches.
package forestry.core.genetics;

import forestry.api.apiculture.genetics.BeeLifeStage;
import forestry.api.apiculture.genetics.IBeeSpeciesType;
import forestry.api.arboriculture.genetics.ITreeSpeciesType;
import forestry.api.arboriculture.genetics.TreeLifeStage;
import forestry.api.core.genetics.ForestrySpeciesTypes;
import forestry.api.core.genetics.IKaryotype;
import forestry.api.core.genetics.ILifeStage;
import forestry.api.core.genetics.ISpecies;
import forestry.api.core.genetics.ISpeciesType;
import forestry.api.core.genetics.alleles.Allele;
import forestry.api.core.genetics.alleles.AllelePair;
import forestry.api.core.genetics.alleles.IChromosome;
import forestry.core.ForestryItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A species type with its karyotype (the species chromosome first), life stages and species table. */
public abstract class SpeciesType implements ISpeciesType, IKaryotype {
    private final ResourceLocation id;
    private final List<IChromosome<?>> chromosomes;
    private final List<ILifeStage> stages;
    private final Map<ResourceLocation, Species> species = new LinkedHashMap<>();

    private SpeciesType(ResourceLocation id, ILifeStage[] stages, IChromosome<?>... traits) {
        this.id = id;
        this.stages = List.of(stages);
        List<IChromosome<?>> all = new ArrayList<>(List.of(traits));
        all.add(0, Chromosome.SPECIES);
        this.chromosomes = List.copyOf(all);
    }

    /** Adds a species: whether its species allele is dominant, then its trait alleles in karyotype order. */
    void add(ResourceLocation speciesId, boolean dominant, Allele<?>... traits) {
        if (traits.length != chromosomes.size() - 1) {
            throw new IllegalArgumentException("Wrong allele count for " + speciesId);
        }
        List<Allele<?>> alleles = new ArrayList<>(List.of(traits));
        alleles.add(0, new Allele<>(speciesId, dominant));
        species.put(speciesId, new Species(speciesId, List.copyOf(alleles)));
    }

    Species species(ResourceLocation speciesId) {
        Species found = species.get(speciesId);
        if (found == null) {
            throw new IllegalArgumentException("Unknown " + id + " species " + speciesId);
        }
        return found;
    }

    boolean hasStage(ILifeStage stage) {
        return stages.contains(stage);
    }

    @Override
    public ResourceLocation id() {
        return id;
    }

    @Override
    public List<IChromosome<?>> getChromosomes() {
        return chromosomes;
    }

    @Override
    public ItemStack createStack(ResourceLocation speciesId, ILifeStage stage) {
        if (!hasStage(stage)) {
            throw new IllegalArgumentException(stage.getSerializedName() + " is not a " + id + " life stage");
        }
        ItemStack stack = new ItemStack(ForestryItems.forStage(stage));
        createIndividual(speciesId, speciesId).saveToStack(stack);
        return stack;
    }

    @Override
    public Individual createIndividual(ResourceLocation speciesId, ResourceLocation inactiveSpecies) {
        List<Allele<?>> active = species(speciesId).alleles();
        List<Allele<?>> inactive = species(inactiveSpecies).alleles();
        Map<IChromosome<?>, AllelePair<?>> pairs = new HashMap<>();
        for (int i = 0; i < chromosomes.size(); i++) {
            pairs.put(chromosomes.get(i), pair(active.get(i), inactive.get(i)));
        }
        return new Individual(new IndividualData(new Genome(this, pairs), false, null));
    }

    @SuppressWarnings("unchecked")
    private static <V> AllelePair<V> pair(Allele<?> active, Allele<?> inactive) {
        return new AllelePair<>((Allele<V>) active, (Allele<V>) inactive);
    }

    @Override
    public String toString() {
        return id.toString();
    }

    /** A species: its id and its alleles in karyotype order. */
    record Species(ResourceLocation id, List<Allele<?>> alleles) implements ISpecies {
    }

    static final class Bees extends SpeciesType implements IBeeSpeciesType {
        Bees() {
            super(ForestrySpeciesTypes.BEE, BeeLifeStage.values(), Chromosome.SPEED, Chromosome.LIFESPAN,
                    Chromosome.FERTILITY, Chromosome.POLLINATION, Chromosome.FLOWER_TYPE, Chromosome.EFFECT);
        }
    }

    static final class Trees extends SpeciesType implements ITreeSpeciesType {
        Trees() {
            super(ForestrySpeciesTypes.TREE, TreeLifeStage.values(), Chromosome.HEIGHT, Chromosome.SAPLINGS,
                    Chromosome.YIELD, Chromosome.SAPPINESS, Chromosome.MATURATION, Chromosome.GIRTH);
        }
    }
}
