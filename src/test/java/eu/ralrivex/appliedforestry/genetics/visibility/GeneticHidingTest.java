/*
 * Tests the option that hides organism items from the ordinary ME terminal, and the config file
 * that decides at startup whether the mixin behind it is applied. The hiding scenario runs through
 * the launcher's call. It ticks the checkbox in the Genetic Terminal as one player while a second
 * player's ME terminal is watched. Then it saves and rebuilds the drive and cable bus. The config
 * test rewrites the properties file and reruns Scenario methods in a fresh class loader each time,
 * so the plugin reads the file again. The original file is put back afterwards.
 */
package eu.ralrivex.appliedforestry.genetics.visibility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.networking.EnergyAcceptorBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.menu.me.common.MEStorageMenu;
import appeng.parts.AEBasePart;

import eu.ralrivex.appliedforestry.example.ExampleNetwork;
import eu.ralrivex.appliedforestry.menu.GeneticTerminalMenu;
import eu.ralrivex.appliedforestry.menu.TerminalSnapshot;
import eu.ralrivex.appliedforestry.mixin.GeneticHidingMixinPlugin;

import forestry.api.apiculture.ForestryBeeSpecies;
import forestry.api.apiculture.genetics.BeeLifeStage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.launch.StandInLauncher;

import org.junit.jupiter.api.Test;

/** J8: hiding organisms from AE2's normal terminals, and the startup switch of its mixin. */
class GeneticHidingTest {
    /**
     * Relative path, so it resolves against the working directory of the test run.
     */
    private static final Path CONFIG = Path.of("config", "AppliedForestry-mixins.properties");

    @Test
    void checkboxHidesOrganismsFromTheMeTerminalAndSurvivesARebuild() throws Exception {
        StandInLauncher.call(Scenario.class.getName(), "hiding");
    }

    @Test
    void configFileSwitchesTheMixinAtStartup() throws Exception {
        // Before the file is touched, the plugin reports the mixin as enabled in the launcher's
        // environment.
        assertEquals(true, StandInLauncher.call(GeneticHidingMixinPlugin.class.getName(), "isEnabledByConfig"));
        // Keeps the existing contents, or null when there is no file, so the finally block can
        // restore the file exactly as it was.
        String kept = Files.exists(CONFIG) ? Files.readString(CONFIG) : null;
        try {
            // A fresh loader applies no mixin: enabled means MIXIN_FAILED there.
            Files.deleteIfExists(CONFIG);
            // With no file the plugin falls back to enabled and writes a file holding
            // enableGeneticHidingMixin=true.
            assertEquals("true MIXIN_FAILED true", fresh("flags"));
            assertTrue(Files.readString(CONFIG).contains("enableGeneticHidingMixin=true"), Files.readString(CONFIG));
            // An unrecognised value also leaves the mixin enabled.
            Files.writeString(CONFIG, "enableGeneticHidingMixin=maybe\n");
            assertEquals("true MIXIN_FAILED true", fresh("flags"));
            // Spaces around = and a capitalised False still disable it. That gives false,
            // DISABLED_BY_CONFIG, and a refusal to apply the MEStorageMenu mixin.
            Files.writeString(CONFIG, "enableGeneticHidingMixin = False\n");
            assertEquals("false DISABLED_BY_CONFIG false", fresh("flags"));
            // Runs the terminal scenario in a fresh loader while the file says the mixin is off.
            fresh("disabledTerminal");
        } finally {
            if (kept == null) Files.deleteIfExists(CONFIG);
            else Files.writeString(CONFIG, kept);
        }
    }

