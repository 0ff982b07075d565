// Stand-in for Minecraft 1.21.1 (net.minecraft.resources): the key of a registry.
package net.minecraft.resources;

/**
 * Holds no registry name, unlike Minecraft's key.
 */
public record ResourceKey<T>(ResourceLocation location) {
    public static <T> ResourceKey<net.minecraft.core.Registry<T>> createRegistryKey(ResourceLocation id) {
        return new ResourceKey<>(id);
    }
}
