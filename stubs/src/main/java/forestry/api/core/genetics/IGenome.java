// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.core.genetics;

import forestry.api.core.genetics.alleles.AllelePair;
import forestry.api.core.genetics.alleles.IChromosome;

/** Immutable: the allele pair of each chromosome of the karyotype. */
public interface IGenome {
    IKaryotype getKaryotype();

    <V> AllelePair<V> getAllelePair(IChromosome<V> chromosome);
}
