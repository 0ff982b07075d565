// Stand-in for Applied Energistics 2 (appeng.menu), Minecraft 1.21.1: an AE2 menu on its host. The server menu's
// broadcastChanges copies to its paired client menu (same id and class, in the client player's containerMenu)
// every @GuiSync field, the carried stack and the slots' stacks.
package appeng.menu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import appeng.api.networking.security.IActionSource;
import appeng.me.helpers.PlayerSource;
import appeng.menu.guisync.GuiSync;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AEBaseMenu extends AbstractContainerMenu {
    private final Inventory playerInventory;
    private final Object host;
    private final Map<SlotSemantic, List<Slot>> slotsBySemantic = new LinkedHashMap<>();

    protected AEBaseMenu(MenuType<?> menuType, int id, Inventory playerInventory, Object host) {
        super(menuType, id);
        this.playerInventory = playerInventory;
        this.host = host;
    }

    public Player getPlayer() {
        return playerInventory.player;
    }

    public boolean isServerSide() {
        return getPlayer() instanceof ServerPlayer;
    }

    public boolean isClientSide() {
        return !isServerSide();
    }

    public IActionSource getActionSource() {
        return new PlayerSource(getPlayer(), host);
    }

    protected Slot addSlot(Slot slot, SlotSemantic semantic) {
        slotsBySemantic.computeIfAbsent(semantic, s -> new ArrayList<>()).add(slot);
        return addSlot(slot);
    }

    public List<Slot> getSlots(SlotSemantic semantic) {
        return slotsBySemantic.getOrDefault(semantic, List.of());
    }

    /** The player's 27 inventory slots and 9 hotbar slots, laid out as in vanilla menus. */
    protected void createPlayerInventorySlots(Inventory inventory) {
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(inventory, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18), SlotSemantics.PLAYER_INVENTORY);
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inventory, i, 8 + i * 18, 142), SlotSemantics.PLAYER_HOTBAR);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing in this stub, unlike AE2's menu, which moves the clicked
        // stack into another slot group.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu never closes on its own here, unlike AE2, which closes it once its host is no
        // longer valid.
        return true;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        if (!(getPlayer() instanceof ServerPlayer player) || player.client == null
                || !(player.client.containerMenu instanceof AEBaseMenu client)
                || client.containerId != containerId || client.getClass() != getClass()) {
            return;
        }
        try {
            // The @GuiSync fields are written straight into the paired client menu object, where
            // AE2 sends the changed fields to the client in a packet.
            for (Class<?> c = getClass(); c != AEBaseMenu.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(GuiSync.class)) {
                        field.setAccessible(true);
                        field.set(client, field.get(this));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (!ItemStack.matches(getCarried(), client.getCarried())) client.setCarried(getCarried().copy());
        for (int i = 0; i < Math.min(slots.size(), client.slots.size()); i++) {
            ItemStack stack = slots.get(i).getItem();
            if (!ItemStack.matches(stack, client.slots.get(i).getItem())) client.slots.get(i).set(stack.copy());
        }
    }
}
