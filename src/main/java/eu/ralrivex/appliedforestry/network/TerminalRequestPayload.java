/*
 * Carries one terminal action from the client, together with the text, page, amount and item key
 * it may use, to the server's open genetic terminal menu.
 */
package eu.ralrivex.appliedforestry.network;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import eu.ralrivex.appliedforestry.AppliedForestry;
import eu.ralrivex.appliedforestry.genetics.GeneticQueryTools;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Fields that an action does not use still travel on the wire, and text, page, amount and key are
 * normalized during encoding and decoding.
 */
public record TerminalRequestPayload(int containerId, Action action, String text, int page, long amount, AEItemKey key)
        implements CustomPacketPayload {
    public static final Type<TerminalRequestPayload> TYPE = new Type<>(AppliedForestry.id("terminal_request"));

    /**
     * Ordinals go on the wire, so both sides need the same constant order.
     */
    public enum Action {
        REFRESH,
        SET_QUERY,
        SET_PAGE,
        TOGGLE_GROUP,
        EXTRACT,
        EXTRACT_TO_INVENTORY,
        INSERT_CARRIED,
        CYCLE_GROUPING,
        CYCLE_SORT,
        CYCLE_VARIANT_SORT,
        CYCLE_SKIN,
        SET_GENETIC_HIDING
    }

    public static void encode(RegistryFriendlyByteBuf buffer, TerminalRequestPayload payload) {
        buffer.writeVarInt(payload.containerId);
        buffer.writeEnum(payload.action);
        // A null text is written as an empty string, so decoded payloads always hold non-null
        // text.
        buffer.writeUtf(payload.text == null ? "" : payload.text, GeneticQueryTools.MAX_QUERY_LENGTH);
        // page and amount are clamped at zero when written and again when read, e.g. page -2
        // arrives as 0.
        buffer.writeVarInt(Math.max(0, payload.page));
        buffer.writeVarLong(Math.max(0L, payload.amount));
        AEKey.writeOptionalKey(buffer, payload.key);
    }

    public static TerminalRequestPayload decode(RegistryFriendlyByteBuf buffer) {
        int containerId = buffer.readVarInt();
        Action action = buffer.readEnum(Action.class);
        String text = buffer.readUtf(GeneticQueryTools.MAX_QUERY_LENGTH);
        int page = Math.max(0, buffer.readVarInt());
        long amount = Math.max(0L, buffer.readVarLong());
        AEKey aeKey = AEKey.readOptionalKey(buffer);
        // A key of any other AE key type, or no key at all, decodes as null, so the server only
        // sees item keys.
        AEItemKey key = aeKey instanceof AEItemKey item ? item : null;
        return new TerminalRequestPayload(containerId, action, text, page, amount, key);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
