/*
 * Drives the Genetic Terminal through its screen on an example network, using clicks at fixed
 * screen offsets, typing, scrolling and dragging. It reads the results back from the client menu's
 * snapshot, the part's saved settings and the network's stored counts. Each test builds its own
 * network. stocked fills it with five variants whose counts (37, 12, 4, 2, 16) make every row
 * total traceable. open must run before any click, because it records the left and top offsets
 * that click, row and query add to their coordinates.
 */
package eu.ralrivex.appliedforestry.menu;

import static forestry.api.apiculture.ForestryBeeSpecies.COMMON;
import static forestry.api.apiculture.ForestryBeeSpecies.FOREST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.util.SettingsFrom;

import eu.ralrivex.appliedforestry.client.GeneticTerminalScreen;
import eu.ralrivex.appliedforestry.example.ExampleNetwork;
import eu.ralrivex.appliedforestry.genetics.GeneticQueryTools;
import eu.ralrivex.appliedforestry.part.GeneticTerminalPart;
import eu.ralrivex.appliedforestry.registry.AFItems;

import forestry.api.apiculture.ForestryBeeSpecies;
import forestry.api.apiculture.genetics.BeeLifeStage;
import forestry.api.arboriculture.ForestryTreeSpecies;
import forestry.api.arboriculture.genetics.TreeLifeStage;
import forestry.api.core.genetics.ForestrySpeciesTypes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.Test;

class GeneticTerminalTest {
    /**
     * Five distinct variants: an unanalysed and an analysed pure common drone, an analysed
     * common/forest hybrid drone, an analysed forest princess and an analysed oak sapling.
     */
    static final ItemStack RAW = ExampleNetwork.bee(COMMON, BeeLifeStage.DRONE, false);
    static final ItemStack PURE = ExampleNetwork.bee(COMMON, BeeLifeStage.DRONE, true);
    static final ItemStack HYBRID = ExampleNetwork.organism(ForestrySpeciesTypes.BEE, COMMON, FOREST, BeeLifeStage.DRONE, true);
    static final ItemStack PRINCESS = ExampleNetwork.bee(FOREST, BeeLifeStage.PRINCESS, true);
    static final ItemStack OAK = ExampleNetwork.organism(ForestrySpeciesTypes.TREE, ForestryTreeSpecies.OAK,
            ForestryTreeSpecies.OAK, TreeLifeStage.SAPLING, true);

    final Minecraft mc = Minecraft.getInstance();
    final ExampleNetwork net = new ExampleNetwork();
    /**
     * Screen origin recorded by open; both stay zero until then.
     */
    int left;
    int top;

    void stocked() {
        net.store(RAW, 37);
        net.store(PURE, 12);
        net.store(HYBRID, 4);
        net.store(PRINCESS, 2);
        net.store(OAK, 16);
    }

    /**
     * Opens the part as net.player, requires the Genetic Terminal screen, keeps its origin and
     * ticks once before the first click.
     */
    void open(GeneticTerminalPart part) {
        part.onUseWithoutItem(net.player, new Vec3(0.5, 0.5, 0.5));
        GeneticTerminalScreen screen = assertInstanceOf(GeneticTerminalScreen.class, mc.screen);
        left = screen.getGuiLeft();
        top = screen.getGuiTop();
        mc.tick();
    }

    /**
     * Ticks after every click, so later assertions run after one client tick.
     */
    void click(int x, int y, int button) {
        mc.click(left + x, top + y, button);
        mc.tick();
    }

    /**
     * Rows are 24 pixels apart starting 56 below the top, so row(3) clicks at y 128.
     */
    void row(int index) {
        click(100, 56 + index * 24, 0);
    }

    /**
     * Clicks at 344,27 and then on the search field at 150,27, types the text, presses key 257 and
     * ticks.
     */
    void query(String text) {
        click(344, 27, 0);
        click(150, 27, 0);
        mc.type(text);
        mc.pressKey(257);
        mc.tick();
    }

