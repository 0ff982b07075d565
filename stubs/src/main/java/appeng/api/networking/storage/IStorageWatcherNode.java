// Stand-in for Applied Energistics 2 (appeng.api.networking.storage), Minecraft 1.21.1: a node service told of
// changes in the network storage.
package appeng.api.networking.storage;

import appeng.api.networking.IStackWatcher;
import appeng.api.stacks.AEKey;

public interface IStorageWatcherNode {
    /** Called when the node joins a grid, with the watcher to configure. */
    void updateWatcher(IStackWatcher newWatcher);

    /** A watched key changed; amount is the network's new amount. */
    void onStackChange(AEKey what, long amount);
}
