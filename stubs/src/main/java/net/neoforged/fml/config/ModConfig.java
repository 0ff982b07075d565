// Stand-in for NeoForge 21.1 FML (net.neoforged.fml.config): config kinds.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {}

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
