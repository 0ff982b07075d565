// Stand-in for Applied Energistics 2 (appeng.api.storage.cells), Minecraft 1.21.1: a cell item whose partition, upgrades and fuzzy mode a cell workbench edits.
package appeng.api.storage.cells;

import appeng.api.config.FuzzyMode;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.util.ConfigInventory;

import net.minecraft.world.item.ItemStack;

public interface ICellWorkbenchItem {
    IUpgradeInventory getUpgrades(ItemStack stack);

    ConfigInventory getConfigInventory(ItemStack stack);

    FuzzyMode getFuzzyMode(ItemStack stack);

    void setFuzzyMode(ItemStack stack, FuzzyMode mode);
}
