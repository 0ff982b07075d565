/*
 * Classifies genetic species type ids and user-typed category names into five broad categories,
 * falling back to OTHER when nothing matches.
 */
package eu.ralrivex.appliedforestry.genetics;

import forestry.api.core.genetics.ForestrySpeciesTypes;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/** High-level biological domain of a genetic species type. */
public enum GeneticCategory {
    BEE,
    TREE,
    BUTTERFLY,
    FLOWER,
    OTHER;

    /**
     * Forestry's three known type ids are matched first by equality; all other ids go through the
     * keyword checks.
     */
    public static GeneticCategory fromSpeciesType(ResourceLocation id) {
        if (ForestrySpeciesTypes.BEE.equals(id)) return BEE;
        if (ForestrySpeciesTypes.TREE.equals(id)) return TREE;
        if (ForestrySpeciesTypes.BUTTERFLY.equals(id)) return BUTTERFLY;

        // Other species types are classified by keywords in their id; a path
        // naming a flower takes precedence over the other keywords.
        String value = (id.getNamespace() + ":" + id.getPath()).toLowerCase(Locale.ROOT);
        // Only the path is searched for flower, so an id such as flowermod:bee is not a flower and
        // falls through to BEE.
        if (id.getPath().toLowerCase(Locale.ROOT).contains("flower")) return FLOWER;
        // The bee, tree and butterfly keywords are searched in the namespace and path together, in
        // that order, so an id containing both bee and tree gives BEE.
        if (value.contains("bee") || value.contains("apiculture")) return BEE;
        if (value.contains("tree") || value.contains("arboriculture")) return TREE;
        if (value.contains("butterfly") || value.contains("lepidopter")) return BUTTERFLY;
        return OTHER;
    }

    /**
     * Trims and lowercases the input and accepts singular, plural and discipline names; unknown
     * text, including an empty string, maps to OTHER instead of throwing.
     */
    public static GeneticCategory parse(String value) {
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "bee", "bees", "apiculture" -> BEE;
            case "tree", "trees", "arboriculture" -> TREE;
            case "butterfly", "butterflies", "lepidopterology", "lepidopter" -> BUTTERFLY;
            case "flower", "flowers", "botany", "botanical" -> FLOWER;
            default -> OTHER;
        };
    }
}
