// Stand-in for Minecraft 1.21.1 (net.minecraft.world.phys): a position.
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {
}
