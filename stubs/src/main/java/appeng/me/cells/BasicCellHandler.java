// Stand-in for Applied Energistics 2 (appeng.me.cells), Minecraft 1.21.1: opens plain item storage cells; their
// contents live in the stack's AEComponents.STORAGE_CELL_INV.
package appeng.me.cells;

import java.util.ArrayList;
import java.util.List;

import appeng.api.config.Actionable;
import appeng.api.ids.AEComponents;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.items.storage.BasicStorageCell;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Opens plain item cells whose contents load from the stack and save back to it; room is the
 * cell's bytes, less each stored type's share, times items per byte, minus the items already
 * stored.
 */
public final class BasicCellHandler implements ICellHandler {
    public static final BasicCellHandler INSTANCE = new BasicCellHandler();

    private BasicCellHandler() {
    }

    @Override
    public boolean isCell(ItemStack stack) {
        return stack.getItem() instanceof BasicStorageCell;
    }

    @Nullable
    @Override
    public StorageCell getCellInventory(ItemStack stack, @Nullable ISaveProvider saveProvider) {
        return stack.getItem() instanceof BasicStorageCell cell ? new Inventory(cell, stack, saveProvider) : null;
    }

    private static final class Inventory implements StorageCell {
        private final BasicStorageCell cell;
        private final ItemStack stack;
        @Nullable
        private final ISaveProvider saveProvider;
        private final KeyCounter stored = new KeyCounter();
        private long total;

        Inventory(BasicStorageCell cell, ItemStack stack, @Nullable ISaveProvider saveProvider) {
            this.cell = cell;
            this.stack = stack;
            this.saveProvider = saveProvider;
            for (GenericStack s : stack.getOrDefault(AEComponents.STORAGE_CELL_INV, List.<GenericStack>of())) {
                if (s.what() != null && s.amount() > 0) {
                    stored.add(s.what(), s.amount());
                    total += s.amount();
                }
            }
        }

        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            MEStorage.checkPreconditions(what, amount, mode, source);
            boolean newType = stored.get(what) == 0;
            // Any item key is accepted as long as type and byte room allow it, because the cell's
            // partition config and upgrades are never read here, unlike AE2's basic cells.
            if (!(what instanceof AEItemKey) || newType && stored.size() >= cell.getTotalTypes()) return 0;
            long typeBytes = (long) (stored.size() + (newType ? 1 : 0)) * cell.getBytesPerType();
            long room = Math.max(0, (cell.getTotalBytes() - typeBytes) * AEKeyType.items().getAmountPerByte() - total);
            long inserted = Math.min(amount, room);
            if (inserted > 0 && mode == Actionable.MODULATE) {
                stored.add(what, inserted);
                total += inserted;
                changed();
            }
            return inserted;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            MEStorage.checkPreconditions(what, amount, mode, source);
            long extracted = Math.min(amount, stored.get(what));
            if (extracted > 0 && mode == Actionable.MODULATE) {
                stored.remove(what, extracted);
                total -= extracted;
                changed();
            }
            return extracted;
        }

        private void changed() {
            if (saveProvider != null) saveProvider.saveChanges();
            else persist();
        }

        @Override
        public void persist() {
            List<GenericStack> list = new ArrayList<>();
            stored.forEach(e -> list.add(new GenericStack(e.getKey(), e.getLongValue())));
            stack.set(AEComponents.STORAGE_CELL_INV, list.isEmpty() ? null : List.copyOf(list));
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            stored.forEach(e -> out.add(e.getKey(), e.getLongValue()));
        }

        @Override
        public Component getDescription() {
            return stack.getHoverName();
        }

        @Override
        public CellState getStatus() {
            // A cell whose bytes have run out still reads NOT_EMPTY or TYPES_FULL here, where AE2
            // reports FULL.
            return stored.isEmpty() ? CellState.EMPTY : stored.size() >= cell.getTotalTypes() ? CellState.TYPES_FULL : CellState.NOT_EMPTY;
        }

        @Override
        public double getIdleDrain() {
            return 0.5;
        }

        @Override
        public boolean canFitInsideCell() {
            return stored.isEmpty();
        }
    }
}
