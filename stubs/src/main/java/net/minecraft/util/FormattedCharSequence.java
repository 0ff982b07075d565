// Stand-in for Minecraft 1.21.1 (net.minecraft.util): a line of text ready to draw.
package net.minecraft.util;

/**
 * Plain text here; Minecraft's is an interface over styled characters.
 */
public record FormattedCharSequence(String text) {
}
