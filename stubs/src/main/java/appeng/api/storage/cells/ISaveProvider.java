// Stand-in for Applied Energistics 2 (appeng.api.storage.cells), Minecraft 1.21.1: the holder (a drive) told when a cell changed.
package appeng.api.storage.cells;

public interface ISaveProvider {
    void saveChanges();
}
