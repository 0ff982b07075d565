// Stand-in for Applied Energistics 2 (appeng.blockentity.networking), Minecraft 1.21.1: a cable bus holding one
// part per side. All its parts' nodes join the grid of the block entities it touches (parts do not block
// connections here). markForUpdate streams each part's data out and back in (the stand-in shares the part
// objects between sides); setRedstone sets the signal the host receives.
package appeng.blockentity.networking;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.blockentity.AENetworkBlockEntity;
import appeng.me.ManagedGridNode;
import appeng.parts.AEBasePart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public class CableBusBlockEntity extends AENetworkBlockEntity implements IPartHost {
    private final Map<Direction, AEBasePart> parts = new EnumMap<>(Direction.class);
    private boolean redstone;

    public CableBusBlockEntity(BlockPos pos) {
        super(pos);
    }

    /** Makes the item's part, puts it on the side and (when placed) joins it to the grid. */
    public <T extends AEBasePart> T addPart(IPartItem<T> item, Direction side) {
        return put(side, item.createPart());
    }

    private <T extends AEBasePart> T put(Direction side, T part) {
        // This stub throws when the side already holds a part, unlike AE2's IPartHost.addPart,
        // which returns null when it cannot add one.
        if (parts.containsKey(side)) throw new IllegalStateException("A part is already on " + side);
        part.setPartHostInfo(side, this);
        parts.put(side, part);
        formGrid();
        setChanged();
        return part;
    }

    @Nullable
    public AEBasePart removePart(Direction side) {
        AEBasePart part = parts.remove(side);
        if (part != null) part.getMainNode().leaveGrid();
        setChanged();
        return part;
    }

    @Nullable
    @Override
    public AEBasePart getPart(Direction side) {
        return parts.get(side);
    }

    @Override
    public Collection<ManagedGridNode> getGridNodes() {
        return parts.values().stream().map(AEBasePart::getMainNode).toList();
    }

    @Override
    public BlockEntity getBlockEntity() {
        return this;
    }

    @Override
    public void markForSave() {
        setChanged();
    }

    @Override
    public void markForUpdate() {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        List<AEBasePart> list = List.copyOf(parts.values());
        list.forEach(part -> part.writeToStream(buffer));
        list.forEach(part -> part.readFromStream(buffer));
    }

    @Override
    public boolean hasRedstone() {
        return redstone;
    }

    public void setRedstone(boolean redstone) {
        this.redstone = redstone;
    }

    /** Per side: the part item's id and the part's data. */
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        parts.forEach((side, part) -> {
            CompoundTag data = new CompoundTag();
            part.writeToNBT(data, registries);
            data.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(part.getPartItem().asItem())));
            tag.put(side.name().toLowerCase(Locale.ROOT), data);
        });
    }

    /** Makes the saved parts, each with its saved data before it joins the grid. */
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        for (Direction side : Direction.values()) {
            String key = side.name().toLowerCase(Locale.ROOT);
            if (!tag.contains(key) || parts.containsKey(side)) continue;
            CompoundTag data = tag.getCompound(key);
            if (BuiltInRegistries.ITEM.get(ResourceLocation.parse(data.getString("id"))) instanceof IPartItem<?> item) {
                AEBasePart part = item.createPart();
                part.setPartHostInfo(side, this);
                part.readFromNBT(data, registries);
                put(side, part);
            }
        }
    }
}
