// Stand-in for Applied Energistics 2 (appeng.api.parts), Minecraft 1.21.1: the part models add-ons register (the client
// side loads them).
package appeng.api.parts;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class PartModels {
    private static final Set<ResourceLocation> MODELS = new LinkedHashSet<>();

    private PartModels() {
    }

    public static synchronized void registerModels(Collection<ResourceLocation> models) {
        // Unlike AE2, this accepts models even after loading.
        MODELS.addAll(models);
    }

    public static void registerModels(ResourceLocation... models) {
        registerModels(List.of(models));
    }

    public static synchronized Set<ResourceLocation> getModels() {
        return Set.copyOf(MODELS);
    }
}
