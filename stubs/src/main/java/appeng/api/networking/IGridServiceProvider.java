// Stand-in for Applied Energistics 2 (appeng.api.networking), Minecraft 1.21.1: a grid service told of the grid's nodes and
// of their saved data (read when a node joins, written when it is saved or leaves).
package appeng.api.networking;

import net.minecraft.nbt.CompoundTag;

public interface IGridServiceProvider {
    default void addNode(IGridNode gridNode, CompoundTag savedData) {
    }

    default void removeNode(IGridNode gridNode) {
    }

    default void saveNodeData(IGridNode gridNode, CompoundTag savedData) {
    }
}
