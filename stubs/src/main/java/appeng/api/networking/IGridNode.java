// Stand-in for Applied Energistics 2 (appeng.api.networking), Minecraft 1.21.1: a device's place in a grid.
package appeng.api.networking;

import org.jetbrains.annotations.Nullable;

public interface IGridNode {
    /** The node's grid; IllegalStateException when it is on none. */
    IGrid getGrid();

    /** On a powered grid. */
    boolean isActive();

    Object getOwner();

    /** A service the owner offers on this node (IStorageWatcherNode, IGridTickable ...). */
    @Nullable
    <T> T getService(Class<T> type);
}
