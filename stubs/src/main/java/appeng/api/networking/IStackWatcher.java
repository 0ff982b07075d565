// Stand-in for Applied Energistics 2 (appeng.api.networking), Minecraft 1.21.1: what a storage watcher node watches.
package appeng.api.networking;

public interface IStackWatcher {
    void setWatchAll(boolean watchAll);

    void reset();
}
