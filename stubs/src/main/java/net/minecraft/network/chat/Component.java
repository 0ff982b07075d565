// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat): chat text.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The resolved text, translations applied. */
    String getString();

    MutableComponent copy();

    List<Component> getSiblings();

    static MutableComponent empty() {
        return new MutableComponent("", null, null, new Object[0]);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return new MutableComponent(null, key, fallback, new Object[0]);
    }
}
