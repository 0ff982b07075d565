/*
 * Registers the mod's items: four AE2 part items, each built from a part class and its constructor
 * reference, and four tiers of genetic storage cell. AFCreativeTab shows every entry of this
 * register. AFMenus ties menu types to the same part classes, so a part that needs a screen needs
 * an entry in both places.
 */
package eu.ralrivex.appliedforestry.registry;

import appeng.items.parts.PartItem;

import eu.ralrivex.appliedforestry.cell.GeneticStorageCellItem;
import eu.ralrivex.appliedforestry.part.GeneticExportBusPart;
import eu.ralrivex.appliedforestry.part.GeneticImportBusPart;
import eu.ralrivex.appliedforestry.part.GeneticLevelEmitterPart;
import eu.ralrivex.appliedforestry.part.GeneticTerminalPart;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AFItems {

    /**
     * Holders in this class resolve only after the item registry event has run, so calling get()
     * on one earlier, such as from another static initializer, does not yield an item.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "appliedforestry");

    // ---- main ME parts ---------------------------------------------------

    public static final DeferredHolder<Item, PartItem<GeneticTerminalPart>> GENETIC_TERMINAL =
            ITEMS.register("genetic_terminal", () -> new PartItem<>(
                    new Item.Properties(), GeneticTerminalPart.class, GeneticTerminalPart::new));

    /**
     * PartItem pairs the part class with a factory, and the constructor reference here creates the
     * part instance that the item places.
     */
    public static final DeferredHolder<Item, PartItem<GeneticExportBusPart>> GENETIC_EXPORT_BUS =
            ITEMS.register("genetic_export_bus", () -> new PartItem<>(
                    new Item.Properties(), GeneticExportBusPart.class, GeneticExportBusPart::new));

    public static final DeferredHolder<Item, PartItem<GeneticImportBusPart>> GENETIC_IMPORT_BUS =
            ITEMS.register("genetic_import_bus", () -> new PartItem<>(
                    new Item.Properties(), GeneticImportBusPart.class, GeneticImportBusPart::new));

    public static final DeferredHolder<Item, PartItem<GeneticLevelEmitterPart>> GENETIC_LEVEL_EMITTER =
            ITEMS.register("genetic_level_emitter", () -> new PartItem<>(
                    new Item.Properties(), GeneticLevelEmitterPart.class, GeneticLevelEmitterPart::new));

    // ---- Genetic Storage Cells -------------------------------------------

    public static final DeferredHolder<Item, GeneticStorageCellItem> GENETIC_CELL_4K =
            ITEMS.register("genetic_cell_4k", () -> new GeneticStorageCellItem(
                    new Item.Properties(),
                    4096, 256,
                    4, 1.0));

    /**
     * Each tier multiplies the first two numeric arguments of the previous one by four and adds
     * 0.5 to the last, while the third stays at 4. For example, 4096, 256 and 1.0 at 4k become
     * 16384, 1024 and 1.5 here, and 262144, 16384 and 2.5 at 256k.
     */
    public static final DeferredHolder<Item, GeneticStorageCellItem> GENETIC_CELL_16K =
            ITEMS.register("genetic_cell_16k", () -> new GeneticStorageCellItem(
                    new Item.Properties(),
                    16384, 1024,
                    4, 1.5));

    public static final DeferredHolder<Item, GeneticStorageCellItem> GENETIC_CELL_64K =
            ITEMS.register("genetic_cell_64k", () -> new GeneticStorageCellItem(
                    new Item.Properties(),
                    65536, 4096,
                    4, 2.0));

    public static final DeferredHolder<Item, GeneticStorageCellItem> GENETIC_CELL_256K =
            ITEMS.register("genetic_cell_256k", () -> new GeneticStorageCellItem(
                    new Item.Properties(),
                    262144, 16384,
                    4, 2.5));

    private AFItems() {}
}
