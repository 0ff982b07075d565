// Stand-in for Applied Energistics 2 (appeng.core.definitions), Minecraft 1.21.1: a registered AE2 item.
package appeng.core.definitions;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record ItemDefinition<T extends Item>(ResourceLocation id, T item) implements ItemLike {
    @Override
    public Item asItem() {
        return item;
    }

    public ItemStack stack() {
        return new ItemStack(item);
    }
}
