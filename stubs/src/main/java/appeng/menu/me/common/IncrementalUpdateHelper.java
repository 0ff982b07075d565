// Stand-in for Applied Energistics 2 (appeng.menu.me.common), Minecraft 1.21.1: whether the terminal's client
// list is in step; clear() makes the next update a full one.
package appeng.menu.me.common;

public final class IncrementalUpdateHelper {
    private boolean fullUpdateSent;

    public boolean isFullUpdate() {
        return !fullUpdateSent;
    }

    public void commitChanges() {
        fullUpdateSent = true;
    }

    public void clear() {
        fullUpdateSent = false;
    }
}
