// Stand-in for Applied Energistics 2 (appeng.api.config), Minecraft 1.21.1: redstone control of a bus, or the signal a level emitter gives.
package appeng.api.config;

public enum RedstoneMode {
    IGNORE, LOW_SIGNAL, HIGH_SIGNAL, SIGNAL_PULSE
}
