// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt).
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
