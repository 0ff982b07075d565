/*
 * Registers the client-side pieces for the genetic items and menus on the mod event bus. It binds
 * the four genetic storage cell items to the models drawn inside AE2 drives, and registers those
 * models for loading. It tints the genetic terminal item with AE2's transparent colour. It also
 * attaches a screen to each genetic menu.
 */
package eu.ralrivex.appliedforestry.client;

import appeng.api.client.StorageCellModels;
import appeng.api.util.AEColor;
import appeng.init.client.InitScreens;

import eu.ralrivex.appliedforestry.AppliedForestry;
import eu.ralrivex.appliedforestry.registry.AFItems;
import eu.ralrivex.appliedforestry.registry.AFMenus;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "appliedforestry", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AFClientEvents {

    private static final ResourceLocation DRIVE_CELL_4K = AppliedForestry.id("block/drive/cells/genetic_cell_4k");
    private static final ResourceLocation DRIVE_CELL_16K = AppliedForestry.id("block/drive/cells/genetic_cell_16k");
    private static final ResourceLocation DRIVE_CELL_64K = AppliedForestry.id("block/drive/cells/genetic_cell_64k");
    private static final ResourceLocation DRIVE_CELL_256K = AppliedForestry.id("block/drive/cells/genetic_cell_256k");
    /**
     * Set after the first RegisterAdditional event, so that if the event fires more than once the
     * cells are bound to StorageCellModels only once.
     */
    private static boolean storageCellModelsRegistered;

    private AFClientEvents() {
    }

    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        if (!storageCellModelsRegistered) {
            StorageCellModels.registerModel(AFItems.GENETIC_CELL_4K.get(), DRIVE_CELL_4K);
            StorageCellModels.registerModel(AFItems.GENETIC_CELL_16K.get(), DRIVE_CELL_16K);
            StorageCellModels.registerModel(AFItems.GENETIC_CELL_64K.get(), DRIVE_CELL_64K);
            StorageCellModels.registerModel(AFItems.GENETIC_CELL_256K.get(), DRIVE_CELL_256K);
            storageCellModelsRegistered = true;
        }

        // Unlike the binding above, these registrations run on every event, so the drive models
        // are requested on each model load.
        event.register(ModelResourceLocation.standalone(DRIVE_CELL_4K));
        event.register(ModelResourceLocation.standalone(DRIVE_CELL_16K));
        event.register(ModelResourceLocation.standalone(DRIVE_CELL_64K));
        event.register(ModelResourceLocation.standalone(DRIVE_CELL_256K));
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // The 0xFF000000 mask forces full alpha onto the RGB value AE2 gives for this tint index;
        // the stack is ignored, so every terminal stack gets the same tint.
        event.register((stack, tintIndex) -> 0xFF000000 | AEColor.TRANSPARENT.getVariantByTintIndex(tintIndex), AFItems.GENETIC_TERMINAL.get());
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // The terminal is registered directly with no style file, while the three AE2-style
        // screens go through InitScreens with a JSON style path; both bus menus share
        // genetic_bus.json.
        event.register(AFMenus.GENETIC_TERMINAL.get(), (menu, inventory, title) -> new GeneticTerminalScreen(menu, inventory, title));
        InitScreens.register(event, AFMenus.GENETIC_EXPORT_BUS.get(), (menu, inventory, title, style) ->
                new GeneticBusScreen(menu, inventory, title, style), "/screens/appliedforestry/genetic_bus.json");
        InitScreens.register(event, AFMenus.GENETIC_IMPORT_BUS.get(), (menu, inventory, title, style) ->
                new GeneticBusScreen(menu, inventory, title, style), "/screens/appliedforestry/genetic_bus.json");
        InitScreens.register(event, AFMenus.GENETIC_LEVEL_EMITTER.get(), (menu, inventory, title, style) ->
                new GeneticLevelEmitterScreen(menu, inventory, title, style), "/screens/appliedforestry/genetic_level_emitter.json");
    }
}
