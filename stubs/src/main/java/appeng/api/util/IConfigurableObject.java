// Stand-in for Applied Energistics 2 (appeng.api.util), Minecraft 1.21.1: something with settings (a part, its menu).
package appeng.api.util;

public interface IConfigurableObject {
    IConfigManager getConfigManager();
}
