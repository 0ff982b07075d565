// Stand-in for Minecraft 1.21.1 (net.minecraft.client.Minecraft): the client: its player, level and screen, a
// window of GUI_WIDTH x GUI_HEIGHT GUI pixels, input as a player gives it, and the screen saved as a PNG.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class Minecraft {
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 400;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    /** Set by the stand-in host. */
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    /** Models added by ModelEvent.RegisterAdditional. */
    public final Set<ModelResourceLocation> additionalModels = new LinkedHashSet<>();
    private final ItemColors itemColors = new ItemColors();
    private int mouseX;
    private int mouseY;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    public void setScreen(@Nullable Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        // On null with no level Minecraft opens the title screen instead; this stub leaves no
        // screen open.
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** One game tick: the server menu broadcasts its changes (as ServerPlayer.tick does), then the screen ticks. */
    public void tick() {
        // Minecraft's tick also ticks the level, player and much else; this stub only broadcasts
        // the menu and ticks the screen.
        if (player != null && player.server != null && player.server.containerMenu != null) {
            player.server.containerMenu.broadcastChanges();
        }
        if (screen != null) screen.tick();
    }

    /** Moves the mouse and draws a frame there, so hover states follow (as each frame does in the game). */
    public void moveMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
        render(1);
    }

    /** Press and release of a mouse button (0 left, 1 right) at x, y; Screen.shiftDown for shift-clicks. */
    public boolean click(int x, int y, int button) {
        moveMouse(x, y);
        boolean taken = screen != null && screen.mouseClicked(x, y, button);
        if (screen != null) screen.mouseReleased(x, y, button);
        return taken;
    }

    /** Left button pressed at one point, dragged to another, released there. */
    public void drag(int fromX, int fromY, int toX, int toY) {
        moveMouse(fromX, fromY);
        if (screen == null || !screen.mouseClicked(fromX, fromY, 0)) return;
        moveMouse(toX, toY);
        screen.mouseDragged(toX, toY, 0, toX - fromX, toY - fromY);
        screen.mouseReleased(toX, toY, 0);
    }

    public boolean scroll(int x, int y, double amount) {
        moveMouse(x, y);
        return screen != null && screen.mouseScrolled(x, y, 0, amount);
    }

    /** A key by its GLFW code (256 Escape, 257 Enter, 259 Backspace...). */
    public boolean pressKey(int keyCode) {
        return screen != null && screen.keyPressed(keyCode, 0, 0);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (screen != null) screen.charTyped(c, 0);
        }
    }

    /** The current screen drawn at the mouse position, scale image pixels per GUI pixel. */
    public BufferedImage render(int scale) {
        BufferedImage image = new BufferedImage(GUI_WIDTH * scale, GUI_HEIGHT * scale, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image, scale);
        graphics.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, 0xFF3A4A3A);
        if (screen != null) screen.render(graphics, mouseX, mouseY, 0);
        return image;
    }

    /** Saves the current screen as a PNG (2 image pixels per GUI pixel). */
    public void saveScreenshot(Path file) {
        try {
            ImageIO.write(render(2), "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
