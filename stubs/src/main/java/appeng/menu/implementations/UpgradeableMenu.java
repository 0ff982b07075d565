// Stand-in for Applied Energistics 2 (appeng.menu.implementations), Minecraft 1.21.1: the menu of a part with
// upgrades and settings; the server side reads the host's settings before each sync. Its getConfigManager() is
// the host's (where a settings button's change goes on the server side).
package appeng.menu.implementations;

import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.menu.AEBaseMenu;
import appeng.menu.guisync.GuiSync;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.ItemLike;

public abstract class UpgradeableMenu<T extends IUpgradeableObject> extends AEBaseMenu implements IConfigurableObject {
    private final T host;
    @GuiSync(0)
    public RedstoneMode rsMode = RedstoneMode.IGNORE;

    public UpgradeableMenu(MenuType<?> menuType, int id, Inventory playerInventory, T host) {
        super(menuType, id, playerInventory, host);
        this.host = host;
        createPlayerInventorySlots(playerInventory);
        setupConfig();
    }

    public T getHost() {
        return host;
    }

    protected void setupConfig() {
    }

    protected void loadSettingsFromHost(IConfigManager configManager) {
        setRedStoneMode(configManager.getSetting(Settings.REDSTONE_CONTROLLED));
    }

    @Override
    public IConfigManager getConfigManager() {
        return ((IConfigurableObject) host).getConfigManager();
    }

    @Override
    public void broadcastChanges() {
        if (isServerSide()) loadSettingsFromHost(getConfigManager());
        super.broadcastChanges();
    }

    public RedstoneMode getRedStoneMode() {
        return rsMode;
    }

    public void setRedStoneMode(RedstoneMode mode) {
        this.rsMode = mode;
    }

    public boolean hasUpgrade(ItemLike card) {
        return host.getUpgrades().isInstalled(card);
    }
}
