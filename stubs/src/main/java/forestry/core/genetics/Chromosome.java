// Stand-in for Forestry for Minecraft 1.21.1 (forestry internals): plain, only what Applied Forestry reaches.
package forestry.core.genetics;

import forestry.api.core.genetics.alleles.IChromosome;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/** The chromosomes of the stand-in's karyotypes; values are saved as text and read back with the parser. */
public final class Chromosome<V> implements IChromosome<V> {
    public static final Chromosome<ResourceLocation> SPECIES = ids("species");
    // bees
    public static final Chromosome<Float> SPEED = floats("speed");
    public static final Chromosome<Integer> LIFESPAN = ints("lifespan");
    public static final Chromosome<Integer> FERTILITY = ints("fertility");
    public static final Chromosome<Integer> POLLINATION = ints("pollination");
    public static final Chromosome<ResourceLocation> FLOWER_TYPE = ids("flower_type");
    public static final Chromosome<ResourceLocation> EFFECT = ids("effect");
    // trees
    public static final Chromosome<Float> HEIGHT = floats("height");
    public static final Chromosome<Float> SAPLINGS = floats("saplings");
    public static final Chromosome<Float> YIELD = floats("yield");
    public static final Chromosome<Float> SAPPINESS = floats("sappiness");
    public static final Chromosome<Integer> MATURATION = ints("maturation");
    public static final Chromosome<Integer> GIRTH = ints("girth");

    private final ResourceLocation id;
    private final Function<String, V> parser;

    private Chromosome(String path, Function<String, V> parser) {
        this.id = ResourceLocation.fromNamespaceAndPath("forestry", path);
        this.parser = parser;
    }

    private static Chromosome<Integer> ints(String path) {
        return new Chromosome<>(path, Integer::valueOf);
    }

    private static Chromosome<Float> floats(String path) {
        return new Chromosome<>(path, Float::valueOf);
    }

    private static Chromosome<ResourceLocation> ids(String path) {
        return new Chromosome<>(path, ResourceLocation::parse);
    }

    @Override
    public ResourceLocation id() {
        return id;
    }

    @Override
    public String translationKey(V value) {
        String name = value instanceof ResourceLocation rl ? rl.getPath() : String.valueOf(value);
        return "allele." + id.getNamespace() + "." + id.getPath() + "." + name;
    }

    V parse(String text) {
        return parser.apply(text);
    }
}
