// Stand-in for Applied Energistics 2 (appeng.api.stacks), Minecraft 1.21.1: an item with all its data components.
package appeng.api.stacks;

import java.util.StringJoiner;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public final class AEItemKey extends AEKey {
    private final ItemStack stack; // count 1, never handed out
    private final int hash;

    private AEItemKey(ItemStack stack) {
        this.stack = stack;
        this.hash = ItemStack.hashItemAndComponents(stack);
    }

    @Nullable
    public static AEItemKey of(ItemStack stack) {
        return stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1));
    }

    public static AEItemKey of(ItemLike item) {
        return of(new ItemStack(item));
    }

    @Override
    public AEKeyType getType() {
        return AEKeyType.items();
    }

    public Item getItem() {
        return stack.getItem();
    }

    public int getMaxStackSize() {
        return stack.getMaxStackSize();
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return stack.copyWithCount(count);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey k && hash == k.hash && ItemStack.isSameItemSameComponents(stack, k.stack);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        var components = stack.getComponents();
        var text = new StringJoiner(", ", "[", "]").setEmptyValue("");
        components.keySet().stream().map(t -> t + "=" + components.get(t)).sorted().forEach(text::add);
        return getItem() + text.toString();
    }
}
