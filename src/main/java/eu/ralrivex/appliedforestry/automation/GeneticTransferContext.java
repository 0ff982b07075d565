/*
 * Gives AE2's stack-transfer code what one genetic bus operation needs: the grid's storage, energy
 * and action source, an operation budget and a key test. The genetic filter is read from the
 * settings once, when the context is built. The budget shrinks through reduceOperationsRemaining,
 * and hasDoneWork reports whether any of it was used. Only item keys are enabled.
 */
package eu.ralrivex.appliedforestry.automation;

import appeng.api.behaviors.StackTransferContext;
import appeng.api.config.Actionable;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.util.prioritylist.IPartitionList;

import eu.ralrivex.appliedforestry.genetics.GeneticFilter;
import eu.ralrivex.appliedforestry.genetics.GeneticProfileExtractor;

/** AE2's transfer context for the genetic buses: only keys that pass the genetic filter may move. */
public final class GeneticTransferContext implements StackTransferContext {
    private final IStorageService storage;
    private final IEnergyService energy;
    private final IActionSource source;
    /**
     * Kept for hasDoneWork: with 8 operations per tick, 8 remaining means no work yet and 3
     * remaining means some.
     */
    private final int initialOperations;
    private final GeneticFilter filter;
    private final boolean allowBeeProducts;
    private int operationsRemaining;
    private boolean inverted;

    public GeneticTransferContext(IStorageService storage, IEnergyService energy, IActionSource source,
            int operationsPerTick, GeneticFilterSettings settings, boolean allowBeeProducts) {
        this.storage = storage;
        this.energy = energy;
        this.source = source;
        this.initialOperations = operationsPerTick;
        this.operationsRemaining = operationsPerTick;
        this.filter = settings.filter();
        this.allowBeeProducts = allowBeeProducts;
    }

    @Override
    public IStorageService getInternalStorage() {
        return storage;
    }

    @Override
    public IEnergySource getEnergySource() {
        return energy;
    }

    @Override
    public IActionSource getActionSource() {
        return source;
    }

    @Override
    public int getOperationsRemaining() {
        return operationsRemaining;
    }

    @Override
    public void setOperationsRemaining(int operationsRemaining) {
        this.operationsRemaining = operationsRemaining;
    }

    @Override
    public boolean hasOperationsLeft() {
        return operationsRemaining > 0;
    }

    @Override
    public boolean hasDoneWork() {
        return operationsRemaining < initialOperations;
    }

    @Override
    public boolean isKeyTypeEnabled(AEKeyType space) {
        return space == AEKeyType.items();
    }

    /** Organisms pass the genetic filter; with the bee-product allowance, a stack that is not an organism passes too. */
    @Override
    public boolean isInFilter(AEKey key) {
        if (!(key instanceof AEItemKey itemKey)) {
            return false;
        }
        var stack = itemKey.toStack();
        // && binds before ||: a stack passes when the filter accepts it, or when bee products are
        // allowed and the extractor does not treat it as an organism; non-item keys fail before
        // any stack is made.
        return filter.test(stack) || allowBeeProducts && !GeneticProfileExtractor.isSupported(stack);
    }

    /** The genetic filter lives in {@link #isInFilter}; AE2's own key partition is empty. */
    @Override
    public IPartitionList getFilter() {
        return IPartitionList.builder().build();
    }

    @Override
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    @Override
    public boolean isInverted() {
        return inverted;
    }

    /** Whether the network storage would take any of that amount. */
    @Override
    public boolean canInsert(AEItemKey what, long amount) {
        // A simulated insert changes nothing; any positive accepted amount counts, so partial room
        // still returns true.
        return storage.getInventory().insert(what, amount, Actionable.SIMULATE, source) > 0;
    }

    @Override
    public void reduceOperationsRemaining(long inserted) {
        // Subtracts in long arithmetic and clamps at zero before the int cast: 5 remaining minus 8
        // inserted gives 0, not -3.
        operationsRemaining = (int) Math.max(0L, operationsRemaining - inserted);
    }
}
