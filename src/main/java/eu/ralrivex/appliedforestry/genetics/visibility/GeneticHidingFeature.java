package eu.ralrivex.appliedforestry.genetics.visibility;

import appeng.api.networking.IGrid;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import eu.ralrivex.appliedforestry.AppliedForestry;
import eu.ralrivex.appliedforestry.mixin.GeneticHidingMixinPlugin;

import forestry.api.core.genetics.IIndividualItem;
import forestry.api.core.genetics.capability.IIndividualHandlerItem;

import net.minecraft.world.item.ItemStack;

/**
 * Runtime facade for the opt-in AE2 genetic view.
 *
 * <p>Availability depends on the startup config and on whether {@link GeneticHidingMixinPlugin}
 * applied the AE2 MEStorageMenu mixin. If the mixin did not apply, or the feature fails at
 * runtime, the rest of Applied Genetics remains loaded and the feature simply stays disabled.
 */
public final class GeneticHidingFeature {
    /**
     * Guards the startup check so its log lines appear at most once. It is read and written
     * without synchronization.
     */
    private static boolean evaluated;
    /**
     * Volatile because markMixinFailed and status() may run on different threads. Once set, it is
     * never cleared.
     */
    private static volatile boolean runtimeFailure;

    private GeneticHidingFeature() {}

    /**
     * Only logs. It never changes what status() reports; that comes from the config, the plugin
     * and runtimeFailure.
     */
    public static void evaluateMixinAvailability() {
        if (evaluated) return;
        evaluated = true;

        if (!GeneticHidingMixinPlugin.isEnabledByConfig()) {
            AppliedForestry.LOGGER.info("AE2 genetic hiding disabled by startup config ({}=false)",
                    GeneticHidingMixinPlugin.PROPERTY_NAME);
            return;
        }

        // Load the target menu class without initializing it; a failure here is only logged.
        try {
            // The lookup runs before the wasApplied() check below. A load failure still falls
            // through to that check.
            Class.forName("appeng.menu.me.common.MEStorageMenu", false,
                    Thread.currentThread().getContextClassLoader());
        } catch (Throwable error) {
            AppliedForestry.LOGGER.error("Unable to load AE2 MEStorageMenu while checking genetic hiding mixin", error);
        }

        if (!GeneticHidingMixinPlugin.wasApplied()) {
            AppliedForestry.LOGGER.error("Genetic hiding feature unavailable: AE2 MEStorageMenu mixin did not apply. "
                    + "The rest of Applied Genetics will continue normally; see earlier mixin log messages.");
        }
    }

    /**
     * Config wins: a disabled feature reports DISABLED_BY_CONFIG even after a runtime failure. A
     * runtime failure reports MIXIN_FAILED like a mixin that never applied.
     */
    public static GeneticHidingStatus status() {
        if (!GeneticHidingMixinPlugin.isEnabledByConfig()) return GeneticHidingStatus.DISABLED_BY_CONFIG;
        return GeneticHidingMixinPlugin.wasApplied() && !runtimeFailure
                ? GeneticHidingStatus.AVAILABLE
                : GeneticHidingStatus.MIXIN_FAILED;
    }

    public static void markMixinFailed(String reason, Throwable error) {
        // Only the first failure is logged; later reasons and errors are dropped.
        if (!runtimeFailure) {
            runtimeFailure = true;
            AppliedForestry.LOGGER.error("Genetic hiding feature disabled at runtime: {}. "
                    + "The rest of Applied Genetics remains available.", reason, error);
        }
    }

    public static IGeneticVisibilityService service(IGrid grid) {
        return grid.getService(IGeneticVisibilityService.class);
    }

    /**
     * Whether the key is an item that Forestry recognizes as an individual. Failures while
     * inspecting the stack are logged and treated as "not an individual".
     */
    public static boolean isGeneticIndividual(AEKey key) {
        // The instanceof checks come first so non-individual keys never build an ItemStack.
        if (!(key instanceof AEItemKey itemKey) || !(itemKey.getItem() instanceof IIndividualItem)) return false;
        try {
            ItemStack stack = itemKey.toStack();
            return IIndividualHandlerItem.isIndividual(stack);
        } catch (RuntimeException | LinkageError error) {
            AppliedForestry.LOGGER.debug("Unable to inspect potential Forestry individual {}", itemKey, error);
            return false;
        }
    }
}
