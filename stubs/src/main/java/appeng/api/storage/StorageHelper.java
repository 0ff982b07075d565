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
        long possible = affordable(energy, what, inv.insert(what, amount, Actionable.SIMULATE, src));
        if (possible <= 0 || mode == Actionable.SIMULATE) return Math.max(0, possible);
        long inserted = inv.insert(what, possible, Actionable.MODULATE, src);
        energy.extractAEPower(power(what, inserted), Actionable.MODULATE);
        return inserted;
    }

    public static long poweredExtraction(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src) {
        return poweredExtraction(energy, inv, what, amount, src, Actionable.MODULATE);
    }

    public static long poweredExtraction(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src,
            Actionable mode) {
        long possible = affordable(energy, what, inv.extract(what, amount, Actionable.SIMULATE, src));
        if (possible <= 0 || mode == Actionable.SIMULATE) return Math.max(0, possible);
        long extracted = inv.extract(what, possible, Actionable.MODULATE, src);
        energy.extractAEPower(power(what, extracted), Actionable.MODULATE);
        return extracted;
    }

    private static long affordable(IEnergySource energy, AEKey what, long amount) {
        if (amount <= 0) return 0;
        double needed = power(what, amount);
        double available = energy.extractAEPower(needed, Actionable.SIMULATE);
        return available >= needed ? amount : (long) (available * what.getAmountPerOperation());
    }

    private static double power(AEKey what, long amount) {
        return (double) amount / what.getAmountPerOperation();
    }
}
