// Stand-in for Applied Energistics 2 (appeng.me.helpers), Minecraft 1.21.1: a player acting on storage through
// a menu's host.
package appeng.me.helpers;

import appeng.api.networking.security.IActionSource;

import net.minecraft.world.entity.player.Player;

public record PlayerSource(Player player, Object host) implements IActionSource {
}