    TerminalSnapshot snap() {
        return ((GeneticTerminalMenu) net.client.containerMenu).getSnapshot();
    }

    /**
     * Boxes amounts (longs) or title strings as Object, so either list can be compared with
     * List.of.
     */
    List<Object> rows(boolean amounts) {
        return snap().rows().stream().map(r -> amounts ? (Object) r.amount() : r.title().getString()).toList();
    }

    String subtitle(int index) {
        return snap().rows().get(index).subtitle().getString();
    }

    @Test
    void aQueryAnExpandAndAnExtractGoThroughTheNetwork() {
        stocked();
        open(net.terminal);
        assertInstanceOf(GeneticTerminalMenu.class, net.player.containerMenu);
        // The query is stored on the part, not only on the screen.
        query("species=common");
        assertEquals("species=common", net.terminal.getSavedQuery());
        // Only common-species organisms pass, all of them bees, so the default grouping shows one
        // Bee row.
        assertEquals(List.of("Bee"), rows(false));
        row(0);
        row(1);
        row(2);
        // Expanding rows 0, 1 and 2 in turn opens Bee, then Common, then Drone. Row 3 is then the
        // pure analysed drone.
        assertEquals(List.of("Bee", "Common", "Drone"), rows(false).subList(0, 3));
        assertEquals(AEItemKey.of(PURE), snap().rows().get(3).exactKey());
        row(3);
        // Clicking a variant row picks up one item: the network count drops from 12 to 11, and
        // both the server and client menus carry it.
        assertEquals(11, net.stored(PURE));
        assertTrue(ItemStack.matches(PURE.copyWithCount(1), net.player.containerMenu.getCarried()));
        assertTrue(ItemStack.matches(PURE.copyWithCount(1), net.client.containerMenu.getCarried()));
        // Clicking this point while carrying returns the item, bringing the count back to 12 and
        // emptying the client's carried stack.
        click(200, 275, 0);
        assertEquals(12, net.stored(PURE));
        assertTrue(net.client.containerMenu.getCarried().isEmpty());
        // Appends to the query and clicks elsewhere without confirming. After six ticks the part's
        // saved query still includes the edit.
        click(150, 27, 0);
        mc.type(" stage=drone");
        click(200, 5, 0);
        for (int i = 0; i < 6; i++) mc.tick();
        assertEquals("species=common stage=drone", net.terminal.getSavedQuery(), "an edit left before it was sent");
    }

