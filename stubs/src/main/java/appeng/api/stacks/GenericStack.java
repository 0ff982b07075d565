// Stand-in for Applied Energistics 2 (appeng.api.stacks), Minecraft 1.21.1: a key with an amount.
package appeng.api.stacks;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public record GenericStack(AEKey what, long amount) {
    // {what: the item stack's tag, amount: long}; an unknown item decodes to a null key.
    public static final Codec<GenericStack> CODEC = Codec.of(stack -> {
        CompoundTag tag = new CompoundTag();
        tag.put("what", ItemStack.CODEC.encode(((AEItemKey) stack.what).toStack()));
        tag.putLong("amount", stack.amount);
        return tag;
    }, tag -> {
        CompoundTag compound = (CompoundTag) tag;
        return new GenericStack(AEItemKey.of(ItemStack.CODEC.decode(compound.getCompound("what"))), compound.getLong("amount"));
    });
}
