// Stand-in for Applied Energistics 2 (appeng.api.networking.energy), Minecraft 1.21.1: the grid's energy.
package appeng.api.networking.energy;

import appeng.api.networking.IGridService;

public interface IEnergyService extends IGridService, IEnergySource {
}
