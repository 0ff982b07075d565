package eu.ralrivex.appliedforestry.genetics.visibility;

import appeng.api.networking.IGridService;

/** ME-network service storing whether Forestry individual item stacks should be hidden. */
public interface IGeneticVisibilityService extends IGridService {
    /**
     * Use revision() to notice changes; the flag alone does not show whether it changed.
     */
    boolean hideGeneticIndividuals();

    /** Counter that increases whenever the hide flag changes. */
    long revision();

    /** Sets the hide flag; the revision only changes when the value actually changes. */
    void setHideGeneticIndividuals(boolean hide);
}
