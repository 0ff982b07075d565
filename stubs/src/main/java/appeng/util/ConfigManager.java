// Stand-in for Applied Energistics 2 (appeng.util), Minecraft 1.21.1: registered settings, saved by name.
package appeng.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import appeng.api.config.Setting;
import appeng.api.util.IConfigManager;

import net.minecraft.nbt.CompoundTag;

public final class ConfigManager implements IConfigManager {
    private final Map<Setting<?>, Enum<?>> values = new LinkedHashMap<>();
    private final Consumer<Setting<?>> listener;

    public ConfigManager(Consumer<Setting<?>> listener) {
        this.listener = listener;
    }

    public <T extends Enum<T>> void registerSetting(Setting<T> setting, T defaultValue) {
        values.put(setting, defaultValue);
    }

    @Override
    public <T extends Enum<T>> T getSetting(Setting<T> setting) {
        Enum<?> value = values.get(setting);
        if (value == null) throw new IllegalArgumentException("Setting not registered: " + setting.name());
        return setting.type().cast(value);
    }

    @Override
    public <T extends Enum<T>> void putSetting(Setting<T> setting, T value) {
        if (!setting.values().contains(value)) throw new IllegalArgumentException(value + " is not a value of " + setting.name());
        if (getSetting(setting) != value) {
            values.put(setting, value);
            listener.accept(setting);
        }
    }

    /** Setting name to value name. */
    public Map<String, String> exportSettings() {
        Map<String, String> out = new LinkedHashMap<>();
        values.forEach((setting, value) -> out.put(setting.name(), value.name()));
        return Map.copyOf(out);
    }

    public void importSettings(Map<String, String> settings) {
        for (Setting<?> setting : values.keySet()) {
            String name = settings.get(setting.name());
            if (name != null) put(setting, name);
        }
    }

    public void writeToNBT(CompoundTag tag) {
        exportSettings().forEach(tag::putString);
    }

    public void readFromNBT(CompoundTag tag) {
        for (Setting<?> setting : values.keySet()) {
            if (tag.contains(setting.name())) put(setting, tag.getString(setting.name()));
        }
    }

    private <T extends Enum<T>> void put(Setting<T> setting, String name) {
        try {
            putSetting(setting, Enum.valueOf(setting.type(), name));
        } catch (IllegalArgumentException ignored) {
            // unknown value: keep the current one
        }
    }
}
