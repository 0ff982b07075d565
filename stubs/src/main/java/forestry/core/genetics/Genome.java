// Stand-in for Forestry for Minecraft 1.21.1 (forestry internals): plain, only what Applied Forestry reaches.
package forestry.core.genetics;

import forestry.api.core.genetics.IGenome;
import forestry.api.core.genetics.IKaryotype;
import forestry.api.core.genetics.alleles.Allele;
import forestry.api.core.genetics.alleles.AllelePair;
import forestry.api.core.genetics.alleles.IChromosome;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** Immutable genome; equal by content. */
public record Genome(SpeciesType type, Map<IChromosome<?>, AllelePair<?>> pairs) implements IGenome {
    public Genome {
        pairs = Map.copyOf(pairs);
        if (!pairs.keySet().equals(Set.copyOf(type.getChromosomes()))) {
            throw new IllegalArgumentException("Genome does not match the " + type + " karyotype");
        }
    }

    @Override
    public IKaryotype getKaryotype() {
        return type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> AllelePair<V> getAllelePair(IChromosome<V> chromosome) {
        AllelePair<?> pair = pairs.get(chromosome);
        if (pair == null) {
            throw new IllegalArgumentException(chromosome.id() + " is not in the " + type + " karyotype");
        }
        return (AllelePair<V>) pair;
    }

    SpeciesType.Species species(boolean active) {
        AllelePair<ResourceLocation> pair = getAllelePair(Chromosome.SPECIES);
        return type.species((active ? pair.active() : pair.inactive()).value());
    }

    /** {"forestry:speed": {active: {value: "0.5", dominant: 1b}, inactive: {...}}, ...} */
    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (IChromosome<?> chromosome : type.getChromosomes()) {
            AllelePair<?> pair = pairs.get(chromosome);
            CompoundTag pairTag = new CompoundTag();
            pairTag.put("active", save(pair.active()));
            pairTag.put("inactive", save(pair.inactive()));
            tag.put(chromosome.id().toString(), pairTag);
        }
        return tag;
    }

    private static CompoundTag save(Allele<?> allele) {
        CompoundTag tag = new CompoundTag();
        tag.putString("value", String.valueOf(allele.value()));
        tag.putBoolean("dominant", allele.dominant());
        return tag;
    }

    static Genome load(SpeciesType type, CompoundTag tag) {
        Map<IChromosome<?>, AllelePair<?>> pairs = new HashMap<>();
        for (IChromosome<?> chromosome : type.getChromosomes()) {
            CompoundTag pairTag = tag.getCompound(chromosome.id().toString());
            Chromosome<?> known = (Chromosome<?>) chromosome;
            pairs.put(chromosome, load(known, pairTag.getCompound("active"), pairTag.getCompound("inactive")));
        }
        Genome genome = new Genome(type, pairs);
        genome.species(true); // throws on an unknown species
        genome.species(false);
        return genome;
    }

    private static <V> AllelePair<V> load(Chromosome<V> chromosome, CompoundTag active, CompoundTag inactive) {
        return new AllelePair<>(
                new Allele<>(chromosome.parse(active.getString("value")), active.getBoolean("dominant")),
                new Allele<>(chromosome.parse(inactive.getString("value")), inactive.getBoolean("dominant")));
    }
}
