// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.Font): measures text with an AWT font, as GuiGraphics draws it.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class Font {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    public final int lineHeight = 9;
    /**
     * Widths come from an AWT DejaVu Sans face at size 9, not from Minecraft's glyph widths, so
     * measured and drawn text can differ in width from the game.
     */
    final java.awt.Font awt = new java.awt.Font("DejaVu Sans", java.awt.Font.PLAIN, 9);
    private final FontMetrics metrics;

    public Font() {
        metrics = prepare(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()).getFontMetrics();
    }

    Graphics2D prepare(Graphics2D g) {
        // Fractional metrics: the same widths at any image scale.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setFont(awt);
        return g;
    }

    public int width(String text) {
        return metrics.stringWidth(text);
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) end++;
        return text.substring(0, end);
    }

    /** Word wrap: lines no wider than maxWidth (a word too long for a line is cut). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // The lines carry only the plain text, while Minecraft's split keeps each part's style.
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined) <= maxWidth) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) lines.add(new FormattedCharSequence(line));
                while (width(word) > maxWidth && word.length() > 1) {
                    String head = plainSubstrByWidth(word, maxWidth);
                    if (head.isEmpty()) head = word.substring(0, 1);
                    lines.add(new FormattedCharSequence(head));
                    word = word.substring(head.length());
                }
                line = word;
            }
            lines.add(new FormattedCharSequence(line));
        }
        return lines;
    }
}
