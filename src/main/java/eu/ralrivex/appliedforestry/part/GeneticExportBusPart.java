/*
 * Moves items out of the ME network into the block this part faces. Only stacks that pass the
 * per-part genetic filter are sent, and a configurable retain amount is held back. A storage
 * watcher, registered as a grid service, marks the sorted candidate list dirty on any item change
 * and wakes the bus. doBusWork rebuilds that list when needed, works out the exportable surplus,
 * then walks the candidates round-robin from a saved cursor within the tick's operation budget.
 * Every settings change goes through geneticSettingsChanged, which invalidates the list, saves the
 * part and wakes the bus.
 */
package eu.ralrivex.appliedforestry.part;

import appeng.api.behaviors.StackExportStrategy;
import appeng.api.networking.IGrid;
import appeng.api.networking.IStackWatcher;
import appeng.api.networking.storage.IStorageWatcherNode;
import appeng.api.parts.IPartCollisionHelper;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.core.AppEng;
import appeng.core.settings.TickRates;
import appeng.items.parts.PartModels;
import appeng.parts.PartModel;
import appeng.parts.automation.IOBusPart;
import appeng.parts.automation.StackWorldBehaviors;
import appeng.util.SettingsFrom;

import eu.ralrivex.appliedforestry.AppliedForestry;
import eu.ralrivex.appliedforestry.automation.AutomationStatus;
import eu.ralrivex.appliedforestry.automation.GeneticFilterPartHost;
import eu.ralrivex.appliedforestry.automation.GeneticFilterSettings;
import eu.ralrivex.appliedforestry.automation.GeneticStockMath;
import eu.ralrivex.appliedforestry.automation.GeneticTransferContext;
import eu.ralrivex.appliedforestry.registry.AFComponents;
import eu.ralrivex.appliedforestry.registry.AFMenus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/** AE2 export bus using the AppliedForestry per-part genetic filter. */
public final class GeneticExportBusPart extends IOBusPart implements GeneticFilterPartHost {
    /**
     * Overlay model drawn over the stock export bus base and state models below; the annotation
     * registers it as a part model.
     */
    @PartModels
    public static final ResourceLocation MODEL_OVERLAY =
                                                       AppliedForestry.id("part/genetic_export_bus");
    private static final ResourceLocation BASE = AppEng.makeId("part/export_bus_base");
    private static final ResourceLocation OFF = AppEng.makeId("part/export_bus_off");
    private static final ResourceLocation ON = AppEng.makeId("part/export_bus_on");
    private static final ResourceLocation CHANNEL = AppEng.makeId("part/export_bus_has_channel");
    /**
     * One model per visual state; getStaticModels picks between them from power and channel
     * status.
     */
    private static final IPartModel MODELS_OFF = new PartModel(BASE, MODEL_OVERLAY, OFF);
    private static final IPartModel MODELS_ON = new PartModel(BASE, MODEL_OVERLAY, ON);
    private static final IPartModel MODELS_CHANNEL = new PartModel(BASE, MODEL_OVERLAY, CHANNEL);

    private final GeneticFilterSettings settings = new GeneticFilterSettings();
    /**
     * Matching item stacks from the last inventory scan, sorted by key string so the round-robin
     * cursor sees a stable order between rebuilds.
     */
    private final ArrayList<Candidate> cachedCandidates = new ArrayList<>();
    private IStackWatcher storageWatcher;
    /**
     * Starts true so the first bus work scans the network; it is set again by the watcher, after
     * any successful export and by settings changes.
     */
    private boolean candidateCacheDirty = true;
    private final IStorageWatcherNode storageWatcherNode = new IStorageWatcherNode() {
        @Override
        public void updateWatcher(IStackWatcher newWatcher) {
            // The grid hands over a fresh watcher here. Watching all keys routes every stack
            // change to onStackChange, and the cache is invalidated because the visible inventory
            // may now differ.
            storageWatcher = newWatcher;
            storageWatcher.reset();
            storageWatcher.setWatchAll(true);
            candidateCacheDirty = true;
        }

        @Override
        public void onStackChange(AEKey what, long amount) {
            // Only item keys matter because this bus handles items only; alerting the device wakes
            // a sleeping bus so it reacts to new stock at once.
            if (what instanceof AEItemKey) {
                candidateCacheDirty = true;
                getMainNode().ifPresent((grid, node) -> grid.getTickManager().alertDevice(node));
            }
        }
    };
    /**
     * Amount of matching stock to keep in the network; every setter and reader clamps it with
     * Math.max, so it is never negative.
     */
    private long retainAmount;
    /**
     * Round-robin position into cachedCandidates. It can point past the end after a rebuild
     * shrinks the list, so doBusWork wraps it before use.
     */
    private int cursor;
    /**
     * Saturating total of matching stock from the last rebuild, zeroed when the filter is invalid
     * and exposed through getLastMatchingCount.
     */
    private long lastMatchingCount;
    private AutomationStatus status = AutomationStatus.READY;
    /**
     * Created on first work, aimed at the block on this part's side and seen from that block's
     * opposite face.
     */
    @Nullable
    private StackExportStrategy exportStrategy;

