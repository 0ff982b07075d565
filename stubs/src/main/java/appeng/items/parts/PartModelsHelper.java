// Stand-in for Applied Energistics 2 (appeng.items.parts), Minecraft 1.21.1: reads the @PartModels static fields
// of a part class and of its superclasses.
package appeng.items.parts;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import appeng.api.parts.IPartModel;

import net.minecraft.resources.ResourceLocation;

public final class PartModelsHelper {
    private PartModelsHelper() {
    }

    public static List<ResourceLocation> createModels(Class<?> partClass) {
        List<ResourceLocation> models = new ArrayList<>();
        for (Class<?> c = partClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(PartModels.class)) continue;
                if (!Modifier.isStatic(field.getModifiers())) {
                    throw new IllegalStateException("@PartModels field must be static: " + field);
                }
                try {
                    field.setAccessible(true);
                    add(models, field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot read " + field, e);
                }
            }
        }
        return models;
    }

    private static void add(List<ResourceLocation> models, Object value) {
        if (value instanceof ResourceLocation id) {
            models.add(id);
        } else if (value instanceof IPartModel model) {
            models.addAll(model.getModels());
        } else if (value instanceof Collection<?> values) {
            values.forEach(v -> add(models, v));
        } else {
            throw new IllegalStateException("Unsupported @PartModels value: " + value);
        }
    }
}
