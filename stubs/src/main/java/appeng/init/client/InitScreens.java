// Stand-in for AE2 (appeng.init.client.InitScreens): registers a menu's screen with its style file, which is
// looked up in AE2's namespace (assets/ae2 + path); without the file the screen is not registered (AE2 fails too).
package appeng.init.client;

import appeng.client.gui.style.ScreenStyle;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.slf4j.LoggerFactory;

public final class InitScreens {
    private InitScreens() {
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(RegisterMenuScreensEvent event,
            MenuType<M> type, StyledScreenFactory<M, U> factory, String stylePath) {
        ScreenStyle style = ScreenStyle.load(stylePath);
        if (style == null) {
            LoggerFactory.getLogger(InitScreens.class).error("Missing screen style {} for {}", stylePath, type);
            return;
        }
        event.<M, U>register(type, (menu, inventory, title) -> factory.create(menu, inventory, title, style));
    }

    public interface StyledScreenFactory<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title, ScreenStyle style);
    }
}
