// Stand-in for Minecraft 1.21.1 (net.minecraft.core): registry lookups handed to (de)serialisation.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
