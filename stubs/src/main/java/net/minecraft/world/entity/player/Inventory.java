// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.player): a player's 36 slots (9 hotbar first).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public static int getSelectionSize() {
        return 9;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /**
     * Counts 36 slots; Minecraft's Inventory also counts 4 armour slots and 1 offhand slot, 41 in
     * all.
     */
    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    /** Moves the stack into matching stacks, then empty slots; the stack shrinks by what was taken. */
    public boolean add(ItemStack stack) {
        // Starts merging at slot 0, whereas Minecraft's add tries the selected slot and offhand
        // first.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
                ItemStack present = items.get(slot);
                if (pass == 0 && !present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack)) {
                    int moved = Math.min(stack.getCount(), present.getMaxStackSize() - present.getCount());
                    if (moved > 0) {
                        present.grow(moved);
                        stack.shrink(moved);
                    }
                } else if (pass == 1 && present.isEmpty()) {
                    items.set(slot, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
                }
            }
        }
        return stack.isEmpty();
    }
}