    /** Runs a Scenario method in a new class loader over the test class path, so the plugin reads the file anew. */
    private static Object fresh(String method) throws Exception {
        // Turns each class path entry into a file URL for the new loader.
        String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[paths.length];
        for (int i = 0; i < paths.length; i++) urls[i] = Path.of(paths[i]).toUri().toURL();
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // The parent is the platform loader, not the application loader. Every class on the class
        // path, the plugin's statics included, is therefore loaded anew instead of being shared
        // with this test.
        try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
            // Sets the context loader only for the call; finally restores the previous one so
            // later tests see the original loader.
            thread.setContextClassLoader(loader);
            // Loads and initialises Scenario inside the new loader and invokes the named public
            // static no-argument method; void methods give null.
            return Class.forName(Scenario.class.getName(), true, loader).getMethod(method).invoke(null);
        } catch (InvocationTargetException e) {
            // Assertion failures are Errors, so they are rethrown unchanged and the test shows the
            // scenario's own message; any other cause is rethrown as Exception.
            if (e.getCause() instanceof Error error) throw error;
            throw (Exception) e.getCause();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /**
     * Public, with public static methods, because fresh finds them through getMethod, which
     * returns only public members.
     */
    public static final class Scenario {
        private static final Vec3 HIT = new Vec3(0.5, 0.5, 0.5);

        public static void hiding() {
            ExampleNetwork net = new ExampleNetwork();
            net.drive.setCell(1, AEItems.ITEM_CELL_1K.stack());
            ItemStack drone = ExampleNetwork.bee(ForestryBeeSpecies.COMMON, BeeLifeStage.DRONE, false);
            net.store(drone, 3);
            net.store(new ItemStack(Items.STONE), 5);
            Set<AEItemKey> both = Set.of(AEItemKey.of(drone), AEItemKey.of(Items.STONE));
            // A second player whose ME terminal is watched while net.player changes the option in
            // the Genetic Terminal.
            ServerPlayer viewer = viewer(net.level);
            MEStorageMenu list = open(net.cableBus.addPart(AEItems.TERMINAL.item(), Direction.SOUTH), viewer);
            // Before the change the ME terminal shows both the drone and the stone.
            assertEquals(both, list.clientKeys());

            // Opens the Genetic Terminal as net.player and ticks once, then clicks the gear and
            // the checkbox on its screen.
            net.terminal.onUseWithoutItem(net.player, HIT);
            Minecraft.getInstance().tick();
            clickGear();
            clickHidingCheckbox();
            // The viewer's open menu is checked only after its changes are broadcast.
            viewer.containerMenu.broadcastChanges();
            assertEquals(Set.of(AEItemKey.of(Items.STONE)), list.clientKeys(), "open ME terminal hides the organisms");
            clickHidingCheckbox();
            viewer.containerMenu.broadcastChanges();
            assertEquals(both, list.clientKeys(), "unticked: shown again");
            clickHidingCheckbox(); // hidden again, then saved and rebuilt

            // Saves the drive and cable bus to NBT and loads them into fresh block entities in a
            // new level, with an energy acceptor two blocks below. The ME terminal is then
            // reopened on the rebuilt network.
            var registries = net.level.registryAccess();
            CompoundTag driveTag = new CompoundTag();
            CompoundTag busTag = new CompoundTag();
            net.drive.saveAdditional(driveTag, registries);
            net.cableBus.saveAdditional(busTag, registries);
            ServerLevel level = new ServerLevel();
            DriveBlockEntity drive = new DriveBlockEntity(net.drive.getBlockPos());
            drive.loadAdditional(driveTag, registries);
            level.setBlockEntity(drive);
            level.setBlockEntity(new EnergyAcceptorBlockEntity(new BlockPos(0, -2, 0)));
            CableBusBlockEntity bus = new CableBusBlockEntity(BlockPos.ZERO);
            bus.loadAdditional(busTag, registries);
            level.setBlockEntity(bus);
            assertEquals(Set.of(AEItemKey.of(Items.STONE)), open(bus.getPart(Direction.SOUTH), viewer(level)).clientKeys(),
                    "still hidden after save and rebuild");
        }

        /**
         * Returns three space-separated values: the plugin's config flag, the feature status, and
         * whether the plugin would apply the MEStorageMenu mixin. The config test compares them as
         * one string.
         */
        public static String flags() {
            return GeneticHidingMixinPlugin.isEnabledByConfig() + " " + GeneticHidingFeature.status() + " "
                    + new GeneticHidingMixinPlugin().shouldApplyMixin("appeng.menu.me.common.MEStorageMenu",
                            "eu.ralrivex.appliedforestry.mixin.MEStorageMenuMixin");
        }

        /**
         * With hiding disabled by config, the checkbox click leaves the grid service's hiding off
         * and the snapshot reports DISABLED_BY_CONFIG.
         */
        public static void disabledTerminal() {
            ExampleNetwork net = new ExampleNetwork();
            net.store(ExampleNetwork.bee(ForestryBeeSpecies.COMMON, BeeLifeStage.DRONE, false), 3);
            net.terminal.onUseWithoutItem(net.player, HIT);
            clickGear();
            clickHidingCheckbox();
            TerminalSnapshot snapshot = ((GeneticTerminalMenu) net.client.containerMenu).getSnapshot();
            assertEquals(GeneticHidingStatus.DISABLED_BY_CONFIG, snapshot.geneticHidingStatus());
            assertEquals(1, snapshot.totalVariants(), "the Genetic Terminal still lists the organisms");
            assertFalse(GeneticHidingFeature.service(net.grid()).hideGeneticIndividuals(), "greyed checkbox is inert");
        }

        private static ServerPlayer viewer(ServerLevel level) {
            // Links the server player to a client player and back, so a menu opened on the server
            // can be read from player.client.containerMenu.
            ServerPlayer player = new ServerPlayer(level);
            player.client = new LocalPlayer(new ClientLevel());
            player.client.server = player;
            return player;
        }

        private static MEStorageMenu open(AEBasePart meTerminal, ServerPlayer player) {
            meTerminal.onUseWithoutItem(player, HIT);
            return (MEStorageMenu) player.client.containerMenu;
        }

        private static void clickGear() { click(372, 257); }

        private static void clickHidingCheckbox() { click(216, 214); }

        /**
         * Coordinates are offsets from the current container screen's top-left corner, and every
         * click uses button 0.
         */
        private static void click(int x, int y) {
            var screen = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
            Minecraft.getInstance().click(screen.getGuiLeft() + x, screen.getGuiTop() + y, 0);
        }
    }
}
