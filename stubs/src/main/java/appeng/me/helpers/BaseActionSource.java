// Stand-in for Applied Energistics 2 (appeng.me.helpers), Minecraft 1.21.1: an action source naming nobody.
package appeng.me.helpers;

import appeng.api.networking.security.IActionSource;

public class BaseActionSource implements IActionSource {
}
