// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.apiculture.genetics;

import forestry.api.core.genetics.ISpeciesType;

/** The bee species type (forestry:bee); its stages are BeeLifeStage. */
public interface IBeeSpeciesType extends ISpeciesType {
}
