// Stand-in for Applied Energistics 2 (appeng.parts.automation), Minecraft 1.21.1: a part with settings and upgrade
// cards, both saved with the part; a memory card copies the settings.
package appeng.parts.automation;

import appeng.api.config.Setting;
import appeng.api.ids.AEComponents;
import appeng.api.parts.IPartItem;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.parts.AEBasePart;
import appeng.util.ConfigManager;
import appeng.util.SettingsFrom;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public abstract class UpgradeablePart extends AEBasePart implements IUpgradeableObject, IConfigurableObject {
    protected final ConfigManager configManager = new ConfigManager(this::onSettingChanged);
    private final IUpgradeInventory upgrades;

    protected UpgradeablePart(IPartItem<?> partItem) {
        super(partItem);
        this.upgrades = UpgradeInventories.forMachine(partItem, getUpgradeSlots(), this::upgradesChanged);
    }

    protected int getUpgradeSlots() {
        return 4;
    }

    public void upgradesChanged() {
    }

    protected void onSettingChanged(Setting<?> setting) {
        if (getHost() != null) getHost().markForSave();
    }

    @Override
    public IConfigManager getConfigManager() {
        return configManager;
    }

    @Override
    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        configManager.readFromNBT(data);
        upgrades.readFromNBT(data, "upgrades");
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        configManager.writeToNBT(data);
        upgrades.writeToNBT(data, "upgrades");
    }

    @Override
    public void importSettings(SettingsFrom mode, DataComponentMap input, @Nullable Player player) {
        super.importSettings(mode, input, player);
        var settings = input.get(AEComponents.EXPORTED_SETTINGS);
        if (settings != null) configManager.importSettings(settings);
    }

    @Override
    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder) {
        super.exportSettings(mode, builder);
        builder.set(AEComponents.EXPORTED_SETTINGS, configManager.exportSettings());
    }
}
