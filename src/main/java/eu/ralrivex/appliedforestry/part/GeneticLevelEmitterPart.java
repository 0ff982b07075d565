/*
 * Counts the items in the grid's cached storage that pass a genetic filter and stores the total in
 * lastReportedValue, which is the value this level emitter reports on. Storage changes arrive
 * through an IStorageWatcherNode service registered in the constructor. The node watches every key
 * and recounts at most once per tick when an item key changes. Filter edits, settings import and
 * upgrade changes all go through configureWatchers, which resets the watcher, recounts and
 * refreshes the emitter state. The filter is saved under "geneticFilter" in part NBT, and under
 * "filter" inside the GENETIC_SETTINGS component for copied settings.
 */
package eu.ralrivex.appliedforestry.part;

import appeng.api.networking.IGrid;
import appeng.api.networking.IStackWatcher;
import appeng.api.networking.storage.IStorageWatcherNode;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.hooks.ticking.TickHandler;
import appeng.items.parts.PartModels;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.parts.PartModel;
import appeng.parts.automation.AbstractLevelEmitterPart;
import appeng.util.SettingsFrom;

import eu.ralrivex.appliedforestry.AppliedForestry;
import eu.ralrivex.appliedforestry.automation.AutomationStatus;
import eu.ralrivex.appliedforestry.automation.GeneticFilterPartHost;
import eu.ralrivex.appliedforestry.automation.GeneticFilterSettings;
import eu.ralrivex.appliedforestry.automation.GeneticStockMath;
import eu.ralrivex.appliedforestry.registry.AFComponents;
import eu.ralrivex.appliedforestry.registry.AFMenus;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;

public final class GeneticLevelEmitterPart extends AbstractLevelEmitterPart implements GeneticFilterPartHost {
    @PartModels
    public static final ResourceLocation MODEL_BASE_OFF = AppliedForestry.id("part/genetic_level_emitter_base_off");
    @PartModels
    public static final ResourceLocation MODEL_BASE_ON = AppliedForestry.id("part/genetic_level_emitter_base_on");
    @PartModels
    public static final ResourceLocation MODEL_STATUS_OFF = AppliedForestry.id("part/genetic_level_emitter_status_off");
    @PartModels
    public static final ResourceLocation MODEL_STATUS_ON = AppliedForestry.id("part/genetic_level_emitter_status_on");
    @PartModels
    public static final ResourceLocation MODEL_STATUS_HAS_CHANNEL = AppliedForestry.id("part/genetic_level_emitter_status_has_channel");

    /**
     * Six fixed combinations pair the base (emitter off/on) with the status light (off, powered,
     * has channel), so getStaticModels only has to pick one.
     */
    private static final IPartModel MODELS_OFF_OFF = new PartModel(MODEL_BASE_OFF, MODEL_STATUS_OFF);
    private static final IPartModel MODELS_OFF_ON = new PartModel(MODEL_BASE_OFF, MODEL_STATUS_ON);
    private static final IPartModel MODELS_OFF_CHANNEL = new PartModel(MODEL_BASE_OFF, MODEL_STATUS_HAS_CHANNEL);
    private static final IPartModel MODELS_ON_OFF = new PartModel(MODEL_BASE_ON, MODEL_STATUS_OFF);
    private static final IPartModel MODELS_ON_ON = new PartModel(MODEL_BASE_ON, MODEL_STATUS_ON);
    private static final IPartModel MODELS_ON_CHANNEL = new PartModel(MODEL_BASE_ON, MODEL_STATUS_HAS_CHANNEL);

    private final GeneticFilterSettings settings = new GeneticFilterSettings();
    private IStackWatcher watcher;
    /**
     * Starting at Long.MIN_VALUE means the first stack change always differs from the stored tick
     * and triggers a recount.
     */
    private long lastUpdateTick = Long.MIN_VALUE;
    private final IStorageWatcherNode watcherNode = new IStorageWatcherNode() {
        @Override
        public void updateWatcher(IStackWatcher newWatcher) {
            watcher = newWatcher;
            configureWatchers();
        }

        @Override
        public void onStackChange(AEKey what, long amount) {
            // The filter is tested against item stacks, so fluid and other non-item keys can never
            // match and are skipped before any work.
            if (!(what instanceof AEItemKey)) {
                return;
            }
            long tick = TickHandler.instance().getCurrentTick();
            // Each recount scans the whole cached inventory, so a burst of changes within one tick
            // leads to a single recount instead of one per change.
            if (tick != lastUpdateTick) {
                lastUpdateTick = tick;
                getMainNode().ifPresent(GeneticLevelEmitterPart.this::updateCount);
            }
        }
    };

    public GeneticLevelEmitterPart(IPartItem<?> partItem) {
        super(partItem);
        // Registering the service lets the grid hand over a watcher through updateWatcher and
        // deliver later stack changes to onStackChange.
        getMainNode().addService(IStorageWatcherNode.class, watcherNode);
    }