    @Test
    void groupingSortAndVariantSortOrderTheRows() {
        stocked();
        open(net.terminal);
        // By default there is one row per category.
        assertEquals(List.of("Bee", "Tree"), rows(false));
        // The bees span two species (common and forest) over four variants.
        assertEquals("2 species, 4 variants", subtitle(0));
        // A left click here cycles the grouping forward.
        click(60, 257, 0);
        assertEquals(TerminalGrouping.SPECIES_STAGE_PURITY, net.terminal.getGrouping());
        // One row per variant: 12 pure, 4 hybrid, 37 raw, 2 princess, 16 oak.
        assertEquals(List.of(12L, 4L, 37L, 2L, 16L), rows(true));
        assertEquals("Purebred, 1 variants, 1 analysed • Lifespan 20", subtitle(0));
        assertEquals("Not analysed, 1 variants", subtitle(2));
        // Sort clicks cycle forward. The second order, 37, 16, 12, 4, 2, runs by amount from
        // largest, across both categories.
        click(160, 257, 0);
        assertEquals(List.of(4L, 12L, 37L, 2L, 16L), rows(true));
        click(160, 257, 0);
        assertEquals(List.of(37L, 16L, 12L, 4L, 2L), rows(true));
        // Right clicks step back; two of them undo the two left clicks and return to SMART.
        click(160, 257, 1);
        click(160, 257, 1);
        assertEquals(TerminalSort.SMART, net.terminal.getSort());
        click(60, 257, 0);
        assertEquals(List.of("Common", "Forest", "Oak"), rows(false));
        // Three species groups hold the five variants.
        assertEquals(List.of(3, 5), List.of(snap().totalGroups(), snap().totalVariants()));
        click(60, 257, 0);
        // Category totals: 37 + 12 + 4 + 2 = 55 bees and 16 oak.
        assertEquals(List.of(55L, 16L), rows(true));
        assertEquals(List.of("Bee", "Tree"), rows(false));
        // Three of the four bee variants are analysed; the raw drone is the exception.
        assertEquals("4 variants, 3 analysed • Lifespan 20–30", subtitle(0));
        assertEquals("1 variants, 1 analysed • Height 1", subtitle(1));
        click(60, 257, 0);
        assertEquals(TerminalGrouping.TREE, net.terminal.getGrouping());
        // Two right clicks from TREE go back to SPECIES.
        click(60, 257, 1);
        click(60, 257, 1);
        assertEquals(TerminalGrouping.SPECIES, net.terminal.getGrouping());

        query("category=bee");
        row(0);
        // The Common group totals 37 + 12 + 4 = 53 over its three expanded variants, followed by
        // the collapsed Forest group with 2.
        assertEquals(List.of(53L, 12L, 4L, 37L, 2L), rows(true));
        List<VariantSort> cycle = new ArrayList<>();
        List<List<Object>> orders = new ArrayList<>();
        // Records the variant sort and the order of the three common variants before each of six
        // left clicks, so the sixth click closes the cycle.
        for (int i = 0; i < 6; i++) {
            cycle.add(net.terminal.getVariantSort());
            orders.add(rows(true).subList(1, 4));
            click(280, 257, 0);
        }
        assertEquals(List.of(VariantSort.SMART, VariantSort.QUANTITY, VariantSort.LIFESPAN, VariantSort.FERTILITY,
                VariantSort.SPEED, VariantSort.POLLINATION), cycle);
        assertEquals(VariantSort.SMART, net.terminal.getVariantSort());
        // SMART gives 12, 4, 37; QUANTITY puts the largest first, 37, 12, 4; LIFESPAN gives 4, 12,
        // 37.
        assertEquals(List.of(List.of(12L, 4L, 37L), List.of(37L, 12L, 4L), List.of(4L, 12L, 37L)), orders.subList(0, 3));
        // A right click from SMART wraps back to the last entry, POLLINATION.
        click(280, 257, 1);
        assertEquals(VariantSort.POLLINATION, net.terminal.getVariantSort());
    }

