// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat): components sent over the network.
package net.minecraft.network.chat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /**
     * Passes component copies through the buffer instead of encoding bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = StreamCodec.of(
            (buffer, component) -> buffer.writeValue(component.copy()),
            buffer -> buffer.<Component>readValue().copy());

    private ComponentSerialization() {
    }
}
