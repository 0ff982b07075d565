// Stand-in for Forestry for Minecraft 1.21.1 (forestry internals): plain, only what Applied Forestry reaches.
package forestry.apiculture.tiles;

import forestry.api.apiculture.IBeeHousing;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/** A plain bee housing (an apiary where nothing breeds): 9 slots holding bees and their products (combs). */
public final class TileBeeHousing extends BlockEntity implements IBeeHousing, IItemHandler {
    public static final int SLOTS = 9;
    /**
     * Unlike Forestry's apiary, nothing here ticks, so bees never work or age, and any item fits
     * any of the 9 slots.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    public TileBeeHousing(BlockPos pos) {
        super(pos);
    }

    @Override
    public int getSlots() {
        return inventory.getSlots();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inventory.getStackInSlot(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return inventory.insertItem(slot, stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return inventory.extractItem(slot, amount, simulate);
    }

    @Override
    public int getSlotLimit(int slot) {
        return inventory.getSlotLimit(slot);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return inventory.isItemValid(slot, stack);
    }
}
