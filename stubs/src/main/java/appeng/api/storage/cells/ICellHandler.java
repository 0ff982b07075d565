// Stand-in for Applied Energistics 2 (appeng.api.storage.cells), Minecraft 1.21.1: opens the cells it knows.
package appeng.api.storage.cells;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public interface ICellHandler {
    boolean isCell(ItemStack stack);

    @Nullable
    StorageCell getCellInventory(ItemStack stack, @Nullable ISaveProvider saveProvider);
}