    public GeneticExportBusPart(final IPartItem<?> partItem) {
        super(TickRates.ExportBus, Set.of(AEKeyType.items()), partItem);
        // Registering the watcher node as a service is what makes the grid call updateWatcher and
        // onStackChange.
        this.getMainNode().addService(IStorageWatcherNode.class, this.storageWatcherNode);
    }

    /**
     * Returns whether anything moved, which feeds the base bus's tick handling. Every exit path
     * sets status, so getAutomationStatus can report why nothing happened.
     */
    @Override
    protected boolean doBusWork(final IGrid grid) {
        if (!this.settings.isValid()) {
            this.status = AutomationStatus.INVALID_FILTER;
            this.lastMatchingCount = 0L;
            return false;
        }
        if (this.exportStrategy == null) {
            final var self = this.getHost().getBlockEntity();
            this.exportStrategy = StackWorldBehaviors.createExportFacade((ServerLevel) this.getLevel(),
                                                                         self.getBlockPos().relative(this.getSide()),
                                                                         this.getSide().getOpposite());
        }
        // The cache is rebuilt only when dirty, so a quiet network reuses the previous scan.
        if (this.candidateCacheDirty) {
            this.rebuildCandidateCache(grid);
        }
        if (this.cachedCandidates.isEmpty()) {
            this.status = AutomationStatus.NO_MATCH;
            return false;
        }
        // GeneticStockMath derives the surplus from the matching total and the retain amount; zero
        // or less means all matching stock must stay.
        var surplus = GeneticStockMath.exportableSurplus(this.lastMatchingCount, this.retainAmount);
        if (surplus <= 0L) {
            this.status = AutomationStatus.RETAINING;
            return false;
        }

        // floorMod wraps a stale cursor into range; for example, cursor 5 with 3 candidates starts
        // at index 2.
        this.cursor = Math.floorMod(this.cursor, this.cachedCandidates.size());
        // The context carries storage, energy, the action source, this tick's operation budget and
        // the filter; the final false is where the import bus passes its bee-product flag.
        final var context = new GeneticTransferContext(grid.getStorageService(),
                                                       grid.getEnergyService(),
                                                       this.source,
                                                       this.getOperationsPerTick(),
                                                       this.settings,
                                                       false);
        var movedAny = false;
        // Each candidate is visited at most once, starting at the cursor, and the loop stops early
        // once operations or surplus run out.
        for (int offset = 0; offset < this.cachedCandidates.size() && context.hasOperationsLeft() && surplus > 0L; offset++) {
            final var index = (this.cursor + offset) % this.cachedCandidates.size();
            final var candidate = this.cachedCandidates.get(index);
            final var transferFactor = candidate.key().getAmountPerOperation();
            final var maxByOps = context.getOperationsRemaining() * transferFactor;
            // The request is the smallest of stored amount, remaining surplus and what the
            // remaining operations can carry; for example, 4 operations at 16 per operation cap it
            // at 64.
            final var requested = Math.min(Math.min(candidate.amount(), surplus), maxByOps);
            final var moved = this.exportStrategy.transfer(context, candidate.key(), requested);
            if (moved > 0L) {
                movedAny = true;
                surplus -= moved;
                // Operations spent round up and never drop below one. Moving 10 at 16 per
                // operation costs (10+15)/16 = 1, and moving 20 costs 2.
                context.reduceOperationsRemaining(Math.max(1L, (moved + transferFactor - 1) / transferFactor));
                // The next pass resumes after the last candidate that moved, so one key cannot
                // take every export.
                this.cursor = (index + 1) % this.cachedCandidates.size();
            }
        }
        if (movedAny) {
            // Stored amounts have changed, so the snapshot amounts and the total are stale.
            this.candidateCacheDirty = true;
        }
        // Reaching this point means candidates existed and surplus was positive, so no movement is
        // reported as a blocked destination.
        this.status = movedAny ? AutomationStatus.MOVED : AutomationStatus.DESTINATION_BLOCKED;
        return movedAny;
    }

    /**
     * Keeps each item key with a positive amount whose ItemStack form passes the filter. Totals
     * use saturatingAdd so very large stocks cannot wrap negative.
     */
    private void rebuildCandidateCache(final IGrid grid) {
        this.cachedCandidates.clear();
        var total = 0L;
        final var filter = this.settings.filter();
        for (final var entry : grid.getStorageService().getCachedInventory()) {
            if (entry.getKey() instanceof final AEItemKey itemKey && entry.getLongValue() > 0L && filter.test(itemKey.toStack())) {
                this.cachedCandidates.add(new Candidate(itemKey, entry.getLongValue()));
                total = GeneticStockMath.saturatingAdd(total, entry.getLongValue());
            }
        }
        // String order gives a deterministic sequence that does not depend on the inventory's
        // iteration order.
        this.cachedCandidates.sort(Comparator.comparing(candidate -> candidate.key().toString()));
        this.lastMatchingCount = total;
        this.candidateCacheDirty = false;
    }

