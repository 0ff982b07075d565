// Stand-in for Forestry for Minecraft 1.21.1 (forestry internals): plain, only what Applied Forestry reaches.
package forestry.core;

import forestry.api.apiculture.genetics.BeeLifeStage;
import forestry.api.arboriculture.genetics.TreeLifeStage;
import forestry.api.core.genetics.ILifeStage;
import forestry.core.genetics.IndividualData;
import forestry.core.items.ItemIndividual;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Forestry's items and its individual data component, registered when this class initialises. */
public final class ForestryItems {
    private static final Map<ILifeStage, Item> BY_STAGE = new HashMap<>();

    public static final DataComponentType<IndividualData> INDIVIDUAL = BuiltInRegistries.DATA_COMPONENT_TYPE.register(
            id("individual"), DataComponentType.<IndividualData>builder()
                    .persistent(IndividualData.CODEC).networkSynchronized(IndividualData.STREAM_CODEC).build());
    public static final Item BEE_DRONE = organism("bee_drone", BeeLifeStage.DRONE, 64);
    public static final Item BEE_PRINCESS = organism("bee_princess", BeeLifeStage.PRINCESS, 1);
    public static final Item BEE_QUEEN = organism("bee_queen", BeeLifeStage.QUEEN, 1);
    public static final Item BEE_LARVAE = organism("bee_larvae", BeeLifeStage.LARVAE, 64);
    public static final Item SAPLING = organism("sapling", TreeLifeStage.SAPLING, 64);
    public static final Item POLLEN = organism("pollen", TreeLifeStage.POLLEN, 64);
    /** A bee product: a plain item, not an organism. */
    public static final Item HONEY_COMB = BuiltInRegistries.ITEM.register(id("honey_comb"), new Item(new Item.Properties()));

    private ForestryItems() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("forestry", path);
    }

    private static Item organism(String path, ILifeStage stage, int maxStackSize) {
        Item item = BuiltInRegistries.ITEM.register(id(path), new ItemIndividual(stage, maxStackSize));
        BY_STAGE.put(stage, item);
        return item;
    }

    public static Item forStage(ILifeStage stage) {
        return BY_STAGE.get(stage);
    }
}
