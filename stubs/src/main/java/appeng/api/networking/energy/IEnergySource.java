// Stand-in for Applied Energistics 2 (appeng.api.networking.energy), Minecraft 1.21.1: gives AE energy.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;

public interface IEnergySource {
    /** Returns the energy taken (or, simulated, available) up to amount. */
    double extractAEPower(double amount, Actionable mode);
}
