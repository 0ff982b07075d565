// Stand-in for AE2 (appeng.init.client.InitScreens): registers a menu's screen with its style file, which is
// looked up in AE2's namespace (assets/ae2 + path) and loaded as the screen opens: a style that fails to load keeps the
// screen from opening (AE2 fails too).
package appeng.init.client;

import appeng.client.gui.style.ScreenStyle;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class InitScreens {
    private InitScreens() {
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(RegisterMenuScreensEvent event,
            MenuType<M> type, StyledScreenFactory<M, U> factory, String stylePath) {
        event.<M, U>register(type, (menu, inventory, title) ->
                factory.create(menu, inventory, title, ScreenStyle.load(stylePath)));
    }

    public interface StyledScreenFactory<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title, ScreenStyle style);
    }
}
