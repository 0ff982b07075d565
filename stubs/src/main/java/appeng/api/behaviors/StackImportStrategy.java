// Stand-in for Applied Energistics 2 (appeng.api.behaviors), Minecraft 1.21.1: moves stacks from the world into the network.
package appeng.api.behaviors;

@FunctionalInterface
public interface StackImportStrategy {
    /** Moves what the context's filter admits, within its operations (which it reduces); returns whether it moved. */
    boolean transfer(StackTransferContext context);
}
