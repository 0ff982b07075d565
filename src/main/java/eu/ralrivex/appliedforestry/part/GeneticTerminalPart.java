/*
 * A terminal part that adds view preferences to the base terminal (saved search query, grouping,
 * sort, variant sort and skin) and keeps a storage revision counter. The counter is raised by a
 * grid watcher node whenever a watcher is assigned or an item key changes, so two readings can be
 * compared to see whether storage changed. Preferences persist in part NBT under
 * "genetic"-prefixed keys. All of them except the skin also travel in the GENETIC_SETTINGS
 * component for copied settings. The skin is also written to the client stream, because
 * getStaticModels picks the models from it.
 */
package eu.ralrivex.appliedforestry.part;

import appeng.api.networking.IStackWatcher;
import appeng.api.networking.storage.IStorageWatcherNode;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.items.parts.PartModels;
import appeng.parts.PartModel;
import appeng.parts.reporting.AbstractTerminalPart;
import appeng.util.SettingsFrom;

import eu.ralrivex.appliedforestry.AppliedForestry;
import eu.ralrivex.appliedforestry.config.AFServerConfig;
import eu.ralrivex.appliedforestry.menu.TerminalGrouping;
import eu.ralrivex.appliedforestry.menu.TerminalSkin;
import eu.ralrivex.appliedforestry.menu.TerminalSort;
import eu.ralrivex.appliedforestry.menu.VariantSort;
import eu.ralrivex.appliedforestry.registry.AFComponents;
import eu.ralrivex.appliedforestry.registry.AFMenus;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.component.CustomData;

public final class GeneticTerminalPart extends AbstractTerminalPart {
    private IStackWatcher storageWatcher;
    /**
     * Only ever incremented, and neither saved nor streamed, so it restarts at 0 each time the
     * part is created. Callers should compare values rather than read meaning into the number.
     */
    private long storageRevision;
    private final IStorageWatcherNode storageWatcherNode = new IStorageWatcherNode() {
        @Override
        public void updateWatcher(IStackWatcher newWatcher) {
            storageWatcher = newWatcher;
            // This callback is the only place the watcher is set up, so it is reset and set to
            // watch all keys here. The revision is bumped because the storage being watched may
            // now differ.
            storageWatcher.reset();
            storageWatcher.setWatchAll(true);
            storageRevision++;
        }

        @Override
        public void onStackChange(AEKey what, long amount) {
            // Only item changes count, matching the item-only view this terminal keeps revisions
            // for.
            if (what instanceof AEItemKey) {
                storageRevision++;
            }
        }
    };
    /**
     * These defaults are also the fallbacks used when an import or load finds a missing or unknown
     * enum name.
     */
    private String savedQuery = "";
    private TerminalGrouping grouping = TerminalGrouping.TREE;
    private TerminalSort sort = TerminalSort.SMART;
    private VariantSort variantSort = VariantSort.SMART;
    private TerminalSkin skin = TerminalSkin.BEE;

    @PartModels
    public static final ResourceLocation MODEL_OFF = AppliedForestry.id("part/genetic_terminal_off");
    @PartModels
    public static final ResourceLocation MODEL_ON = AppliedForestry.id("part/genetic_terminal_on");
    @PartModels
    public static final ResourceLocation MODEL_OFF_2 = AppliedForestry.id("part/genetic_terminal_off_2");
    @PartModels
    public static final ResourceLocation MODEL_ON_2 = AppliedForestry.id("part/genetic_terminal_on_2");
    @PartModels
    public static final ResourceLocation MODEL_OFF_3 = AppliedForestry.id("part/genetic_terminal_off_3");
    @PartModels
    public static final ResourceLocation MODEL_ON_3 = AppliedForestry.id("part/genetic_terminal_on_3");