    @Override
    public void importSettings(final SettingsFrom mode,
                               final DataComponentMap input,
                               @Nullable final Player player) {
        super.importSettings(mode, input, player);
        // This is the component written by exportSettings. It is read only when a level exists,
        // because decoding the filter needs registry access; a missing retainAmount reads as 0.
        final var data = input.get(AFComponents.GENETIC_SETTINGS.get());
        if (data != null && this.getLevel() != null) {
            final var tag = data.copyTag();
            this.settings.read(tag.getCompound("filter"), this.getLevel().registryAccess());
            this.retainAmount = Math.max(0L, tag.getLong("retainAmount"));
            this.geneticSettingsChanged();
        }
    }

    @Override
    public void exportSettings(final SettingsFrom mode,
                               final DataComponentMap.Builder builder) {
        super.exportSettings(mode, builder);
        if (this.getLevel() != null) {
            final var tag = new CompoundTag();
            final var filterTag = new CompoundTag();
            this.settings.write(filterTag, this.getLevel().registryAccess());
            tag.put("filter", filterTag);
            // Omitted when zero, since an absent key reads back as 0.
            if (this.retainAmount > 0L) {
                tag.putLong("retainAmount", this.retainAmount);
            }
            builder.set(AFComponents.GENETIC_SETTINGS.get(), CustomData.of(tag));
        }
    }

    @Override
    protected MenuType<?> getMenuType() {
        return AFMenus.GENETIC_EXPORT_BUS.get();
    }

    @Override
    public void readFromNBT(final CompoundTag tag,
                            final HolderLookup.Provider registries) {
        super.readFromNBT(tag, registries);
        // Saved NBT uses the key geneticFilter, unlike the filter key in the settings component;
        // the cursor is clamped to be non-negative.
        this.settings.read(tag.getCompound("geneticFilter"), registries);
        this.retainAmount = Math.max(0L, tag.getLong("retainAmount"));
        this.cursor = Math.max(0, tag.getInt("cursor"));
    }

    @Override
    public void writeToNBT(final CompoundTag tag,
                           final HolderLookup.Provider registries) {
        super.writeToNBT(tag, registries);
        final var filterTag = new CompoundTag();
        this.settings.write(filterTag, registries);
        tag.put("geneticFilter", filterTag);
        if (this.retainAmount > 0L) {
            tag.putLong("retainAmount", this.retainAmount);
        }
        // Saving the cursor keeps the round-robin position across reloads.
        tag.putInt("cursor", this.cursor);
    }

    public long getRetainAmount() {
        return this.retainAmount;
    }

    public void setRetainAmount(final long retainAmount) {
        // Negative input is clamped to 0, and the change triggers a rescan, a save and a wake.
        this.retainAmount = Math.max(0L, retainAmount);
        this.geneticSettingsChanged();
    }

    @Override
    public GeneticFilterSettings getGeneticSettings() {
        return this.settings;
    }

    @Override
    public void geneticSettingsChanged() {
        // Marks the scan stale, saves the part and wakes the bus, so new settings apply without
        // waiting for a scheduled tick.
        this.candidateCacheDirty = true;
        this.getHost().markForSave();
        this.getMainNode().ifPresent((grid, node) -> grid.getTickManager().alertDevice(node));
    }

    @Override
    public long getLastMatchingCount() {
        return this.lastMatchingCount;
    }

    @Override
    public AutomationStatus getAutomationStatus() {
        return this.status;
    }

    /**
     * Three boxes in sixteenths of a block, stepping from an 8x8 plate at depth 12 to 14 down to a
     * 4x4 tip flush with the block face.
     */
    @Override
    public void getBoxes(final IPartCollisionHelper helper) {
        helper.addBox(4, 4, 12, 12, 12, 14);
        helper.addBox(5, 5, 14, 11, 11, 15);
        helper.addBox(6, 6, 15, 10, 10, 16);
    }

    @Override
    public IPartModel getStaticModels() {
        // The channel model needs both an active channel and power; otherwise power alone picks on
        // or off.
        if (this.isActive() && this.isPowered()) {
            return MODELS_CHANNEL;
        }
        return this.isPowered() ? MODELS_ON : MODELS_OFF;
    }

    /**
     * Snapshot of one matching key and its stored amount at rebuild time; the amount caps requests
     * but may be stale until the next rebuild.
     */
    private record Candidate(AEItemKey key, long amount) {
    }
}
