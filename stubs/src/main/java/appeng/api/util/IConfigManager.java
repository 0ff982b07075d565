// Stand-in for Applied Energistics 2 (appeng.api.util), Minecraft 1.21.1: a machine's settings.
package appeng.api.util;

import appeng.api.config.Setting;

public interface IConfigManager {
    <T extends Enum<T>> T getSetting(Setting<T> setting);

    <T extends Enum<T>> void putSetting(Setting<T> setting, T value);
}
