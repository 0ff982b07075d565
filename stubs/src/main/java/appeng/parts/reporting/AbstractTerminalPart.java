// Stand-in for Applied Energistics 2 (appeng.parts.reporting), Minecraft 1.21.1: a terminal part; using it opens
// getMenuType(player) (AE2's ME terminal menu unless overridden).
package appeng.parts.reporting;

import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.core.AppEng;
import appeng.items.parts.PartModels;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.menu.me.common.MEStorageMenu;
import appeng.parts.AEBasePart;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractTerminalPart extends AEBasePart {
    @PartModels
    public static final ResourceLocation MODEL_BASE = AppEng.makeId("part/display_base");
    @PartModels
    public static final ResourceLocation MODEL_STATUS_OFF = AppEng.makeId("part/display_status_off");
    @PartModels
    public static final ResourceLocation MODEL_STATUS_ON = AppEng.makeId("part/display_status_on");
    @PartModels
    public static final ResourceLocation MODEL_STATUS_HAS_CHANNEL = AppEng.makeId("part/display_status_has_channel");

    protected AbstractTerminalPart(IPartItem<?> partItem) {
        super(partItem);
    }

    public void saveChanges() {
        if (getHost() != null) getHost().markForSave();
    }

    public MenuType<?> getMenuType(Player player) {
        return MEStorageMenu.TYPE;
    }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        if (!isClientSide()) MenuOpener.open(getMenuType(player), player, MenuLocators.forPart(this));
        return true;
    }

    /** Off when unpowered, on when powered, has-channel when active. */
    protected IPartModel selectModel(IPartModel off, IPartModel on, IPartModel hasChannel) {
        return isActive() ? hasChannel : isPowered() ? on : off;
    }
}
