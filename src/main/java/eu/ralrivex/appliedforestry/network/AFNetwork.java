/*
 * Registers four custom payloads under protocol version "1" and supplies the helpers that send
 * them: two client-to-server requests, one for the genetic terminal and one for the genetic bus or
 * level emitter configuration, and two server-to-client snapshots going the other way. Each codec
 * hands the buffer to the payload's static encode and decode. Every handler defers its work with
 * enqueueWork. It then acts only if the player's open menu has the expected type and the same
 * containerId as the payload, so a packet for a menu that has since closed or changed is ignored.
 * register must run during the payload registration event before any helper sends.
 */
package eu.ralrivex.appliedforestry.network;

import eu.ralrivex.appliedforestry.menu.GeneticBusMenu;
import eu.ralrivex.appliedforestry.menu.GeneticLevelEmitterMenu;
import eu.ralrivex.appliedforestry.menu.GeneticTerminalMenu;
import eu.ralrivex.appliedforestry.menu.TerminalSnapshot;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class AFNetwork {
    private AFNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides must register the same version string for these payloads to be accepted.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(TerminalRequestPayload.TYPE, StreamCodec.of(
                (buffer, payload) -> TerminalRequestPayload.encode((RegistryFriendlyByteBuf) buffer, payload),
                buffer -> TerminalRequestPayload.decode((RegistryFriendlyByteBuf) buffer)
        ), (payload, context) -> context.enqueueWork(() -> {
            // The body runs on the main thread through enqueueWork, and on the server
            // context.player() is the player who sent the packet.
            Player sender = context.player();
            if (sender instanceof ServerPlayer player) {
                AbstractContainerMenu openMenu = player.containerMenu;
                // Matching containerId as well as menu type stops a request aimed at an earlier
                // terminal from reaching a newer one the player has opened since.
                if (openMenu instanceof GeneticTerminalMenu menu && openMenu.containerId == payload.containerId()) {
                    menu.handleRequest(payload);
                }
            }
        }));
        registrar.playToServer(GeneticConfigRequestPayload.TYPE, StreamCodec.of(
                (buffer, payload) -> GeneticConfigRequestPayload.encode((RegistryFriendlyByteBuf) buffer, payload),
                buffer -> GeneticConfigRequestPayload.decode((RegistryFriendlyByteBuf) buffer)
        ), (payload, context) -> context.enqueueWork(() -> {
            Player sender = context.player();
            if (sender instanceof ServerPlayer player) {
                AbstractContainerMenu openMenu = player.containerMenu;
                // The bus menu is checked first, so a config request reaches the level emitter
                // only when the open menu is not a matching bus menu. Both menus receive the
                // player, which the terminal request does not.
                if (openMenu instanceof GeneticBusMenu busMenu && openMenu.containerId == payload.containerId()) {
                    busMenu.handleRequest(payload, player);
                } else if (player.containerMenu instanceof GeneticLevelEmitterMenu emitterMenu && player.containerMenu.containerId == payload.containerId()) {
                    emitterMenu.handleRequest(payload, player);
                }
            }
        }));
        registrar.playToClient(GeneticConfigSnapshotPayload.TYPE, StreamCodec.of(
                (buffer, payload) -> GeneticConfigSnapshotPayload.encode((RegistryFriendlyByteBuf) buffer, payload),
                buffer -> GeneticConfigSnapshotPayload.decode((RegistryFriendlyByteBuf) buffer)
        ), (payload, context) -> context.enqueueWork(() -> {
            // On the client, context.player() is the local player, so the snapshot is applied only
            // to the menu that the server addressed by containerId.
            if (context.player().containerMenu instanceof GeneticBusMenu busMenu && busMenu.containerId == payload.containerId()) {
                busMenu.applySnapshot(payload);
            } else if (context.player().containerMenu instanceof GeneticLevelEmitterMenu emitterMenu && emitterMenu.containerId == payload.containerId()) {
                emitterMenu.applySnapshot(payload);
            }
        }));
        registrar.playToClient(TerminalSnapshotPayload.TYPE, StreamCodec.of(
                (buffer, payload) -> TerminalSnapshotPayload.encode((RegistryFriendlyByteBuf) buffer, payload),
                buffer -> TerminalSnapshotPayload.decode((RegistryFriendlyByteBuf) buffer)
        ), (payload, context) -> context.enqueueWork(() -> {
            // A snapshot whose containerId no longer matches the open terminal is dropped without
            // effect.
            if (context.player().containerMenu instanceof GeneticTerminalMenu menu && menu.containerId == payload.containerId()) {
                menu.applySnapshot(payload.snapshot());
            }
        }));
    }

    /**
     * Server side: pushes a configuration snapshot to one player, whose client routes it through
     * the handler in register.
     */
    public static void sendConfigSnapshot(ServerPlayer player, GeneticConfigSnapshotPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * Client side: sends a configuration request, which the server routes by menu type and
     * containerId as in register.
     */
    public static void sendConfigRequest(GeneticConfigRequestPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    /**
     * Wraps the snapshot with the containerId so that the client handler can check it against the
     * menu it has open.
     */
    public static void sendSnapshot(ServerPlayer player, TerminalSnapshot snapshot, int containerId) {
        PacketDistributor.sendToPlayer(player, new TerminalSnapshotPayload(containerId, snapshot));
    }

    public static void sendRequest(TerminalRequestPayload payload) {
        PacketDistributor.sendToServer(payload);
    }
}
