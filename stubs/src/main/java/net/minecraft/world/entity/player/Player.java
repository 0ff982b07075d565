// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.player): a player.
package net.minecraft.world.entity.player;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class Player {
    @Nullable
    public AbstractContainerMenu containerMenu;
    private final Inventory inventory = new Inventory(this);
    private final Level level;

    protected Player(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    /** Drops the stack into the level. */
    public void drop(ItemStack stack, boolean includeThrowerName) {
        // Records a copy; no entity spawns.
        if (!stack.isEmpty()) level.droppedItems.add(stack.copy());
    }
}
