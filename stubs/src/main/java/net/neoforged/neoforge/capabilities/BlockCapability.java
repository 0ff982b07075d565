// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.capabilities): a block capability; the stand-in
// answers with the block entity at the position when it implements the capability's type.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class BlockCapability<T, C> {
    private final Class<T> type;

    BlockCapability(Class<T> type) {
        this.type = type;
    }

    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable C context) {
        Object blockEntity = level.getBlockEntity(pos);
        return type.isInstance(blockEntity) ? type.cast(blockEntity) : null;
    }
}
