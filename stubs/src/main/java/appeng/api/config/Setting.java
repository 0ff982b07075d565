// Stand-in for Applied Energistics 2 (appeng.api.config), Minecraft 1.21.1: a named setting with enum values.
package appeng.api.config;

import java.util.List;

public record Setting<T extends Enum<T>>(String name, Class<T> type, List<T> values) {
    /** A setting that takes every value of its enum. */
    public Setting(String name, Class<T> type) {
        this(name, type, List.of(type.getEnumConstants()));
    }
}
