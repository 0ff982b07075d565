// Stand-in for Applied Energistics 2 (appeng.menu.locator), Minecraft 1.21.1: finds a menu's host.
package appeng.menu.locator;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public interface MenuLocator {
    @Nullable
    <T> T locate(Player player, Class<T> hostInterface);
}
