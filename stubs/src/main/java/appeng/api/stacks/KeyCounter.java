// Stand-in for Applied Energistics 2 (appeng.api.stacks), Minecraft 1.21.1: amounts by key; a key at 0 is dropped.
package appeng.api.stacks;

import java.util.Iterator;
import java.util.Set;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

public final class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

    public void add(AEKey key, long amount) {
        // The stub drops a key as soon as its amount reaches zero, whereas AE2's KeyCounter keeps
        // zero entries until removeZeros is called.
        if (amounts.addTo(key, amount) + amount == 0) amounts.removeLong(key);
    }

    public void remove(AEKey key, long amount) {
        add(key, -amount);
    }

    public long get(AEKey key) {
        return amounts.getLong(key);
    }

    public Set<AEKey> keySet() {
        return amounts.keySet();
    }

    public boolean isEmpty() {
        return amounts.isEmpty();
    }

    public int size() {
        return amounts.size();
    }

    public void clear() {
        amounts.clear();
    }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() {
        return amounts.object2LongEntrySet().iterator();
    }
}
