// Stand-in for Applied Energistics 2 (appeng.me.helpers), Minecraft 1.21.1: a machine acting on storage.
package appeng.me.helpers;

import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;

public record MachineSource(IActionHost machine) implements IActionSource {
}
