/*
 * Immutable terminal list row, either a group header or one exact variant, with display texts,
 * amount, shown stack, detail lines and nesting depth.
 */
package eu.ralrivex.appliedforestry.menu;

import appeng.api.stacks.AEItemKey;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public record TerminalRow(
        RowType type,
        String groupId,
        Component title,
        Component subtitle,
        long amount,
        ItemStack displayStack,
        AEItemKey exactKey,
        List<Component> details,
        int depth,
        boolean expanded) {

    /**
     * A null title or subtitle becomes an empty component. Texts and details are copied, and a
     * null details list or element throws.
     */
    public TerminalRow {
        title = title == null ? Component.empty() : title.copy();
        subtitle = subtitle == null ? Component.empty() : subtitle.copy();
        details = List.copyOf(details);
    }

    public enum RowType { GROUP, VARIANT }
}
