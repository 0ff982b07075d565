// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.apiculture;

/** Marker of the blocks that house bees (apiary...); see forestry.apiculture.tiles.TileBeeHousing. */
public interface IBeeHousing {
}
