// Stand-in for Applied Energistics 2 (appeng.api.config), Minecraft 1.21.1: the settings the parts use.
package appeng.api.config;

import java.util.List;

public final class Settings {
    public static final Setting<RedstoneMode> REDSTONE_CONTROLLED = new Setting<>("redstone_controlled", RedstoneMode.class);
    public static final Setting<RedstoneMode> REDSTONE_EMITTER = new Setting<>("redstone_emitter", RedstoneMode.class,
            List.of(RedstoneMode.LOW_SIGNAL, RedstoneMode.HIGH_SIGNAL));

    private Settings() {
    }
}
