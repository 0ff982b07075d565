// Stand-in for Minecraft 1.21.1 (net.minecraft.network): a buffer that carries values in order.
package net.minecraft.network;

import java.util.ArrayDeque;

/**
 * Holds written objects in a queue rather than bytes, as Minecraft's buffer does, so a read gets
 * the same object that was written.
 */
public class FriendlyByteBuf {
    private static final Object NULL = new Object();
    private final ArrayDeque<Object> values = new ArrayDeque<>();

    public FriendlyByteBuf writeValue(Object value) {
        values.add(value == null ? NULL : value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T readValue() {
        Object value = values.remove();
        return value == NULL ? null : (T) value;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        return writeValue(value);
    }

    public int readVarInt() {
        return readValue();
    }

    public FriendlyByteBuf writeVarLong(long value) {
        return writeValue(value);
    }

    public long readVarLong() {
        return readValue();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeValue(value);
    }

    public boolean readBoolean() {
        return readValue();
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeUtf(String value) {
        return writeUtf(value, Short.MAX_VALUE);
    }

    /**
     * Throws IllegalArgumentException here, where Minecraft throws netty's EncoderException.
     */
    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        return writeValue(value);
    }

    public String readUtf() {
        return readUtf(Short.MAX_VALUE);
    }

    /**
     * Throws IllegalArgumentException here, where Minecraft throws netty's DecoderException.
     */
    public String readUtf(int maxLength) {
        String value = readValue();
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("The received string is longer than " + maxLength);
        }
        return value;
    }
}
