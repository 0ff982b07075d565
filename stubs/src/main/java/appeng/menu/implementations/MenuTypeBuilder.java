// Stand-in for Applied Energistics 2 (appeng.menu.implementations), Minecraft 1.21.1: builds the menu type of an
// AE2 menu opened on a host (through MenuOpener, which builds both sides with the same host).
package appeng.menu.implementations;

import appeng.menu.AEBaseMenu;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public final class MenuTypeBuilder<M extends AEBaseMenu, I> {
    private final MenuFactory<M, I> factory;
    private final Class<I> hostClass;

    private MenuTypeBuilder(MenuFactory<M, I> factory, Class<I> hostClass) {
        this.factory = factory;
        this.hostClass = hostClass;
    }

    public static <M extends AEBaseMenu, I> MenuTypeBuilder<M, I> create(MenuFactory<M, I> factory, Class<I> hostClass) {
        return new MenuTypeBuilder<>(factory, hostClass);
    }

    public MenuType<M> buildUnregistered(ResourceLocation id) {
        return new HostMenuType<>(id, factory, hostClass);
    }

    @FunctionalInterface
    public interface MenuFactory<M extends AEBaseMenu, I> {
        M create(MenuType<M> type, int id, Inventory playerInventory, I host);
    }

    public static final class HostMenuType<M extends AEBaseMenu, I> extends MenuType<M> {
        private final ResourceLocation id;
        private final MenuFactory<M, I> factory;
        private final Class<I> hostClass;

        HostMenuType(ResourceLocation id, MenuFactory<M, I> factory, Class<I> hostClass) {
            // Opening this type through the vanilla factory throws in this stub, unlike AE2, whose
            // menu type builds the client menu from host data sent by the server.
            super((containerId, inventory) -> {
                throw new UnsupportedOperationException("AE2 menus open on a host through MenuOpener");
            });
            this.id = id;
            this.factory = factory;
            this.hostClass = hostClass;
        }

        public Class<I> hostClass() {
            return hostClass;
        }

        public M create(int containerId, Inventory inventory, Object host) {
            return factory.create(this, containerId, inventory, hostClass.cast(host));
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
