/*
 * Stateless singleton handler that recognises genetic storage cell stacks and wraps each one in a
 * new GeneticCellInventory bound to the caller's save provider.
 */
package eu.ralrivex.appliedforestry.cell;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class GeneticCellHandler implements ICellHandler {
    public static final GeneticCellHandler INSTANCE = new GeneticCellHandler();

    private GeneticCellHandler() {
    }

    @Override
    public boolean isCell(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof GeneticStorageCellItem;
    }

    @Nullable
    @Override
    public GeneticCellInventory getCellInventory(ItemStack stack, @Nullable ISaveProvider saveProvider) {
        // Other item types get null. Each call builds a fresh inventory from the stack's data, so
        // no state carries over between calls.
        if (!(stack.getItem() instanceof GeneticStorageCellItem item)) {
            return null;
        }
        return new GeneticCellInventory(item, stack, saveProvider);
    }
}
