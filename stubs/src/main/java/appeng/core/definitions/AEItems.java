// Stand-in for Applied Energistics 2 (appeng.core.definitions), Minecraft 1.21.1: the AE2 items the project uses,
// registered in BuiltInRegistries.ITEM as ae2:* when this class loads: three cards, the plain 1k item cell, and
// TERMINAL (AE2 keeps it in AEParts), the plain ME terminal part.
package appeng.core.definitions;

import appeng.core.AppEng;
import appeng.items.parts.PartItem;
import appeng.items.storage.BasicStorageCell;
import appeng.parts.reporting.TerminalPart;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class AEItems {
    public static final ItemDefinition<Item> INVERTER_CARD = item("inverter_card", new Item(new Item.Properties()));
    public static final ItemDefinition<Item> REDSTONE_CARD = item("redstone_card", new Item(new Item.Properties()));
    public static final ItemDefinition<Item> MEMORY_CARD = item("memory_card", new Item(new Item.Properties().stacksTo(1)));
    public static final ItemDefinition<BasicStorageCell> ITEM_CELL_1K = item("item_storage_cell_1k",
            new BasicStorageCell(new Item.Properties(), 1024, 63, 8));
    public static final ItemDefinition<PartItem<TerminalPart>> TERMINAL = item("terminal",
            new PartItem<>(new Item.Properties(), TerminalPart.class, TerminalPart::new));

    private AEItems() {
    }

    private static <T extends Item> ItemDefinition<T> item(String name, T item) {
        return new ItemDefinition<>(AppEng.makeId(name), BuiltInRegistries.ITEM.register(AppEng.makeId(name), item));
    }
}
