// Stand-in for Applied Energistics 2 (appeng.api.upgrades), Minecraft 1.21.1: upgrade slots holding one card each.
package appeng.api.upgrades;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface IUpgradeInventory {
    boolean isInstalled(ItemLike card);

    int getInstalledUpgrades(ItemLike card);

    /** Installs as many of the cards as Upgrades.add allows for this inventory's item; returns the rest. */
    ItemStack addItems(ItemStack cards);

    void writeToNBT(CompoundTag tag, String name);

    void readFromNBT(CompoundTag tag, String name);
}
