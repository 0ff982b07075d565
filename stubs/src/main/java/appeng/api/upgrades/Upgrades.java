// Stand-in for Applied Energistics 2 (appeng.api.upgrades), Minecraft 1.21.1: which cards each item accepts, and how many.
package appeng.api.upgrades;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class Upgrades {
    private static final Map<Item, Map<Item, Integer>> MAX_BY_CARD = new HashMap<>();

    private Upgrades() {
    }

    /**
     * Only the limit is recorded, while AE2 can also record a tooltip group for each card and item
     * pairing.
     */
    public static synchronized void add(ItemLike card, ItemLike upgradableObject, int maxSupported) {
        MAX_BY_CARD.computeIfAbsent(card.asItem(), c -> new HashMap<>()).put(upgradableObject.asItem(), maxSupported);
    }

    public static synchronized int getMaxInstallable(ItemLike card, ItemLike upgradableObject) {
        return MAX_BY_CARD.getOrDefault(card.asItem(), Map.of()).getOrDefault(upgradableObject.asItem(), 0);
    }
}
