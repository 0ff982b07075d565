/*
 * Builds the example network, which loads the mod, then checks what the mod added: its items in
 * order, its menus, data component, creative tab, payload routes, cell handler, grid service, part
 * models, upgrade limits, drive cell model and item colour. It ends by using each of the four
 * parts as the server player and checking which screen opens on the client.
 */
package eu.ralrivex.appliedforestry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.parts.PartModels;
import appeng.api.storage.StorageCells;
import appeng.api.upgrades.Upgrades;
import appeng.api.client.StorageCellModels;
import appeng.core.definitions.AEItems;

import eu.ralrivex.appliedforestry.cell.GeneticCellInventory;
import eu.ralrivex.appliedforestry.client.GeneticBusScreen;
import eu.ralrivex.appliedforestry.client.GeneticLevelEmitterScreen;
import eu.ralrivex.appliedforestry.client.GeneticTerminalScreen;
import eu.ralrivex.appliedforestry.example.ExampleNetwork;
import eu.ralrivex.appliedforestry.genetics.visibility.GeneticVisibilityService;
import eu.ralrivex.appliedforestry.genetics.visibility.IGeneticVisibilityService;
import eu.ralrivex.appliedforestry.network.GeneticConfigRequestPayload;
import eu.ralrivex.appliedforestry.network.GeneticConfigSnapshotPayload;
import eu.ralrivex.appliedforestry.network.TerminalRequestPayload;
import eu.ralrivex.appliedforestry.network.TerminalSnapshotPayload;
import eu.ralrivex.appliedforestry.part.GeneticLevelEmitterPart;
import eu.ralrivex.appliedforestry.part.GeneticTerminalPart;
import eu.ralrivex.appliedforestry.registry.AFComponents;
import eu.ralrivex.appliedforestry.registry.AFCreativeTab;
import eu.ralrivex.appliedforestry.registry.AFItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** J1: the loader builds the mod and everything it joins reaches the game. */
class AppliedForestryTest {
    /**
     * Order matters: the registry's keys in the mod's namespace and the creative tab's items are
     * each compared as a list against this one.
     */
    private static final List<String> ITEMS = List.of("genetic_terminal", "genetic_export_bus", "genetic_import_bus",
            "genetic_level_emitter", "genetic_cell_4k", "genetic_cell_16k", "genetic_cell_64k", "genetic_cell_256k");

    @Test
    void loadingTheModRegistersItsItemsMenusHooksAndClientSide() {
        // Created first because ExampleNetwork's static initialiser runs StandInLoader.load before
        // anything below reads a registry.
        ExampleNetwork network = new ExampleNetwork();

        assertEquals(ITEMS.stream().map(AppliedForestry::id).toList(), BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getNamespace().equals(AppliedForestry.MOD_ID)).toList());
        assertEquals(4, BuiltInRegistries.MENU.keySet().stream()
                .filter(id -> id.getNamespace().equals(AppliedForestry.MOD_ID)).count());
        assertEquals(AFComponents.GENETIC_SETTINGS.get(),
                BuiltInRegistries.DATA_COMPONENT_TYPE.get(AppliedForestry.id("genetic_settings")));
        assertEquals(ITEMS.stream().map(AppliedForestry::id).toList(), AFCreativeTab.MAIN.get().getDisplayItems().stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem())).toList());
        for (var type : List.of(TerminalRequestPayload.TYPE, TerminalSnapshotPayload.TYPE,
                GeneticConfigRequestPayload.TYPE, GeneticConfigSnapshotPayload.TYPE)) {
            // Every one of the four payload types needs a route in PayloadRegistrar; the type's id
            // is the failure message.
            assertNotNull(PayloadRegistrar.route(type), type.id().toString());
        }

        ItemStack cell = new ItemStack(AFItems.GENETIC_CELL_64K.get());
        // AE2's StorageCells opens a 64k genetic cell as the mod's inventory, which shows the
        // mod's cell handler is registered.
        assertInstanceOf(GeneticCellInventory.class, StorageCells.getCellInventory(cell, null));
        assertInstanceOf(GeneticVisibilityService.class, network.grid().getService(IGeneticVisibilityService.class));
        // Samples one model id from each of three part classes.
        assertTrue(PartModels.getModels().containsAll(List.of(GeneticTerminalPart.MODEL_ON_3,
                GeneticLevelEmitterPart.MODEL_STATUS_HAS_CHANNEL, network.exportBus.MODEL_OVERLAY)));
        // Both expect the limit of one set in common setup.
        assertEquals(1, Upgrades.getMaxInstallable(AEItems.REDSTONE_CARD, AFItems.GENETIC_IMPORT_BUS.get()));
        assertEquals(1, Upgrades.getMaxInstallable(AEItems.INVERTER_CARD, AFItems.GENETIC_CELL_256K.get()));

        assertEquals(AppliedForestry.id("block/drive/cells/genetic_cell_64k"), StorageCellModels.model(cell.getItem()));
        // -1 is the colour ItemColors returns when no handler applies, so any other value shows a
        // tint handler for layer 0 of the terminal item.
        assertNotEquals(-1, Minecraft.getInstance().getItemColors()
                .getColor(new ItemStack(AFItems.GENETIC_TERMINAL.get()), 0));
        // Each use replaces Minecraft's current screen, so each assertion sees the screen of the
        // part just used; both buses open a GeneticBusScreen.
        network.terminal.onUseWithoutItem(network.player, new Vec3(0, 0, 0));
        assertInstanceOf(GeneticTerminalScreen.class, Minecraft.getInstance().screen);
        network.exportBus.onUseWithoutItem(network.player, new Vec3(0, 0, 0));
        assertInstanceOf(GeneticBusScreen.class, Minecraft.getInstance().screen);
        network.importBus.onUseWithoutItem(network.player, new Vec3(0, 0, 0));
        assertInstanceOf(GeneticBusScreen.class, Minecraft.getInstance().screen);
        network.emitter.onUseWithoutItem(network.player, new Vec3(0, 0, 0));
        assertInstanceOf(GeneticLevelEmitterScreen.class, Minecraft.getInstance().screen);
    }
}
