/*
 * Mod entry point. The constructor attaches the mod's deferred registers and server config to the
 * mod event bus, queues listeners for payload registration and common setup, and registers with
 * AE2 right away: the genetic cell handler, the genetic visibility grid service and the models of
 * the four genetic parts. Upgrade card limits are added later, during common setup.
 */
package eu.ralrivex.appliedforestry;

import appeng.api.networking.GridServices;
import appeng.api.parts.PartModels;
import appeng.api.storage.StorageCells;
import appeng.api.upgrades.Upgrades;
import appeng.core.definitions.AEItems;
import appeng.items.parts.PartModelsHelper;

import eu.ralrivex.appliedforestry.cell.GeneticCellHandler;
import eu.ralrivex.appliedforestry.config.AFServerConfig;
import eu.ralrivex.appliedforestry.genetics.visibility.GeneticHidingFeature;
import eu.ralrivex.appliedforestry.genetics.visibility.GeneticVisibilityService;
import eu.ralrivex.appliedforestry.genetics.visibility.IGeneticVisibilityService;
import eu.ralrivex.appliedforestry.network.AFNetwork;
import eu.ralrivex.appliedforestry.part.GeneticExportBusPart;
import eu.ralrivex.appliedforestry.part.GeneticImportBusPart;
import eu.ralrivex.appliedforestry.part.GeneticLevelEmitterPart;
import eu.ralrivex.appliedforestry.part.GeneticTerminalPart;
import eu.ralrivex.appliedforestry.registry.AFComponents;
import eu.ralrivex.appliedforestry.registry.AFCreativeTab;
import eu.ralrivex.appliedforestry.registry.AFItems;
import eu.ralrivex.appliedforestry.registry.AFMenus;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(AppliedForestry.MOD_ID)
public final class AppliedForestry {
    public static final String MOD_ID = "appliedforestry";
    public static final Logger LOGGER = LoggerFactory.getLogger("AppliedForestry");

    public AppliedForestry(IEventBus modBus, ModContainer container) {
        AFComponents.COMPONENTS.register(modBus);
        AFItems.ITEMS.register(modBus);
        AFMenus.MENUS.register(modBus);
        AFCreativeTab.TABS.register(modBus);
        AFServerConfig.register(container);
        modBus.addListener(AFNetwork::register);
        modBus.addListener(AppliedForestry::commonSetup);

        // Lets StorageCells open a genetic cell stack as a GeneticCellInventory, in a drive or
        // loose, as the tests check.
        StorageCells.addCellHandler(GeneticCellHandler.INSTANCE);
        // Registered by interface and class, so a grid's
        // getService(IGeneticVisibilityService.class) returns a GeneticVisibilityService.
        GridServices.register(IGeneticVisibilityService.class, GeneticVisibilityService.class);
        // PartModelsHelper gathers the model ids each part class declares, such as
        // GeneticTerminalPart.MODEL_ON_3, so AE2 knows to load them.
        PartModels.registerModels(PartModelsHelper.createModels(GeneticTerminalPart.class));
        PartModels.registerModels(PartModelsHelper.createModels(GeneticExportBusPart.class));
        PartModels.registerModels(PartModelsHelper.createModels(GeneticImportBusPart.class));
        PartModels.registerModels(PartModelsHelper.createModels(GeneticLevelEmitterPart.class));
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // The redstone card gives the buses redstone control; the inverter card turns a cell's partition into a blacklist.
        Upgrades.add(AEItems.REDSTONE_CARD, AFItems.GENETIC_EXPORT_BUS.get(), 1);
        Upgrades.add(AEItems.REDSTONE_CARD, AFItems.GENETIC_IMPORT_BUS.get(), 1);
        // The last argument is the most cards of that kind the item takes; all four cell sizes
        // take one inverter card.
        Upgrades.add(AEItems.INVERTER_CARD, AFItems.GENETIC_CELL_4K.get(), 1);
        Upgrades.add(AEItems.INVERTER_CARD, AFItems.GENETIC_CELL_16K.get(), 1);
        Upgrades.add(AEItems.INVERTER_CARD, AFItems.GENETIC_CELL_64K.get(), 1);
        Upgrades.add(AEItems.INVERTER_CARD, AFItems.GENETIC_CELL_256K.get(), 1);
        GeneticHidingFeature.evaluateMixinAvailability();
    }

    /**
     * Makes an id in this mod's namespace: id("genetic_cell_4k") gives
     * appliedforestry:genetic_cell_4k.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
