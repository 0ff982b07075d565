// Stand-in for Applied Energistics 2 (appeng.api.parts), Minecraft 1.21.1: collects a part's boxes (in 1/16 block units).
package appeng.api.parts;

public interface IPartCollisionHelper {
    void addBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
}
