// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt): a number tag.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number getAsNumber();

    @Override
    default Tag copy() {
        return this;
    }
}
