/*
 * Pulls items from the block this part faces into the ME network. It accepts only stacks that pass
 * the per-part genetic filter, plus, when enabled and the neighbour is a Forestry bee housing,
 * stacks with no supported genetic profile. Each work pass checks the filter, finds the
 * neighbour's item handler, counts what could be extracted, builds the import facade if needed and
 * runs it with a context holding the filter and bee flag. The facade is dropped whenever the
 * neighbour's capability or the settings change, so the next pass rebuilds it.
 */
package eu.ralrivex.appliedforestry.part;

import appeng.api.behaviors.StackImportStrategy;
import appeng.api.networking.IGrid;
import appeng.api.parts.IPartCollisionHelper;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.stacks.AEKeyType;
import appeng.core.AppEng;
import appeng.core.settings.TickRates;
import appeng.items.parts.PartModels;
import appeng.parts.PartAdjacentApi;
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
import eu.ralrivex.appliedforestry.genetics.GeneticProfileExtractor;
import eu.ralrivex.appliedforestry.registry.AFComponents;
import eu.ralrivex.appliedforestry.registry.AFMenus;

import forestry.api.apiculture.IBeeHousing;

import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/** AE2 import bus using the AppliedForestry per-part genetic filter. */
public final class GeneticImportBusPart extends IOBusPart implements GeneticFilterPartHost {
    /**
     * Overlay model drawn over the stock import bus base and state models.
     */
    @PartModels
    public static final ResourceLocation MODEL_OVERLAY =
                                                       AppliedForestry.id("part/genetic_import_bus");
    private static final ResourceLocation BASE = AppEng.makeId("part/import_bus_base");
    private static final ResourceLocation OFF = AppEng.makeId("part/import_bus_off");
    private static final ResourceLocation ON = AppEng.makeId("part/import_bus_on");
    private static final ResourceLocation CHANNEL = AppEng.makeId("part/import_bus_has_channel");
    private static final IPartModel MODELS_OFF = new PartModel(BASE, MODEL_OVERLAY, OFF);
    private static final IPartModel MODELS_ON = new PartModel(BASE, MODEL_OVERLAY, ON);
    private static final IPartModel MODELS_CHANNEL = new PartModel(BASE, MODEL_OVERLAY, CHANNEL);

    private final GeneticFilterSettings settings = new GeneticFilterSettings();
    /**
     * Tracks the item handler capability of the neighbouring block; its invalidation callback
     * drops importStrategy so a replaced neighbour gets a fresh facade.
     */
    private final PartAdjacentApi<IItemHandler> adjacentItems;
    @Nullable
    private StackImportStrategy importStrategy;
    private long lastMatchingCount;
    /**
     * Opt-in switch for bee products; it takes effect only while the facing block entity is a bee
     * housing.
     */
    private boolean importBeeProducts;
    private AutomationStatus status = AutomationStatus.READY;

    public GeneticImportBusPart(final IPartItem<?> partItem) {
        super(TickRates.ImportBus, Set.of(AEKeyType.items()), partItem);
        this.adjacentItems = new PartAdjacentApi<>(this,
                                                   Capabilities.ItemHandler.BLOCK,
                                                   () -> this.importStrategy = null);
    }

    /**
     * Returns whether anything was imported. Every path records a status, and lastMatchingCount is
     * zeroed when the filter is invalid or there is no neighbour handler to count.
     */
    @Override
    protected boolean doBusWork(final IGrid grid) {
        if (!this.settings.isValid()) {
            this.status = AutomationStatus.INVALID_FILTER;
            this.lastMatchingCount = 0L;
            return false;
        }
        final var adjacentHandler = this.adjacentItems.find();
        if (adjacentHandler == null) {
            this.status = AutomationStatus.TARGET_UNAVAILABLE;
            this.lastMatchingCount = 0L;
            return false;
        }

        final var self = this.getHost().getBlockEntity();
        final var targetPos = self.getBlockPos().relative(this.getSide());
        // Bee products are allowed only when the switch is on and the facing block entity is a bee
        // housing. This is checked on every pass, so swapping the block takes effect at once.
        final var allowBeeProducts = this.importBeeProducts && this.getLevel().getBlockEntity(targetPos) instanceof IBeeHousing;
        // Counted before transferring, so the total reflects what was available at the start of
        // this pass.
        this.lastMatchingCount = this.countMatching(adjacentHandler, allowBeeProducts);

        // Built on demand and limited to item keys; nulling it elsewhere forces a rebuild here.
        if (this.importStrategy == null) {
            this.importStrategy = StackWorldBehaviors.createImportFacade((ServerLevel) this.getLevel(),
                                                                         targetPos,
                                                                         this.getSide().getOpposite(),
                                                                         type -> type == AEKeyType.items());
        }

        // The same allowance that countMatching used is passed into the transfer through the
        // context, alongside the filter and this tick's operation budget.
        final var context = new GeneticTransferContext(grid.getStorageService(),
                                                       grid.getEnergyService(),
                                                       this.source,
                                                       this.getOperationsPerTick(),
                                                       this.settings,
                                                       allowBeeProducts);
        this.importStrategy.transfer(context);
        // Whether work was done is read from the context, not from a return value of the strategy.
        if (context.hasDoneWork()) {
            this.status = AutomationStatus.MOVED;
            return true;
        }
        // Matching stock that did not move is reported as blocked; an empty count is reported as
        // no match.
        this.status = this.lastMatchingCount > 0L ? AutomationStatus.DESTINATION_BLOCKED : AutomationStatus.NO_MATCH;
        return false;
    }

