// Stand-in for Applied Energistics 2 (appeng.api.networking), Minecraft 1.21.1: a network of nodes with its services.
package appeng.api.networking;

import java.util.Set;

import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;
import appeng.api.networking.ticking.ITickManager;

public interface IGrid {
    /** The service registered for that interface; IllegalArgumentException when none is. */
    <T extends IGridService> T getService(Class<T> type);

    Set<IGridNode> getNodes();

    default IStorageService getStorageService() {
        return getService(IStorageService.class);
    }

    default IEnergyService getEnergyService() {
        return getService(IEnergyService.class);
    }

    default ITickManager getTickManager() {
        return getService(ITickManager.class);
    }
}
