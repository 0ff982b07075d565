// Stand-in for Applied Energistics 2 (appeng.api.networking.ticking), Minecraft 1.21.1: a node service that
// works on grid ticks.
package appeng.api.networking.ticking;

import appeng.api.networking.IGridNode;

public interface IGridTickable {
    void tickingRequest(IGridNode node);
}