    /**
     * Each skin has an off, on and has-channel model, built from the shared base, that skin's
     * screen layer and the matching status light.
     */
    private static final IPartModel MODELS_OFF = new PartModel(MODEL_BASE, MODEL_OFF, MODEL_STATUS_OFF);
    private static final IPartModel MODELS_ON = new PartModel(MODEL_BASE, MODEL_ON, MODEL_STATUS_ON);
    private static final IPartModel MODELS_HAS_CHANNEL = new PartModel(MODEL_BASE, MODEL_ON, MODEL_STATUS_HAS_CHANNEL);
    private static final IPartModel MODELS_OFF_2 = new PartModel(MODEL_BASE, MODEL_OFF_2, MODEL_STATUS_OFF);
    private static final IPartModel MODELS_ON_2 = new PartModel(MODEL_BASE, MODEL_ON_2, MODEL_STATUS_ON);
    private static final IPartModel MODELS_HAS_CHANNEL_2 = new PartModel(MODEL_BASE, MODEL_ON_2, MODEL_STATUS_HAS_CHANNEL);
    private static final IPartModel MODELS_OFF_3 = new PartModel(MODEL_BASE, MODEL_OFF_3, MODEL_STATUS_OFF);
    private static final IPartModel MODELS_ON_3 = new PartModel(MODEL_BASE, MODEL_ON_3, MODEL_STATUS_ON);
    private static final IPartModel MODELS_HAS_CHANNEL_3 = new PartModel(MODEL_BASE, MODEL_ON_3, MODEL_STATUS_HAS_CHANNEL);

    public GeneticTerminalPart(IPartItem<?> partItem) {
        super(partItem);
        getMainNode().addService(IStorageWatcherNode.class, this.storageWatcherNode);
    }

    public long getStorageRevision() {
        return this.storageRevision;
    }

    public String getSavedQuery() {
        return this.savedQuery;
    }

    public TerminalGrouping getGrouping() {
        return this.grouping;
    }

    public TerminalSort getSort() {
        return this.sort;
    }

    public VariantSort getVariantSort() {
        return this.variantSort;
    }

    public TerminalSkin getSkin() {
        return this.skin;
    }

    public void cycleGrouping(boolean backwards) {
        // The cycled value is always saved, even if the enum cycle returns the same constant.
        this.grouping = backwards ? this.grouping.previous() : this.grouping.next();
        saveChanges();
    }

    public void cycleSort(boolean backwards) {
        this.sort = backwards ? this.sort.previous() : this.sort.next();
        saveChanges();
    }

    public void cycleVariantSort(boolean backwards) {
        // Delegates to setVariantSort so the null handling and the save-only-on-change check apply
        // here too.
        setVariantSort(backwards ? this.variantSort.previous() : this.variantSort.next());
    }

    public void cycleSkin(boolean backwards) {
        TerminalSkin nextSkin = backwards ? this.skin.previous() : this.skin.next();
        // The skin is sent in the client stream and decides the rendered model, so a real change
        // also needs markForUpdate and not just a save.
        if (nextSkin != this.skin) {
            this.skin = nextSkin;
            getHost().markForSave();
            getHost().markForUpdate();
        }
    }

    public void setVariantSort(VariantSort variantSort) {
        // A null variant sort becomes SMART, so the field is never null.
        VariantSort normalized = variantSort == null ? VariantSort.SMART : variantSort;
        if (this.variantSort != normalized) {
            this.variantSort = normalized;
            saveChanges();
        }
    }

    public void setSavedQuery(String query) {
        String value = query == null ? "" : query;
        // Caps the query at the configured maximum length. For example, with a maximum of 64 a
        // 100-character query keeps its first 64 characters, while a 10-character query is left
        // whole.
        value = value.substring(0, Math.min(AFServerConfig.VALUES.maxQueryLength.get(), value.length()));
        // Saves only on a real change, so repeated identical queries from the menu cause no extra
        // saves.
        if (!this.savedQuery.equals(value)) {
            this.savedQuery = value;
            saveChanges();
        }
    }