    /**
     * Simulated extraction (the true argument) reports how much each slot would yield without
     * changing it. A stack counts if it passes the filter or, with bee products allowed, has no
     * supported genetic profile. Totals saturate instead of overflowing, and a handler with no
     * slots gives 0.
     */
    private long countMatching(final IItemHandler handler, final boolean allowBeeProducts) {
        var total = 0L;
        final var filter = this.settings.filter();
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            final var stack = handler.extractItem(slot, Integer.MAX_VALUE, true);
            if (!stack.isEmpty() && (filter.test(stack) || (allowBeeProducts && !GeneticProfileExtractor.isSupported(stack)))) {
                total = GeneticStockMath.saturatingAdd(total, stack.getCount());
            }
        }
        return total;
    }

    @Override
    public void importSettings(final SettingsFrom mode,
                               final DataComponentMap input,
                               @Nullable final Player player) {
        super.importSettings(mode, input, player);
        // Read only when a level exists, because decoding the filter needs registry access; a
        // missing importBeeProducts reads as false.
        final var data = input.get(AFComponents.GENETIC_SETTINGS.get());
        if (data != null && this.getLevel() != null) {
            final var root = data.copyTag();
            this.settings.read(root.getCompound("filter"), this.getLevel().registryAccess());
            this.importBeeProducts = root.getBoolean("importBeeProducts");
            this.geneticSettingsChanged();
        }
    }

    @Override
    public void exportSettings(final SettingsFrom mode,
                               final DataComponentMap.Builder builder) {
        super.exportSettings(mode, builder);
        if (this.getLevel() != null) {
            final var root = new CompoundTag();
            final var filterTag = new CompoundTag();
            this.settings.write(filterTag, this.getLevel().registryAccess());
            root.put("filter", filterTag);
            // Written only when true, since an absent key reads back as false.
            if (this.importBeeProducts) {
                root.putBoolean("importBeeProducts", true);
            }
            builder.set(AFComponents.GENETIC_SETTINGS.get(), CustomData.of(root));
        }
    }

    @Override
    protected MenuType<?> getMenuType() {
        return AFMenus.GENETIC_IMPORT_BUS.get();
    }

    @Override
    public void readFromNBT(final CompoundTag tag,
                            final HolderLookup.Provider registries) {
        super.readFromNBT(tag, registries);
        // Saved NBT uses geneticFilter rather than the component's filter key.
        this.settings.read(tag.getCompound("geneticFilter"), registries);
        this.importBeeProducts = tag.getBoolean("importBeeProducts");
    }

    @Override
    public void writeToNBT(final CompoundTag tag,
                           final HolderLookup.Provider registries) {
        super.writeToNBT(tag, registries);
        final var filterTag = new CompoundTag();
        this.settings.write(filterTag, registries);
        tag.put("geneticFilter", filterTag);
        if (this.importBeeProducts) {
            tag.putBoolean("importBeeProducts", true);
        }
    }

    public boolean isImportBeeProducts() {
        return this.importBeeProducts;
    }

    public void setImportBeeProducts(final boolean importBeeProducts) {
        // Setting the same value skips the save and the wake.
        if (this.importBeeProducts != importBeeProducts) {
            this.importBeeProducts = importBeeProducts;
            this.geneticSettingsChanged();
        }
    }

    @Override
    public GeneticFilterSettings getGeneticSettings() {
        return this.settings;
    }

    @Override
    public void geneticSettingsChanged() {
        // Dropping the facade forces doBusWork to rebuild it; the part is then saved and woken so
        // new settings apply promptly.
        this.importStrategy = null;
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
     * Mirror of the export bus shape: a 4x4 neck at depth 11 to 13 widening to an 8x8 plate flush
     * with the block face at 14 to 16.
     */
    @Override
    public void getBoxes(final IPartCollisionHelper helper) {
        helper.addBox(6, 6, 11, 10, 10, 13);
        helper.addBox(5, 5, 13, 11, 11, 14);
        helper.addBox(4, 4, 14, 12, 12, 16);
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
}
