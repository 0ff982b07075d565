/*
 * Per-grid store for the flag that hides Forestry individuals, with a revision counter that rises
 * only when the flag really changes, so readers can detect updates by comparing revisions. The
 * flag is written into each node's saved data and read back as nodes join the grid. An explicit
 * set counts as a restore, just as the first tagged node does.
 */
package eu.ralrivex.appliedforestry.genetics.visibility;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridServiceProvider;

import net.minecraft.nbt.CompoundTag;

public final class GeneticVisibilityService implements IGeneticVisibilityService, IGridServiceProvider {
    private static final String TAG_HIDE = "appliedgenetics_hide_genetic_individuals";

    private boolean hideGeneticIndividuals;
    private boolean restoredState;
    private long revision;

    public GeneticVisibilityService(IGrid grid) {
    }

    @Override
    public boolean hideGeneticIndividuals() {
        return hideGeneticIndividuals;
    }

    @Override
    public long revision() {
        return revision;
    }

    @Override
    public void setHideGeneticIndividuals(boolean hide) {
        restoredState = true;
        if (hideGeneticIndividuals != hide) {
            hideGeneticIndividuals = hide;
            revision++;
        }
    }

    @Override
    public void addNode(IGridNode gridNode, CompoundTag savedData) {
        // Nodes saved without the tag are skipped and do not count as the first restore.
        if (savedData == null || !savedData.contains(TAG_HIDE)) return;
        boolean nodeValue = savedData.getBoolean(TAG_HIDE);
        // The first tagged node decides the value, whether true or false. After that, tagged nodes
        // can only switch hiding on. For example, nodes saved as false then true end with hiding
        // on, and the revision rises twice if the start was true.
        if (!restoredState) {
            restoredState = true;
            if (hideGeneticIndividuals != nodeValue) {
                hideGeneticIndividuals = nodeValue;
                revision++;
            }
        } else if (nodeValue && !hideGeneticIndividuals) {
            hideGeneticIndividuals = true;
            revision++;
        }
    }

    @Override
    public void saveNodeData(IGridNode gridNode, CompoundTag savedData) {
        savedData.putBoolean(TAG_HIDE, hideGeneticIndividuals);
    }
}
