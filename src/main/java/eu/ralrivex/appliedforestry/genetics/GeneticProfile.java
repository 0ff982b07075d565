/*
 * Holds the genetics of one Forestry organism: its category, species type, life stage, active and
 * inactive species, analysis, purity and mate flags, and one allele pair per chromosome id. The
 * constructor fills defaults, rejects missing species ids and copies the chromosome map in its
 * original order. `searchText` flattens the profile into lowercase text and only includes hidden
 * genetics once the organism is analysed.
 */
package eu.ralrivex.appliedforestry.genetics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public record GeneticProfile(
    GeneticCategory category,
    ResourceLocation speciesType,
    String lifeStage,
    ResourceLocation activeSpecies,
    ResourceLocation inactiveSpecies,
    boolean analyzed,
    boolean purebred,
    boolean hasMate,
    Map<ResourceLocation, GeneticProfile.AllelePairView> chromosomes
) {
    /**
     * Category defaults to OTHER and life stage defaults to "unknown"; the three ids throw if
     * null. The map is copied into a `LinkedHashMap` and wrapped unmodifiable, so iteration keeps
     * the caller's order.
     */
    public GeneticProfile {
        category = Objects.requireNonNullElse(category, GeneticCategory.OTHER);
        speciesType = Objects.requireNonNull(speciesType, "speciesType");
        lifeStage = Objects.requireNonNullElse(lifeStage, "unknown");
        activeSpecies = Objects.requireNonNull(activeSpecies, "activeSpecies");
        inactiveSpecies = Objects.requireNonNull(inactiveSpecies, "inactiveSpecies");
        chromosomes = Collections.unmodifiableMap(
                new LinkedHashMap<>(Objects.requireNonNullElse(chromosomes, Map.of())));
    }

    public boolean hybrid() {
        return !purebred;
    }

    /**
     * An unanalysed profile yields only category, species type, stage, active species and
     * "unanalyzed". An analysed one adds the inactive species, "purebred" or "hybrid", "mated" or
     * "unmated", and for each chromosome its id followed by the active and inactive serialized
     * values. Everything is lowercased with `Locale.ROOT`.
     */
    public String searchText() {
        StringBuilder out = new StringBuilder(256)
                .append(category.name()).append(' ')
                .append(speciesType).append(' ')
                .append(lifeStage).append(' ')
                .append(activeSpecies).append(' ')
                .append(analyzed ? "analyzed" : "unanalyzed");
        if (analyzed) {
            out.append(' ').append(inactiveSpecies)
                    .append(' ').append(purebred ? "purebred" : "hybrid")
                    .append(hasMate ? " mated" : " unmated");
            for (Map.Entry<ResourceLocation, AllelePairView> entry : chromosomes.entrySet()) {
                out.append(' ').append(entry.getKey());
                out.append(' ').append(entry.getValue().active().serializedValue());
                out.append(' ').append(entry.getValue().inactive().serializedValue());
            }
        }
        return out.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns null when the profile has no chromosome with that id.
     */
    public AllelePairView chromosome(ResourceLocation id) {
        return chromosomes.get(id);
    }

    public record AllelePairView(AlleleView active, AlleleView inactive) {
        public AllelePairView {
            active = Objects.requireNonNull(active, "active");
            inactive = Objects.requireNonNull(inactive, "inactive");
        }

        /**
         * Compares serialized strings, so numerically equal values written differently count as
         * different.
         */
        public boolean isSame() {
            return active.serializedValue().equals(inactive.serializedValue());
        }
    }
}
