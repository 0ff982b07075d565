/*
 * Carries the current configuration and status of a genetic bus or level emitter menu to the
 * client, where AFNetwork applies it to the open menu with the same containerId.
 */
package eu.ralrivex.appliedforestry.network;

import eu.ralrivex.appliedforestry.AppliedForestry;
import eu.ralrivex.appliedforestry.genetics.GeneticQueryTools;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/** Server-to-client current configuration state of a genetic bus or level emitter menu. */
public record GeneticConfigSnapshotPayload(int containerId, String query, Component error, boolean inverted,
                                           ItemStack exactStack, long retainAmount, long matchingCount,
                                           int statusOrdinal) implements CustomPacketPayload {
    public static final Type<GeneticConfigSnapshotPayload> TYPE = new Type<>(AppliedForestry.id("genetic_config_snapshot"));

    /**
     * Normalizes the two object fields: a null error becomes an empty component and a null stack
     * becomes ItemStack.EMPTY. Given values are copied, so later changes to the caller's objects
     * do not reach the payload.
     */
    public GeneticConfigSnapshotPayload {
        error = error == null ? Component.empty() : error.copy();
        exactStack = exactStack == null ? ItemStack.EMPTY : exactStack.copy();
    }

    public static void encode(RegistryFriendlyByteBuf buffer, GeneticConfigSnapshotPayload payload) {
        buffer.writeVarInt(payload.containerId);
        buffer.writeUtf(payload.query, GeneticQueryTools.MAX_QUERY_LENGTH);
        ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, payload.error);
        buffer.writeBoolean(payload.inverted);
        // The optional codec is used because the stack may be empty, which the non-optional item
        // stack codec rejects.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, payload.exactStack);
        // Counts are clamped at zero on both write and read, so a negative retain amount arrives
        // as 0.
        buffer.writeVarLong(Math.max(0L, payload.retainAmount));
        buffer.writeVarLong(Math.max(0L, payload.matchingCount));
        // statusOrdinal is written as a raw int with no range check, and the receiving menu
        // decides what it means.
        buffer.writeVarInt(payload.statusOrdinal);
    }

    public static GeneticConfigSnapshotPayload decode(RegistryFriendlyByteBuf buffer) {
        return new GeneticConfigSnapshotPayload(
                buffer.readVarInt(),
                buffer.readUtf(GeneticQueryTools.MAX_QUERY_LENGTH),
                ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer),
                buffer.readBoolean(),
                ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer),
                Math.max(0L, buffer.readVarLong()),
                Math.max(0L, buffer.readVarLong()),
                buffer.readVarInt()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
