// Stand-in for AE2 (appeng.client.gui.style.ScreenStyle): a screen's style file, with its "includes" (paths relative
// to the file) merged under it, the file's own entries winning; a missing file or include is an error, and so is a
// background without a "texture". The stand-in reads the size of the background ("srcRect": [x, y, width, height]),
// where slot groups go ("slots": {"PLAYER_INVENTORY": {"left": 8, "top": 84}}: rows of 9 slots, 18 pixels apart)
// and where widgets go ("widgets": {"verticalToolbar": {"left": -20, "top": 8}}).
package appeng.client.gui.style;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public final class ScreenStyle {
    private final int width;
    private final int height;
    private final Map<String, Position> slots;
    private final Map<String, Position> widgets;

    private ScreenStyle(String path, JsonObject json) {
        var background = json.getAsJsonObject("background");
        if (background == null || !background.has("texture")) {
            throw new IllegalStateException("Screen style " + path + ": the background names no texture");
        }
        var rect = background.getAsJsonArray("srcRect");
        width = rect.get(2).getAsInt();
        height = rect.get(3).getAsInt();
        slots = positions(json, "slots");
        widgets = positions(json, "widgets");
    }

    /** The style at an AE2 screen path ("/screens/..."), read from assets/ae2 on the class path. */
    public static ScreenStyle load(String path) {
        return new ScreenStyle(path, read(path));
    }

    private static JsonObject read(String path) {
        JsonObject own;
        try (InputStream in = ScreenStyle.class.getResourceAsStream("/assets/ae2" + path)) {
            if (in == null) throw new IllegalStateException("Missing screen style file " + path);
            own = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject merged = new JsonObject();
        if (own.has("includes")) {
            for (JsonElement include : own.getAsJsonArray("includes")) {
                merge(merged, read(URI.create(path).resolve(include.getAsString()).getPath()));
            }
        }
        merge(merged, own);
        merged.remove("includes");
        return merged;
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Entry<String, JsonElement> entry : from.entrySet()) {
            if (entry.getValue().isJsonObject() && into.get(entry.getKey()) instanceof JsonObject under) {
                merge(under, entry.getValue().getAsJsonObject());
            } else {
                into.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
    }

    private static Map<String, Position> positions(JsonObject json, String section) {
        Map<String, Position> positions = new LinkedHashMap<>();
        if (json.has(section)) {
            for (Entry<String, JsonElement> entry : json.getAsJsonObject(section).entrySet()) {
                JsonObject position = entry.getValue().getAsJsonObject();
                positions.put(entry.getKey(), new Position(position.get("left").getAsInt(), position.get("top").getAsInt()));
            }
        }
        return positions;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Slot semantic id to the position of its first slot. */
    public Map<String, Position> getSlots() {
        return slots;
    }

    public Position getWidget(String id) {
        Position position = widgets.get(id);
        if (position == null) throw new IllegalStateException("Screen style has no position for widget " + id);
        return position;
    }

    public record Position(int left, int top) {
    }
}
