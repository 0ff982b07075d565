// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.registration): records each payload type's
// direction, codec and handler; PacketDistributor routes payloads through them.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Lacks NeoForge's playBidirectional and configuration-phase registration.
 */
public final class PayloadRegistrar {
    private static final Map<CustomPacketPayload.Type<?>, Route<?>> ROUTES = new ConcurrentHashMap<>();
    /**
     * Stored on each route but never compared; NeoForge checks it against the other side on
     * connection.
     */
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Route<>(true, version, codec, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Route<>(false, version, codec, handler));
    }

    private PayloadRegistrar add(CustomPacketPayload.Type<?> type, Route<?> route) {
        if (ROUTES.putIfAbsent(type, route) != null) throw new IllegalStateException("Payload registered twice: " + type);
        return this;
    }

    /** The route of a payload type, or null when nobody registered it. */
    public static Route<?> route(CustomPacketPayload.Type<?> type) {
        return ROUTES.get(type);
    }

    public record Route<T>(boolean toServer, String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
    }
}
