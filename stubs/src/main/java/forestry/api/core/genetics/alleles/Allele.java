// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.core.genetics.alleles;

/** One gene variant: its value (a number, or an id) and whether it is dominant. */
public record Allele<V>(V value, boolean dominant) {
}
