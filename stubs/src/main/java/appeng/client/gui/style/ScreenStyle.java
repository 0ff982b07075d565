// Stand-in for AE2 (appeng.client.gui.style.ScreenStyle): a screen's style file; the stand-in reads the size of its
// background ("background": {"srcRect": [x, y, width, height]}) and where slot groups go
// ("slots": {"PLAYER_INVENTORY": {"left": 8, "top": 84}}: rows of 9 slots, 18 pixels apart).
package appeng.client.gui.style;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.jetbrains.annotations.Nullable;

public final class ScreenStyle {
    private final int width;
    private final int height;
    private final Map<String, SlotPosition> slots = new LinkedHashMap<>();

    private ScreenStyle(JsonObject json) {
        var rect = json.getAsJsonObject("background").getAsJsonArray("srcRect");
        width = rect.get(2).getAsInt();
        height = rect.get(3).getAsInt();
        if (json.has("slots")) {
            for (Entry<String, JsonElement> entry : json.getAsJsonObject("slots").entrySet()) {
                JsonObject position = entry.getValue().getAsJsonObject();
                slots.put(entry.getKey(), new SlotPosition(position.get("left").getAsInt(), position.get("top").getAsInt()));
            }
        }
    }

    /** The style at an AE2 screen path ("/screens/..."), read from assets/ae2 on the class path; null when absent. */
    @Nullable
    public static ScreenStyle load(String path) {
        try (InputStream in = ScreenStyle.class.getResourceAsStream("/assets/ae2" + path)) {
            return in == null ? null
                    : new ScreenStyle(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Slot semantic id to the position of its first slot. */
    public Map<String, SlotPosition> getSlots() {
        return slots;
    }

    public record SlotPosition(int left, int top) {
    }
}
