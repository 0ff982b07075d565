// Stand-in for Applied Energistics 2 (appeng.parts), Minecraft 1.21.1: the base of a part: its item, host, side
// and grid node (see appeng.me.Grid), its saved and streamed data, memory-card settings and use.
package appeng.parts;

import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.parts.IPartCollisionHelper;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.me.ManagedGridNode;
import appeng.util.SettingsFrom;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class AEBasePart implements IActionHost {
    private final IPartItem<?> partItem;
    private final ManagedGridNode mainNode = new ManagedGridNode(this);
    private IPartHost host;
    private Direction side;

    protected AEBasePart(IPartItem<?> partItem) {
        this.partItem = partItem;
    }

    public IPartItem<?> getPartItem() {
        return partItem;
    }

    public ManagedGridNode getMainNode() {
        return mainNode;
    }

    /** Called by the host when the part is put on a side. */
    public void setPartHostInfo(Direction side, IPartHost host) {
        this.side = side;
        this.host = host;
    }

    public IPartHost getHost() {
        return host;
    }

    public Direction getSide() {
        return side;
    }

    @Nullable
    public Level getLevel() {
        return host == null ? null : host.getBlockEntity().getLevel();
    }

    /** True also when the part is in no level. */
    public boolean isClientSide() {
        Level level = getLevel();
        return level == null || level.isClientSide();
    }

    public boolean isActive() {
        return mainNode.isActive();
    }

    public boolean isPowered() {
        return mainNode.isPowered();
    }

    @Override
    public IGridNode getActionableNode() {
        return mainNode.getNode();
    }

    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        mainNode.loadFromNBT(data);
    }

    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        mainNode.saveToNBT(data);
    }

    public void writeToStream(RegistryFriendlyByteBuf data) {
    }

    /** Returns whether the client side must redraw. */
    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        return false;
    }

    public void importSettings(SettingsFrom mode, DataComponentMap input, @Nullable Player player) {
    }

    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder) {
    }

    /** A right click with an empty hand; returns whether it was used. */
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        return false;
    }

    public abstract IPartModel getStaticModels();

    public void getBoxes(IPartCollisionHelper helper) {
    }
}
