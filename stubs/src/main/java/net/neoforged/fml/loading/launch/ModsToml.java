// Stand-in for NeoForge 21.1 FML (net.neoforged.fml.loading): what the loader reads from META-INF/neoforge.mods.toml.
package net.neoforged.fml.loading.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public record ModsToml(URL url, String modId, List<String> mixinConfigs) {
    public static final String PATH = "META-INF/neoforge.mods.toml";

    public static ModsToml read(ClassLoader loader) {
        URL url = loader.getResource(PATH);
        if (url == null) throw new IllegalStateException("No " + PATH + " on the class path");
        String text;
        try (InputStream in = url.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String table = "", modId = null;
        List<String> mixins = new ArrayList<>();
        // Parsed line by line, not as full TOML like FML. Only the first [[mods]] modId is kept,
        // single quotes stay on values, and a trailing comment is dropped only after a closing
        // double quote.
        for (String line : text.split("\\R")) {
            line = line.trim();
            if (line.startsWith("[")) {
                table = line;
                continue;
            }
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq < 0) continue;
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim().replaceAll("^\"|\"\\s*(#.*)?$", "");
            if (table.equals("[[mods]]") && key.equals("modId") && modId == null) modId = value;
            if (table.equals("[[mixins]]") && key.equals("config")) mixins.add(value);
        }
        if (modId == null) throw new IllegalStateException("No [[mods]] modId in " + url);
        return new ModsToml(url, modId, List.copyOf(mixins));
    }
}
