/*
 * Reported states of the genetic hiding feature; MIXIN_FAILED also covers failures detected at
 * runtime.
 */
package eu.ralrivex.appliedforestry.genetics.visibility;

public enum GeneticHidingStatus {
    AVAILABLE,
    DISABLED_BY_CONFIG,
    MIXIN_FAILED
}
