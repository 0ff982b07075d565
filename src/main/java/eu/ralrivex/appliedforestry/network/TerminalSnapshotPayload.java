/*
 * Serializes a whole TerminalSnapshot for the client's genetic terminal menu: header values,
 * settings enums and a list of rows, each with its own detail lines. encode and decode must walk
 * the fields in the same order. decode also clamps numbers into range and rebuilds the rows and
 * the snapshot with List.copyOf, so the client gets unmodifiable lists. Row and detail counts are
 * capped while writing, and the same caps are applied again while reading, so an incoming count
 * cannot make decode allocate or loop beyond them.
 */
package eu.ralrivex.appliedforestry.network;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import eu.ralrivex.appliedforestry.AppliedForestry;
import eu.ralrivex.appliedforestry.genetics.GeneticQueryTools;
import eu.ralrivex.appliedforestry.genetics.visibility.GeneticHidingStatus;
import eu.ralrivex.appliedforestry.menu.TerminalGrouping;
import eu.ralrivex.appliedforestry.menu.TerminalRow;
import eu.ralrivex.appliedforestry.menu.TerminalSkin;
import eu.ralrivex.appliedforestry.menu.TerminalSnapshot;
import eu.ralrivex.appliedforestry.menu.TerminalSort;
import eu.ralrivex.appliedforestry.menu.VariantSort;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/**
 * Server-to-client terminal view state, built on the server and applied to the open terminal menu.
 * Rows and per-row details are capped on both sides.
 */
public record TerminalSnapshotPayload(int containerId, TerminalSnapshot snapshot) implements CustomPacketPayload {
    public static final Type<TerminalSnapshotPayload> TYPE = new Type<>(AppliedForestry.id("terminal_snapshot"));
    /**
     * Row and per-row detail caps shared by encode and decode; rows beyond 64 or details beyond 24
     * are dropped.
     */
    private static final int MAX_ROWS = 64;
    private static final int MAX_DETAILS = 24;

    public static void encode(RegistryFriendlyByteBuf buffer, TerminalSnapshotPayload payload) {
        TerminalSnapshot s = payload.snapshot;
        buffer.writeVarInt(payload.containerId);
        // revision and the page and count fields after it are written as they are, and only decode
        // clamps the page and count fields.
        buffer.writeVarLong(s.revision());
        buffer.writeVarInt(s.page());
        buffer.writeVarInt(s.pageCount());
        buffer.writeVarInt(s.totalGroups());
        buffer.writeVarInt(s.totalVariants());
        buffer.writeUtf(s.query(), GeneticQueryTools.MAX_QUERY_LENGTH);
        ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, s.message());
        // The settings enums travel by ordinal, so TerminalGrouping, TerminalSort, VariantSort,
        // TerminalSkin and GeneticHidingStatus must keep the same constant order on both sides.
        buffer.writeEnum(s.grouping());
        buffer.writeEnum(s.sort());
        buffer.writeEnum(s.variantSort());
        buffer.writeEnum(s.skin());
        buffer.writeBoolean(s.hideGeneticIndividuals());
        buffer.writeEnum(s.geneticHidingStatus());
        // The written count equals the number of rows written. For example, a snapshot with 100
        // rows sends 64 and omits the last 36, so decode's loop stays aligned with the stream.
        int rows = Math.min(MAX_ROWS, s.rows().size());
        buffer.writeVarInt(rows);
        for (int i = 0; i < rows; i++) {
            var row = s.rows().get(i);
            buffer.writeEnum(row.type());
            // A group id longer than 256 characters makes writeUtf throw, and decode reads with
            // the same limit.
            buffer.writeUtf(row.groupId(), 256);
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, row.title());
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, row.subtitle());
            buffer.writeVarLong(Math.max(0L, row.amount()));
            // The optional codec allows a row without a display stack.
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, row.displayStack());
            AEKey.writeOptionalKey(buffer, row.exactKey());
            // depth is clamped to 0..4 here and in decode, e.g. 7 is sent as 4 and -1 as 0.
            buffer.writeVarInt(Math.max(0, Math.min(4, row.depth())));
            buffer.writeBoolean(row.expanded());
            int details = Math.min(MAX_DETAILS, row.details().size());
            buffer.writeVarInt(details);
            for (int d = 0; d < details; d++) {
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, row.details().get(d));
            }
        }
    }

    public static TerminalSnapshotPayload decode(RegistryFriendlyByteBuf buffer) {
        int containerId = buffer.readVarInt();
        long revision = buffer.readVarLong();
        int page = Math.max(0, buffer.readVarInt());
        // pageCount is at least 1 after decoding, so an encoded 0 arrives as 1; page itself is not
        // checked against it.
        int pageCount = Math.max(1, buffer.readVarInt());
        int totalGroups = Math.max(0, buffer.readVarInt());
        int totalVariants = Math.max(0, buffer.readVarInt());
        String query = buffer.readUtf(GeneticQueryTools.MAX_QUERY_LENGTH);
        Component message = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer);
        TerminalGrouping grouping = buffer.readEnum(TerminalGrouping.class);
        TerminalSort sort = buffer.readEnum(TerminalSort.class);
        VariantSort variantSort = buffer.readEnum(VariantSort.class);
        TerminalSkin skin = buffer.readEnum(TerminalSkin.class);
        boolean hideGenetics = buffer.readBoolean();
        GeneticHidingStatus hidingStatus = buffer.readEnum(GeneticHidingStatus.class);
        // Clamping the count before allocating keeps the list capacity at 64 or less, whatever
        // number the stream holds.
        int rows = Math.min(MAX_ROWS, Math.max(0, buffer.readVarInt()));
        List<TerminalRow> list = new ArrayList<>(rows);
        for (int i = 0; i < rows; i++) {
            var type = buffer.readEnum(TerminalRow.RowType.class);
            String groupId = buffer.readUtf(256);
            Component title = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer);
            Component subtitle = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer);
            long amount = Math.max(0L, buffer.readVarLong());
            ItemStack stack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
            AEKey exactKeyGeneric = AEKey.readOptionalKey(buffer);
            // A non-item key or an absent key becomes null.
            AEItemKey exactKey = exactKeyGeneric instanceof AEItemKey it ? it : null;
            int depth = Math.max(0, Math.min(4, buffer.readVarInt()));
            boolean expanded = buffer.readBoolean();
            int details = Math.min(MAX_DETAILS, Math.max(0, buffer.readVarInt()));
            List<Component> detailList = new ArrayList<>(details);
            for (int d = 0; d < details; d++) {
                detailList.add(ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer));
            }
            // TerminalRow takes details before depth and expanded, which differs from the order on
            // the wire.
            list.add(new TerminalRow(type, groupId, title, subtitle, amount, stack, exactKey, List.copyOf(detailList), depth, expanded));
        }
        TerminalSnapshot snapshot = new TerminalSnapshot(revision, page, pageCount, totalGroups, totalVariants, query, message,
                grouping, sort, variantSort, skin, hideGenetics, hidingStatus, List.copyOf(list));
        return new TerminalSnapshotPayload(containerId, snapshot);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
