/*
 * Registers one item data component under the appliedforestry namespace that holds genetic
 * settings as a CustomData tag, which is saved with the item and sent to clients.
 */
package eu.ralrivex.appliedforestry.registry;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Data-component registry. */
public final class AFComponents {

    /**
     * Entries exist only once this register is attached to the mod event bus and the registry
     * event runs, because the builder lambda below runs then and not when the class loads.
     */
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "appliedforestry");

    /** Genetic settings, stored as custom data and synced to clients. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CustomData>> GENETIC_SETTINGS =
            COMPONENTS.register("genetic_settings", () -> DataComponentType
                    .<CustomData>builder()
                    .persistent(CustomData.CODEC)
                    .networkSynchronized(CustomData.STREAM_CODEC)
                    .build());

    private AFComponents() {}
}
