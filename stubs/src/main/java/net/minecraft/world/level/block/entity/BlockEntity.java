// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.entity): a block's data at a position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class BlockEntity {
    protected final BlockPos worldPosition;
    @Nullable
    protected Level level;

    public BlockEntity(BlockPos pos) {
        this.worldPosition = pos;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    @Nullable
    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * Does nothing here; Minecraft's marks the chunk unsaved and updates nearby comparators.
     */
    public void setChanged() {
    }
}
