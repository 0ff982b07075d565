// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.ClientLevel): the level as the client sees it.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }
}