    @Override
    public void importSettings(SettingsFrom mode, DataComponentMap input, Player player) {
        super.importSettings(mode, input, player);
        CustomData customData = input.get(AFComponents.GENETIC_SETTINGS.get());
        // Without the component, none of the terminal's own preferences are touched.
        if (customData == null) {
            return;
        }
        CompoundTag tag = customData.copyTag();
        // Goes through setSavedQuery so imported queries are capped too. A missing "query" key
        // reads as an empty string, which export relies on when it leaves an empty query out.
        setSavedQuery(tag.getString("query"));
        try {
            // A missing key reads as "", and valueOf throws IllegalArgumentException for that or
            // for any unknown name, so the default is used instead of failing the import.
            this.grouping = TerminalGrouping.valueOf(tag.getString("grouping"));
        } catch (IllegalArgumentException ignored) {
            this.grouping = TerminalGrouping.TREE;
        }
        try {
            this.sort = TerminalSort.valueOf(tag.getString("sort"));
        } catch (IllegalArgumentException ignored) {
            this.sort = TerminalSort.SMART;
        }
        try {
            this.variantSort = VariantSort.valueOf(tag.getString("variantSort"));
        } catch (IllegalArgumentException ignored) {
            this.variantSort = VariantSort.SMART;
        }
        // The skin is not part of copied settings, so an import leaves it as it was, while the
        // other fields are saved here.
        saveChanges();
    }

    @Override
    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder) {
        super.exportSettings(mode, builder);
        CompoundTag tag = new CompoundTag();
        // An empty query is left out; on import or load, getString returns "" for the missing key,
        // so the value round-trips unchanged.
        if (!this.savedQuery.isEmpty()) {
            tag.putString("query", this.savedQuery);
        }
        tag.putString("grouping", this.grouping.name());
        tag.putString("sort", this.sort.name());
        tag.putString("variantSort", this.variantSort.name());
        builder.set(AFComponents.GENETIC_SETTINGS.get(), CustomData.of(tag));
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        // Read straight into the field without setSavedQuery, so loading neither applies the
        // length cap nor triggers a save.
        this.savedQuery = data.getString("geneticQuery");
        try {
            this.grouping = TerminalGrouping.valueOf(data.getString("geneticGrouping"));
        } catch (IllegalArgumentException ignored) {
            this.grouping = TerminalGrouping.TREE;
        }
        try {
            this.sort = TerminalSort.valueOf(data.getString("geneticSort"));
        } catch (IllegalArgumentException ignored) {
            this.sort = TerminalSort.SMART;
        }
        try {
            this.variantSort = VariantSort.valueOf(data.getString("geneticVariantSort"));
        } catch (IllegalArgumentException ignored) {
            this.variantSort = VariantSort.SMART;
        }
        try {
            // An unknown or missing skin name falls back to BEE, the same as the field's initial
            // value.
            this.skin = TerminalSkin.valueOf(data.getString("geneticSkin"));
        } catch (IllegalArgumentException ignored) {
            this.skin = TerminalSkin.BEE;
        }
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        if (!this.savedQuery.isEmpty()) {
            data.putString("geneticQuery", this.savedQuery);
        }
        data.putString("geneticGrouping", this.grouping.name());
        data.putString("geneticSort", this.sort.name());
        data.putString("geneticVariantSort", this.variantSort.name());
        data.putString("geneticSkin", this.skin.name());
    }

    @Override
    public void writeToStream(RegistryFriendlyByteBuf data) {
        super.writeToStream(data);
        // The skin is appended after the base data, and readFromStream must read it at the same
        // position.
        data.writeEnum(this.skin);
    }

    @Override
    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        // Reports a change when either the base state or the skin differs, so the client
        // re-renders after a skin switch alone.
        boolean changed = super.readFromStream(data);
        TerminalSkin previousSkin = this.skin;
        this.skin = data.readEnum(TerminalSkin.class);
        return changed || (previousSkin != this.skin);
    }

    public MenuType<?> getMenuType(Player player) {
        return AFMenus.GENETIC_TERMINAL.get();
    }

    @Override
    public IPartModel getStaticModels() {
        // The switch covers all three skins. The default BEE uses the "_2" models and DNA uses the
        // plain ones, while selectModel chooses off, on or has-channel from the part's state.
        return switch (this.skin) {
            case BUTTERFLY -> selectModel(MODELS_OFF_3, MODELS_ON_3, MODELS_HAS_CHANNEL_3);
            case BEE -> selectModel(MODELS_OFF_2, MODELS_ON_2, MODELS_HAS_CHANNEL_2);
            case DNA -> selectModel(MODELS_OFF, MODELS_ON, MODELS_HAS_CHANNEL);
        };
    }
}
