/*
 * Builds one NeoForge server config spec for the terminal and query limits and exposes its entries
 * through VALUES. The static initializer creates the spec and the Values holder together, so the
 * entries exist before register is called. register must be given the mod's container so the spec
 * is attached as a SERVER config.
 */
package eu.ralrivex.appliedforestry.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Tunable server-side limits.
 */
public final class AFServerConfig {
    private static final ModConfigSpec SPEC;

    public static final Values VALUES;

    static {
        // configure calls the Values constructor with the builder and returns the populated holder
        // together with the finished spec, so the two always describe the same entries.
        Pair<Values, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(Values::new);
        VALUES = pair.getLeft();
        SPEC = pair.getRight();
    }

    private AFServerConfig() {
    }

    public static void register(ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, SPEC);
    }

    public static final class Values {
        public final ModConfigSpec.IntValue terminalRefreshTicks;
        public final ModConfigSpec.IntValue terminalMaxIndexedVariants;
        public final ModConfigSpec.IntValue terminalMaxExpandedGroups;
        public final ModConfigSpec.IntValue maxQueryLength;

        private Values(ModConfigSpec.Builder builder) {
            // Entries defined between push and pop are nested under the terminal section, while
            // max_query_length is defined at the top level.
            builder.push("terminal");
            terminalRefreshTicks = builder
                    .comment("Ticks between passive ME Genetic Terminal change checks. Direct actions refresh immediately.")
                    .defineInRange("refresh_ticks", 10, 1, 200);
            terminalMaxIndexedVariants = builder
                    .comment("Maximum exact Forestry organism variants indexed into one terminal snapshot. Higher values expose larger collections but require more server work.")
                    .defineInRange("max_indexed_variants", 50_000, 100, 1_000_000);
            terminalMaxExpandedGroups = builder
                    .comment("Maximum number of expanded terminal groups remembered by one open menu.")
                    .defineInRange("max_expanded_groups", 64, 1, 256);
            builder.pop();

            // The upper bound of 1024 keeps this setting from ever exceeding the separate network
            // payload cap.
            maxQueryLength = builder
                    .comment("Maximum accepted genetics query length. Network payloads are independently capped at 1024.")
                    .defineInRange("max_query_length", 1024, 64, 1024);
        }
    }
}
