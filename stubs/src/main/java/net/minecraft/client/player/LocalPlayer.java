// Stand-in for Minecraft 1.21.1 (net.minecraft.client.player.LocalPlayer): the player on the client.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** The same player's server side (the stand-in pairs one server and one client player). */
    public ServerPlayer server;

    public LocalPlayer(ClientLevel level) {
        super(level);
    }
}
