// Stand-in for Minecraft 1.21.1 (net.minecraft.core): a block position.
package net.minecraft.core;

public record BlockPos(int getX, int getY, int getZ) {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos relative(Direction side) {
        return offset(side.getStepX(), side.getStepY(), side.getStepZ());
    }

    public BlockPos offset(int x, int y, int z) {
        return new BlockPos(getX + x, getY + y, getZ + z);
    }
}
