// Stand-in for Applied Energistics 2 (appeng.menu), Minecraft 1.21.1: opens an AE2 menu: the server menu for the
// server player and the client menu (same type, id and host) for its paired client player, a first
// broadcastChanges (so the client menu holds the synced state), then the screen (MenuScreens.create). The title
// is the host part's item name.
package appeng.menu;

import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuLocator;
import appeng.parts.AEBasePart;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public final class MenuOpener {
    private MenuOpener() {
    }

    /** Returns whether a menu opened (a server player and a host of the menu's host class). */
    public static boolean open(MenuType<?> type, Player player, MenuLocator locator) {
        if (!(type instanceof MenuTypeBuilder.HostMenuType<?, ?> hostType) || !(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        Object host = locator.locate(player, hostType.hostClass());
        if (host == null) return false;
        Component title = host instanceof AEBasePart part ? new ItemStack(part.getPartItem()).getHoverName() : Component.empty();
        int id = serverPlayer.nextContainerCounter();
        AEBaseMenu menu = hostType.create(id, serverPlayer.getInventory(), host);
        serverPlayer.containerMenu = menu;
        var client = serverPlayer.client;
        AEBaseMenu clientMenu = null;
        // The client menu is built directly here, unlike AE2, which sends an open packet to the
        // client.
        if (client != null) client.containerMenu = clientMenu = hostType.create(id, client.getInventory(), host);
        menu.broadcastChanges();
        if (clientMenu != null) MenuScreens.create(type, clientMenu, client.getInventory(), title);
        return true;
    }
}
