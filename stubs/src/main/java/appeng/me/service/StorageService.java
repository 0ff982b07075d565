// Stand-in for Applied Energistics 2 (appeng.me.service), Minecraft 1.21.1: the network storage is every cell
// mounted in the grid's ME drives (insert goes first to cells preferring the key, then to the others). After each
// change (an insert / extract that moved something, a drive joining or leaving, a drive's cell changing) the
// cached inventory is rebuilt and the watchers are told of each key whose amount changed, as at the end of a tick.
package appeng.me.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridServiceProvider;
import appeng.api.networking.IStackWatcher;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.networking.storage.IStorageWatcherNode;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.storage.cells.StorageCell;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.hooks.ticking.TickHandler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Serves the grid's storage from the cells of its ME drives, recomputing the whole cached
 * inventory after each moved amount and each drive joining or leaving; a watcher hears of changes
 * only when it is set to watch everything.
 */
public final class StorageService implements IStorageService, IGridServiceProvider {
    private final IGrid grid;
    private final Map<IGridNode, Watcher> watchers = new LinkedHashMap<>();
    private final MEStorage inventory = new NetworkStorage();
    @Nullable
    private KeyCounter cache;

    public StorageService(IGrid grid) {
        this.grid = grid;
    }

    @Override
    public MEStorage getInventory() {
        return inventory;
    }

    @Override
    public KeyCounter getCachedInventory() {
        if (cache == null) cache = compute();
        return cache;
    }

    @Override
    public void addNode(IGridNode node, CompoundTag savedData) {
        IStorageWatcherNode watcherNode = node.getService(IStorageWatcherNode.class);
        if (watcherNode != null) {
            Watcher watcher = new Watcher(watcherNode);
            watchers.put(node, watcher);
            watcherNode.updateWatcher(watcher);
        }
        if (node.getOwner() instanceof DriveBlockEntity) refresh();
    }

    @Override
    public void removeNode(IGridNode node) {
        watchers.remove(node);
        if (node.getOwner() instanceof DriveBlockEntity) refresh();
    }

    /** Rebuilds the cached inventory and tells the watchers of each changed key. */
    public void refresh() {
        KeyCounter before = getCachedInventory();
        KeyCounter after = compute();
        cache = after;
        Set<AEKey> changed = new LinkedHashSet<>(before.keySet());
        changed.addAll(after.keySet());
        changed.removeIf(key -> before.get(key) == after.get(key));
        // AE2 tells watchers once per server tick, after all of the tick's changes; here each refresh is such a batch.
        if (!changed.isEmpty()) TickHandler.instance().advance();
        for (AEKey key : changed) {
            for (Watcher watcher : List.copyOf(watchers.values())) {
                // Only watchers set to watch all keys are told; a watch on single keys gets
                // nothing here, unlike in AE2.
                if (watcher.watchAll) watcher.node.onStackChange(key, after.get(key));
            }
        }
    }

    private List<StorageCell> cells() {
        List<StorageCell> cells = new ArrayList<>();
        for (IGridNode node : grid.getNodes()) {
            if (node.getOwner() instanceof DriveBlockEntity drive) cells.addAll(drive.getCellInventories());
        }
        return cells;
    }

    private KeyCounter compute() {
        KeyCounter counter = new KeyCounter();
        cells().forEach(cell -> cell.getAvailableStacks(counter));
        return counter;
    }

    private static final class Watcher implements IStackWatcher {
        private final IStorageWatcherNode node;
        private boolean watchAll;

        Watcher(IStorageWatcherNode node) {
            this.node = node;
        }

        @Override
        public void setWatchAll(boolean watchAll) {
            this.watchAll = watchAll;
        }

        @Override
        public void reset() {
            watchAll = false;
        }
    }

    private final class NetworkStorage implements MEStorage {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            MEStorage.checkPreconditions(what, amount, mode, source);
            List<StorageCell> cells = cells();
            long left = amount;
            // Within each pass the cells are tried in grid node order, with no drive priority,
            // unlike AE2, which orders its storage by priority.
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (StorageCell cell : cells) {
                    if (left > 0 && cell.isPreferredStorageFor(what, source) == (pass == 0)) {
                        left -= cell.insert(what, left, mode, source);
                    }
                }
            }
            return changed(amount - left, mode);
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            MEStorage.checkPreconditions(what, amount, mode, source);
            long left = amount;
            for (StorageCell cell : cells()) {
                if (left > 0) left -= cell.extract(what, left, mode, source);
            }
            return changed(amount - left, mode);
        }

        private long changed(long moved, Actionable mode) {
            if (moved > 0 && mode == Actionable.MODULATE) refresh();
            return moved;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            cells().forEach(cell -> cell.getAvailableStacks(out));
        }

        @Override
        public Component getDescription() {
            return Component.literal("ME Network");
        }
    }
}
