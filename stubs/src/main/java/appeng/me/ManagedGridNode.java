// Stand-in for Applied Energistics 2 (appeng.me), Minecraft 1.21.1: the handle a part or block entity keeps on
// its node; saveToNBT / loadFromNBT carry the node's saved data under "gn" (load it before the node joins a grid).
package appeng.me;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

public final class ManagedGridNode implements IManagedGridNode {
    private final GridNode node;

    public ManagedGridNode(Object owner) {
        this.node = new GridNode(owner);
    }

    @Override
    public GridNode getNode() {
        return node;
    }

    @Nullable
    @Override
    public IGrid getGrid() {
        return node.grid;
    }

    @Override
    public boolean isActive() {
        return node.isActive();
    }

    @Override
    public boolean isPowered() {
        // Same as isActive here; in AE2 an active node also needs a channel, a powered one does
        // not.
        return node.isActive();
    }

    @Override
    public <T> ManagedGridNode addService(Class<T> type, T service) {
        node.services.put(type, service);
        return this;
    }

    @Override
    public boolean ifPresent(Consumer<IGrid> action) {
        return ifPresent((grid, n) -> action.accept(grid));
    }

    @Override
    public boolean ifPresent(BiConsumer<IGrid, IGridNode> action) {
        if (node.grid == null) return false;
        action.accept(node.grid, node);
        return true;
    }

    /** Leaves the grid (saving the node's data first). */
    public void leaveGrid() {
        if (node.grid != null) node.grid.remove(node);
    }

    public void saveToNBT(CompoundTag tag) {
        if (node.grid != null) node.savedData = node.grid.saveNodeData(node);
        tag.put("gn", node.savedData.copy());
    }

    public void loadFromNBT(CompoundTag tag) {
        if (tag.contains("gn")) node.savedData = tag.getCompound("gn").copy();
    }
}
