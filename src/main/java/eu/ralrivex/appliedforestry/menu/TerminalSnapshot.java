/*
 * One page of terminal state for the client. It holds paging and total counts, the query and
 * message, the chosen grouping, sorts and skin, the hiding flag with its status, and the rows to
 * draw.
 */
package eu.ralrivex.appliedforestry.menu;

import eu.ralrivex.appliedforestry.genetics.visibility.GeneticHidingStatus;

import java.util.List;

import net.minecraft.network.chat.Component;

/** Complete client-rendered page. */
public record TerminalSnapshot(
        long revision,
        int page,
        int pageCount,
        int totalGroups,
        int totalVariants,
        String query,
        Component message,
        TerminalGrouping grouping,
        TerminalSort sort,
        VariantSort variantSort,
        TerminalSkin skin,
        boolean hideGeneticIndividuals,
        GeneticHidingStatus geneticHidingStatus,
        List<TerminalRow> rows) {

    /**
     * A null message becomes empty. The message and rows are copied, so later changes to the
     * caller's list do not reach the snapshot. Null rows or row elements throw.
     */
    public TerminalSnapshot {
        message = message == null ? Component.empty() : message.copy();
        rows = List.copyOf(rows);
    }

    /**
     * Blank page: page 0 of 1 with no rows, empty query, TREE grouping, SMART sorts, BEE skin,
     * hiding off and status MIXIN_FAILED.
     */
    public static TerminalSnapshot empty() {
        return new TerminalSnapshot(0L, 0, 1, 0, 0, "", Component.empty(), TerminalGrouping.TREE,
                TerminalSort.SMART, VariantSort.SMART, TerminalSkin.BEE, false,
                GeneticHidingStatus.MIXIN_FAILED, List.of());
    }
}
