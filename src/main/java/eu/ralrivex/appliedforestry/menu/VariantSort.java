/*
 * Sort modes for genetic resources, each tied to an ordered list of Forestry chromosome ids whose
 * allele pair supplies the sort values. Cycling with next and previous wraps around the
 * declaration order. pair resolves a profile's allele pair, which activeValue and inactiveValue
 * then read, and the static helpers pick defaults for each category. SMART and QUANTITY have no
 * chromosomes, so they are not traits and always yield null values.
 */
package eu.ralrivex.appliedforestry.menu;

import eu.ralrivex.appliedforestry.genetics.GeneticCategory;
import eu.ralrivex.appliedforestry.genetics.GeneticProfile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Sorting modes for genetic resources. */
public enum VariantSort {
    SMART(true), QUANTITY(true),
    LIFESPAN(true, "lifespan", "butterfly_lifespan"),
    FERTILITY(true, "fertility"), SPEED(true, "speed"), SIZE(true, "size"),
    POLLINATION(true, "pollination"), METABOLISM(true, "metabolism"), HEIGHT(true, "height"),
    YIELD(true, "yield"), SAPLINGS(true, "saplings"), SAPPINESS(true, "sappiness"),
    GIRTH(true, "girth"), MATURATION(false, "maturation");

    private final boolean descending;
    private final List<ResourceLocation> chromosomes;

    /**
     * Each path gets the forestry namespace, so LIFESPAN holds forestry:lifespan then
     * forestry:butterfly_lifespan, and that order is the lookup priority in pair.
     */
    VariantSort(boolean descending, String... chromosomes) {
        this.descending = descending;
        this.chromosomes = Arrays.stream(chromosomes).map(path -> ResourceLocation.fromNamespaceAndPath("forestry", path)).toList();
    }

    public VariantSort next() { var values = values(); return values[(ordinal() + 1) % values.length]; }
    /**
     * Adding the length keeps the dividend non-negative: from SMART (ordinal 0) with 14 values
     * this gives (0 + 14 - 1) % 14 = 13, which is MATURATION.
     */
    public VariantSort previous() { var values = values(); return values[(ordinal() + values.length - 1) % values.length]; }
    public boolean descending() { return this.descending; }
    public boolean isTrait() { return !this.chromosomes.isEmpty(); }

    public GeneticProfile.AllelePairView pair(GeneticProfile profile) {
        // A missing or unanalyzed profile yields null, which the value methods pass on as null.
        if (profile == null || !profile.analyzed()) return null;
        for (var chromosome : this.chromosomes) {
            var active = profile.chromosome(chromosome);
            if (active != null) return active;
        }
        // Fall back to matching by path when the namespace differs.
        for (var chromosome : this.chromosomes) {
            for (var entry : profile.chromosomes().entrySet()) {
                if (entry.getKey().getPath().equals(chromosome.getPath())) return entry.getValue();
            }
        }
        return null;
    }

    public Double activeValue(GeneticProfile profile) {
        var pair = pair(profile);
        return pair == null ? null : pair.active().numericValue();
    }

    public Double inactiveValue(GeneticProfile profile) {
        var pair = pair(profile);
        return pair == null ? null : pair.inactive().numericValue();
    }

    public static VariantSort smartPrimary(GeneticCategory category) {
        return switch (category) {
            case BEE, BUTTERFLY, FLOWER -> LIFESPAN;
            case TREE -> HEIGHT;
            default -> SMART;
        };
    }

    public static List<VariantSort> summaryTraits(GeneticCategory category) {
        return switch (category) {
            case BEE -> List.of(LIFESPAN, FERTILITY, SPEED, POLLINATION);
            case BUTTERFLY -> List.of(LIFESPAN, FERTILITY, SPEED, SIZE);
            case FLOWER -> List.of(LIFESPAN, FERTILITY, SAPPINESS);
            case TREE -> List.of(HEIGHT, YIELD, SAPLINGS, MATURATION);
            default -> List.of();
        };
    }
}
