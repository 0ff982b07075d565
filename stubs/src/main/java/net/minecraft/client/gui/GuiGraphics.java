// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.GuiGraphics): draws the GUI into an ARGB image.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class GuiGraphics {
    private final Graphics2D g;
    private final int width;
    private final int height;
    private int offsetX;
    private int offsetY;

    /** Draws in GUI pixels; each is scale x scale image pixels. */
    public GuiGraphics(BufferedImage image, int scale) {
        g = image.createGraphics();
        g.scale(scale, scale);
        width = image.getWidth() / scale;
        height = image.getHeight() / scale;
    }

    /** Moves the origin (the stand-in's pose().translate). */
    public void translate(int x, int y) {
        offsetX += x;
        offsetY += y;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2) + offsetX, Math.min(y1, y2) + offsetY, Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // As Minecraft: a colour without alpha is opaque.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        font.prepare(g);
        if (shadow) {
            g.setColor(new Color((argb & 0xFCFCFC) >> 2 | argb & 0xFF000000, true));
            g.drawString(text, x + offsetX + 1, y + offsetY + 8);
        }
        g.setColor(new Color(argb, true));
        g.drawString(text, x + offsetX, y + offsetY + 7);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    /** The component's own colour (from its styles) wins over the given one. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        Integer own = text instanceof MutableComponent styled ? styled.getColor() : null;
        return drawString(font, text.getString(), x, y, own != null ? own : color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    /** An item as a 16x16 square coloured from its id. */
    public void renderItem(ItemStack stack, int x, int y) {
        // Unlike Minecraft, which renders the item's model, this stub draws a coloured square
        // whose hue comes from the hash of the registry id, or of the item's toString when there
        // is no id.
        if (stack.isEmpty()) return;
        Object id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        float hue = ((id != null ? id : stack.getItem()).toString().hashCode() & 0xFFFF) / 65536f;
        int color = Color.HSBtoRGB(hue, 0.55f, 0.85f);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF202020);
        fill(x + 2, y + 2, x + 14, y + 14, color);
        fill(x + 2, y + 2, x + 14, y + 4, Color.HSBtoRGB(hue, 0.35f, 1f));
    }

    /** The stack count, as Minecraft draws it over a slot. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is drawn, while Minecraft also draws the durability bar and cooldown
        // overlay here.
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFF, true);
        }
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        Minecraft minecraft = Minecraft.getInstance();
        // Minecraft builds these lines with a context from the client level and the
        // advanced-tooltips option; this stub always passes an empty context and the normal flag.
        renderComponentTooltip(font, stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player,
                TooltipFlag.Default.NORMAL), x, y);
    }

    /** A tooltip box beside the mouse, kept on screen. */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (Component line : lines) w = Math.max(w, font.width(line));
        int h = lines.size() == 1 ? 8 : lines.size() * 10;
        int x = mouseX + 12;
        if (x + offsetX + w + 4 > width) x = Math.max(4 - offsetX, mouseX - 16 - w);
        int y = Math.max(4, Math.min(mouseY - 12 + offsetY, height - h - 4)) - offsetY;
        fill(x - 3, y - 4, x + w + 3, y + h + 4, 0xF0100010);
        fill(x - 4, y - 3, x + w + 4, y + h + 3, 0xF0100010);
        fill(x - 3, y - 3, x + w + 3, y - 2, 0xFF5000FF);
        fill(x - 3, y + h + 2, x + w + 3, y + h + 3, 0xFF28007F);
        fill(x - 3, y - 2, x - 2, y + h + 2, 0xFF5000FF);
        fill(x + w + 2, y - 2, x + w + 3, y + h + 2, 0xFF28007F);
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x, y + (i == 0 ? 0 : 2 + i * 10), 0xFFFFFF, true);
        }
    }
}
