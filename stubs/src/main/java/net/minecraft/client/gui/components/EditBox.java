// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.components.EditBox): a one-line text field.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;
    @Nullable
    private Component hint;
    @Nullable
    private Consumer<String> responder;
    private Predicate<String> filter = text -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text (if the filter allows it), cursor at the end; tells the responder. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private void edit(String next, int nextCursor) {
        if (next.length() > maxLength || !filter.test(next)) return;
        value = next;
        cursor = nextCursor;
        changed();
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!isFocused() || c < ' ' || c == 127 || c == '\u00a7') return false;
        edit(value.substring(0, cursor) + c + value.substring(cursor), cursor + 1);
        return true;
    }

    /** Backspace, Delete, Left, Right, Home, End; other keys (Enter too) are not consumed. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Ignores modifiers and keeps no selection, so Shift-selection, Ctrl+A and copy, cut and
        // paste do nothing here, unlike Minecraft's EditBox.
        if (!isFocused()) return false;
        switch (keyCode) {
            case 259 -> {
                if (cursor > 0) edit(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
            }
            case 261 -> {
                if (cursor < value.length()) edit(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Flat rectangles and a steady cursor bar, where Minecraft's box draws sprites and makes
        // its cursor blink.
        graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int textY = y + (height - 8) / 2;
        int room = width - 8;
        if (value.isEmpty() && !isFocused() && hint != null) {
            graphics.drawString(font, font.plainSubstrByWidth(hint.getString(), room), x + 4, textY, 0x808080, false);
            return;
        }
        // Show the end of a long text when focused, else its start.
        String before = value.substring(0, cursor);
        int start = 0;
        while (isFocused() && font.width(before.substring(start)) > room) start++;
        String shown = font.plainSubstrByWidth(value.substring(start), room);
        graphics.drawString(font, shown, x + 4, textY, textColor, false);
        if (isFocused()) {
            int cursorX = x + 4 + font.width(before.substring(start));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
        }
    }
}
