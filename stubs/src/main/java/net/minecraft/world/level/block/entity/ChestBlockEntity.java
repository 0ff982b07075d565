// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.entity): a plain 27-slot chest whose
// NeoForge item handler is the block entity itself.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Minecraft's chest is a Container, not an item handler; NeoForge reaches its slots through a
 * capability wrapper.
 */
public class ChestBlockEntity extends BlockEntity implements IItemHandler {
    private final ItemStackHandler items = new ItemStackHandler(27) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    public ChestBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Override
    public int getSlots() { return items.getSlots(); }

    @Override
    public ItemStack getStackInSlot(int slot) { return items.getStackInSlot(slot); }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return items.insertItem(slot, stack, simulate); }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) { return items.extractItem(slot, amount, simulate); }

    @Override
    public int getSlotLimit(int slot) { return items.getSlotLimit(slot); }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) { return items.isItemValid(slot, stack); }
}
