// Stand-in for Applied Energistics 2 (appeng.items.contents), Minecraft 1.21.1: a cell's 63 partition slots,
// kept on the stack in AEComponents.CONFIG_INV (what the cell workbench edits).
package appeng.items.contents;

import java.util.List;
import java.util.Set;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEKeyType;
import appeng.util.ConfigInventory;

import net.minecraft.world.item.ItemStack;

public final class CellConfig {
    private CellConfig() {
    }

    public static ConfigInventory create(Set<AEKeyType> types, ItemStack stack) {
        // Ignores types; AE2 accepts only those key types.
        return new ConfigInventory(63, stack.getOrDefault(AEComponents.CONFIG_INV, List.of()),
                keys -> stack.set(AEComponents.CONFIG_INV, keys.isEmpty() ? null : keys));
    }
}
