// Stand-in for Applied Energistics 2 (appeng.me), Minecraft 1.21.1: a grid. Plain model: AE2 block entities of a
// level that touch (cable buses with all their parts, ME drives, energy acceptors) form one grid. A placed AE2
// block entity forms (re-forms) its grid when it gets its level, and so does a cable bus when a part is added;
// Grid.form(blockEntity) re-forms on demand. Forming builds fresh services (GridServices) and hands each node its
// saved data (IGridServiceProvider.addNode); a node leaving a grid first saves its data from that grid's services.
// The grid is powered (its nodes active, its energy endless) when it holds an energy acceptor.
package appeng.me;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import appeng.api.networking.GridServices;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridService;
import appeng.api.networking.IGridServiceProvider;
import appeng.blockentity.AENetworkBlockEntity;
import appeng.blockentity.networking.EnergyAcceptorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

public final class Grid implements IGrid {
    private final Set<IGridNode> nodes = new LinkedHashSet<>();
    private final Map<Class<?>, IGridService> services;

    private Grid() {
        this.services = GridServices.createServices(this);
    }

    /** Forms one new grid from the AE2 block entities connected to origin (origin itself counts even before the
     *  level lists it). */
    public static Grid form(AENetworkBlockEntity origin) {
        Grid grid = new Grid();
        var level = origin.getLevel();
        Set<BlockPos> seen = new HashSet<>(Set.of(origin.getBlockPos()));
        var queue = new ArrayDeque<BlockPos>(seen);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            var be = pos.equals(origin.getBlockPos()) ? origin : level == null ? null : level.getBlockEntity(pos);
            if (!(be instanceof AENetworkBlockEntity host)) continue;
            for (ManagedGridNode managed : host.getGridNodes()) {
                GridNode node = managed.getNode();
                if (node.grid != null) node.grid.remove(node);
                node.grid = grid;
                grid.nodes.add(node);
            }
            for (Direction side : Direction.values()) {
                if (seen.add(pos.relative(side))) queue.add(pos.relative(side));
            }
        }
        for (IGridNode node : grid.nodes) {
            for (IGridService service : grid.services.values()) {
                if (service instanceof IGridServiceProvider provider) provider.addNode(node, ((GridNode) node).savedData.copy());
            }
        }
        return grid;
    }

    void remove(GridNode node) {
        node.savedData = saveNodeData(node);
        nodes.remove(node);
        node.grid = null;
        for (IGridService service : services.values()) {
            if (service instanceof IGridServiceProvider provider) provider.removeNode(node);
        }
    }

    CompoundTag saveNodeData(IGridNode node) {
        CompoundTag data = new CompoundTag();
        for (IGridService service : services.values()) {
            if (service instanceof IGridServiceProvider provider) provider.saveNodeData(node, data);
        }
        return data;
    }

    public boolean isPowered() {
        return nodes.stream().anyMatch(node -> node.getOwner() instanceof EnergyAcceptorBlockEntity);
    }

    @Override
    public <T extends IGridService> T getService(Class<T> type) {
        IGridService service = services.get(type);
        if (service == null) throw new IllegalArgumentException("No grid service registered for " + type.getName());
        return type.cast(service);
    }

    @Override
    public Set<IGridNode> getNodes() {
        return Collections.unmodifiableSet(nodes);
    }
}
