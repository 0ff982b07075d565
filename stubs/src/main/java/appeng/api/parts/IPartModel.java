// Stand-in for Applied Energistics 2 (appeng.api.parts), Minecraft 1.21.1: the models a part shows.
package appeng.api.parts;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public interface IPartModel {
    List<ResourceLocation> getModels();
}
