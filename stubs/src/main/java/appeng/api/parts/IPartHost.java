// Stand-in for Applied Energistics 2 (appeng.api.parts), Minecraft 1.21.1: the block entity holding parts on its sides.
package appeng.api.parts;

import appeng.parts.AEBasePart;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public interface IPartHost {
    BlockEntity getBlockEntity();

    @Nullable
    AEBasePart getPart(Direction side);

    void markForSave();

    /** Sends the parts' stream data to the client side. */
    void markForUpdate();

    /** Whether the host receives a redstone signal. */
    boolean hasRedstone();
}
