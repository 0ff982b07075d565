// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level): a player on the server.
package net.minecraft.server.level;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** The same player's client side (the stand-in pairs one server and one client player). */
    public LocalPlayer client;
    private int containerCounter;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }
}
