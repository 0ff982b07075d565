// Stand-in for Applied Energistics 2 (appeng.parts.automation), Minecraft 1.21.1: item transfer strategies
// between the network storage (powered insert / extract with the context's energy and source) and the
// IItemHandler at a position, looked up on each transfer.
package appeng.parts.automation;

import java.util.function.Predicate;

import appeng.api.behaviors.StackExportStrategy;
import appeng.api.behaviors.StackImportStrategy;
import appeng.api.behaviors.StackTransferContext;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.storage.StorageHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public final class StackWorldBehaviors {
    private StackWorldBehaviors() {
    }

    /** Extracts (simulated), inserts into the handler what fits, then extracts only that for real. */
    public static StackExportStrategy createExportFacade(ServerLevel level, BlockPos pos, Direction side) {
        return (context, what, amount) -> {
            IItemHandler handler = Capabilities.ItemHandler.BLOCK.getCapability(level, pos, side);
            // This stub handles item keys only, unlike AE2's export facade, which also covers
            // other key types such as fluids through their registered strategies.
            if (handler == null || !(what instanceof AEItemKey key) || amount <= 0) return 0;
            var inv = context.getInternalStorage().getInventory();
            long available = StorageHelper.poweredExtraction(context.getEnergySource(), inv, key,
                    Math.min(amount, Integer.MAX_VALUE), context.getActionSource(), Actionable.SIMULATE);
            int fits = (int) available - insert(handler, key.toStack((int) available), true).getCount();
            if (fits <= 0) return 0;
            long extracted = StorageHelper.poweredExtraction(context.getEnergySource(), inv, key, fits,
                    context.getActionSource());
            ItemStack rest = insert(handler, key.toStack((int) extracted), false);
            if (!rest.isEmpty()) inv.insert(key, rest.getCount(), Actionable.MODULATE, context.getActionSource());
            return extracted - rest.getCount();
        };
    }

    /**
     * Walks the handler's slots; moves each stack the filter admits (inverted: each it refuses), as far as the
     * network takes it.
     */
    public static StackImportStrategy createImportFacade(ServerLevel level, BlockPos pos, Direction side,
            Predicate<AEKeyType> typeFilter) {
        return context -> {
            IItemHandler handler = Capabilities.ItemHandler.BLOCK.getCapability(level, pos, side);
            AEKeyType items = AEKeyType.items();
            // Only items are imported in this stub, unlike AE2's import facade, which also covers
            // other key types such as fluids through their registered strategies.
            if (handler == null || !typeFilter.test(items) || !context.isKeyTypeEnabled(items)) return false;
            var inv = context.getInternalStorage().getInventory();
            boolean moved = false;
            for (int slot = 0; slot < handler.getSlots() && context.hasOperationsLeft(); slot++) {
                int max = (int) Math.min(Integer.MAX_VALUE, (long) context.getOperationsRemaining() * items.getAmountPerOperation());
                ItemStack present = handler.extractItem(slot, max, true);
                AEItemKey key = AEItemKey.of(present);
                if (key == null || context.isInFilter(key) == context.isInverted()) continue;
                long accepted = StorageHelper.poweredInsert(context.getEnergySource(), inv, key, present.getCount(),
                        context.getActionSource(), Actionable.SIMULATE);
                if (accepted <= 0) continue;
                ItemStack taken = handler.extractItem(slot, (int) accepted, false);
                long inserted = StorageHelper.poweredInsert(context.getEnergySource(), inv, key, taken.getCount(),
                        context.getActionSource());
                if (inserted < taken.getCount()) handler.insertItem(slot, taken.copyWithCount(taken.getCount() - (int) inserted), false);
                if (inserted > 0) {
                    moved = true;
                    context.reduceOperationsRemaining(Math.max(1, (inserted + items.getAmountPerOperation() - 1) / items.getAmountPerOperation()));
                }
            }
            return moved;
        };
    }

    private static ItemStack insert(IItemHandler handler, ItemStack stack, boolean simulate) {
        for (int slot = 0; slot < handler.getSlots() && !stack.isEmpty(); slot++) {
            stack = handler.insertItem(slot, stack, simulate);
        }
        return stack;
    }
}
