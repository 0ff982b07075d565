// Stand-in for AE2 (appeng.client.gui.widgets.ServerSettingToggleButton): a small button that shows a setting's value;
// a click (right: backwards) sets the next value in the open menu's settings on the server.
package appeng.client.gui.widgets;

import appeng.api.config.Setting;
import appeng.api.util.IConfigurableObject;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerSettingToggleButton<T extends Enum<T>> extends Button {
    private final Setting<T> setting;
    private T value;

    public ServerSettingToggleButton(Setting<T> setting, T value) {
        super(0, 0, 16, 16, Component.empty(), button -> { });
        this.setting = setting;
        set(value);
    }

    /** Shows a value (the initials of its words: LOW_SIGNAL is "LS"). */
    public void set(T value) {
        this.value = value;
        StringBuilder initials = new StringBuilder();
        for (String word : value.name().split("_")) initials.append(word.charAt(0));
        setMessage(Component.literal(initials.toString()));
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    @Override
    protected boolean isValidClickButton(int button) {
        return button == 0 || button == 1;
    }

    /** As AE2's config packet: the server sets the value on the host of the open menu. */
    @Override
    protected void onClick(double mouseX, double mouseY, int button) {
        List<T> values = setting.values();
        T next = values.get((values.indexOf(value) + (button == 1 ? values.size() - 1 : 1)) % values.size());
        set(next);
        var player = Minecraft.getInstance().player;
        AbstractContainerMenu remote = player == null || player.server == null ? null : player.server.containerMenu;
        if (remote instanceof IConfigurableObject configurable) {
            configurable.getConfigManager().putSetting(setting, next);
            remote.broadcastChanges();
        }
    }
}
