// Stand-in for Applied Energistics 2 (appeng.api.networking), Minecraft 1.21.1: a part's or block entity's handle on its node.
package appeng.api.networking;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public interface IManagedGridNode {
    @Nullable
    IGridNode getNode();

    /** The grid, or null when the node is on none (not placed in a level). */
    @Nullable
    IGrid getGrid();

    boolean isActive();

    boolean isPowered();

    <T> IManagedGridNode addService(Class<T> type, T service);

    /** Runs the action when the node is on a grid; returns whether it ran. */
    boolean ifPresent(Consumer<IGrid> action);

    boolean ifPresent(BiConsumer<IGrid, IGridNode> action);
}
