// Stand-in for Applied Energistics 2 (appeng.parts), Minecraft 1.21.1: a part's list of models.
package appeng.parts;

import java.util.List;

import appeng.api.parts.IPartModel;

import net.minecraft.resources.ResourceLocation;

public final class PartModel implements IPartModel {
    private final List<ResourceLocation> models;

    public PartModel(ResourceLocation... models) {
        this.models = List.of(models);
    }

    @Override
    public List<ResourceLocation> getModels() {
        return models;
    }
}
