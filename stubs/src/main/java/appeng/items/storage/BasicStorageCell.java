// Stand-in for Applied Energistics 2 (appeng.items.storage), Minecraft 1.21.1: a plain item storage cell (any
// items; bytes, types and bytes per type), opened by BasicCellHandler.
package appeng.items.storage;

import net.minecraft.world.item.Item;

public class BasicStorageCell extends Item {
    private final int totalBytes;
    private final int totalTypes;
    private final int bytesPerType;

    public BasicStorageCell(Properties properties, int totalBytes, int totalTypes, int bytesPerType) {
        super(properties.stacksTo(1));
        this.totalBytes = totalBytes;
        this.totalTypes = totalTypes;
        this.bytesPerType = bytesPerType;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public int getTotalTypes() {
        return totalTypes;
    }

    public int getBytesPerType() {
        return bytesPerType;
    }
}
