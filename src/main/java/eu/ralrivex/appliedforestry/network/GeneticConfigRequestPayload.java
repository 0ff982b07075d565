/*
 * Describes one change or refresh that a client asks of its open genetic bus or level emitter
 * menu. It is written as containerId, action ordinal, query and value, and read back in that same
 * order.
 */
package eu.ralrivex.appliedforestry.network;

import eu.ralrivex.appliedforestry.AppliedForestry;
import eu.ralrivex.appliedforestry.genetics.GeneticQueryTools;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client-to-server request to modify or refresh the configuration of an open genetic bus or level emitter menu. */
public record GeneticConfigRequestPayload(int containerId, Action action, String query, long value)
        implements CustomPacketPayload {
    public static final Type<GeneticConfigRequestPayload> TYPE = new Type<>(AppliedForestry.id("genetic_config_request"));

    /**
     * Sent by ordinal through writeEnum, so inserting or reordering constants changes what
     * existing clients and servers decode.
     */
    public enum Action {
        REFRESH,
        SET_QUERY,
        SET_INVERTED,
        SET_EXACT_FROM_CARRIED,
        SET_EXACT_FROM_PLAYER_SLOT,
        CLEAR_EXACT,
        SET_RETAIN,
        SET_THRESHOLD,
        SET_IMPORT_BEE_PRODUCTS
    }

    public static void encode(RegistryFriendlyByteBuf buffer, GeneticConfigRequestPayload payload) {
        buffer.writeVarInt(payload.containerId);
        buffer.writeEnum(payload.action);
        // The query must fit MAX_QUERY_LENGTH; a longer one makes writeUtf throw instead of
        // truncating.
        buffer.writeUtf(payload.query, GeneticQueryTools.MAX_QUERY_LENGTH);
        // Negative values go out as 0, e.g. -5 becomes 0.
        buffer.writeVarLong(Math.max(0L, payload.value));
    }

    public static GeneticConfigRequestPayload decode(RegistryFriendlyByteBuf buffer) {
        return new GeneticConfigRequestPayload(
                buffer.readVarInt(),
                buffer.readEnum(Action.class),
                buffer.readUtf(GeneticQueryTools.MAX_QUERY_LENGTH),
                buffer.readVarLong()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
