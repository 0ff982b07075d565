/*
 * Patches AE2's MEStorageMenu on the server to hide genetic individuals from terminal updates and
 * to resend the full inventory when hiding settings change. At the head of broadcastChanges each
 * menu compares its grid and the grid service's revision with the values it stored; on a change it
 * resets the menu's diff state through reflection. The ModifyArg then wraps the filter passed to
 * the update packet builder in the same broadcastChanges call. Both hooks do nothing unless
 * GeneticHidingFeature reports AVAILABLE, and a broken reflective refresh is reported through
 * markMixinFailed.
 */
package eu.ralrivex.appliedforestry.mixin;

import appeng.api.networking.IGrid;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.AEKeyFilter;
import appeng.menu.me.common.IncrementalUpdateHelper;
import appeng.menu.me.common.MEStorageMenu;

import eu.ralrivex.appliedforestry.genetics.visibility.GeneticHidingFeature;
import eu.ralrivex.appliedforestry.genetics.visibility.GeneticHidingStatus;

import java.lang.reflect.Field;
import java.util.Collections;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Filters genetic individuals out of AE2 terminal updates and refreshes the terminal when visibility changes. */
@Mixin(value = MEStorageMenu.class, remap = false)
public abstract class MEStorageMenuMixin {
    @Unique private IGrid AppliedForestry$lastVisibilityGrid;
    /**
     * Long.MIN_VALUE is the sentinel stored whenever no grid is tracked.
     */
    @Unique private long AppliedForestry$lastVisibilityRevision = Long.MIN_VALUE;
    @Unique private boolean AppliedForestry$visibilityInitialized;

    @Inject(method = "broadcastChanges", at = @At("HEAD"), require = 0, remap = false)
    private void AppliedForestry$refreshWhenVisibilityChanges(CallbackInfo callback) {
        var menu = (MEStorageMenu) (Object) this;
        if (menu.getPlayer().level().isClientSide() || GeneticHidingFeature.status() != GeneticHidingStatus.AVAILABLE) return;
        var grid = AppliedForestry$getGrid(menu);
        // Losing the grid clears the tracked grid but keeps the initialized flag, so when a grid
        // comes back it differs from null and forces one full update.
        if (grid == null) {
            AppliedForestry$lastVisibilityGrid = null;
            AppliedForestry$lastVisibilityRevision = Long.MIN_VALUE;
            return;
        }

        var revision = GeneticHidingFeature.service(grid).revision();
        // The first server broadcast only records the baseline without forcing an update; later
        // broadcasts compare against it.
        if (!AppliedForestry$visibilityInitialized) {
            AppliedForestry$visibilityInitialized = true;
            AppliedForestry$lastVisibilityGrid = grid;
            AppliedForestry$lastVisibilityRevision = revision;
            return;
        }
        // Grids are compared by identity, so moving to another grid object forces a refresh even
        // when both revisions are, say, 3.
        if (grid != AppliedForestry$lastVisibilityGrid || revision != AppliedForestry$lastVisibilityRevision) {
            AppliedForestry$lastVisibilityGrid = grid;
            AppliedForestry$lastVisibilityRevision = revision;
            AppliedForestry$forceFullUpdate(menu);
        }
    }

    @ModifyArg(
            method = "broadcastChanges",
            at = @At(value = "INVOKE", target = "Lappeng/core/network/clientbound/MEInventoryUpdatePacket$Builder;setFilter(Lappeng/api/storage/AEKeyFilter;)V"),
            index = 0,
            remap = false,
            require = 0)
    private AEKeyFilter AppliedForestry$filterGeneticIndividuals(AEKeyFilter original) {
        var menu = (MEStorageMenu) (Object) this;
        if (GeneticHidingFeature.status() != GeneticHidingStatus.AVAILABLE) return original;
        var grid = AppliedForestry$getGrid(menu);
        if (grid == null || !GeneticHidingFeature.service(grid).hideGeneticIndividuals()) return original;
        // The wrapped filter still requires the original to match, so AE2's own filtering is kept
        // and genetic individuals are removed on top of it.
        return key -> original.matches(key) && !GeneticHidingFeature.isGeneticIndividual(key);
    }

    @Unique
    private static void AppliedForestry$forceFullUpdate(MEStorageMenu menu) {
        try {
            AppliedForestry$resolveRefreshFields();
            // Null fields mean an earlier lookup failed and was already reported, so later calls
            // return quietly.
            if (AppliedForestry$updateHelperField == null
                    || AppliedForestry$previousAvailableStacksField == null
                    || AppliedForestry$previousCraftablesField == null) return;

            ((IncrementalUpdateHelper) AppliedForestry$updateHelperField.get(menu)).clear();
            // With the helper cleared and both previous snapshots replaced by empty ones, later
            // updates are computed against an empty baseline and pass through the current filter.
            AppliedForestry$previousAvailableStacksField.set(menu, new KeyCounter());
            AppliedForestry$previousCraftablesField.set(menu, Collections.emptySet());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            GeneticHidingFeature.markMixinFailed(
                    "AE2 terminal refresh hook no longer matches this AE2 version; see log", error);
        }
    }

    @Unique private static volatile Field AppliedForestry$updateHelperField;
    @Unique private static volatile Field AppliedForestry$previousAvailableStacksField;
    @Unique private static volatile Field AppliedForestry$previousCraftablesField;
    @Unique private static volatile boolean AppliedForestry$refreshFieldsLookupAttempted;

    @Unique
    private static void AppliedForestry$resolveRefreshFields() throws ReflectiveOperationException {
        // Double-checked locking on the volatile flag limits the lookup to one thread and one
        // attempt.
        if (AppliedForestry$refreshFieldsLookupAttempted) return;
        synchronized (MEStorageMenuMixin.class) {
            if (AppliedForestry$refreshFieldsLookupAttempted) return;
            // The flag is set before the lookups, so a missing field throws once into
            // forceFullUpdate's catch and is never looked up again.
            AppliedForestry$refreshFieldsLookupAttempted = true;
            var helper = MEStorageMenu.class.getDeclaredField("updateHelper");
            var available = MEStorageMenu.class.getDeclaredField("previousAvailableStacks");
            var craftables = MEStorageMenu.class.getDeclaredField("previousCraftables");
            helper.setAccessible(true);
            available.setAccessible(true);
            craftables.setAccessible(true);
            AppliedForestry$updateHelperField = helper;
            AppliedForestry$previousAvailableStacksField = available;
            AppliedForestry$previousCraftablesField = craftables;
        }
    }

    @Unique
    private static IGrid AppliedForestry$getGrid(MEStorageMenu menu) {
        var node = menu.getGridNode();
        if (node == null) return null;
        // An IllegalStateException from getGrid is treated like having no node, so callers only
        // ever see null.
        try { return node.getGrid(); } catch (IllegalStateException ignored) { return null; }
    }
}
