// Stand-in for Applied Energistics 2 (appeng.hooks.ticking), Minecraft 1.21.1: the server tick counter; a grid's
// tick manager advances it (ITickManager.tick()), and so does each batch of storage changes (StorageService).
package appeng.hooks.ticking;

public final class TickHandler {
    private static final TickHandler INSTANCE = new TickHandler();
    private long currentTick;

    private TickHandler() {
    }

    public static TickHandler instance() {
        return INSTANCE;
    }

    public long getCurrentTick() {
        return currentTick;
    }

    public void advance() {
        currentTick++;
    }
}
