// Stand-in for Applied Energistics 2 (appeng.blockentity), Minecraft 1.21.1: a block entity with grid nodes;
// given a (server) level, it forms its grid with the AE2 block entities it touches (see appeng.me.Grid).
package appeng.blockentity;

import java.util.Collection;

import appeng.me.Grid;
import appeng.me.ManagedGridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AENetworkBlockEntity extends BlockEntity {
    protected AENetworkBlockEntity(BlockPos pos) {
        super(pos);
    }

    public abstract Collection<ManagedGridNode> getGridNodes();

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        formGrid();
    }

    protected void formGrid() {
        if (level != null && !level.isClientSide()) Grid.form(this);
    }
}
