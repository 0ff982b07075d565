// Stand-in for Applied Energistics 2 (appeng.me.helpers), Minecraft 1.21.1: the energy of the host's grid
// (none when the host has no grid).
package appeng.me.helpers;

import appeng.api.config.Actionable;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionHost;

public final class ActionHostEnergySource implements IEnergySource {
    private final IActionHost host;

    public ActionHostEnergySource(IActionHost host) {
        this.host = host;
    }

    @Override
    public double extractAEPower(double amount, Actionable mode) {
        var node = host.getActionableNode();
        try {
            return node == null ? 0 : node.getGrid().getEnergyService().extractAEPower(amount, mode);
        } catch (IllegalStateException noGrid) {
            return 0;
        }
    }
}
