// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.core.genetics;

import forestry.api.core.genetics.alleles.IChromosome;

import java.util.List;

public interface IKaryotype {
    List<IChromosome<?>> getChromosomes();
}
