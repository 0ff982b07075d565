// Stand-in for Applied Energistics 2 (appeng.api.behaviors), Minecraft 1.21.1: moves stacks from the network out into the world.
package appeng.api.behaviors;

import appeng.api.stacks.AEKey;

@FunctionalInterface
public interface StackExportStrategy {
    /** Moves up to amount of what; returns how much moved. The caller counts the operations. */
    long transfer(StackTransferContext context, AEKey what, long amount);
}
