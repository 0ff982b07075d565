// Stand-in for Minecraft 1.21.1 (net.minecraft.locale): en_us text read from the class path's assets/<namespace>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Unlike Minecraft, which reads this through Language.getInstance(), this stub fills a static map
 * lazily and only from en_us files.
 */
public final class Language {
    private static final Map<String, String> TEXT = new HashMap<>();
    private static final Set<String> LOADED = new HashSet<>();

    private Language() {
    }

    /** The text of a key, or the fallback when no language file names it. */
    public static synchronized String getOrDefault(String key, String fallback) {
        // A key names its namespace in one of its segments (gui.appliedforestry.search, item.forestry.x).
        for (String segment : key.split("\\.")) {
            if (LOADED.add(segment)) {
                load(segment);
            }
        }
        return TEXT.getOrDefault(key, fallback);
    }

    private static void load(String namespace) {
        try {
            for (URL url : Collections.list(Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    TEXT.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
                }
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }
}
