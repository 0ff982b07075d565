// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screens.inventory.AbstractContainerScreen): a menu's screen
// with its slots; slot clicks run on the paired server menu, whose broadcastChanges updates the client menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int inventoryLabelY = imageHeight - 94;
    protected int leftPos;
    protected int topPos;
    @Nullable
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatableWithFallback("container.inventory", "Inventory");
    }

    /** Where the image starts on the screen (NeoForge adds these), for input in image coordinates. */
    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** Background and widgets, then (in the image's own coordinates) slots, labels and the carried stack. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.translate(leftPos, topPos);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            graphics.renderItem(slot.getItem(), slot.x, slot.y);
            graphics.renderItemDecorations(font, slot.getItem(), slot.x, slot.y);
            if (isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                hoveredSlot = slot;
                graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
            }
        }
        // Here renderLabels draws nothing by default, where Minecraft's draws the title and the
        // inventory title.
        renderLabels(graphics, mouseX, mouseY);
        ItemStack carried = menu.getCarried();
        graphics.renderItem(carried, mouseX - leftPos - 8, mouseY - topPos - 8);
        graphics.renderItemDecorations(font, carried, mouseX - leftPos - 8, mouseY - topPos - 8);
        graphics.translate(-leftPos, -topPos);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** Text over the slots, in the image's coordinates. */
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    protected void renderTooltip(GuiGraphics graphics, int x, int y) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            graphics.renderTooltip(font, hoveredSlot.getItem(), x, y);
        }
    }

    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double localX = mouseX - leftPos;
        double localY = mouseY - topPos;
        return localX >= x - 1 && localX < x + width + 1 && localY >= y - 1 && localY < y + height + 1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        for (Slot slot : menu.slots) {
            // Only left and right clicks on a slot count; clicks outside the image drop nothing,
            // and drag-splitting, double-click collecting, middle-click cloning and number-key
            // swaps, which Minecraft handles, are absent.
            if (slot.isActive() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY) && (button == 0 || button == 1)) {
                slotClicked(slot, slot.index, button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
                return true;
            }
        }
        return false;
    }

    /** As the click packet: runs on the server menu, which then broadcasts its changes. */
    protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
        // The click is not first applied to the client menu as Minecraft does locally; the client
        // menu changes only through the server menu's broadcast.
        AbstractContainerMenu remote = serverMenu();
        if (remote == null) return;
        remote.clicked(slotId, button, type, minecraft.player.server);
        remote.broadcastChanges();
    }

    @Override
    public void tick() {
        containerTick();
    }

    protected void containerTick() {
    }

    /** Closes the menu on both sides, as the close packet does. */
    @Override
    public void onClose() {
        AbstractContainerMenu remote = serverMenu();
        if (remote != null) {
            remote.removed(minecraft.player.server);
            // Sets containerMenu to null, where Minecraft puts the player's inventory menu back in
            // it.
            minecraft.player.server.containerMenu = null;
        }
        menu.removed(minecraft.player);
        minecraft.player.containerMenu = null;
        super.onClose();
    }

    @Nullable
    private AbstractContainerMenu serverMenu() {
        ServerPlayer server = minecraft.player == null ? null : minecraft.player.server;
        AbstractContainerMenu remote = server == null ? null : server.containerMenu;
        return remote != null && remote.containerId == menu.containerId ? remote : null;
    }
}
