// Stand-in for NeoForge 21.1 FML (net.neoforged.fml.event.lifecycle): common setup, posted on the mod bus.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class FMLCommonSetupEvent extends Event implements IModBusEvent {
}
