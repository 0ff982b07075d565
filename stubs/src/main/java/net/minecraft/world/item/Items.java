// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item): the vanilla items the project names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only air, stone and dirt are declared, unlike Minecraft's full list of vanilla items.
 */
public final class Items {
    public static final Item AIR = register("air");
    public static final Item STONE = register("stone");
    public static final Item DIRT = register("dirt");

    private Items() {
    }

    private static Item register(String path) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(path), new Item(new Item.Properties()));
    }
}