    @Test
    void pagingAndStatusLines() throws Exception {
        stocked();
        open(net.terminal);
        click(60, 257, 0);
        // Expands all five variant groups, clicking from the last row upwards.
        for (int i = 4; i >= 0; i--) row(i);
        assertEquals(List.of(3, 0), List.of(snap().pageCount(), snap().page()));
        // One scroll down moves to page 1, whose first rows are the pure and hybrid drones.
        mc.scroll(left + 100, top + 100, -1);
        assertEquals(1, snap().page());
        assertEquals(List.of(12L, 4L), rows(true).subList(0, 2));
        // Four more scrolls down stop at page 2, the last of three.
        for (int i = 0; i < 4; i++) mc.scroll(left + 100, top + 100, -1);
        assertEquals(2, snap().page());
        // Clicking the first row of the last page leaves two pages, and the current page moves to
        // 1, the last of them.
        row(0);
        assertEquals(List.of(1, 2), List.of(snap().page(), snap().pageCount()));
        mc.scroll(left + 100, top + 100, 1);
        assertEquals(0, snap().page());
        // Dragging at x 377 from y 50 to y 236 lands on page 1, the last page once only two
        // remain.
        mc.drag(left + 377, top + 50, left + 377, top + 236);
        assertEquals(1, snap().page(), "dragging the scrollbar's thumb to the bottom");

        // A cable bus in a new, unpowered level gets its own Genetic Terminal, which reports
        // offline and shows no rows.
        ServerLevel unpowered = new ServerLevel();
        CableBusBlockEntity bus = new CableBusBlockEntity(BlockPos.ZERO);
        unpowered.setBlockEntity(bus);
        open(bus.addPart(AFItems.GENETIC_TERMINAL.get(), Direction.NORTH));
        assertEquals("Network offline", snap().message().getString());
        assertTrue(snap().rows().isEmpty());

        Path config = Path.of("config", "appliedforestry-server.toml");
        Files.createDirectories(config.getParent());
        // Keeps the config bytes, or null if there is no file. finally writes them back or deletes
        // the file, then reloads either way so later tests use the earlier limits.
        byte[] before = Files.exists(config) ? Files.readAllBytes(config) : null;
        try {
            // Lowers the index limit to 100 and reloads the server config.
            Files.writeString(config, "[terminal]\nmax_indexed_variants = 100\n");
            StandInLoader.loaded().loadServerConfig();
            var species = List.of(COMMON, FOREST, ForestryBeeSpecies.MEADOWS, ForestryBeeSpecies.MODEST,
                    ForestryBeeSpecies.CULTIVATED);
            // Stores one unanalysed bee for each stage and each ordered pair of the five species.
            // The terminal then reports 104 variants and indexes 100 of them.
            for (var stage : BeeLifeStage.values()) {
                for (var active : species) {
                    for (var inactive : species) {
                        net.store(ExampleNetwork.organism(ForestrySpeciesTypes.BEE, active, inactive, stage, false), 1);
                    }
                }
            }
            open(net.terminal);
            assertEquals("Showing 100 of 104 variants (index limit)", snap().message().getString());
        } finally {
            if (before == null) Files.delete(config);
            else Files.write(config, before);
            StandInLoader.loaded().loadServerConfig();
        }
        // An invalid query replaces the status message with the parse error and leaves no rows and
        // zero totals.
        query("analyzed=maybe");
        assertEquals("analyzed takes true/false, yes/no, 1/0 or on/off", snap().message().getString());
        assertEquals(List.of(0, 0, 0), List.of(snap().rows().size(), snap().totalGroups(), snap().totalVariants()));
    }

    @Test
    void organismsMoveBetweenInventoryAndNetwork() {
        stocked();
        var inventory = net.player.getInventory();
        // Fills every main inventory slot with stone, then puts 60 pure drones in slot 3 and a
        // princess in slot 4.
        for (int i = 0; i < inventory.items.size(); i++) inventory.items.set(i, new ItemStack(Items.STONE, 64));
        inventory.items.set(3, PURE.copyWithCount(60));
        inventory.items.set(4, PRINCESS.copyWithCount(1));
        open(net.terminal);
        // Switches to one row per variant; expanding row 0, the pure drones, puts their variant
        // row at index 1.
        click(60, 257, 0);
        row(0);
        // Screen.shiftDown is static, so finally resets it to keep later clicks and tests
        // unshifted.
        Screen.shiftDown = true;
        try {
            // Shift-clicking the variant row fills slot 3 from 60 to 64. That takes 4 of the
            // network's 12 and leaves 8, and the client inventory matches.
            row(1);
            assertEquals(64, inventory.items.get(3).getCount());
            assertEquals(8, net.stored(PURE));
            assertEquals(64, net.client.getInventory().items.get(3).getCount());
            // Shift-clicks inventory slots 4 and 5; each slot's x offset is 116 plus 18 per slot
            // plus 8.
            click(116 + 4 * 18 + 8, 368, 0);
            click(116 + 5 * 18 + 8, 368, 0);
        } finally {
            Screen.shiftDown = false;
        }
        // The princess moved into the network (2 + 1 = 3), while the stone in slot 5 stays at 64.
        assertTrue(inventory.items.get(4).isEmpty());
        assertEquals(3, net.stored(PRINCESS));
        assertEquals(64, inventory.items.get(5).getCount());

        // Picks up the 64 stone and clicks where the drone went back earlier. It still carries 64
        // afterwards, then puts the stone back in slot 5.
        click(116 + 5 * 18 + 8, 368, 0);
        click(200, 275, 0);
        assertEquals(64, net.player.containerMenu.getCarried().getCount());
        click(116 + 5 * 18 + 8, 368, 0);

        // Picks up one pure drone and clicks the search field while carrying it. The query becomes
        // the one GeneticQueryTools.fromStack makes for that stack, and it shows only that
        // variant, now 7 in the network.
        row(1);
        click(150, 27, 0);
        assertEquals(GeneticQueryTools.fromStack(PURE), snap().query());
        assertEquals(List.of(1, 7L), List.of(snap().totalVariants(), snap().rows().get(0).amount()));
        // Putting the carried drone back restores 8.
        click(200, 275, 0);
        assertEquals(8, net.stored(PURE));

        query("active.lifespan>25 fertility<=3");
        // This control rewrites the saved query with its comparisons flipped: > becomes < and <=
        // becomes >=.
        click(370, 27, 0);
        assertEquals("active.lifespan<25 fertility>=3", net.terminal.getSavedQuery());
    }

