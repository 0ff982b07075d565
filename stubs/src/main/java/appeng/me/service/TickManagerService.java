// Stand-in for Applied Energistics 2 (appeng.me.service), Minecraft 1.21.1: ticks every IGridTickable node of
// the grid on each tick().
package appeng.me.service;

import java.util.List;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.ITickManager;
import appeng.hooks.ticking.TickHandler;

public final class TickManagerService implements ITickManager {
    private final IGrid grid;

    public TickManagerService(IGrid grid) {
        this.grid = grid;
    }

    @Override
    public boolean alertDevice(IGridNode node) {
        return grid.getNodes().contains(node) && node.getService(IGridTickable.class) != null;
    }

    @Override
    public void tick() {
        TickHandler.instance().advance();
        // Ticks every tickable node on every call, unlike AE2, which ticks each device at its own
        // rate from its ticking request.
        for (IGridNode node : List.copyOf(grid.getNodes())) {
            IGridTickable tickable = node.getService(IGridTickable.class);
            if (tickable != null && grid.getNodes().contains(node)) tickable.tickingRequest(node);
        }
    }
}
