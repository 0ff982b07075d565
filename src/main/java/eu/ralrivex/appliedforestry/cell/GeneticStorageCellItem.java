/*
 * Item type for genetic storage cells. It holds fixed per-tier limits (total bytes, type count,
 * bytes per type and idle power drain) that GeneticCellInventory reads. It also supplies the
 * workbench hooks for a single upgrade slot, an item-only config list and a fuzzy mode kept in the
 * stack's data. The tooltip builds a throwaway inventory to report usage.
 */
package eu.ralrivex.appliedforestry.cell;

import appeng.api.config.FuzzyMode;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEKeyType;
import appeng.api.storage.cells.ICellWorkbenchItem;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.items.contents.CellConfig;
import appeng.util.ConfigInventory;

import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class GeneticStorageCellItem extends Item implements ICellWorkbenchItem {
    private final int totalBytes;
    private final int totalTypes;
    private final int bytesPerType;
    private final double idleDrain;

    public GeneticStorageCellItem(Properties properties,
            int totalBytes,
            int totalTypes,
            int bytesPerType,
            double idleDrain) {
        // Each cell stack carries its own inventory data, so stacks are capped at one.
        super(properties.stacksTo(1));
        // The three capacities must be positive; idle drain is not checked.
        if (totalBytes <= 0 || totalTypes <= 0 || bytesPerType <= 0) {
            throw new IllegalArgumentException("Genetic cell capacities must be positive");
        }

        this.totalBytes = totalBytes;
        this.totalTypes = totalTypes;
        this.bytesPerType = bytesPerType;
        this.idleDrain = idleDrain;
    }

    public int totalBytes() {
        return this.totalBytes;
    }

    public int totalTypes() {
        return this.totalTypes;
    }

    public int bytesPerType() {
        return this.bytesPerType;
    }

    public double idleDrain() {
        return this.idleDrain;
    }

    @Override
    public IUpgradeInventory getUpgrades(ItemStack stack) {
        // A single upgrade slot, which is where the inverter card that the inventory looks for
        // goes.
        return UpgradeInventories.forItem(stack, 1);
    }

    @Override
    public ConfigInventory getConfigInventory(ItemStack stack) {
        // Config entries are limited to item keys, matching the inventory, which stores only item
        // keys.
        return CellConfig.create(Set.of(AEKeyType.items()), stack);
    }

    @Override
    public FuzzyMode getFuzzyMode(ItemStack stack) {
        // IGNORE_ALL is the default when unset; GeneticCellInventory builds its partition without
        // reading this mode.
        return stack.getOrDefault(AEComponents.STORAGE_CELL_FUZZY_MODE, FuzzyMode.IGNORE_ALL);
    }

    @Override
    public void setFuzzyMode(ItemStack stack, FuzzyMode mode) {
        stack.set(AEComponents.STORAGE_CELL_FUZZY_MODE, mode);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        // There is no save provider here because the tooltip only reads. The handler returns null
        // only for other item types.
        GeneticCellInventory inventory = GeneticCellHandler.INSTANCE.getCellInventory(stack, null);
        if (inventory != null) {
            lines.add(Component.translatable(
                    "tooltip.appliedforestry.cell.bytes",
                    inventory.getUsedBytes(),
                    inventory.getTotalBytes()));
            lines.add(Component.translatable(
                    "tooltip.appliedforestry.cell.types",
                    inventory.getStoredTypeCount(),
                    inventory.getTotalTypeCount()));
        }
        // These two lines are added even when no inventory could be built.
        lines.add(Component.translatable("tooltip.appliedforestry.cell.organisms_only"));
        lines.add(Component.translatable("tooltip.appliedforestry.cell.exact_data"));
    }
}
