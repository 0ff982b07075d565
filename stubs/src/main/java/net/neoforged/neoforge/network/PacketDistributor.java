// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network): hands a payload to the paired player on the
// other side: encode with the registered codec, decode, then run the registered handler.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        var client = Minecraft.getInstance().player;
        if (client == null || client.server == null) throw new IllegalStateException("No server player paired with the client");
        deliver(payload, true, client.server);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player.client == null) throw new IllegalStateException("No client paired with " + player);
        deliver(payload, false, player.client);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        var route = (PayloadRegistrar.Route<T>) PayloadRegistrar.route(payload.type());
        if (route == null) throw new IllegalStateException("Unregistered payload " + payload.type());
        if (route.toServer() != toServer) {
            throw new UnsupportedOperationException("Payload " + payload.type() + " cannot be sent "
                    + (toServer ? "to the server" : "to a client"));
        }
        // Delivery is synchronous and in-process: the handler has run before the send method
        // returns, unlike NeoForge's network send.
        var buffer = new RegistryFriendlyByteBuf();
        route.codec().encode(buffer, (T) payload);
        T received = route.codec().decode(buffer);
        route.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() { return receiver; }

            // Runs at once; NeoForge queues the task for the main thread and returns a future.
            @Override
            public void enqueueWork(Runnable task) { task.run(); }
        });
    }
}
