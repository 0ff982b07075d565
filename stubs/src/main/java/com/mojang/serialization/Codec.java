// Stand-in for Mojang's DataFixerUpper Codec (Minecraft 1.21.1): persists a value as NBT and reads it back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public interface Codec<T> {
    Tag encode(T value);

    T decode(Tag tag);

    static <T> Codec<T> of(Function<T, Tag> encoder, Function<Tag, T> decoder) {
        return new Codec<>() {
            @Override
            public Tag encode(T value) {
                return encoder.apply(value);
            }

            @Override
            public T decode(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }

    default Codec<List<T>> listOf() {
        return of(values -> {
            ListTag list = new ListTag();
            values.forEach(value -> list.add(encode(value)));
            return list;
        }, tag -> {
            List<T> values = new ArrayList<>();
            // A non-list tag throws ClassCastException here, where DataFixerUpper's Codec would
            // return an error DataResult.
            for (Tag element : (ListTag) tag) {
                values.add(decode(element));
            }
            return List.copyOf(values);
        });
    }
}
