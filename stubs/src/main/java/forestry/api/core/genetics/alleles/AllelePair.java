// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.core.genetics.alleles;

/** The two alleles of a chromosome: the expressed (active) one and the carried (inactive) one. */
public record AllelePair<V>(Allele<V> active, Allele<V> inactive) {
}
