// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level): a world of block entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public abstract class Level {
    /** Stacks dropped into the world (the stand-in keeps them instead of item entities). */
    public final List<ItemStack> droppedItems = new ArrayList<>();
    private final boolean clientSide;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    /**
     * Always the empty access here; a real level returns the registries of its server or client.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }
}
