// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory): a menu with slots and a carried stack.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final int containerId;
    public final NonNullList<Slot> slots = NonNullList.create();
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /**
     * Does nothing here, whereas Minecraft's sends changed slots to the player.
     */
    public void broadcastChanges() {
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void removed(Player player) {
    }

    /** A click on a slot: pick up / put down (right button: half / one), or shift-click quick move. */
    public void clicked(int slotIndex, int button, ClickType type, Player player) {
        // Ignores slot -999, the outside click Minecraft uses to drop the carried stack.
        if (slotIndex < 0 || slotIndex >= slots.size()) return;
        Slot slot = slots.get(slotIndex);
        if (type == ClickType.QUICK_MOVE) {
            // Calls quickMoveStack once; Minecraft repeats it while it returns a stack of the item
            // the slot still holds.
            quickMoveStack(player, slotIndex);
            return;
        }
        ItemStack present = slot.getItem();
        if (carried.isEmpty()) {
            if (!present.isEmpty()) {
                carried = present.split(button == 0 ? present.getCount() : (present.getCount() + 1) / 2);
                slot.set(present.isEmpty() ? ItemStack.EMPTY : present);
            }
        } else if (present.isEmpty() || ItemStack.isSameItemSameComponents(present, carried)) {
            int room = carried.getMaxStackSize() - present.getCount();
            int moved = Math.min(room, button == 0 ? carried.getCount() : 1);
            if (moved > 0 && slot.mayPlace(carried)) {
                ItemStack placed = present.isEmpty() ? carried.copyWithCount(moved) : present;
                if (!present.isEmpty()) placed.grow(moved);
                carried.shrink(moved);
                slot.set(placed);
            }
        } else if (slot.mayPlace(carried)) {
            slot.set(carried);
            carried = present;
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }
}
