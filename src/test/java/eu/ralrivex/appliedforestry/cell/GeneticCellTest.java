/*
 * Exercises the 4k genetic cell in the example drive and as loose stacks: which keys it takes, how
 * bytes and types limit it, its tooltip, and how its partition list and inverter card filter
 * inserts. DRONE and RAW differ only in analysis, so they are separate keys. JUnit builds a fresh
 * ExampleNetwork for each test method.
 */
package eu.ralrivex.appliedforestry.cell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.StorageCell;
import appeng.core.definitions.AEItems;
import appeng.me.helpers.BaseActionSource;

import eu.ralrivex.appliedforestry.example.ExampleNetwork;
import eu.ralrivex.appliedforestry.registry.AFItems;

import forestry.api.IForestryApi;
import forestry.api.apiculture.ForestryBeeSpecies;
import forestry.api.apiculture.genetics.BeeLifeStage;
import forestry.api.core.genetics.ForestrySpeciesTypes;
import forestry.api.core.genetics.ISpeciesType;
import forestry.core.ForestryItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

/** J7: genetic storage cells in an ME drive. */
class GeneticCellTest {
    private static final ItemStack DRONE = ExampleNetwork.bee(ForestryBeeSpecies.COMMON, BeeLifeStage.DRONE, true);
    private static final ItemStack RAW = ExampleNetwork.bee(ForestryBeeSpecies.COMMON, BeeLifeStage.DRONE, false);
    private static final ItemStack PRINCESS = ExampleNetwork.bee(ForestryBeeSpecies.FOREST, BeeLifeStage.PRINCESS, true);
    private final ExampleNetwork net = new ExampleNetwork();
    private final GeneticStorageCellItem item = AFItems.GENETIC_CELL_4K.get();

    private static long insert(StorageCell cell, ItemStack what, long amount) {
        return cell.insert(AEItemKey.of(what), amount, Actionable.MODULATE, new BaseActionSource());
    }

    private static Map<AEKey, Long> contents(StorageCell cell) {
        var counter = new KeyCounter();
        cell.getAvailableStacks(counter);
        return counter.keySet().stream().collect(Collectors.toMap(k -> k, counter::get));
    }

    private ItemStack reloaded(ItemStack stack) {
        var registries = net.level.registryAccess();
        // Saves and parses the stack with the level's registries, so the comparison sees only what
        // the cell wrote into the stack's data.
        return ItemStack.parseOptional(registries, (CompoundTag) stack.save(registries));
    }

    private List<String> tooltip(ItemStack cell) {
        var lines = new ArrayList<Component>();
        item.appendHoverText(cell, Item.TooltipContext.EMPTY, lines, TooltipFlag.Default.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void cellInDriveStoresExactOrganismsForTheNetworkAndReopens() {
        // Organisms go in whole; stone and a honey comb, not being organisms, are refused.
        assertEquals(List.of(5L, 3L, 0L, 0L), List.of(net.store(DRONE, 5), net.store(RAW, 3),
                net.store(new ItemStack(Items.STONE), 1), net.store(new ItemStack(ForestryItems.HONEY_COMB), 1)));
        var mounted = (GeneticCellInventory) net.drive.getCellInventory(0);
        // Two types holding 5 + 3 = 8 items.
        assertEquals(List.of(2, 8L, 5L, 3L), List.of(mounted.getStoredTypeCount(), mounted.getStoredAmount(),
                net.stored(DRONE), net.stored(RAW)));
        // The cell reopened from its reloaded stack must list the same keys and counts as the
        // mounted one.
        assertEquals(contents(mounted), contents(StorageCells.getCellInventory(reloaded(net.cell), null)));
    }

    @Test
    void capacityCountsBytesWithEightItemsPerByteAndTypes() {
        var cell = new ItemStack(item);
        var inventory = StorageCells.getCellInventory(cell, null);
        // (4096 - 4) * 8 = 32736 means one type costs 4 bytes and each remaining byte holds 8
        // items; the full cell then takes nothing of a second type, and the tooltip reports 4 +
        // 4092 = 4096 bytes.
        assertEquals(List.of((4096L - 4) * 8, 0L), List.of(insert(inventory, DRONE, Long.MAX_VALUE), insert(inventory, RAW, 1)));
        assertEquals(List.of("4096 of 4096 bytes used", "1 of 256 types used", "Stores Forestry organisms only",
                "Keeps each organism's exact genome"), tooltip(cell));

        var typed = new ItemStack(item);
        var types = StorageCells.getCellInventory(typed, null);
        long accepted = 0;
        // At those costs 256 one-item types need 256 * 4 + 256 / 8 = 1056 of 4096 bytes, so the
        // 257th organism is refused by the 256-type limit.
        for (ItemStack organism : distinctBees(257)) accepted += insert(types, organism, 1);
        assertEquals(256, accepted);
        assertEquals("256 of 256 types used", tooltip(typed).get(1));
    }

    @Test
    void partitionListAndInverterCard() {
        var cell = new ItemStack(item);
        // Slot 0 of the config inventory holds the DRONE key with amount 0, so only DRONE goes in.
        item.getConfigInventory(cell).setStack(0, new GenericStack(AEItemKey.of(DRONE), 0));
        var whitelist = StorageCells.getCellInventory(cell, null);
        assertEquals(List.of(0L, 1L), List.of(insert(whitelist, PRINCESS, 1), insert(whitelist, DRONE, 1)));
        // With the inverter card the same list becomes a blacklist and the results swap; a new
        // inventory is opened from the stack after the card is added.
        item.getUpgrades(cell).addItems(AEItems.INVERTER_CARD.stack());
        var blacklist = StorageCells.getCellInventory(cell, null);
        assertEquals(List.of(1L, 0L), List.of(insert(blacklist, PRINCESS, 1), insert(blacklist, DRONE, 1)));
    }

    private static List<ItemStack> distinctBees(int count) {
        var bees = IForestryApi.INSTANCE.getGeneticManager().getSpeciesType(ForestrySpeciesTypes.BEE, ISpeciesType.class);
        var species = List.of(ForestryBeeSpecies.COMMON, ForestryBeeSpecies.FOREST, ForestryBeeSpecies.MEADOWS,
                ForestryBeeSpecies.MODEST, ForestryBeeSpecies.CULTIVATED);
        var out = new ArrayList<ItemStack>();
        // Walks every active, inactive and mate species and every life stage, keeping the first
        // count stacks; no two share all four choices.
        for (ResourceLocation active : species) for (ResourceLocation inactive : species) for (ResourceLocation mate : species)
            for (BeeLifeStage stage : BeeLifeStage.values()) {
                var individual = bees.createIndividual(active, inactive);
                // The mate genome comes from a pure-bred bee of the mate species.
                individual.setMate(bees.createIndividual(mate, mate).getGenome());
                var stack = bees.createStack(active, stage);
                individual.saveToStack(stack);
                if (out.size() < count) out.add(stack);
            }
        return out;
    }
}