    @Override
    protected int getUpgradeSlots() {
        return 0;
    }

    @Override
    public void upgradesChanged() {
        configureWatchers();
    }

    @Override
    protected void configureWatchers() {
        // The watcher stays null until the grid supplies one, yet the count and state are still
        // refreshed below.
        if (watcher != null) {
            watcher.reset();
            // The filter is a predicate rather than a fixed key set, so every key must be watched
            // to catch any change that might match.
            watcher.setWatchAll(true);
        }
        getMainNode().ifPresent(this::updateCount);
        updateState();
    }

    /**
     * Sums the amounts of item entries that have a positive amount and pass the filter, using
     * GeneticStockMath.saturatingAdd for each step. For example, matching entries of 5 and 7 plus
     * a non-matching 20 give a count of 12.
     */
    private void updateCount(IGrid grid) {
        // With an invalid filter the count is forced to 0, and updateState still runs so the
        // emitter output follows that value.
        if (!settings.isValid()) {
            lastReportedValue = 0;
            updateState();
            return;
        }

        long count = 0;
        for (var entry : grid.getStorageService().getCachedInventory()) {
            if (entry.getKey() instanceof AEItemKey itemKey
                    && entry.getLongValue() > 0
                    && settings.filter().test(itemKey.toStack())) {
                count = GeneticStockMath.saturatingAdd(count, entry.getLongValue());
            }
        }

        lastReportedValue = count;
        updateState();
    }

    @Override
    protected boolean hasDirectOutput() {
        // No direct output is offered, so the count comes only from the grid storage scan.
        return false;
    }

    @Override
    protected boolean getDirectOutput() {
        return false;
    }

    @Override
    protected void onReportingValueChanged() {
        // A changed threshold triggers a fresh recount, so the emitter is compared against current
        // storage.
        getMainNode().ifPresent(this::updateCount);
    }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        // The menu is opened only on the server side, but both sides return true so the click
        // counts as handled.
        if (!isClientSide()) {
            MenuOpener.open(AFMenus.GENETIC_LEVEL_EMITTER.get(), player, MenuLocators.forPart(this));
        }
        return true;
    }

    @Override
    public void importSettings(SettingsFrom mode, DataComponentMap input, Player player) {
        super.importSettings(mode, input, player);
        CustomData data = input.get(AFComponents.GENETIC_SETTINGS.get());
        // Reading the filter needs the level's registry access. With no level, or no
        // GENETIC_SETTINGS component, the current filter is kept.
        if (data != null && getLevel() != null) {
            settings.read(data.copyTag().getCompound("filter"), getLevel().registryAccess());
            // Goes through geneticSettingsChanged so the imported filter is saved and the count is
            // redone at once.
            geneticSettingsChanged();
        }
    }

    @Override
    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder) {
        super.exportSettings(mode, builder);
        if (getLevel() != null) {
            var root = new CompoundTag();
            var filterTag = new CompoundTag();
            settings.write(filterTag, getLevel().registryAccess());
            root.put("filter", filterTag);
            builder.set(AFComponents.GENETIC_SETTINGS.get(), CustomData.of(root));
        }
    }

    @Override
    public void readFromNBT(CompoundTag tag, HolderLookup.Provider registries) {
        super.readFromNBT(tag, registries);
        settings.read(tag.getCompound("geneticFilter"), registries);
    }

    @Override
    public void writeToNBT(CompoundTag tag, HolderLookup.Provider registries) {
        super.writeToNBT(tag, registries);
        var filterTag = new CompoundTag();
        settings.write(filterTag, registries);
        tag.put("geneticFilter", filterTag);
    }

    @Override
    public GeneticFilterSettings getGeneticSettings() {
        return settings;
    }

    @Override
    public void geneticSettingsChanged() {
        // The host is marked for saving before the watcher reset and recount, so the new filter
        // persists even if no stack changes later.
        getHost().markForSave();
        configureWatchers();
    }

    @Override
    public long getLastMatchingCount() {
        return lastReportedValue;
    }

    @Override
    public AutomationStatus getAutomationStatus() {
        if (!settings.isValid()) {
            return AutomationStatus.INVALID_FILTER;
        }
        // A valid filter with a count of 0 is reported as NO_MATCH; any positive count is READY.
        return lastReportedValue == 0 ? AutomationStatus.NO_MATCH : AutomationStatus.READY;
    }

    @Override
    public IPartModel getStaticModels() {
        // Active and powered selects the channel status light, powered alone selects the on light,
        // and anything else selects the off light. The base follows isLevelEmitterOn; for example,
        // powered without a channel and with the emitter on gives MODELS_ON_ON.
        return isActive() && isPowered() ? (isLevelEmitterOn() ? MODELS_ON_CHANNEL : MODELS_OFF_CHANNEL)
                : (isPowered() ? (isLevelEmitterOn() ? MODELS_ON_ON : MODELS_OFF_ON)
                : (isLevelEmitterOn() ? MODELS_ON_OFF : MODELS_OFF_OFF));
    }
}
