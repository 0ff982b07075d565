// Stand-in for AE2 (appeng.api.client.StorageCellModels): the model a cell item shows in an ME drive.
package appeng.api.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public final class StorageCellModels {
    private static final Map<Item, ResourceLocation> MODELS = new HashMap<>();

    private StorageCellModels() {
    }

    public static synchronized void registerModel(ItemLike item, ResourceLocation model) {
        if (MODELS.putIfAbsent(item.asItem(), model) != null) {
            throw new IllegalArgumentException("Cell " + item.asItem() + " already has a model");
        }
    }

    @Nullable
    public static synchronized ResourceLocation model(ItemLike item) {
        return MODELS.get(item.asItem());
    }
}
