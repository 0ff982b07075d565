/*
 * Exercises the genetic export bus, import bus and level emitter on the example network, both
 * through their screens and through direct setters. It checks moved item counts, reported
 * automation status, redstone output and whether settings persist. tick(n) advances only the
 * grid's tick manager, so bus work runs a set number of times per test. mc.tick() is called before
 * client menu fields are read. settings reads the parts from the cable bus faces: export on EAST,
 * import on WEST and emitter on UP.
 */
package eu.ralrivex.appliedforestry.part;

import static eu.ralrivex.appliedforestry.automation.AutomationStatus.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.parts.AEBasePart;
import appeng.util.SettingsFrom;

import eu.ralrivex.appliedforestry.example.ExampleNetwork;
import eu.ralrivex.appliedforestry.menu.GeneticBusMenu;
import eu.ralrivex.appliedforestry.menu.GeneticLevelEmitterMenu;
import eu.ralrivex.appliedforestry.registry.AFItems;

import forestry.api.apiculture.ForestryBeeSpecies;
import forestry.api.apiculture.genetics.BeeLifeStage;
import forestry.core.ForestryItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J4 export bus, J5 import bus, J6 level emitter on the example network. */
class GeneticAutomationTest {
    /**
     * An analysed forest princess, then an analysed and an unanalysed common drone that differ
     * only in analysis, and a stack of three honey combs.
     */
    private static final ItemStack FOREST = ExampleNetwork.bee(ForestryBeeSpecies.FOREST, BeeLifeStage.PRINCESS, true);
    private static final ItemStack COMMON = ExampleNetwork.bee(ForestryBeeSpecies.COMMON, BeeLifeStage.DRONE, true);
    private static final ItemStack RAW = ExampleNetwork.bee(ForestryBeeSpecies.COMMON, BeeLifeStage.DRONE, false);
    private static final ItemStack COMB = new ItemStack(ForestryItems.HONEY_COMB, 3);
    private final ExampleNetwork net = new ExampleNetwork();
    private final Minecraft mc = Minecraft.getInstance();
    private int left;
    private int top;

    /**
     * Records the screen origin for later relative clicks.
     */
    private void open(AEBasePart part) {
        part.onUseWithoutItem(net.player, new Vec3(0.5, 0.5, 0.5));
        var screen = (AbstractContainerScreen<?>) mc.screen;
        left = screen.getGuiLeft();
        top = screen.getGuiTop();
    }

    /**
     * Clicks the field, presses backspace once, types the text and confirms with Enter.
     */
    private void enter(int x, int y, String text) {
        mc.click(left + x, top + y, 0);
        mc.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        mc.type(text);
        mc.pressKey(GLFW.GLFW_KEY_ENTER);
    }

    /** Types into a field and clicks away before the screen's debounce has sent the edit. */
    private void typeAndClickAway(int x, int y, String text) {
        mc.click(left + x, top + y, 0);
        mc.type(text);
        mc.click(left + 5, top + 5, 0);
        // The ticks after focus leaves the field come before the caller reads the part's value.
        for (int i = 0; i < 7; i++) mc.tick();
    }

    /**
     * Advances only the grid; client state is not ticked here.
     */
    private void tick(int n) {
        for (int i = 0; i < n; i++) net.grid().getTickManager().tick();
    }

    /**
     * Adds up counts over slots holding the same item with the same components, so RAW and COMMON
     * are counted separately.
     */
    private static int count(net.neoforged.neoforge.items.IItemHandler inv, ItemStack kind) {
        int n = 0;
        for (int s = 0; s < inv.getSlots(); s++) {
            if (ItemStack.isSameItemSameComponents(inv.getStackInSlot(s), kind)) n += inv.getStackInSlot(s).getCount();
        }
        return n;
    }

    @Test
    void exportBusMovesMatchingOrganismsAboveTheRetainAmount() {
        net.store(FOREST, 5);
        net.store(COMMON, 3);
        // With retain 2, five forest bees leave 2 in the network and put 3 in the chest; the
        // common drones don't match and stay at 3.
        open(net.exportBus);
        enter(40, 40, "species=forest");
        enter(150, 130, "2");
        tick(8);
        assertEquals(List.of(3, 2L, 3L), List.of(count(net.chest, FOREST), net.stored(FOREST), net.stored(COMMON)));
        // After one client tick the bus menu shows the query, the retain amount, 2 matching and
        // RETAINING.
        mc.tick();
        var menu = (GeneticBusMenu) net.client.containerMenu;
        assertEquals(List.of("species=forest", 2L, 2L, RETAINING),
                List.of(menu.getClientQuery(), menu.retainAmount, menu.matchingCount, menu.getClientStatus()));
        // Typing 0 after the existing 2, without Enter, still reaches the part, as 20.
        typeAndClickAway(150, 130, "0");
        assertEquals(20L, net.exportBus.getRetainAmount());
    }

