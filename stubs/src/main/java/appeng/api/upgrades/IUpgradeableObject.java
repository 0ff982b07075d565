// Stand-in for Applied Energistics 2 (appeng.api.upgrades), Minecraft 1.21.1: something with upgrade slots.
package appeng.api.upgrades;

public interface IUpgradeableObject {
    IUpgradeInventory getUpgrades();
}
