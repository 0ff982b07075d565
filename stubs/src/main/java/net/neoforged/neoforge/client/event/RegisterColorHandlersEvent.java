// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.event): colour handler registration.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event {
    /** Mod-bus event: item tints, kept in Minecraft.getItemColors(). */
    public static final class Item extends RegisterColorHandlersEvent implements IModBusEvent {
        public void register(ItemColor color, ItemLike... items) {
            Minecraft.getInstance().getItemColors().register(color, items);
        }
    }
}