    @Test
    void importBusTakesOrganismsAndTickedBeeProductsFromTheHousing() {
        net.drive.setCell(1, AEItems.ITEM_CELL_1K.stack());
        // Removes the part on the east face, the one settings reads as the export bus.
        net.cableBus.removePart(Direction.EAST);
        net.housing.insertItem(0, FOREST.copy(), false);
        net.housing.insertItem(1, COMB.copy(), false);
        open(net.importBus);
        // This checkbox turns on bee product import, which the client menu shows after a tick.
        mc.click(left + 15, top + 134, 0);
        tick(6);
        // After six grid ticks the housing's princess and all three combs are in the network.
        assertEquals(List.of(1L, 3L, 0, 0), List.of(net.stored(FOREST), net.stored(COMB), count(net.housing, FOREST), count(net.housing, COMB)));
        mc.tick();
        assertEquals(true, ((GeneticBusMenu) net.client.containerMenu).importBeeProducts);
    }

    @Test
    void levelEmitterSignalsWhenTheMatchingCountReachesTheThreshold() {
        net.store(FOREST, 2);
        net.store(COMMON, 5);
        open(net.emitter);
        enter(40, 40, "species=forest");
        enter(150, 130, "3");
        // Two matching forest bees against a threshold of 3 give no signal; storing one more
        // reaches 3 and the emitter gives 15.
        assertEquals(0, net.emitter.isProvidingWeakPower());
        net.store(FOREST, 1);
        assertEquals(15, net.emitter.isProvidingWeakPower());
        mc.tick();
        var menu = (GeneticLevelEmitterMenu) net.client.containerMenu;
        assertEquals(List.of("species=forest", 3L, 3L), List.of(menu.getClientQuery(), menu.threshold, menu.matchingCount));
        // Text appended without Enter reaches the part.
        typeAndClickAway(40, 40, " stage=princess");
        assertEquals("species=forest stage=princess", net.emitter.getGeneticSettings().query());
    }

    @Test
    void exportFilterHonoursExactSampleAndInversion() {
        net.store(COMMON, 2);
        net.store(RAW, 2);
        net.store(FOREST, 2);
        // Puts the unanalysed drone in inventory slot 9, then shift-clicks at 35,215. After four
        // ticks only the 2 raw drones are exported, although the analysed common drones differ
        // from them only in analysis.
        net.player.getInventory().setItem(9, RAW.copy());
        open(net.exportBus);
        Screen.shiftDown = true;
        mc.click(left + 35, top + 215, 0);
        Screen.shiftDown = false;
        tick(4);
        assertEquals(List.of(2, 2L, 2L), List.of(count(net.chest, RAW), net.stored(COMMON), net.stored(FOREST)));
        net.exportBus.clearExactStack();
        // With the exact sample cleared, an inverted species=forest filter exports the 2 common
        // drones and keeps the forest ones. Once nothing else matches, the status is NO_MATCH.
        net.exportBus.setQuery("species=forest");
        net.exportBus.setFilterInverted(true);
        tick(4);
        assertEquals(List.of(2, 2L, NO_MATCH), List.of(count(net.chest, COMMON), net.stored(FOREST), net.exportBus.getAutomationStatus()));
    }

    @Test
    void exportTakesMatchingVariantsInTurnAndKeepsTheirTotal() {
        // Both variants match species=common, 3 + 3 = 6. Retain 4 lets 2 out, one taken from each
        // variant.
        net.store(COMMON, 3);
        net.store(RAW, 3);
        net.exportBus.setQuery("species=common");
        net.exportBus.setRetainAmount(4);
        tick(6);
        assertEquals(List.of(2L, 2L, RETAINING), List.of(net.stored(COMMON), net.stored(RAW), net.exportBus.getAutomationStatus()));
    }

    @Test
    void busesReportBlockedInvalidAndMissingTarget() {
        // Every chest slot is full of stone, so the one forest bee stays in the network and the
        // status is DESTINATION_BLOCKED.
        for (int s = 0; s < net.chest.getSlots(); s++) net.chest.insertItem(s, new ItemStack(Items.STONE, 64), false);
        net.store(FOREST, 1);
        tick(1);
        assertEquals(List.of(DESTINATION_BLOCKED, 1L), List.of(net.exportBus.getAutomationStatus(), net.stored(FOREST)));
        // species= is an incomplete clause, and removing the housing leaves the import bus with no
        // target.
        net.exportBus.setQuery("species=");
        net.level.removeBlockEntity(net.housing.getBlockPos());
        tick(1);
        assertEquals(List.of(INVALID_FILTER, TARGET_UNAVAILABLE), List.of(net.exportBus.getAutomationStatus(), net.importBus.getAutomationStatus()));
    }

