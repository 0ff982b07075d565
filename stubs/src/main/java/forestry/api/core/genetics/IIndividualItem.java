// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.core.genetics;

/** Marker of the organism items (bees, saplings, pollen). */
public interface IIndividualItem {
}
