// Stand-in for Applied Energistics 2 (appeng.api.storage.cells), Minecraft 1.21.1: an opened storage cell.
package appeng.api.storage.cells;

import appeng.api.storage.MEStorage;

public interface StorageCell extends MEStorage {
    CellState getStatus();

    double getIdleDrain();

    /** Writes the contents into the cell's item stack. */
    void persist();

    boolean canFitInsideCell();
}
