// Stand-in for Applied Energistics 2 (appeng.parts.automation), Minecraft 1.21.1: an import / export bus. On each
// grid tick, when active and allowed by redstone (only with a redstone card: high, low or a rising pulse), it
// does its bus work; one operation per tick (no speed cards here).
package appeng.parts.automation;

import java.util.Set;

import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEKeyType;
import appeng.core.definitions.AEItems;
import appeng.core.settings.TickRates;
import appeng.me.helpers.MachineSource;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.phys.Vec3;

public abstract class IOBusPart extends UpgradeablePart implements IGridTickable {
    protected final IActionSource source = new MachineSource(this);
    private boolean lastRedstone;

    public IOBusPart(TickRates tickRates, Set<AEKeyType> keyTypes, IPartItem<?> partItem) {
        super(partItem);
        configManager.registerSetting(Settings.REDSTONE_CONTROLLED, RedstoneMode.IGNORE);
        getMainNode().addService(IGridTickable.class, this);
    }

    /** Returns whether it moved something. */
    protected abstract boolean doBusWork(IGrid grid);

    protected abstract MenuType<?> getMenuType();

    protected int getOperationsPerTick() {
        // Fixed at one here, unlike AE2, which raises it with installed speed cards.
        return 1;
    }

    @Override
    public void tickingRequest(IGridNode node) {
        boolean powered = getHost().hasRedstone();
        boolean rising = powered && !lastRedstone;
        lastRedstone = powered;
        if (!isActive()) return;
        if (getUpgrades().isInstalled(AEItems.REDSTONE_CARD)) {
            boolean allowed = switch (configManager.getSetting(Settings.REDSTONE_CONTROLLED)) {
                case IGNORE -> true;
                case HIGH_SIGNAL -> powered;
                case LOW_SIGNAL -> !powered;
                case SIGNAL_PULSE -> rising;
            };
            if (!allowed) return;
        }
        // The result is ignored here, unlike AE2, which speeds up or slows down ticking by it.
        doBusWork(node.getGrid());
    }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        if (!isClientSide()) MenuOpener.open(getMenuType(), player, MenuLocators.forPart(this));
        return true;
    }
}
