// Stand-in for Applied Energistics 2 (appeng.parts), Minecraft 1.21.1: finds a capability of the block the part
// faces; the invalidation listener runs when what it finds changes.
package appeng.parts;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

public final class PartAdjacentApi<T> {
    private final AEBasePart part;
    private final BlockCapability<T, Direction> capability;
    private final Runnable invalidationListener;
    @Nullable
    private T last;

    public PartAdjacentApi(AEBasePart part, BlockCapability<T, Direction> capability, Runnable invalidationListener) {
        this.part = part;
        this.capability = capability;
        this.invalidationListener = invalidationListener;
    }

    @Nullable
    public T find() {
        var level = part.getLevel();
        T found = level == null ? null : capability.getCapability(level,
                part.getHost().getBlockEntity().getBlockPos().relative(part.getSide()), part.getSide().getOpposite());
        // The listener runs only when find() is called here, unlike AE2, whose capability cache
        // fires on block changes.
        if (found != last) {
            last = found;
            invalidationListener.run();
        }
        return found;
    }
}
