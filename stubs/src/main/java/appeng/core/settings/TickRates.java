// Stand-in for Applied Energistics 2 (appeng.core.settings), Minecraft 1.21.1: the devices' tick rates. The
// stand-in tick manager runs every ticking device on each tick, so the rates carry no numbers.
package appeng.core.settings;

public enum TickRates {
    ExportBus, ImportBus
}
