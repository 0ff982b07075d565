// Stand-in for Applied Energistics 2 (appeng.blockentity.networking), Minecraft 1.21.1: an energy acceptor fed
// without end; a grid holding one is powered.
package appeng.blockentity.networking;

import java.util.Collection;
import java.util.List;

import appeng.blockentity.AENetworkBlockEntity;
import appeng.me.ManagedGridNode;

import net.minecraft.core.BlockPos;

public class EnergyAcceptorBlockEntity extends AENetworkBlockEntity {
    private final ManagedGridNode mainNode = new ManagedGridNode(this);

    public EnergyAcceptorBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Override
    public Collection<ManagedGridNode> getGridNodes() {
        return List.of(mainNode);
    }
}
