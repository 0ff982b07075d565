// Stand-in for Forestry for Minecraft 1.21.1 (forestry internals): plain, only what Applied Forestry reaches.
package forestry.core.genetics;

import forestry.api.apiculture.ForestryBeeSpecies;
import forestry.api.arboriculture.ForestryTreeSpecies;
import forestry.api.core.genetics.IGeneticManager;
import forestry.api.core.genetics.ISpeciesType;
import forestry.api.core.genetics.alleles.Allele;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** The species types (forestry:bee, forestry:tree) and the small table of their species' alleles. */
public final class GeneticManager implements IGeneticManager {
    public static final GeneticManager INSTANCE = new GeneticManager();

    private final Map<ResourceLocation, SpeciesType> types;

    private GeneticManager() {
        ResourceLocation flowers = id("flowers"), cacti = id("cacti"), none = id("none");
        // Float values are binary fractions, so that they print and compare exactly.
        SpeciesType bees = new SpeciesType.Bees();
        //                                        speed     lifespan fertility pollination flower_type  effect
        bees.add(ForestryBeeSpecies.COMMON, true, d(0.5f), d(20), d(2), d(10), d(flowers), r(none));
        bees.add(ForestryBeeSpecies.FOREST, true, d(0.5f), d(30), r(3), d(10), d(flowers), r(none));
        bees.add(ForestryBeeSpecies.MEADOWS, true, r(0.75f), d(20), d(2), r(15), d(flowers), r(none));
        bees.add(ForestryBeeSpecies.MODEST, false, r(0.75f), d(30), d(2), d(5), d(cacti), r(none));
        bees.add(ForestryBeeSpecies.CULTIVATED, true, r(1.25f), d(10), d(2), r(20), d(flowers), r(none));
        SpeciesType trees = new SpeciesType.Trees();
        //                                      height    saplings  yield      sappiness  maturation girth
        trees.add(ForestryTreeSpecies.OAK, true, d(1.0f), d(0.25f), d(0.25f), r(0.25f), d(5), d(1));
        trees.add(ForestryTreeSpecies.BIRCH, true, r(1.25f), d(0.25f), r(0.125f), d(0.125f), r(4), d(1));
        trees.add(ForestryTreeSpecies.LIME, false, d(0.75f), r(0.125f), d(0.25f), r(0.5f), d(6), r(2));
        // Only the bee and tree types are held, so asking for ForestrySpeciesTypes.BUTTERFLY, a
        // type Forestry does register, throws IllegalArgumentException from type.
        types = Map.of(bees.id(), bees, trees.id(), trees);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("forestry", path);
    }

    private static <V> Allele<V> d(V value) {
        return new Allele<>(value, true);
    }

    private static <V> Allele<V> r(V value) {
        return new Allele<>(value, false);
    }

    SpeciesType type(ResourceLocation id) {
        SpeciesType type = types.get(id);
        if (type == null) {
            throw new IllegalArgumentException("Unknown species type " + id);
        }
        return type;
    }

    @Override
    public <T extends ISpeciesType> T getSpeciesType(ResourceLocation id, Class<T> typeClass) {
        return typeClass.cast(type(id));
    }
}
