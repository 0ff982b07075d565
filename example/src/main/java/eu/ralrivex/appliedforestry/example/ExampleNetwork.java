/*
 * Assembles a small ME network in a server level, mounts a 4k genetic cell in its drive and pairs
 * the server player with a client player, so tests and main can store organisms and open part
 * screens. The grid is reached through the terminal's node, and the static helpers build Forestry
 * organism stacks to store. The main method fills the cell with six kinds of organism, prints what
 * it holds, opens the terminal, expands three rows and saves a screenshot.
 */
package eu.ralrivex.appliedforestry.example;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.networking.EnergyAcceptorBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.me.helpers.BaseActionSource;

import eu.ralrivex.appliedforestry.part.GeneticExportBusPart;
import eu.ralrivex.appliedforestry.part.GeneticImportBusPart;
import eu.ralrivex.appliedforestry.part.GeneticLevelEmitterPart;
import eu.ralrivex.appliedforestry.part.GeneticTerminalPart;
import eu.ralrivex.appliedforestry.registry.AFItems;

import forestry.api.IForestryApi;
import forestry.api.apiculture.ForestryBeeSpecies;
import forestry.api.apiculture.genetics.BeeLifeStage;
import forestry.api.arboriculture.ForestryTreeSpecies;
import forestry.api.arboriculture.genetics.TreeLifeStage;
import forestry.api.core.genetics.ForestrySpeciesTypes;
import forestry.api.core.genetics.IIndividual;
import forestry.api.core.genetics.ILifeStage;
import forestry.api.core.genetics.ISpeciesType;
import forestry.apiculture.tiles.TileBeeHousing;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

/**
 * The example: the host's part only. A small ME network on one cable bus: a drive with a 4k genetic cell, an
 * energy acceptor, the four genetic parts, a chest in front of the export bus and a bee housing in front of the
 * import bus; a player paired with its client side.
 */
public final class ExampleNetwork {
    static {
        // Static initialisation, so StandInLoader.load(Dist.CLIENT) has run before the first
        // instance's fields create levels, players and item stacks.
        StandInLoader.load(Dist.CLIENT);
    }

    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer player = new ServerPlayer(level);
    public final LocalPlayer client = new LocalPlayer(new ClientLevel());
    public final ItemStack cell = new ItemStack(AFItems.GENETIC_CELL_4K.get());
    /**
     * Positions: the cable bus at the origin, the drive below it, the energy acceptor below the
     * drive at y=-2, the chest east at x=1 and the housing west at x=-1.
     */
    public final DriveBlockEntity drive = new DriveBlockEntity(new BlockPos(0, -1, 0));
    public final CableBusBlockEntity cableBus = new CableBusBlockEntity(BlockPos.ZERO);
    public final ChestBlockEntity chest = new ChestBlockEntity(new BlockPos(1, 0, 0));
    public final TileBeeHousing housing = new TileBeeHousing(new BlockPos(-1, 0, 0));
    public final GeneticTerminalPart terminal;
    public final GeneticExportBusPart exportBus;
    public final GeneticImportBusPart importBus;
    public final GeneticLevelEmitterPart emitter;

    public ExampleNetwork() {
        // Links the two players both ways and points Minecraft.getInstance() at the client level
        // and player, so a screen opened for the server player appears there for main and the
        // tests to read.
        player.client = client;
        client.server = player;
        Minecraft.getInstance().level = (ClientLevel) client.level();
        Minecraft.getInstance().player = client;
        drive.setCell(0, cell);
        level.setBlockEntity(drive);
        level.setBlockEntity(new EnergyAcceptorBlockEntity(new BlockPos(0, -2, 0)));
        level.setBlockEntity(cableBus);
        level.setBlockEntity(chest);
        level.setBlockEntity(housing);
        terminal = cableBus.addPart(AFItems.GENETIC_TERMINAL.get(), Direction.NORTH);
        // EAST faces the chest at x=1 and WEST faces the housing at x=-1, so the export bus's
        // neighbour is the chest and the import bus's is the housing.
        exportBus = cableBus.addPart(AFItems.GENETIC_EXPORT_BUS.get(), Direction.EAST);
        importBus = cableBus.addPart(AFItems.GENETIC_IMPORT_BUS.get(), Direction.WEST);
        emitter = cableBus.addPart(AFItems.GENETIC_LEVEL_EMITTER.get(), Direction.UP);
    }

