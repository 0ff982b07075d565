// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level): the server's level.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }
}
