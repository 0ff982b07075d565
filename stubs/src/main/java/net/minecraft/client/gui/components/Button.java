// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.components.Button): a labelled button.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    protected void onClick(double mouseX, double mouseY, int button) {
        onPress();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws flat filled rectangles and cuts a long label to the width, where Minecraft's
        // buttons draw sprites and scroll a label that does not fit.
        int edge = !active ? 0xFF2A2A2A : isHovered || isFocused() ? 0xFFFFFFFF : 0xFF000000;
        graphics.fill(x, y, x + width, y + height, edge);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, active ? 0xFF6F6F6F : 0xFF3C3C3C);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 2, active ? 0xFFA8A8A8 : 0xFF4A4A4A);
        Font font = Minecraft.getInstance().font;
        String text = getMessage().getString();
        if (font.width(text) > width - 4) text = font.plainSubstrByWidth(text, width - 4);
        graphics.drawString(font, text, x + (width - font.width(text)) / 2, y + (height - 8) / 2,
                active ? 0xFFFFFF : 0xA0A0A0, true);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
