// Stand-in for Applied Energistics 2 (appeng.menu), Minecraft 1.21.1: the slot semantics used here.
package appeng.menu;

public final class SlotSemantics {
    public static final SlotSemantic PLAYER_INVENTORY = new SlotSemantic("PLAYER_INVENTORY");
    public static final SlotSemantic PLAYER_HOTBAR = new SlotSemantic("PLAYER_HOTBAR");

    private SlotSemantics() {
    }
}