    @Test
    void skinAndSettingsSurviveSavingStreamingAndMemoryCards() {
        open(net.terminal);
        // Opens the settings with the gear. A left click on the skin control gives BUTTERFLY, and
        // the part's static models then include MODEL_ON_3.
        click(372, 257, 0);
        click(290, 190, 0);
        assertEquals(TerminalSkin.BUTTERFLY, snap().skin());
        assertTrue(net.terminal.getStaticModels().getModels().contains(GeneticTerminalPart.MODEL_ON_3));
        // Two right clicks go back to DNA, with MODEL_ON.
        click(290, 190, 1);
        click(290, 190, 1);
        assertEquals(TerminalSkin.DNA, net.terminal.getSkin());
        assertTrue(net.terminal.getStaticModels().getModels().contains(GeneticTerminalPart.MODEL_ON));
        // Sets the values assertSettings expects: the query, grouping CATEGORY via one right
        // click, sort NAME and variant sort QUANTITY.
        query("species=forest");
        click(60, 257, 1);
        click(160, 257, 0);
        click(280, 257, 0);

        CompoundTag saved = new CompoundTag();
        // An NBT save and load restores every setting, the skin included.
        net.terminal.writeToNBT(saved, null);
        GeneticTerminalPart loaded = AFItems.GENETIC_TERMINAL.get().createPart();
        loaded.readFromNBT(saved, null);
        assertSettings(loaded, true);
        // The stream carries the skin to a new part, and readFromStream reports true.
        RegistryFriendlyByteBuf stream = new RegistryFriendlyByteBuf();
        net.terminal.writeToStream(stream);
        GeneticTerminalPart remote = AFItems.GENETIC_TERMINAL.get().createPart();
        assertTrue(remote.readFromStream(stream));
        assertEquals(TerminalSkin.DNA, remote.getSkin());
        DataComponentMap.Builder card = DataComponentMap.builder();
        // The memory card copy is checked without the skin.
        net.terminal.exportSettings(SettingsFrom.MEMORY_CARD, card);
        GeneticTerminalPart copy = AFItems.GENETIC_TERMINAL.get().createPart();
        copy.importSettings(SettingsFrom.MEMORY_CARD, card.build(), net.player);
        assertSettings(copy, false);
    }

    /**
     * Compares the query and the three orderings as one list; the skin is checked only when asked.
     */
    static void assertSettings(GeneticTerminalPart part, boolean withSkin) {
        assertEquals(List.of("species=forest", TerminalGrouping.CATEGORY, TerminalSort.NAME, VariantSort.QUANTITY),
                List.of(part.getSavedQuery(), part.getGrouping(), part.getSort(), part.getVariantSort()));
        if (withSkin) assertEquals(TerminalSkin.DNA, part.getSkin());
    }
}
