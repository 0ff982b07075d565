// Stand-in for Applied Energistics 2 (appeng.api.stacks), Minecraft 1.21.1: a kind of resource an ME network stores.
package appeng.api.stacks;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AEKey {
    public abstract AEKeyType getType();

    public int getAmountPerOperation() {
        return getType().getAmountPerOperation();
    }

    // The stand-in has item keys only: a presence flag, then the item stack through its stream codec.
    public static void writeOptionalKey(RegistryFriendlyByteBuf buffer, @Nullable AEKey key) {
        buffer.writeBoolean(key != null);
        if (key != null) ItemStack.STREAM_CODEC.encode(buffer, ((AEItemKey) key).toStack());
    }

    @Nullable
    public static AEKey readOptionalKey(RegistryFriendlyByteBuf buffer) {
        return buffer.readBoolean() ? AEItemKey.of(ItemStack.STREAM_CODEC.decode(buffer)) : null;
    }
}
