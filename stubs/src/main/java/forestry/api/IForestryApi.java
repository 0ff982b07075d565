// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api;

import forestry.api.core.genetics.IGeneticManager;
import forestry.core.genetics.GeneticManager;

public interface IForestryApi {
    IForestryApi INSTANCE = () -> GeneticManager.INSTANCE;

    IGeneticManager getGeneticManager();
}
