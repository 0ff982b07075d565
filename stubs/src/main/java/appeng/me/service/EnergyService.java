// Stand-in for Applied Energistics 2 (appeng.me.service), Minecraft 1.21.1: endless energy on a powered grid
// (one with an energy acceptor), none otherwise.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.energy.IEnergyService;
import appeng.me.Grid;

public final class EnergyService implements IEnergyService {
    private final Grid grid;

    public EnergyService(IGrid grid) {
        this.grid = (Grid) grid;
    }

    @Override
    public double extractAEPower(double amount, Actionable mode) {
        return grid.isPowered() ? amount : 0;
    }
}
