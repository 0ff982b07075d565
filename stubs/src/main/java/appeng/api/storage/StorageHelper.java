// Stand-in for Applied Energistics 2 (appeng.api.storage), Minecraft 1.21.1: insert / extract paid with energy,
// 1 AE per operation (AEKey.getAmountPerOperation units).
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

public final class StorageHelper {
    private StorageHelper() {
    }

    public static long poweredInsert(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src) {
        return poweredInsert(energy, inv, what, amount, src, Actionable.MODULATE);
    }

    public static long poweredInsert(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src,
            Actionable mode) {
        return powered(energy, what, mode, (n, m) -> inv.insert(what, n, m, src), amount);
    }

    public static long poweredExtraction(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src) {
        return poweredExtraction(energy, inv, what, amount, src, Actionable.MODULATE);
    }

    public static long poweredExtraction(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src,
            Actionable mode) {
        return powered(energy, what, mode, (n, m) -> inv.extract(what, n, m, src), amount);
    }

    /** Simulates the move, limits it to what the energy pays for, then moves it and pays. */
    private static long powered(IEnergySource energy, AEKey what, Actionable mode, Move move, long amount) {
        long possible = affordable(energy, what, move.apply(amount, Actionable.SIMULATE));
        if (possible <= 0 || mode == Actionable.SIMULATE) return Math.max(0, possible);
        long moved = move.apply(possible, Actionable.MODULATE);
        energy.extractAEPower(power(what, moved), Actionable.MODULATE);
        return moved;
    }

    private interface Move {
        long apply(long amount, Actionable mode);
    }

    private static long affordable(IEnergySource energy, AEKey what, long amount) {
        if (amount <= 0) return 0;
        double needed = power(what, amount);
        double available = energy.extractAEPower(needed, Actionable.SIMULATE);
        return available >= needed ? amount : (long) (available * what.getAmountPerOperation());
    }

    /**
     * Power here is the plain amount divided by getAmountPerOperation, with no configured
     * multiplier, while AE2 charges these moves through PowerMultiplier.CONFIG, so AE2's costs
     * follow the configured energy rate.
     */
    private static double power(AEKey what, long amount) {
        return (double) amount / what.getAmountPerOperation();
    }
}
