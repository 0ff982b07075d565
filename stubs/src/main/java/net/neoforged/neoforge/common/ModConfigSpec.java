// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common): a config spec of int values in sections,
// read from a small TOML file ([section] headers and key = value lines).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModConfigSpec");
    private final Map<String, IntValue> values;

    private ModConfigSpec(Map<String, IntValue> values) {
        this.values = values;
    }

    /** Resets every value to its default, then applies the file's values when the file exists. */
    public void load(Path file) {
        values.values().forEach(v -> v.value = v.defaultValue);
        // A missing file only leaves the defaults; NeoForge instead creates the file, writing the
        // defaults and comments into it.
        if (!Files.isRegularFile(file)) return;
        List<String> lines;
        try {
            lines = Files.readAllLines(file);
        } catch (IOException e) {
            LOGGER.warn("Cannot read {}; using defaults", file, e);
            return;
        }
        String section = "";
        for (String line : lines) {
            int hash = line.indexOf('#');
            line = (hash >= 0 ? line.substring(0, hash) : line).trim();
            int eq = line.indexOf('=');
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim() + ".";
            } else if (eq > 0) {
                set(file, section + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    private void set(Path file, String path, String text) {
        IntValue value = values.get(path);
        if (value == null) {
            LOGGER.warn("Unknown config entry {} in {}", path, file);
            return;
        }
        try {
            int parsed = Integer.parseInt(text.replace("_", ""));
            if (parsed >= value.min && parsed <= value.max) {
                value.value = parsed;
                return;
            }
        } catch (NumberFormatException ignored) {
        }
        // This stub only logs and keeps the default; NeoForge corrects such entries and saves the
        // corrected file back.
        LOGGER.warn("Invalid value {} for {} in {} (range {}..{}); using default {}",
                text, path, file, value.min, value.max, value.defaultValue);
    }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, IntValue> values = new LinkedHashMap<>();

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        /**
         * Comments are ignored here, whereas NeoForge writes them above the next value in the
         * generated file.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            IntValue value = new IntValue(defaultValue, min, max);
            List<String> full = new ArrayList<>(path);
            full.add(name);
            values.put(String.join(".", full), value);
            return value;
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, new ModConfigSpec(values));
        }
    }

    public static final class IntValue {
        private final int defaultValue;
        private final int min;
        private final int max;
        private volatile int value;

        private IntValue(int defaultValue, int min, int max) {
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        public Integer get() { return value; }
    }
}
