// Stand-in for AE2 (appeng.client.gui.implementations.UpgradeableScreen, with AEBaseScreen's part): the screen of an
// upgradeable menu: its size from the style, a plain background (no textures) framing the menu's slots, a left
// toolbar where the style says, slots placed as the style says, and drawFG in the image's coordinates.
package appeng.client.gui.implementations;

import appeng.client.gui.style.ScreenStyle;
import appeng.menu.SlotSemantic;
import appeng.menu.implementations.UpgradeableMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class UpgradeableScreen<T extends UpgradeableMenu<?>> extends AbstractContainerScreen<T> {
    private final List<Button> leftToolbar = new ArrayList<>();
    private final ScreenStyle.Position toolbarPosition;

    public UpgradeableScreen(T menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title);
        imageWidth = style.getWidth();
        imageHeight = style.getHeight();
        toolbarPosition = style.getWidget("verticalToolbar");
        style.getSlots().forEach((semantic, position) -> {
            List<Slot> slots = menu.getSlots(new SlotSemantic(semantic));
            for (int i = 0; i < slots.size(); i++) {
                slots.get(i).x = position.left() + i % 9 * 18;
                slots.get(i).y = position.top() + i / 9 * 18;
            }
        });
    }

    protected <B extends Button> B addToLeftToolbar(B button) {
        leftToolbar.add(button);
        return button;
    }

    @Override
    protected void init() {
        super.init();
        leftToolbar.forEach(this::addRenderableWidget);
    }

    /** Called before each frame, to bring widgets up to date with the menu. */
    protected void updateBeforeRender() {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        updateBeforeRender();
        int y = topPos + toolbarPosition.top();
        for (Button button : leftToolbar) {
            if (!button.visible) continue;
            button.setPosition(leftPos + toolbarPosition.left(), y);
            y += 20;
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF535869);
        graphics.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, 0xFFC6C8D2);
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            if (slot.x < 0 || slot.y < 0 || slot.x + 16 > imageWidth || slot.y + 16 > imageHeight) {
                graphics.fill(x - 5, y - 5, x + 21, y + 21, 0xFFC6C8D2); // outside the image: a small panel
            }
            graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
            graphics.fill(x, y, x + 17, y + 17, 0xFFFFFFFF);
            graphics.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        drawFG(graphics, leftPos, topPos, mouseX, mouseY);
    }

    /** Draws over the slots, in the image's coordinates: here the inventory label above the player's slots. */
    public void drawFG(GuiGraphics graphics, int offsetX, int offsetY, int mouseX, int mouseY) {
        int x = Integer.MAX_VALUE;
        int y = Integer.MAX_VALUE;
        for (Slot slot : menu.slots) {
            if (slot.container instanceof Inventory) {
                x = Math.min(x, slot.x);
                y = Math.min(y, slot.y);
            }
        }
        if (x != Integer.MAX_VALUE) graphics.drawString(font, playerInventoryTitle, x, y - 11, 0x404040, false);
    }
}
