// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screens.MenuScreens): builds a menu's screen from the
// factory registered for its menu type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.slf4j.LoggerFactory;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    /** Filled by RegisterMenuScreensEvent. */
    public static <M extends AbstractContainerMenu> void register(MenuType<? extends M> type, ScreenConstructor<M, ?> factory) {
        if (SCREENS.putIfAbsent(type, factory) != null) throw new IllegalStateException("Duplicate screen for " + type);
    }

    /** Builds the screen for the (client) menu and shows it; nothing when no screen is registered. */
    @SuppressWarnings("unchecked")
    public static void create(MenuType<?> type, AbstractContainerMenu menu, Inventory inventory, Component title) {
        ScreenConstructor<AbstractContainerMenu, ?> factory = (ScreenConstructor<AbstractContainerMenu, ?>) SCREENS.get(type);
        if (factory == null) {
            LoggerFactory.getLogger(MenuScreens.class).warn("No screen registered for menu type {}", type);
            return;
        }
        // Unlike Minecraft, this does not set the player's containerMenu to the new menu.
        Minecraft.getInstance().setScreen(factory.create(menu, inventory, title));
    }

    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }
}
