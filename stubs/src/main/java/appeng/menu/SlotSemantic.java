// Stand-in for Applied Energistics 2 (appeng.menu), Minecraft 1.21.1: what a menu slot is for.
package appeng.menu;

public record SlotSemantic(String id) {
}
