// Stand-in for Applied Energistics 2 (appeng.api.behaviors), Minecraft 1.21.1: what a bus hands its transfer strategies: the
// network storage, energy, source, the operations it may still do and its filter.
package appeng.api.behaviors;

import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.util.prioritylist.IPartitionList;

public interface StackTransferContext {
    IStorageService getInternalStorage();

    IEnergySource getEnergySource();

    IActionSource getActionSource();

    int getOperationsRemaining();

    void setOperationsRemaining(int operationsRemaining);

    boolean hasOperationsLeft();

    boolean hasDoneWork();

    boolean isKeyTypeEnabled(AEKeyType space);

    boolean isInFilter(AEKey key);

    IPartitionList getFilter();

    void setInverted(boolean inverted);

    boolean isInverted();

    boolean canInsert(AEItemKey what, long amount);

    void reduceOperationsRemaining(long inserted);
}
