package eu.ralrivex.appliedforestry.automation;

import eu.ralrivex.appliedforestry.cell.GeneticCellCapacity;

/** Stock arithmetic shared by the genetic parts. */
public final class GeneticStockMath {
    private GeneticStockMath() {
    }

    public static long saturatingAdd(long a, long b) {
        return GeneticCellCapacity.saturatingAdd(a, b);
    }

    /** The amount above the retain amount, which an export bus may move. */
    public static long exportableSurplus(long matchingCount, long retainAmount) {
        // A negative retain amount counts as 0. For example, 10 matching with retain 3 gives 7;
        // with retain 15 it gives 0.
        return Math.max(0L, matchingCount - Math.max(0L, retainAmount));
    }
}
