// Stand-in for Minecraft 1.21.1 (net.minecraft.network): a buffer with the registries at hand.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryAccess registryAccess() {
        // Always EMPTY here; Minecraft returns the access the buffer was built with.
        return RegistryAccess.EMPTY;
    }
}
