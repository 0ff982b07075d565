// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.arboriculture.genetics;

import forestry.api.core.genetics.ISpeciesType;

/** The tree species type (forestry:tree); its stages are TreeLifeStage. */
public interface ITreeSpeciesType extends ISpeciesType {
}