    /**
     * Works only once the constructor has added the terminal; every storage helper goes through
     * it.
     */
    public IGrid grid() {
        return terminal.getMainNode().getGrid();
    }

    /** Stores the stack's organism in the network; returns how many went in. */
    public long store(ItemStack stack, long amount) {
        // MODULATE performs the insert; the result is the amount accepted, e.g. 0 for stone, which
        // the genetic cell refuses.
        return grid().getStorageService().getInventory().insert(AEItemKey.of(stack), amount, Actionable.MODULATE,
                new BaseActionSource());
    }

    public long stored(ItemStack stack) {
        // Looks up the exact key: AEItemKey.of keeps the stack's data, so analyzed and unanalyzed
        // drones of one species count separately, as GeneticCellTest checks with 5 and 3.
        return grid().getStorageService().getCachedInventory().get(AEItemKey.of(stack));
    }

    /** An organism; with an inactive species other than its own it is a hybrid. */
    public static ItemStack organism(ResourceLocation type, ResourceLocation species, ResourceLocation inactive,
            ILifeStage stage, boolean analyzed) {
        // The stack is made for the active species and life stage, then the individual built from
        // the active and inactive species is saved into it, carrying the genome and, if requested,
        // the analyzed state.
        ISpeciesType speciesType = IForestryApi.INSTANCE.getGeneticManager().getSpeciesType(type, ISpeciesType.class);
        ItemStack stack = speciesType.createStack(species, stage);
        IIndividual individual = speciesType.createIndividual(species, inactive);
        if (analyzed) individual.analyze();
        individual.saveToStack(stack);
        return stack;
    }

    public static ItemStack bee(ResourceLocation species, BeeLifeStage stage, boolean analyzed) {
        return organism(ForestrySpeciesTypes.BEE, species, species, stage, analyzed);
    }

    public static void main(String[] args) {
        ExampleNetwork network = new ExampleNetwork();
        System.out.println("Loaded appliedforestry: items " + BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getNamespace().equals("appliedforestry")).toList());
        System.out.println("Menus " + BuiltInRegistries.MENU.keySet());
        // Six keys: 37 unanalyzed and 12 analyzed Common drones, 4 Common drones with Forest
        // inactive, 2 Forest princesses, 1 unanalyzed Meadows queen and 16 Oak saplings.
        network.store(bee(ForestryBeeSpecies.COMMON, BeeLifeStage.DRONE, false), 37);
        network.store(bee(ForestryBeeSpecies.COMMON, BeeLifeStage.DRONE, true), 12);
        network.store(organism(ForestrySpeciesTypes.BEE, ForestryBeeSpecies.COMMON, ForestryBeeSpecies.FOREST,
                BeeLifeStage.DRONE, true), 4);
        network.store(bee(ForestryBeeSpecies.FOREST, BeeLifeStage.PRINCESS, true), 2);
        network.store(bee(ForestryBeeSpecies.MEADOWS, BeeLifeStage.QUEEN, false), 1);
        network.store(organism(ForestrySpeciesTypes.TREE, ForestryTreeSpecies.OAK, ForestryTreeSpecies.OAK,
                TreeLifeStage.SAPLING, true), 16);
        System.out.println("Network: " + network.grid().getNodes().size() + " nodes; the genetic cell holds:");
        for (var entry : network.grid().getStorageService().getCachedInventory()) {
            System.out.println("  " + entry.getLongValue() + " x " + ((AEItemKey) entry.getKey()).toStack().getHoverName().getString());
        }
        // An empty-hand use by the server player opens the terminal screen on the client; it is
        // ticked once before the clicks.
        network.terminal.onUseWithoutItem(network.player, new Vec3(0.5, 0.5, 0.5));
        Minecraft minecraft = Minecraft.getInstance();
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) minecraft.screen;
        minecraft.tick();
        // Expand the Bee category, then Common, then its drones: the first row of each level.
        for (int row = 0; row < 3; row++) {
            // Rows are 24 pixels apart starting 56 below the GUI's top, at +56, +80 and +104, all
            // 100 from its left; each click with button 0 is followed by a tick.
            minecraft.click(screen.getGuiLeft() + 100, screen.getGuiTop() + 56 + row * 24, 0);
            minecraft.tick();
        }
        minecraft.moveMouse(0, 0);
        Path png = Path.of("genetic-terminal.png").toAbsolutePath();
        minecraft.saveScreenshot(png);
        System.out.println("Opened the Genetic Terminal (" + screen.getClass().getSimpleName() + ") and saved it as " + png);
    }
}
