/*
 * Live storage view over one genetic cell stack. It decodes the stored stacks into a key-to-amount
 * map, filters inserts through the partition list, the genetic support check and the type and byte
 * limits, and writes the map back to the stack when it changes. The map and the running
 * storedAmount total must stay in step, so insert and extract update both. Methods that touch this
 * shared state are synchronized.
 */
package eu.ralrivex.appliedforestry.cell;

import appeng.api.config.Actionable;
import appeng.api.config.IncludeExclude;
import appeng.api.ids.AEComponents;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.core.definitions.AEItems;
import appeng.util.prioritylist.IPartitionList;

import eu.ralrivex.appliedforestry.genetics.GeneticProfileExtractor;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongMaps;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class GeneticCellInventory implements StorageCell {
    private final GeneticStorageCellItem cellItem;
    private final ItemStack stack;
    @Nullable
    private final ISaveProvider saveProvider;
    /**
     * Values are kept positive: loading skips non-positive amounts and extract removes keys that
     * reach zero, so the map size is the used type count.
     */
    private final Object2LongMap<AEKey> amounts = new Object2LongOpenHashMap<>();
    private final IPartitionList partition;
    private final IncludeExclude partitionMode;
    /**
     * Sum of all map values, saturating at Long.MAX_VALUE.
     */
    private long storedAmount;
    /**
     * Set by changed() and cleared by persist(); persist writes nothing while this is false.
     */
    private boolean dirty;

    GeneticCellInventory(GeneticStorageCellItem cellItem, ItemStack stack, @Nullable ISaveProvider saveProvider) {
        this.cellItem = cellItem;
        this.stack = stack;
        this.saveProvider = saveProvider;

        // A missing component means an empty cell. Non-item keys and non-positive amounts are
        // dropped, and duplicate keys merge by saturating addition.
        List<GenericStack> storedStacks = stack.getOrDefault(AEComponents.STORAGE_CELL_INV, List.of());
        for (GenericStack storedStack : storedStacks) {
            if (!(storedStack.what() instanceof AEItemKey) || storedStack.amount() <= 0) {
                continue;
            }

            long previous = this.amounts.getLong(storedStack.what());
            long stored = saturatingAdd(previous, storedStack.amount());
            this.amounts.put(storedStack.what(), stored);
            // Only the real increase is added to the total, so a saturated entry is not counted
            // twice; for example, previous 5 plus 3 adds 3.
            this.storedAmount = saturatingAdd(this.storedAmount, stored - previous);
        }

        IPartitionList.Builder builder = IPartitionList.builder();
        builder.addAll(cellItem.getConfigInventory(stack).keySet());
        IUpgradeInventory upgrades = cellItem.getUpgrades(stack);
        // An inverter card turns the config list from an allowlist into a blocklist.
        this.partitionMode = upgrades.isInstalled(AEItems.INVERTER_CARD) ? IncludeExclude.BLACKLIST : IncludeExclude.WHITELIST;
        this.partition = builder.build();
    }

    @Override
    public synchronized long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        MEStoragePreconditions.check(what, amount, mode, source);

        // Zero amounts and non-item keys are refused only after the standard precondition check.
        if (amount == 0 || !(what instanceof AEItemKey itemKey)) {
            return 0;
        }

        if (!this.partition.matchesFilter(what, this.partitionMode)) {
            return 0;
        }

        // Only keys not yet stored are checked for genetic support, so stored keys can be topped
        // up without that check.
        if (!this.amounts.containsKey(what) && !GeneticProfileExtractor.isSupported(itemKey.toStack())) {
            return 0;
        }

        long current = this.amounts.getLong(what);
        boolean creatingNewType = current <= 0;
        // A new key is refused once the cell already holds totalTypes distinct keys.
        if (creatingNewType && this.amounts.size() >= this.cellItem.totalTypes()) {
            return 0;
        }

        // The new type's bytes are charged before item room is computed; with 1 stored type and a
        // new key, room is computed as if 2 types were stored.
        long usedTypesAfterInsert = this.amounts.size() + (creatingNewType ? 1 : 0);
        long remaining = GeneticCellCapacity.remainingAmount(
                this.cellItem.totalBytes(),
                this.storedAmount,
                usedTypesAfterInsert,
                this.cellItem.bytesPerType(),
                AEKeyType.items().getAmountPerByte());
        // Inserts may be partial. In SIMULATE mode the same count is returned but nothing changes.
        long inserted = Math.min(amount, remaining);
        if (inserted <= 0) {
            return 0;
        }

        if (mode == Actionable.MODULATE) {
            this.amounts.put(what, saturatingAdd(current, inserted));
            this.storedAmount = saturatingAdd(this.storedAmount, inserted);
            changed();
        }

        return inserted;
    }

    @Override
    public synchronized long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        MEStoragePreconditions.check(what, amount, mode, source);

        if (amount == 0) {
            return 0;
        }

        long current = this.amounts.getLong(what);
        // An unknown key reads as 0, so nothing is extracted.
        long extracted = Math.min(current, amount);
        if (extracted <= 0) {
            return 0;
        }

        if (mode == Actionable.MODULATE) {
            long after = current - extracted;
            if (after <= 0) {
                // Removing the key at zero frees its type slot, because types are counted by map
                // size.
                this.amounts.removeLong(what);
            } else {
                this.amounts.put(what, after);
            }
            this.storedAmount -= extracted;
            changed();
        }

        return extracted;
    }

    @Override
    public synchronized boolean isPreferredStorageFor(AEKey what, IActionSource source) {
        return this.amounts.getLong(what) > 0;
    }

    @Override
    public synchronized void getAvailableStacks(KeyCounter out) {
        for (var entry : Object2LongMaps.fastIterable(this.amounts)) {
            if (entry.getLongValue() > 0) {
                out.add(entry.getKey(), entry.getLongValue());
            }
        }
    }

    @Override
    public Component getDescription() {
        return this.stack.getHoverName();
    }

    @Override
    public synchronized CellState getStatus() {
        // Checks run in this order: empty, then byte-full, then type-full.
        if (this.amounts.isEmpty()) {
            return CellState.EMPTY;
        }
        if (getRemainingItemCapacity() <= 0) {
            return CellState.FULL;
        }
        if (this.amounts.size() >= this.cellItem.totalTypes()) {
            return CellState.TYPES_FULL;
        }
        return CellState.NOT_EMPTY;
    }

    @Override
    public double getIdleDrain() {
        return this.cellItem.idleDrain();
    }

    @Override
    public synchronized boolean canFitInsideCell() {
        // Only an empty cell may be stored inside another cell.
        return this.amounts.isEmpty();
    }

    @Override
    public synchronized void persist() {
        // A clean inventory skips the write.
        if (!this.dirty) {
            return;
        }

        ArrayList<GenericStack> stored = new ArrayList<>(this.amounts.size());
        for (var entry : Object2LongMaps.fastIterable(this.amounts)) {
            if (entry.getLongValue() > 0) {
                stored.add(new GenericStack(entry.getKey(), entry.getLongValue()));
            }
        }

        // A cell with nothing stored drops the component rather than keeping an empty list.
        if (stored.isEmpty()) {
            this.stack.remove(AEComponents.STORAGE_CELL_INV);
        } else {
            this.stack.set(AEComponents.STORAGE_CELL_INV, List.copyOf(stored));
        }
        this.dirty = false;
    }

    /**
     * With a save provider, writing is left to its saveChanges call; without one, as for the
     * tooltip inventory, changes go straight to the stack.
     */
    private void changed() {
        this.dirty = true;
        if (this.saveProvider != null) {
            this.saveProvider.saveChanges();
        } else {
            persist();
        }
    }

    public synchronized long getUsedBytes() {
        return GeneticCellCapacity.usedBytes(
                this.storedAmount,
                this.amounts.size(),
                this.cellItem.bytesPerType(),
                AEKeyType.items().getAmountPerByte());
    }

    public long getTotalBytes() {
        return this.cellItem.totalBytes();
    }

    public synchronized int getStoredTypeCount() {
        return this.amounts.size();
    }

    public int getTotalTypeCount() {
        return this.cellItem.totalTypes();
    }

    public synchronized long getStoredAmount() {
        return this.storedAmount;
    }

    /**
     * This uses the current type count without adding a pending type; getStatus relies on it for
     * the full state.
     */
    private synchronized long getRemainingItemCapacity() {
        return GeneticCellCapacity.remainingAmount(
                this.cellItem.totalBytes(),
                this.storedAmount,
                this.amounts.size(),
                this.cellItem.bytesPerType(),
                AEKeyType.items().getAmountPerByte());
    }

    /**
     * Only a positive b can saturate; a negative b subtracts normally.
     */
    private static long saturatingAdd(long a, long b) {
        if (b > 0 && a > Long.MAX_VALUE - b) {
            return Long.MAX_VALUE;
        }
        return a + b;
    }

    private static final class MEStoragePreconditions {
        /**
         * This delegates to the library's standard argument checks for storage calls.
         */
        private static void check(AEKey what, long amount, Actionable mode, IActionSource source) {
            MEStorage.checkPreconditions(what, amount, mode, source);
        }
    }
}
