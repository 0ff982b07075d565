// Stand-in for Applied Energistics 2 (appeng.api.storage), Minecraft 1.21.1: the registered cell handlers (AE2's
// own plain item cell handler first).
package appeng.api.storage;

import java.util.ArrayList;
import java.util.List;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.me.cells.BasicCellHandler;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class StorageCells {
    private static final List<ICellHandler> HANDLERS = new ArrayList<>(List.of(BasicCellHandler.INSTANCE));

    private StorageCells() {
    }

    public static synchronized void addCellHandler(ICellHandler handler) {
        // A handler that is already registered is skipped silently here; AE2 rejects a second
        // registration of the same handler with an exception.
        if (!HANDLERS.contains(handler)) HANDLERS.add(handler);
    }

    @Nullable
    public static synchronized ICellHandler getHandler(ItemStack stack) {
        for (ICellHandler handler : HANDLERS) {
            if (handler.isCell(stack)) return handler;
        }
        return null;
    }

    @Nullable
    public static StorageCell getCellInventory(ItemStack stack, @Nullable ISaveProvider saveProvider) {
        ICellHandler handler = getHandler(stack);
        return handler == null ? null : handler.getCellInventory(stack, saveProvider);
    }
}
