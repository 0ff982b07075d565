// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.registries): a registry entry bound when its registry is filled.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * Not a Holder<R>, unlike NeoForge's DeferredHolder.
 */
public final class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private volatile T value;

    DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        T bound = value;
        if (bound == null) throw new IllegalStateException("Registry entry not present: " + id);
        return bound;
    }

    public ResourceLocation getId() { return id; }
}
