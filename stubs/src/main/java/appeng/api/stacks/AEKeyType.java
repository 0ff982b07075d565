// Stand-in for Applied Energistics 2 (appeng.api.stacks), Minecraft 1.21.1: the item key type (the only one here).
package appeng.api.stacks;

public final class AEKeyType {
    private static final AEKeyType ITEMS = new AEKeyType();

    private AEKeyType() {
    }

    public static AEKeyType items() {
        return ITEMS;
    }

    public int getAmountPerByte() {
        return 8;
    }

    public int getAmountPerOperation() {
        return 1;
    }
}
