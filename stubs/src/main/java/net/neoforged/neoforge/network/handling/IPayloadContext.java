// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.handling): the receiving side of a payload.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving player: the server player for a serverbound payload, the client player otherwise. */
    Player player();

    /** The stand-in has one thread: the work runs at once. */
    void enqueueWork(Runnable task);
}
