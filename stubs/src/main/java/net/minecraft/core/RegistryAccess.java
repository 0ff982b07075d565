// Stand-in for Minecraft 1.21.1 (net.minecraft.core): the registries of a level.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
