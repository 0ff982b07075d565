// Stand-in for Applied Energistics 2 (appeng.menu.locator), Minecraft 1.21.1: locators of menu hosts.
package appeng.menu.locator;

import appeng.parts.AEBasePart;

import net.minecraft.world.entity.player.Player;

public final class MenuLocators {
    private MenuLocators() {
    }

    public static MenuLocator forPart(AEBasePart part) {
        return new MenuLocator() {
            @Override
            public <T> T locate(Player player, Class<T> hostInterface) {
                // Returns the held part itself; AE2's locator finds it by position.
                return hostInterface.isInstance(part) ? hostInterface.cast(part) : null;
            }
        };
    }
}
