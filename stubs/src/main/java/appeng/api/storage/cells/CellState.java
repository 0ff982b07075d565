// Stand-in for Applied Energistics 2 (appeng.api.storage.cells), Minecraft 1.21.1: a cell's fill state.
package appeng.api.storage.cells;

public enum CellState {
    ABSENT, EMPTY, NOT_EMPTY, TYPES_FULL, FULL
}
