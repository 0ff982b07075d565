// Stand-in for Applied Energistics 2 (appeng.api.networking), Minecraft 1.21.1: the registered grid services; each new grid
// builds one instance per registration through the constructor taking IGrid (or a no-argument one).
package appeng.api.networking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;
import appeng.api.networking.ticking.ITickManager;
import appeng.me.service.EnergyService;
import appeng.me.service.StorageService;
import appeng.me.service.TickManagerService;

public final class GridServices {
    private record Registration(Class<?> publicInterface, Class<?> implClass) {
    }

    private static final List<Registration> REGISTRATIONS = new ArrayList<>(List.of(
            new Registration(IEnergyService.class, EnergyService.class),
            new Registration(IStorageService.class, StorageService.class),
            new Registration(ITickManager.class, TickManagerService.class)));

    private GridServices() {
    }

    public static synchronized <T extends IGridService> void register(Class<? super T> publicInterface, Class<T> implClass) {
        for (Registration r : REGISTRATIONS) {
            if (r.publicInterface == publicInterface) throw new IllegalArgumentException("Already registered: " + publicInterface);
        }
        REGISTRATIONS.add(new Registration(publicInterface, implClass));
    }

    /** New instances of every registered service for the grid, by public interface, in registration order. */
    public static synchronized Map<Class<?>, IGridService> createServices(IGrid grid) {
        Map<Class<?>, IGridService> services = new LinkedHashMap<>();
        for (Registration r : REGISTRATIONS) {
            try {
                Object service;
                try {
                    // Unlike AE2, which passes other grid services named as constructor
                    // parameters, this stub only tries a constructor taking IGrid, then a
                    // no-argument one.
                    service = r.implClass.getConstructor(IGrid.class).newInstance(grid);
                } catch (NoSuchMethodException e) {
                    service = r.implClass.getConstructor().newInstance();
                }
                services.put(r.publicInterface, (IGridService) service);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create grid service " + r.implClass.getName(), e);
            }
        }
        return services;
    }
}
