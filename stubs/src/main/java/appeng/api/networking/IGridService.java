// Stand-in for Applied Energistics 2 (appeng.api.networking), Minecraft 1.21.1: a per-grid service (one instance per grid and registration).
package appeng.api.networking;

public interface IGridService {
}