    @Test
    void beeProductsOnlyWhenTickedAndFromABeeHousing() {
        net.drive.setCell(1, AEItems.ITEM_CELL_1K.stack());
        net.housing.insertItem(0, COMB.copy(), false);
        // With the option off, the combs stay in the housing through four ticks.
        tick(4);
        assertEquals(3, count(net.housing, COMB));
        net.importBus.setImportBeeProducts(true);
        // The housing is replaced by a chest at the same position; even with the option on, combs
        // in a chest are not imported.
        var chest = new ChestBlockEntity(net.housing.getBlockPos());
        net.level.setBlockEntity(chest);
        chest.insertItem(0, COMB.copy(), false);
        tick(4);
        assertEquals(List.of(3, 0L), List.of(count(chest, COMB), net.stored(COMB)));
    }

    @Test
    void levelEmitterCountFollowsTheNetworkInHighAndLowMode() {
        net.emitter.setQuery("species=forest");
        net.emitter.setReportingValue(2);
        // Two forest bees against a threshold of 2; the models are captured before the tick.
        net.store(FOREST, 2);
        var onModel = net.emitter.getStaticModels();
        tick(1); // the unfiltered export bus takes one out
        // After one grid tick the count is 1, below 2. There is no signal, and the static models
        // differ from those captured earlier.
        assertEquals(List.of(1L, 0), List.of(net.emitter.getLastMatchingCount(), net.emitter.isProvidingWeakPower()));
        assertNotEquals(onModel, net.emitter.getStaticModels());
        // LOW_SIGNAL inverts the output: a count below the threshold now gives 15.
        net.emitter.getConfigManager().putSetting(Settings.REDSTONE_EMITTER, RedstoneMode.LOW_SIGNAL);
        assertEquals(15, net.emitter.isProvidingWeakPower());
    }

    @Test
    void busRedstoneToggleOnlyWithRedstoneCard() {
        open(net.exportBus);
        // Without a redstone card the toggle left of the screen stays at IGNORE; with one, the
        // same click gives LOW_SIGNAL.
        mc.click(left - 12, top + 14, 0);
        assertEquals(RedstoneMode.IGNORE, net.exportBus.getConfigManager().getSetting(Settings.REDSTONE_CONTROLLED));
        net.exportBus.getUpgrades().addItems(AEItems.REDSTONE_CARD.stack());
        mc.click(left - 12, top + 14, 0);
        assertEquals(RedstoneMode.LOW_SIGNAL, net.exportBus.getConfigManager().getSetting(Settings.REDSTONE_CONTROLLED));
    }

    @Test
    void settingsSurviveSaveLoadAndMemoryCard() {
        net.exportBus.setQuery("species=forest");
        net.exportBus.setFilterInverted(true);
        net.exportBus.setExactStack(FOREST);
        net.exportBus.setRetainAmount(4);
        net.importBus.setQuery("stage=princess");
        net.importBus.setImportBeeProducts(true);
        net.emitter.setQuery("species=common");
        net.emitter.setReportingValue(7);
        // Loads a saved copy of the cable bus into a new block entity and copies each part by
        // memory card onto a second bus, so both can be compared with the original through
        // settings.
        var registries = net.level.registryAccess();
        var tag = new CompoundTag();
        net.cableBus.saveAdditional(tag, registries);
        var loaded = new CableBusBlockEntity(new BlockPos(20, 0, 0));
        loaded.loadAdditional(tag, registries);
        var copied = new CableBusBlockEntity(new BlockPos(40, 0, 0));
        net.level.setBlockEntity(copied);
        copyByMemoryCard(net.exportBus, copied.addPart(AFItems.GENETIC_EXPORT_BUS.get(), Direction.EAST));
        copyByMemoryCard(net.importBus, copied.addPart(AFItems.GENETIC_IMPORT_BUS.get(), Direction.WEST));
        copyByMemoryCard(net.emitter, copied.addPart(AFItems.GENETIC_LEVEL_EMITTER.get(), Direction.UP));
        assertEquals(settings(net.cableBus), settings(loaded));
        assertEquals(settings(net.cableBus), settings(copied));
    }

    private void copyByMemoryCard(AEBasePart from, AEBasePart to) {
        var card = DataComponentMap.builder();
        from.exportSettings(SettingsFrom.MEMORY_CARD, card);
        to.importSettings(SettingsFrom.MEMORY_CARD, card.build(), net.player);
    }

    /**
     * Lists eight values from the three parts, the exact stack as a key among them, so one
     * equality covers every setting.
     */
    private static List<Object> settings(CableBusBlockEntity bus) {
        var export = (GeneticExportBusPart) bus.getPart(Direction.EAST);
        var importBus = (GeneticImportBusPart) bus.getPart(Direction.WEST);
        var emitter = (GeneticLevelEmitterPart) bus.getPart(Direction.UP);
        var filter = export.getGeneticSettings();
        return List.of(filter.query(), filter.inverted(), AEItemKey.of(filter.exactStack()), export.getRetainAmount(),
                importBus.getGeneticSettings().query(), importBus.isImportBeeProducts(),
                emitter.getGeneticSettings().query(), emitter.getReportingValue());
    }
}
