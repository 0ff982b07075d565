// Stand-in for Applied Energistics 2 (appeng.api.storage), Minecraft 1.21.1: something that stores keys.
package appeng.api.storage;

import java.util.Objects;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import net.minecraft.network.chat.Component;

public interface MEStorage {
    default boolean isPreferredStorageFor(AEKey what, IActionSource source) {
        return false;
    }

    /** Returns how much was (or, simulated, would be) inserted. */
    long insert(AEKey what, long amount, Actionable mode, IActionSource source);

    /** Returns how much was (or, simulated, would be) extracted. */
    long extract(AEKey what, long amount, Actionable mode, IActionSource source);

    void getAvailableStacks(KeyCounter out);

    Component getDescription();

    static void checkPreconditions(AEKey what, long amount, Actionable mode, IActionSource source) {
        Objects.requireNonNull(what, "what");
        Objects.requireNonNull(mode, "mode");
        Objects.requireNonNull(source, "source");
        if (amount < 0) throw new IllegalArgumentException("amount must be non-negative: " + amount);
    }
}
