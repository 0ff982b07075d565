/*
 * Turns a Forestry item stack into a `GeneticProfile`. It reads the individual and life stage
 * through `IIndividualHandlerItem`, walks the karyotype's chromosomes, and wraps each allele pair
 * as `AlleleView`s holding serialized, display and numeric forms. Any `RuntimeException` or
 * `LinkageError` during extraction is logged at debug level and turned into null, so callers treat
 * null as "not indexable". `hasGeneticData` only checks the capability, while `isSupported` runs
 * the full extraction and can be false for the same stack.
 */
package eu.ralrivex.appliedforestry.genetics;

import forestry.api.core.genetics.IGenome;
import forestry.api.core.genetics.IIndividual;
import forestry.api.core.genetics.ILifeStage;
import forestry.api.core.genetics.alleles.Allele;
import forestry.api.core.genetics.alleles.AllelePair;
import forestry.api.core.genetics.alleles.IChromosome;
import forestry.api.core.genetics.capability.IIndividualHandlerItem;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeneticProfileExtractor {
    private static final Logger LOG = LoggerFactory.getLogger(GeneticProfileExtractor.class);

    private GeneticProfileExtractor() {
    }

    public static GeneticProfile extract(ItemStack stack) {
        // Null, empty and non-individual stacks return null before any Forestry data is read.
        if (stack == null || stack.isEmpty() || !IIndividualHandlerItem.isIndividual(stack)) {
            return null;
        }
        try {
            IIndividual individual = IIndividualHandlerItem.getIndividual(stack);
            ILifeStage lifeStage = IIndividualHandlerItem.getLifeStage(stack);
            if (individual == null || lifeStage == null) {
                return null;
            }
            ResourceLocation speciesType = individual.getType().id();
            ResourceLocation active = individual.getSpecies().id();
            ResourceLocation inactive = individual.getInactiveSpecies().id();
            IGenome genome = individual.getGenome();
            Map<ResourceLocation, GeneticProfile.AllelePairView> chromosomes = new LinkedHashMap<>();
            // Chromosomes are inserted in karyotype order, and the `LinkedHashMap` keeps that
            // order for the profile's search text.
            for (IChromosome<?> chromosome : genome.getKaryotype().getChromosomes()) {
                AllelePair<?> pair = genome.getAllelePair(cast(chromosome));
                chromosomes.put(chromosome.id(), new GeneticProfile.AllelePairView(view(chromosome, pair.active()), view(chromosome, pair.inactive())));
            }
            // Purebred here means only that the active and inactive species ids are equal; the
            // other chromosomes are not compared.
            return new GeneticProfile(
                    GeneticCategory.fromSpeciesType(speciesType),
                    speciesType,
                    lifeStage.getSerializedName(),
                    active,
                    inactive,
                    individual.isAnalyzed(),
                    active.equals(inactive),
                    individual.getMate() != null,
                    chromosomes
            );
        } catch (RuntimeException | LinkageError error) {
            // Catching `LinkageError` as well means missing or incompatible Forestry classes make
            // the stack unindexable instead of crashing the caller.
            LOG.debug("Unable to index Forestry organism {}", stack, error);
            return null;
        }
    }

    public static boolean hasGeneticData(ItemStack stack) {
        return stack != null && !stack.isEmpty() && IIndividualHandlerItem.isIndividual(stack);
    }

    /**
     * This performs a full extraction, so it is costlier than `hasGeneticData` and also rejects
     * stacks whose extraction fails.
     */
    public static boolean isSupported(ItemStack stack) {
        return extract(stack) != null;
    }

    @SuppressWarnings("unchecked")
    private static <V> IChromosome<V> cast(IChromosome<?> chromosome) {
        return (IChromosome<V>) chromosome;
    }

    /**
     * The display field holds the chromosome's translation key, not translated text; if building
     * the key throws, the serialized value is used instead. A numeric value is kept only when the
     * allele value is a `Number`, and is otherwise null.
     */
    @SuppressWarnings("unchecked")
    private static <V> AlleleView view(IChromosome<?> untypedChromosome, Allele<V> allele) {
        IChromosome<V> chromosome = (IChromosome<V>) untypedChromosome;
        V value = allele.value();
        String serialized = serializeValue(value);
        String display;
        try {
            display = chromosome.translationKey(value);
        } catch (RuntimeException ignored) {
            display = serialized;
        }
        Double numeric = value instanceof Number number ? number.doubleValue() : null;
        return new AlleleView(serialized, display, allele.dominant(), numeric);
    }

    /**
     * Produces "null" for null, the full namespace:path form for ids, and the lowercased constant
     * name for enums (FAST becomes "fast"). Any other value uses `String.valueOf`.
     */
    private static String serializeValue(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof ResourceLocation id) {
            return id.toString();
        }
        if (value instanceof Enum<?> enumValue) {
            return enumValue.name().toLowerCase(Locale.ROOT);
        }
        return String.valueOf(value);
    }
}
