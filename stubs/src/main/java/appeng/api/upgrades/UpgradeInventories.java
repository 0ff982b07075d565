// Stand-in for Applied Energistics 2 (appeng.api.upgrades), Minecraft 1.21.1: upgrade inventories of an item stack (kept in
// AEComponents.UPGRADES) or of a machine (saved by its owner through write/readFromNBT).
package appeng.api.upgrades;

import java.util.ArrayList;
import java.util.List;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class UpgradeInventories {
    private UpgradeInventories() {
    }

    public static IUpgradeInventory forItem(ItemStack stack, int slots) {
        var inv = new Cards(stack.getItem(), slots, null);
        inv.load(stack.getOrDefault(AEComponents.UPGRADES, List.of()));
        inv.onChange = () -> stack.set(AEComponents.UPGRADES, inv.cards.isEmpty() ? null : inv.save());
        return inv;
    }

    public static IUpgradeInventory forMachine(ItemLike machine, int slots, Runnable changed) {
        return new Cards(machine.asItem(), slots, changed);
    }

    private static final class Cards implements IUpgradeInventory {
        private final Item host;
        private final int slots;
        /**
         * Cards are kept as a plain list with one entry per card and no slot positions, whereas
         * AE2's upgrade inventories are slot inventories whose cards sit at fixed indexes.
         */
        private final List<Item> cards = new ArrayList<>();
        private Runnable onChange;

        Cards(Item host, int slots, Runnable onChange) {
            this.host = host;
            this.slots = slots;
            this.onChange = onChange;
        }

        @Override
        public boolean isInstalled(ItemLike card) {
            return cards.contains(card.asItem());
        }

        @Override
        public int getInstalledUpgrades(ItemLike card) {
            return (int) cards.stream().filter(c -> c == card.asItem()).count();
        }

        @Override
        public ItemStack addItems(ItemStack stack) {
            if (stack.isEmpty()) return ItemStack.EMPTY;
            int room = Math.min(slots - cards.size(),
                    Upgrades.getMaxInstallable(stack.getItem(), host) - getInstalledUpgrades(stack.getItem()));
            int added = Math.max(0, Math.min(room, stack.getCount()));
            for (int i = 0; i < added; i++) cards.add(stack.getItem());
            if (added > 0) onChange.run();
            return stack.copyWithCount(stack.getCount() - added);
        }

        @Override
        public void writeToNBT(CompoundTag tag, String name) {
            if (!cards.isEmpty()) tag.put(name, GenericStack.CODEC.listOf().encode(save()));
        }

        @Override
        public void readFromNBT(CompoundTag tag, String name) {
            cards.clear();
            if (tag.contains(name)) load(GenericStack.CODEC.listOf().decode(tag.get(name)));
        }

        private List<GenericStack> save() {
            return cards.stream().map(c -> new GenericStack(AEItemKey.of(c), 1)).toList();
        }

        private void load(List<GenericStack> stacks) {
            for (GenericStack stack : stacks) {
                if (stack.what() instanceof AEItemKey key && cards.size() < slots) cards.add(key.getItem());
            }
        }
    }
}
