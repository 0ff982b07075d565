// Stand-in for Applied Energistics 2 (appeng.menu.me.common), Minecraft 1.21.1: the menu of AE2's normal ME
// terminal. On the server, each broadcastChanges builds an MEInventoryUpdatePacket (filter set through
// Builder.setFilter) with everything on a full update, else the keys whose amounts changed since
// previousAvailableStacks, and sends it to the client menu, whose list (clientKeys) shows what it received.
package appeng.menu.me.common;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import appeng.api.networking.IGridNode;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.AEKeyFilter;
import appeng.core.AppEng;
import appeng.core.network.clientbound.MEInventoryUpdatePacket;
import appeng.menu.AEBaseMenu;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.parts.reporting.AbstractTerminalPart;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import org.jetbrains.annotations.Nullable;

public class MEStorageMenu extends AEBaseMenu {
    public static final MenuType<MEStorageMenu> TYPE = MenuTypeBuilder.create(MEStorageMenu::new, AbstractTerminalPart.class)
            .buildUnregistered(AppEng.makeId("item_terminal"));

    private final AbstractTerminalPart host;
    private final IncrementalUpdateHelper updateHelper = new IncrementalUpdateHelper();
    private KeyCounter previousAvailableStacks = new KeyCounter();
    private Set<AEKey> previousCraftables = Collections.emptySet(); // no crafting here; the mixin resets it
    private final KeyCounter clientRepo = new KeyCounter();

    public MEStorageMenu(MenuType<?> menuType, int id, Inventory playerInventory, AbstractTerminalPart host) {
        super(menuType, id, playerInventory, host);
        this.host = host;
        createPlayerInventorySlots(playerInventory);
    }

    @Nullable
    public IGridNode getGridNode() {
        return host.getMainNode().getNode();
    }

    @Override
    public void broadcastChanges() {
        if (isServerSide()) {
            KeyCounter available = new KeyCounter();
            var grid = host.getMainNode().getGrid();
            if (grid != null && host.isActive()) grid.getStorageService().getInventory().getAvailableStacks(available);
            boolean full = updateHelper.isFullUpdate();
            var builder = new MEInventoryUpdatePacket.Builder(containerId, full);
            builder.setFilter(AEKeyFilter.none());
            Set<AEKey> keys = new LinkedHashSet<>(available.keySet());
            if (!full) keys.addAll(previousAvailableStacks.keySet());
            for (AEKey key : keys) {
                if (full || available.get(key) != previousAvailableStacks.get(key)) builder.addChange(key, available.get(key));
            }
            previousAvailableStacks = available;
            updateHelper.commitChanges();
            if (full || !builder.isEmpty()) builder.build().sendTo((ServerPlayer) getPlayer());
        }
        super.broadcastChanges();
    }

    /** Client side: applies an update from the server menu. */
    public void receiveUpdate(boolean fullUpdate, List<GenericStack> entries) {
        if (fullUpdate) clientRepo.clear();
        for (GenericStack entry : entries) {
            clientRepo.remove(entry.what(), clientRepo.get(entry.what()));
            if (entry.amount() > 0) clientRepo.add(entry.what(), entry.amount());
        }
    }

    /** Client side: the keys the terminal lists. */
    public Set<AEKey> clientKeys() {
        return Collections.unmodifiableSet(clientRepo.keySet());
    }
}
