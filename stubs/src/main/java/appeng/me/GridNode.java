// Stand-in for Applied Energistics 2 (appeng.me), Minecraft 1.21.1: a node, with the services its owner offers
// and its saved data (see Grid).
package appeng.me;

import java.util.HashMap;
import java.util.Map;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * Is active whenever its grid holds an energy acceptor, with none of the channel or booting checks
 * AE2's nodes make.
 */
public final class GridNode implements IGridNode {
    private final Object owner;
    final Map<Class<?>, Object> services = new HashMap<>();
    @Nullable
    Grid grid;
    CompoundTag savedData = new CompoundTag();

    GridNode(Object owner) {
        this.owner = owner;
    }

    @Override
    public IGrid getGrid() {
        if (grid == null) throw new IllegalStateException("The node is on no grid");
        return grid;
    }

    @Override
    public boolean isActive() {
        return grid != null && grid.isPowered();
    }

    @Override
    public Object getOwner() {
        return owner;
    }

    @Nullable
    @Override
    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
