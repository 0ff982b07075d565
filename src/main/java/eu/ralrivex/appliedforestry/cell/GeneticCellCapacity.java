/*
 * Computes how many bytes a cell uses and how many more items it can take, where each distinct
 * type costs a fixed number of bytes and items are packed a given number per byte. Arithmetic
 * clamps at Long.MAX_VALUE instead of wrapping, and usedBytes and remainingAmount share the
 * saturating helpers.
 */
package eu.ralrivex.appliedforestry.cell;

public final class GeneticCellCapacity {
    private GeneticCellCapacity() {
    }

    public static long usedBytes(long storedAmount, long usedTypes, long bytesPerType, long amountsPerByte) {
        long typeBytes = saturatingMultiply(usedTypes, bytesPerType);
        // A negative stored amount counts as 0 and a per-byte amount below 1 counts as 1; for
        // example, 9 items at 8 per byte give 1 + 8/8 = 2 bytes.
        long itemBytes = ceilDiv(Math.max(0, storedAmount), Math.max(1, amountsPerByte));
        return saturatingAdd(typeBytes, itemBytes);
    }

    public static long remainingAmount(long totalBytes, long storedAmount, long usedTypesAfterInsert,
            long bytesPerType, long amountsPerByte) {
        long typeBytes = saturatingMultiply(usedTypesAfterInsert, bytesPerType);
        // When type overhead alone fills the cell, no item can fit.
        if (typeBytes >= totalBytes) {
            return 0;
        }

        long itemBytes = totalBytes - typeBytes;
        long maxAmount = saturatingMultiply(itemBytes, Math.max(1, amountsPerByte));
        // Example: 100 total bytes and 2 types at 8 bytes leave 84 item bytes; at 8 per byte that
        // is 672 items, less what is already stored.
        return Math.max(0, maxAmount - Math.max(0, storedAmount));
    }

    public static long saturatingAdd(long a, long b) {
        if (a > Long.MAX_VALUE - b) {
            return Long.MAX_VALUE;
        }
        return a + b;
    }

    public static long saturatingMultiply(long amount, long multiplier) {
        // A non-positive operand yields 0, which also keeps the division below from dividing by
        // zero.
        if (amount <= 0 || multiplier <= 0) {
            return 0;
        }
        if (amount > Long.MAX_VALUE / multiplier) {
            return Long.MAX_VALUE;
        }
        return amount * multiplier;
    }

    private static long ceilDiv(long value, long divisor) {
        // This assumes a non-negative value and a divisor of at least 1, as usedBytes ensures.
        return value == 0 ? 0 : 1 + ((value - 1) / divisor);
    }
}
