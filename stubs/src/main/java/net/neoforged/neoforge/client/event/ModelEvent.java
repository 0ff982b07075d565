// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.event): model loading events.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {
    /** Mod-bus event: models to load besides those of blocks and items (kept in Minecraft.additionalModels). */
    public static final class RegisterAdditional extends ModelEvent implements IModBusEvent {
        public void register(ModelResourceLocation model) {
            Minecraft.getInstance().additionalModels.add(model);
        }
    }
}
