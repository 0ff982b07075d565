// Stand-in for Applied Energistics 2 (appeng.parts.automation), Minecraft 1.21.1: a level emitter. It is on when
// lastReportedValue >= the reporting value (HIGH_SIGNAL) or below it (LOW_SIGNAL), unless it has a direct output;
// when on it gives redstone 15 (strong and weak), else 0. Saves and copies (memory card) the reporting value.
package appeng.parts.automation;

import appeng.api.config.RedstoneMode;
import appeng.api.config.Setting;
import appeng.api.config.Settings;
import appeng.api.ids.AEComponents;
import appeng.api.parts.IPartItem;
import appeng.util.SettingsFrom;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractLevelEmitterPart extends UpgradeablePart {
    protected long lastReportedValue;
    private long reportingValue;
    private boolean prevState;

    public AbstractLevelEmitterPart(IPartItem<?> partItem) {
        super(partItem);
        configManager.registerSetting(Settings.REDSTONE_EMITTER, RedstoneMode.HIGH_SIGNAL);
    }

    protected abstract void configureWatchers();

    protected abstract boolean hasDirectOutput();

    protected abstract boolean getDirectOutput();

    @Override
    protected int getUpgradeSlots() {
        return 1;
    }

    public long getReportingValue() {
        return reportingValue;
    }

    public void setReportingValue(long value) {
        reportingValue = value;
        if (getHost() != null) getHost().markForSave();
        onReportingValueChanged();
    }

    protected void onReportingValueChanged() {
        updateState();
    }

    @Override
    protected void onSettingChanged(Setting<?> setting) {
        super.onSettingChanged(setting);
        configureWatchers();
    }

    public boolean isLevelEmitterOn() {
        // This stub ignores whether the grid node is active, unlike AE2, whose level emitter
        // reports off while its node is inactive.
        if (hasDirectOutput()) return getDirectOutput();
        boolean high = lastReportedValue >= reportingValue;
        return configManager.getSetting(Settings.REDSTONE_EMITTER) == RedstoneMode.LOW_SIGNAL ? !high : high;
    }

    /** Re-reads the on state; the host updates when it changed. */
    protected void updateState() {
        boolean on = isLevelEmitterOn();
        if (on != prevState) {
            prevState = on;
            if (getHost() != null) getHost().markForUpdate();
        }
    }

    public int isProvidingWeakPower() {
        return isLevelEmitterOn() ? 15 : 0;
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        reportingValue = data.getLong("reportingValue");
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        data.putLong("reportingValue", reportingValue);
    }

    @Override
    public void importSettings(SettingsFrom mode, DataComponentMap input, @Nullable Player player) {
        super.importSettings(mode, input, player);
        Long value = input.get(AEComponents.EXPORTED_LEVEL_EMITTER_VALUE);
        if (value != null) setReportingValue(value);
    }

    @Override
    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder) {
        super.exportSettings(mode, builder);
        builder.set(AEComponents.EXPORTED_LEVEL_EMITTER_VALUE, reportingValue);
    }
}
