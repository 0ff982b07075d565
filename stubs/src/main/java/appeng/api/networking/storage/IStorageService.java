// Stand-in for Applied Energistics 2 (appeng.api.networking.storage), Minecraft 1.21.1: the grid's storage.
package appeng.api.networking.storage;

import appeng.api.networking.IGridService;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public interface IStorageService extends IGridService {
    /** The network storage: every cell mounted in the grid's drives. */
    MEStorage getInventory();

    /** What the network holds, refreshed after each change. */
    KeyCounter getCachedInventory();
}
