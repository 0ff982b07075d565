// Stand-in for Applied Energistics 2 (appeng.util), Minecraft 1.21.1: config slots holding keys (a cell's
// partition). Each change is handed to the owner as the list of set keys in slot order (empty slots are not kept,
// so a reopened inventory has its keys at the front).
package appeng.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import org.jetbrains.annotations.Nullable;

public final class ConfigInventory {
    private final AEKey[] keys;
    private final Consumer<List<GenericStack>> onChange;

    public ConfigInventory(int size, List<GenericStack> initial, Consumer<List<GenericStack>> onChange) {
        this.keys = new AEKey[size];
        this.onChange = onChange;
        for (int i = 0; i < Math.min(size, initial.size()); i++) {
            keys[i] = initial.get(i).what();
        }
    }

    /** Sets the slot's key (the amount is not used), or clears it with null. */
    public void setStack(int slot, @Nullable GenericStack stack) {
        keys[slot] = stack == null ? null : stack.what();
        List<GenericStack> list = new ArrayList<>();
        for (AEKey key : keys) {
            if (key != null) list.add(new GenericStack(key, 0));
        }
        onChange.accept(List.copyOf(list));
    }

    public Set<AEKey> keySet() {
        Set<AEKey> set = new LinkedHashSet<>();
        for (AEKey key : keys) {
            if (key != null) set.add(key);
        }
        return set;
    }
}
