// Stand-in for Applied Energistics 2 (appeng.blockentity.storage), Minecraft 1.21.1: an ME drive with 10 cell
// slots; each cell is opened through StorageCells' handlers with the drive as its ISaveProvider, and the opened
// cells are the grid's storage. The drive persists its cells into their stacks when they change.
package appeng.blockentity.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.blockentity.AENetworkBlockEntity;
import appeng.me.ManagedGridNode;
import appeng.me.service.StorageService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class DriveBlockEntity extends AENetworkBlockEntity implements ISaveProvider {
    public static final int SLOTS = 10;
    private final ManagedGridNode mainNode = new ManagedGridNode(this);
    private final ItemStack[] cells = new ItemStack[SLOTS];
    private final StorageCell[] inventories = new StorageCell[SLOTS];

    public DriveBlockEntity(BlockPos pos) {
        super(pos);
        Arrays.fill(cells, ItemStack.EMPTY);
    }

    @Override
    public Collection<ManagedGridNode> getGridNodes() {
        return List.of(mainNode);
    }

    /** Puts the stack (itself, not a copy) in the slot; the old cell is persisted and returned. */
    public ItemStack setCell(int slot, ItemStack cell) {
        ItemStack old = cells[slot];
        if (inventories[slot] != null) inventories[slot].persist();
        cells[slot] = cell;
        inventories[slot] = cell.isEmpty() ? null : StorageCells.getCellInventory(cell, this);
        mainNode.ifPresent(grid -> ((StorageService) grid.getStorageService()).refresh());
        setChanged();
        return old;
    }

    @Nullable
    public StorageCell getCellInventory(int slot) {
        return inventories[slot];
    }

    public List<StorageCell> getCellInventories() {
        List<StorageCell> list = new ArrayList<>();
        for (StorageCell inventory : inventories) {
            if (inventory != null) list.add(inventory);
        }
        return list;
    }

    @Override
    public void saveChanges() {
        getCellInventories().forEach(StorageCell::persist);
        setChanged();
    }

    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        saveChanges();
        ListTag list = new ListTag();
        for (ItemStack cell : cells) list.add(cell.saveOptional(registries));
        tag.put("cells", list);
        mainNode.saveToNBT(tag);
    }

    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = tag.getList("cells", 10);
        for (int i = 0; i < Math.min(SLOTS, list.size()); i++) {
            setCell(i, ItemStack.parseOptional(registries, list.getCompound(i)));
        }
        mainNode.loadFromNBT(tag);
    }
}
