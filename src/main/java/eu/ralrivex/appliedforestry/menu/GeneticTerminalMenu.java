/*
 * Builds and serves a paged, sortable listing of the genetic items stored in an Applied
 * Energistics grid, and moves those items between the network, the cursor and the player
 * inventory. On the client, the *FromClient methods only pack a user action into a
 * TerminalRequestPayload. On the server, handleRequest applies that action to the query, page,
 * expanded groups or host settings, then forces a snapshot. broadcastChanges runs each tick: it
 * forces a rebuild when the visibility revision changes, and otherwise calls sendSnapshot every
 * configured number of ticks, which rebuilds only when a fingerprint of storage and view state
 * differs. sendSnapshot scans the cached inventory, filters and groups profiles, sorts them,
 * flattens them into rows and sends an eight-row window, which the client installs through
 * applySnapshot.
 */
package eu.ralrivex.appliedforestry.menu;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;
import appeng.me.helpers.ActionHostEnergySource;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantics;

import eu.ralrivex.appliedforestry.automation.GeneticStockMath;
import eu.ralrivex.appliedforestry.config.AFServerConfig;
import eu.ralrivex.appliedforestry.genetics.AlleleView;
import eu.ralrivex.appliedforestry.genetics.GeneticCategory;
import eu.ralrivex.appliedforestry.genetics.GeneticFilter;
import eu.ralrivex.appliedforestry.genetics.GeneticProfile;
import eu.ralrivex.appliedforestry.genetics.GeneticProfileExtractor;
import eu.ralrivex.appliedforestry.genetics.GeneticQueryParser;
import eu.ralrivex.appliedforestry.genetics.visibility.GeneticHidingFeature;
import eu.ralrivex.appliedforestry.genetics.visibility.GeneticHidingStatus;
import eu.ralrivex.appliedforestry.genetics.visibility.IGeneticVisibilityService;
import eu.ralrivex.appliedforestry.network.AFNetwork;
import eu.ralrivex.appliedforestry.network.TerminalRequestPayload;
import eu.ralrivex.appliedforestry.part.GeneticTerminalPart;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class GeneticTerminalMenu extends AEBaseMenu {

    /**
     * Height of the visible row window. sendSnapshot also uses it to derive the last first-row
     * index that still fills the window.
     */
    public static final int ROWS_PER_PAGE = 8;

    private final GeneticTerminalPart host;
    private final ActionHostEnergySource energySource;
    /**
     * Ids of group rows and tree nodes the player has opened. They are matched against
     * GroupAccumulator.id or TreeNode.id when rows are built, so an id only takes effect under the
     * grouping that produced it. Entries for collapsed ancestors are kept, so a subtree reopens in
     * its earlier state.
     */
    private final Set<String> expandedGroups = new HashSet<>();
    /**
     * Variant sorts the player may cycle through. SMART and QUANTITY are always present. Trait
     * sorts are added during each rebuild for every trait that at least one filtered profile has
     * an active value for.
     */
    private final EnumSet<VariantSort> availableVariantSorts =
            EnumSet.of(VariantSort.SMART, VariantSort.QUANTITY);

    /**
     * The raw query text. filter and queryError are always reparsed from it together: in the
     * constructor and on SET_QUERY.
     */
    private String query;
    private GeneticFilter filter;
    /**
     * Empty when the query parsed. While it is non-empty, sendSnapshot indexes items but lists no
     * rows, and the snapshot carries this message instead.
     */
    private Component queryError = Component.empty();
    /**
     * Index of the first visible row, not a page number. sendSnapshot clamps it into the valid
     * range on every rebuild.
     */
    private int page;
    private int serverTicks;
    /**
     * Long.MIN_VALUE acts as a "nothing sent yet" marker, so the first periodic check after
     * construction or after an offline snapshot always rebuilds.
     */
    private long lastFingerprint = Long.MIN_VALUE;
    /**
     * Incremented for every snapshot built on the server, online or offline, so each one sent
     * carries a higher number than the last.
     */
    private long revision;
    /**
     * Starts at Long.MIN_VALUE so the first broadcastChanges sees a change and forces a full
     * snapshot, even when the hiding feature reports revision 0.
     */
    private long lastVisibilityRevision = Long.MIN_VALUE;
    /**
     * Starts true so the opening tick sends a complete snapshot without waiting for the refresh
     * interval.
     */
    private boolean forceRefresh = true;

    /**
     * Written by sendSnapshot on the server and by applySnapshot on the client. It is volatile so
     * a replaced snapshot is visible to whichever thread reads it next.
     */
    private volatile TerminalSnapshot snapshot = TerminalSnapshot.empty();

    public GeneticTerminalMenu(
            MenuType<GeneticTerminalMenu> type,
            int id,
            Inventory ip,
            GeneticTerminalPart host) {
        super(type, id, ip, host);
        this.host = host;
        this.energySource = new ActionHostEnergySource(host);
        // Restores the query saved on the part and parses it at once, so the filter and error
        // state match it before the first snapshot is built.
        this.query = host.getSavedQuery();
        GeneticQueryParser.ParseResult parsed = GeneticQueryParser.parse(this.query);
        this.filter = parsed.filter();
        this.queryError = parsed.error() == null ? Component.empty() : parsed.error();
        // Hotbar indices 0..8 sit in one row at y 360. Later indices wrap every nine slots from y
        // 302. For example, index 9 lands at (116, 302) and index 35 at row 26, giving x 116 +
        // 8*18 = 260 and y 302 + 2*18 = 338.
        for (int i = 0; i < ip.items.size(); i++) {
            final int x;
            final int y;
            if (i < 9) {
                x = 116 + i * 18;
                y = 360;
            } else {
                int row = i - 9;
                x = 116 + (row % 9) * 18;
                y = 302 + (row / 9) * 18;
            }
            // Indices below Inventory.getSelectionSize() are tagged as hotbar, the rest as main
            // inventory, so AE2's screen layout can place each group.
            addSlot(new Slot(ip, i, x, y),
                    i < Inventory.getSelectionSize()
                            ? SlotSemantics.PLAYER_HOTBAR
                            : SlotSemantics.PLAYER_INVENTORY);
        }
    }

    public GeneticTerminalPart getHost() {
        return host;
    }

    public TerminalSnapshot getSnapshot() {
        return snapshot;
    }

    /**
     * Client side of the exchange: besides storing the snapshot, it copies the query, message and
     * page. Later requests therefore send the page the server actually clamped to, not a stale
     * one.
     */
    public void applySnapshot(TerminalSnapshot snapshot) {
        this.snapshot = snapshot;
        this.query = snapshot.query();
        this.queryError = snapshot.message();
        this.page = snapshot.page();
    }

    /**
     * Each request method below fills the payload the same way: the container id, an action, then
     * text, page, amount and key. Fields an action does not use get "", 0 or null. handleRequest
     * reads them back as text(), page(), amount() and key().
     */
    public void requestRefresh() {
        AFNetwork.sendRequest(
                new TerminalRequestPayload(
                        containerId,
                        TerminalRequestPayload.Action.REFRESH,
                        "",
                        page,
                        0L,
                        null));
    }

    /**
     * The page is sent as 0 because the server resets the page on SET_QUERY anyway. A null query
     * becomes the empty string.
     */
    public void setQueryFromClient(String query) {
        AFNetwork.sendRequest(
                new TerminalRequestPayload(
                        containerId,
                        TerminalRequestPayload.Action.SET_QUERY,
                        query == null ? "" : query,
                        0,
                        0L,
                        null));
    }

    /**
     * Negative pages are clamped here and again by the server before use.
     */
    public void setPageFromClient(int page) {
        AFNetwork.sendRequest(
                new TerminalRequestPayload(
                        containerId,
                        TerminalRequestPayload.Action.SET_PAGE,
                        "",
                        Math.max(0, page),
                        0L,
                        null));
    }

    public void toggleGroupFromClient(String groupId) {
        AFNetwork.sendRequest(
                new TerminalRequestPayload(
                        containerId,
                        TerminalRequestPayload.Action.TOGGLE_GROUP,
                        groupId,
                        page,
                        0L,
                        null));
    }

    /**
     * The amount is the number of items the player asked for. The server caps it by cursor
     * capacity and by what the network holds.
     */
    public void extractToCursorFromClient(AEItemKey key, long amount) {
        AFNetwork.sendRequest(
                new TerminalRequestPayload(
                        containerId,
                        TerminalRequestPayload.Action.EXTRACT,
                        "",
                        page,
                        amount,
                        key));
    }

    public void extractToInventoryFromClient(AEItemKey key, long amount) {
        AFNetwork.sendRequest(
                new TerminalRequestPayload(
                        containerId,
                        TerminalRequestPayload.Action.EXTRACT_TO_INVENTORY,
                        "",
                        page,
                        amount,
                        key));
    }

    public void insertCarriedFromClient() {
        AFNetwork.sendRequest(
                new TerminalRequestPayload(
                        containerId,
                        TerminalRequestPayload.Action.INSERT_CARRIED,
                        "",
                        page,
                        0L,
                        null));
    }

    /**
     * The direction flag travels in the amount field: 1 for backwards, 0 for forwards.
     * handleRequest treats any amount above 0 as backwards.
     */
    public void cycleGroupingFromClient(boolean backwards) {
        AFNetwork.sendRequest(
                new TerminalRequestPayload(
                        containerId,
                        TerminalRequestPayload.Action.CYCLE_GROUPING,
                        "",
                        page,
                        backwards ? 1L : 0L,
                        null));
    }

    public void cycleSortFromClient(boolean backwards) {
        AFNetwork.sendRequest(
                new TerminalRequestPayload(
                        containerId,
                        TerminalRequestPayload.Action.CYCLE_SORT,
                        "",
                        page,
                        backwards ? 1L : 0L,
                        null));
    }

    public void cycleVariantSortFromClient(boolean backwards) {
        AFNetwork.sendRequest(
                new TerminalRequestPayload(
                        containerId,
                        TerminalRequestPayload.Action.CYCLE_VARIANT_SORT,
                        "",
                        page,
                        backwards ? 1L : 0L,
                        null));
    }

    public void cycleSkinFromClient(boolean backwards) {
        AFNetwork.sendRequest(
                new TerminalRequestPayload(
                        containerId,
                        TerminalRequestPayload.Action.CYCLE_SKIN,
                        "",
                        page,
                        backwards ? 1L : 0L,
                        null));
    }

    /**
     * Reuses the amount field as a boolean: 1 asks the grid to hide genetic individuals, 0 asks it
     * to show them.
     */
    public void setGeneticHidingFromClient(boolean hide) {
        AFNetwork.sendRequest(new TerminalRequestPayload(
                containerId,
                TerminalRequestPayload.Action.SET_GENETIC_HIDING,
                "",
                page,
                hide ? 1L : 0L,
                null));
    }

    /**
     * Server-side dispatcher for client actions. Each action listed in the switch sets
     * forceRefresh, so the snapshot that follows is rebuilt even when the fingerprint is
     * unchanged.
     */
    public void handleRequest(TerminalRequestPayload request) {
        // On the client getPlayer() is not a ServerPlayer, so requests are only acted on where
        // storage can be touched.
        if (!(getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        switch (request.action()) {
            case REFRESH -> forceRefresh = true;
            case SET_QUERY -> {
                // Overlong text is cut to the configured maximum. For example, with a limit of 64,
                // a 100-character query keeps its first 64 characters, and that shortened text is
                // also what gets parsed and saved on the part.
                query = request.text().length()
                        > AFServerConfig.VALUES.maxQueryLength.get()
                        ? request.text().substring(
                                0,
                                AFServerConfig.VALUES.maxQueryLength.get())
                        : request.text();
                GeneticQueryParser.ParseResult parsed = GeneticQueryParser.parse(query);
                filter = parsed.filter();
                queryError = parsed.error() == null ? Component.empty() : parsed.error();
                // A new query changes the row list, so the old first-row index could point past
                // the end or at an unrelated row. The view restarts at the top.
                page = 0;
                host.setSavedQuery(query);
                forceRefresh = true;
            }
            case SET_PAGE -> {
                page = Math.max(0, request.page());
                forceRefresh = true;
            }
            case TOGGLE_GROUP -> {
                String groupId = request.text();
                // Removing first turns the action into a toggle: an already expanded id collapses.
                // A new id is only added while the set is below the configured cap and the id is
                // at most 256 characters long. Past the cap, the click just refreshes.
                if (!expandedGroups.remove(groupId)
                        && expandedGroups.size()
                                < AFServerConfig.VALUES.terminalMaxExpandedGroups.get()
                        && groupId.length() <= 256) {
                    expandedGroups.add(groupId);
                }
                forceRefresh = true;
            }
            case EXTRACT -> {
                // Only keys the extractor supports may be pulled out, so this menu cannot be used
                // to take arbitrary items from the network. A rejected key still triggers a
                // refresh.
                if (request.key() != null
                        && GeneticProfileExtractor.isSupported(request.key().toStack())) {
                    extractToCarried(player, request.key(), request.amount());
                }
                forceRefresh = true;
            }
            case EXTRACT_TO_INVENTORY -> {
                if (request.key() != null
                        && GeneticProfileExtractor.isSupported(request.key().toStack())) {
                    extractToInventory(player, request.key(), request.amount());
                }
                forceRefresh = true;
            }
            case INSERT_CARRIED -> {
                insertCarried(player);
                forceRefresh = true;
            }
            case CYCLE_GROUPING -> {
                host.cycleGrouping(request.amount() > 0L);
                // Group ids are built differently for each grouping mode, so old expansions would
                // not match the new rows. They are dropped and the view returns to the top.
                expandedGroups.clear();
                page = 0;
                forceRefresh = true;
            }
            case CYCLE_SORT -> {
                host.cycleSort(request.amount() > 0L);
                page = 0;
                forceRefresh = true;
            }
            case CYCLE_VARIANT_SORT -> {
                // Cycles only among the sorts found usable in the last rebuild, then resets the
                // page because the row order changes.
                cycleAvailableVariantSort(request.amount() > 0L);
                page = 0;
                forceRefresh = true;
            }
            case CYCLE_SKIN -> {
                host.cycleSkin(request.amount() > 0L);
                forceRefresh = true;
            }
            case SET_GENETIC_HIDING -> {
                // The toggle is applied only when the hiding feature reports AVAILABLE. An
                // IllegalStateException from the grid lookup leaves the setting as it was. The
                // host is marked for saving so the change persists.
                if (GeneticHidingFeature.status()
                        == GeneticHidingStatus.AVAILABLE) {
                    try {
                        IGrid grid = host.getMainNode().getGrid();
                        GeneticHidingFeature.service(grid)
                                .setHideGeneticIndividuals(request.amount() > 0L);
                        host.getHost().markForSave();
                    } catch (IllegalStateException ignored) {
                        // No usable grid; the setting is left unchanged.
                    }
                }
                forceRefresh = true;
            }
        }
        // A forced send bypasses the fingerprint check in sendSnapshot and answers the request
        // straight away, instead of waiting for the next tick.
        if (forceRefresh) {
            sendSnapshot(player, true);
        }
    }

    /**
     * Steps through the available sorts in enum declaration order. For example, with options
     * [SMART, QUANTITY, X] and current X at index 2, forwards gives floorMod(3, 3) = 0, which is
     * SMART. Backwards from SMART gives floorMod(-1, 3) = 2, which is X.
     */
    private void cycleAvailableVariantSort(boolean backwards) {
        List<VariantSort> options = Arrays.stream(VariantSort.values())
                .filter(availableVariantSorts::contains)
                .toList();
        if (options.isEmpty()) {
            host.setVariantSort(VariantSort.SMART);
            return;
        }
        // A current sort that is no longer available, such as a trait that vanished from storage,
        // is treated as position 0 before stepping.
        int current = options.indexOf(host.getVariantSort());
        if (current < 0) {
            current = 0;
        }
        int direction = backwards ? -1 : 1;
        int next = Math.floorMod(current + direction, options.size());
        host.setVariantSort(options.get(next));
    }

    @Override
    public void broadcastChanges() {
        // Runs on both sides. Only the server-side instance with a ServerPlayer drives snapshots.
        super.broadcastChanges();
        if (!isServerSide() || !(getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // A change in the grid's visibility revision always forces a rebuild, so hiding changes
        // made elsewhere show up on the next tick.
        long visibilityRevision = currentVisibilityRevision();
        if (visibilityRevision != lastVisibilityRevision) {
            lastVisibilityRevision = visibilityRevision;
            forceRefresh = true;
        }
        serverTicks++;
        // Between forced sends, a periodic call with forced false lets sendSnapshot's fingerprint
        // decide whether anything changed. For example, with a 20-tick interval, ticks 20, 40 and
        // so on check, and the others do nothing.
        if (forceRefresh
                || serverTicks
                        % AFServerConfig.VALUES.terminalRefreshTicks.get() == 0) {
            sendSnapshot(player, forceRefresh);
        }
    }

    /**
     * Returns 0 when the hiding feature is unavailable or no grid can be resolved, so a missing
     * grid reads as a stable revision instead of an error.
     */
    private long currentVisibilityRevision() {
        if (GeneticHidingFeature.status()
                != GeneticHidingStatus.AVAILABLE) {
            return 0L;
        }
        try {
            return GeneticHidingFeature.service(host.getMainNode().getGrid())
                    .revision();
        } catch (IllegalStateException ignored) {
            return 0L;
        }
    }

    /**
     * Builds and sends one snapshot. forced skips the fingerprint comparison. On success it stores
     * the snapshot and clears forceRefresh.
     */
    private void sendSnapshot(ServerPlayer player, boolean forced) {
        IGrid grid = host.getMainNode().getGrid();
        // With no grid or an inactive node, an empty one-page snapshot is sent. Its message is the
        // query error if there is one, otherwise a "network offline" text, and grouping, sort and
        // skin still reflect the host.
        if (grid == null || !host.getMainNode().isActive()) {
            TerminalSnapshot offline = new TerminalSnapshot(
                    ++revision,
                    0,
                    1,
                    0,
                    0,
                    query,
                    queryError.getString().isEmpty()
                            ? Component.translatable(
                                    "gui.appliedforestry.status.network_offline")
                            : queryError,
                    host.getGrouping(),
                    host.getSort(),
                    host.getVariantSort(),
                    host.getSkin(),
                    false,
                    GeneticHidingFeature.status(),
                    List.of());
            AFNetwork.sendSnapshot(player, offline, containerId);
            forceRefresh = false;
            // Resetting the fingerprint makes sure the first rebuild after the network comes back
            // is not skipped as unchanged.
            lastFingerprint = Long.MIN_VALUE;
            return;
        }

        GeneticHidingStatus hidingStatus = GeneticHidingFeature.status();
        IGeneticVisibilityService visibilityService =
                GeneticHidingFeature.service(grid);
        // The hide flag is reported as true only when the feature is available and the grid
        // service says individuals are hidden.
        boolean hideGeneticIndividuals = hidingStatus
                        == GeneticHidingStatus.AVAILABLE
                && visibilityService.hideGeneticIndividuals();
        KeyCounter inventory = grid.getStorageService().getCachedInventory();
        // The fingerprint mixes every input that changes the visible result, using the
        // multiply-by-31 scheme of String.hashCode. A new storage revision, query, expansion set,
        // page, mode, skin, hiding status or visibility revision all give a different value, so an
        // idle terminal is not rebuilt on every interval.
        long fingerprint = host.getStorageRevision();
        fingerprint = fingerprint * 31L
                + AFServerConfig.VALUES.terminalMaxIndexedVariants.get();
        fingerprint = fingerprint * 31L + query.hashCode();
        fingerprint = fingerprint * 31L + expandedGroups.hashCode();
        fingerprint = fingerprint * 31L + page;
        fingerprint = fingerprint * 31L + host.getGrouping().ordinal();
        fingerprint = fingerprint * 31L + host.getSort().ordinal();
        fingerprint = fingerprint * 31L + host.getVariantSort().ordinal();
        fingerprint = fingerprint * 31L + host.getSkin().ordinal();
        fingerprint = fingerprint * 31L + hidingStatus.ordinal();
        fingerprint = fingerprint * 31L + visibilityService.revision();

        // Only unforced calls may be skipped. Forced calls rebuild even when nothing in the
        // fingerprint moved, for example after an extraction whose storage revision has not yet
        // changed.
        if (!forced && fingerprint == lastFingerprint) {
            return;
        }
        lastFingerprint = fingerprint;

        LinkedHashMap<String, GroupAccumulator> groups = new LinkedHashMap<>();
        // Rebuilt from scratch on each rebuild, so trait sorts that no longer apply to any listed
        // profile disappear from the cycle.
        availableVariantSorts.clear();
        availableVariantSorts.add(VariantSort.SMART);
        availableVariantSorts.add(VariantSort.QUANTITY);
        int maxIndexedVariants =
                AFServerConfig.VALUES.terminalMaxIndexedVariants.get();
        int geneticVariants = 0;
        int indexedVariants = 0;
        boolean truncated = false;
        // Skips non-item keys, zero or negative counts, and items without genetic data.
        // geneticVariants counts every genetic item. indexedVariants counts only those whose
        // profile was actually extracted.
        for (Object2LongMap.Entry<AEKey> entry : inventory) {
            if (!(entry.getKey() instanceof AEItemKey itemKey)
                    || entry.getLongValue() <= 0) {
                continue;
            }
            ItemStack stack = itemKey.toStack();
            if (!GeneticProfileExtractor.hasGeneticData(stack)) {
                continue;
            }
            geneticVariants++;
            // Past the configured cap, items are still counted but no longer extracted. This
            // bounds the work per rebuild and sets the truncated flag for the status message.
            if (indexedVariants >= maxIndexedVariants) {
                truncated = true;
                continue;
            }
            GeneticProfile profile = GeneticProfileExtractor.extract(stack);
            // An item whose profile cannot be extracted is skipped entirely and does not count as
            // indexed.
            if (profile == null) {
                continue;
            }
            indexedVariants++;
            // With a query error, no profile passes, so the list is empty while the counts above
            // stay correct. Otherwise only profiles accepted by the parsed filter are grouped.
            if (!queryError.getString().isEmpty() || !filter.test(profile)) {
                continue;
            }
            // A trait sort becomes selectable once any filtered profile has an active value for
            // it, which is what cycleAvailableVariantSort later walks.
            for (VariantSort candidateSort : VariantSort.values()) {
                if (candidateSort.isTrait()
                        && candidateSort.activeValue(profile) != null) {
                    availableVariantSorts.add(candidateSort);
                }
            }
            // The first profile and stack that open a group stay its representative for title,
            // sort key and icon. Later items only add variants and amounts.
            String groupId = groupId(profile, host.getGrouping());
            groups.computeIfAbsent(
                    groupId,
                    ignored -> new GroupAccumulator(
                            groupId,
                            profile,
                            stack,
                            host.getGrouping(),
                            host.getVariantSort()))
                    .add(itemKey, profile, entry.getLongValue());
        }

        // Groups start in scan order, because LinkedHashMap keeps insertion order, and are then
        // ordered by the host's current sort.
        ArrayList<GroupAccumulator> orderedGroups = new ArrayList<>(groups.values());
        orderedGroups.sort(groupComparator());
        ArrayList<TerminalRow> allRows = new ArrayList<>();
        int totalVariants;
        // TREE mode delegates to buildTreeRows, which nests category, species and stage nodes. The
        // other modes emit one flat group row per group, each followed by its variants when
        // expanded.
        if (host.getGrouping() == TerminalGrouping.TREE) {
            totalVariants = buildTreeRows(orderedGroups, allRows);
        } else {
            totalVariants = 0;
            for (GroupAccumulator group : orderedGroups) {
                boolean expanded = expandedGroups.contains(group.id);
                allRows.add(group.groupRow(expanded, 0));
                totalVariants += group.variants.size();
                if (expanded) {
                    // Variants are sorted only for expanded groups, since collapsed ones
                    // contribute no variant rows.
                    group.variants.sort(variantComparator(host.getVariantSort()));
                    for (Variant variant : group.variants) {
                        allRows.add(variantRow(
                                group.id,
                                host.getVariantSort(),
                                variant,
                                1));
                    }
                }
            }
        }

        // The page value is the index of the first visible row; scrolling moves one row at a time.
        int pageCount = Math.max(1, allRows.size() - ROWS_PER_PAGE + 1);
        // The page is clamped into [0, pageCount - 1]. For example, 20 rows give pageCount 13, and
        // a page of 15 becomes 12, showing rows 12 to 19. With 5 rows, pageCount is 1 and page 0
        // shows rows 0 to 4.
        page = Math.min(Math.max(0, page), pageCount - 1);
        int from = Math.min(allRows.size(), page);
        int to = Math.min(allRows.size(), from + ROWS_PER_PAGE);
        // Copies the window into an immutable list, so the snapshot does not depend on allRows or
        // on later edits to it.
        List<TerminalRow> visibleRows = List.copyOf(allRows.subList(from, to));
        Component snapshotMessage = queryError;
        // A query error takes precedence. The truncation notice, such as "5000 of 6200 indexed",
        // appears only when the query is valid and the cap was hit.
        if (snapshotMessage.getString().isEmpty() && truncated) {
            snapshotMessage = Component.translatable(
                    "gui.appliedforestry.status.index_truncated",
                    indexedVariants,
                    geneticVariants);
        }

        // Totals cover all filtered groups and variants, not just the visible window, so the
        // client can show counts and a scroll range.
        TerminalSnapshot next = new TerminalSnapshot(
                ++revision,
                page,
                pageCount,
                orderedGroups.size(),
                totalVariants,
                query,
                snapshotMessage,
                host.getGrouping(),
                host.getSort(),
                host.getVariantSort(),
                host.getSkin(),
                hideGeneticIndividuals,
                hidingStatus,
                visibleRows);
        // The snapshot is stored before sending, so getSnapshot on the server matches what the
        // client was sent.
        this.snapshot = next;
        AFNetwork.sendSnapshot(player, next, containerId);
        forceRefresh = false;
    }

    /**
     * Puts up to the requested amount onto the cursor, limited by the stack room left there.
     * Nothing is extracted if the cursor holds a different item.
     */
    private void extractToCarried(ServerPlayer player, AEItemKey key, long requested) {
        IGrid grid = host.getMainNode().getGrid();
        if (grid == null || requested <= 0) {
            return;
        }
        ItemStack template = key.toStack();
        ItemStack carried = getCarried();
        final int capacity;
        // With an empty cursor, the room is one full stack. With a matching stack, it is the
        // smaller of the two max sizes minus the current count. For example, carrying 40 of a
        // 64-stack item with 64 requested gives a capacity of 24, so only 24 are extracted.
        if (carried.isEmpty()) {
            capacity = template.getMaxStackSize();
        } else if (ItemStack.isSameItemSameComponents(carried, template)) {
            capacity = Math.max(
                    0,
                    Math.min(carried.getMaxStackSize(), template.getMaxStackSize())
                            - carried.getCount());
        } else {
            return;
        }
        if (capacity <= 0) {
            return;
        }
        // Extraction uses AE2's powered path with the part's energy source. It may return less
        // than asked, or 0 when the network lacks items or power.
        long extracted = StorageHelper.poweredExtraction(
                energySource,
                grid.getStorageService().getInventory(),
                key,
                Math.min(requested, capacity),
                getActionSource());
        if (extracted <= 0) {
            return;
        }
        // An empty cursor gets a fresh stack built from the key. Otherwise the existing stack is
        // grown, then set again so the carried change is synchronised.
        if (carried.isEmpty()) {
            setCarried(key.toStack((int) extracted));
        } else {
            carried.grow((int) extracted);
            setCarried(carried);
        }
    }

    /**
     * Extracts at most what the player's main inventory can hold, then hands the items over in
     * stack-sized pieces.
     */
    private void extractToInventory(ServerPlayer player, AEItemKey key, long requested) {
        IGrid grid = host.getMainNode().getGrid();
        if (grid == null || requested <= 0) {
            return;
        }
        int capacity = playerCapacity(player.getInventory(), key.toStack());
        if (capacity <= 0) {
            return;
        }
        long extracted = StorageHelper.poweredExtraction(
                energySource,
                grid.getStorageService().getInventory(),
                key,
                Math.min(Math.min(requested, capacity), Integer.MAX_VALUE),
                getActionSource());
        // For example, 150 extracted items of a 64-stack item are added as 64, 64 and 22. If the
        // second add accepts only 30, then 86 - 30 = 56 are still held. That is the 34 rejected
        // plus the 22 not yet tried, and all 56 go back to the network or are dropped.
        while (extracted > 0) {
            int count = (int) Math.min(extracted, key.getMaxStackSize());
            ItemStack stack = key.toStack(count);
            player.getInventory().add(stack);
            int accepted = count - stack.getCount();
            extracted -= accepted;
            if (!stack.isEmpty()) {
                returnToNetworkOrDrop(
                        player,
                        grid.getStorageService().getInventory(),
                        key,
                        extracted);
                break;
            }
        }
    }

    /**
     * Reinserts into the given storage until an insert makes no progress, then drops whatever is
     * left at the player in stacks of at most the key's max size, so no extracted item is lost.
     */
    private void returnToNetworkOrDrop(
            ServerPlayer player, MEStorage storage, AEItemKey key, long amount) {
        long remaining = amount;
        while (remaining > 0) {
            long inserted = storage.insert(key, remaining, Actionable.MODULATE, getActionSource());
            if (inserted <= 0) {
                break;
            }
            remaining -= inserted;
        }
        while (remaining > 0) {
            int count = (int) Math.min(remaining, key.getMaxStackSize());
            player.drop(key.toStack(count), false);
            remaining -= count;
        }
    }

    /**
     * Inserts the whole cursor stack into the network with power. Only genetic items the extractor
     * supports are accepted, and any part the network refuses stays on the cursor.
     */
    private void insertCarried(ServerPlayer player) {
        ItemStack carried = getCarried();
        if (carried.isEmpty() || !GeneticProfileExtractor.isSupported(carried)) {
            return;
        }
        IGrid grid = host.getMainNode().getGrid();
        AEItemKey key = AEItemKey.of(carried);
        if (grid == null || key == null) {
            return;
        }
        long inserted = StorageHelper.poweredInsert(
                energySource,
                grid.getStorageService().getInventory(),
                key,
                carried.getCount(),
                getActionSource());
        // The cursor is shrunk only by what was actually stored, then set again so the client sees
        // the new count.
        if (inserted > 0) {
            carried.shrink((int) inserted);
            setCarried(carried);
        }
    }

    /**
     * Shift-clicking a player slot sends a supported genetic stack into the network instead of
     * moving it between slots. The result is a copy of the stack before insertion when something
     * moved, and EMPTY otherwise. It acts only on the server.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        if (!(player instanceof ServerPlayer)
                || slotIndex < 0
                || slotIndex >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(slotIndex);
        ItemStack source = slot.getItem();
        if (source.isEmpty() || !GeneticProfileExtractor.isSupported(source)) {
            return ItemStack.EMPTY;
        }
        IGrid grid = host.getMainNode().getGrid();
        AEItemKey key = AEItemKey.of(source);
        if (grid == null || key == null) {
            return ItemStack.EMPTY;
        }
        // The copy is taken before shrinking, because source is the live slot stack and is changed
        // in place below.
        ItemStack original = source.copy();
        long inserted = StorageHelper.poweredInsert(
                energySource,
                grid.getStorageService().getInventory(),
                key,
                source.getCount(),
                getActionSource());
        if (inserted > 0) {
            source.shrink((int) inserted);
            slot.setChanged();
            // Flags a rebuild so the next broadcastChanges shows the stored items without waiting
            // for the refresh interval.
            forceRefresh = true;
            return original;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Counts how many of the template fit into the main inventory list: a full template stack per
     * empty slot, plus the free room in each matching partial stack. For example, two empty slots
     * and a stack of 10 in a 64-stack gives 64*2 + 54 = 182.
     */
    private static int playerCapacity(Inventory inventory, ItemStack template) {
        long capacity = 0L;
        for (ItemStack slot : inventory.items) {
            if (slot.isEmpty()) {
                capacity += template.getMaxStackSize();
            } else if (ItemStack.isSameItemSameComponents(slot, template)) {
                capacity += Math.max(0, slot.getMaxStackSize() - slot.getCount());
            }
            // The count is accumulated as a long and capped at Integer.MAX_VALUE, so the int
            // result cannot overflow.
            if (capacity >= Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
        }
        return (int) capacity;
    }

    /**
     * Turns the sorted leaf groups into a three-level tree of category, species and life stage. It
     * appends rows only under expanded nodes, at depths 0 to 2, with variants at depth 3, and
     * returns the variant count across all leaves, expanded or not.
     */
    private int buildTreeRows(
            List<GroupAccumulator> leaves, List<TerminalRow> rows) {
        LinkedHashMap<String, TreeNode> categories = new LinkedHashMap<>();
        int totalVariants = 0;
        for (GroupAccumulator leaf : leaves) {
            totalVariants += leaf.variants.size();
            // Category ids look like "tree|flower". Their titles come from friendly on the
            // lower-case enum name, so FLOWER is shown as "Flower".
            String categoryKey = leaf.profile.category()
                    .name()
                    .toLowerCase(Locale.ROOT);
            String categoryId = "tree|" + categoryKey;
            TreeNode category = categories.computeIfAbsent(
                    categoryId,
                    ignored -> new TreeNode(
                            categoryId,
                            Component.literal(friendly(categoryKey)),
                            leaf.displayStack));
            category.add(leaf);

            // Species ids extend the category id, such as "tree|flower|species|<species>".
            // Identical species under different categories therefore remain separate nodes with
            // separate expansion state.
            String speciesKey = leaf.profile.activeSpecies().toString();
            String speciesId = categoryId + "|species|" + speciesKey;
            TreeNode species = category.children.computeIfAbsent(
                    speciesId,
                    ignored -> new TreeNode(
                            speciesId,
                            Component.literal(friendly(speciesKey)),
                            leaf.displayStack));
            species.add(leaf);

            // Null or blank stages are filed under "other". TREE group ids also carry the lineage,
            // so pure, hybrid and unanalysed leaves of one stage all merge into a single stage
            // node here.
            String lifeStage = normalizedLifeStage(leaf.profile.lifeStage());
            String stageId = speciesId + "|stage|" + lifeStage;
            TreeNode stage = species.children.computeIfAbsent(
                    stageId,
                    ignored -> new TreeNode(
                            stageId,
                            Component.literal(friendly(lifeStage)),
                            leaf.displayStack));
            stage.add(leaf);
        }

        // Each level is sorted independently with the same comparator, and child rows follow their
        // parent only when that parent's id is in expandedGroups.
        ArrayList<TreeNode> orderedCategories = new ArrayList<>(categories.values());
        orderedCategories.sort(treeNodeComparator());
        for (TreeNode category : orderedCategories) {
            boolean categoryExpanded = expandedGroups.contains(category.id);
            rows.add(category.row(
                    categoryExpanded,
                    0,
                    Component.translatable(
                            "gui.appliedforestry.terminal.tree_category",
                            category.children.size(),
                            category.variantCount)));
            if (!categoryExpanded) {
                continue;
            }

            ArrayList<TreeNode> orderedSpecies = new ArrayList<>(category.children.values());
            orderedSpecies.sort(treeNodeComparator());
            for (TreeNode species : orderedSpecies) {
                boolean speciesExpanded = expandedGroups.contains(species.id);
                rows.add(species.row(
                        speciesExpanded,
                        1,
                        Component.translatable(
                                "gui.appliedforestry.terminal.tree_species",
                                species.children.size(),
                                species.variantCount)));
                if (!speciesExpanded) {
                    continue;
                }

                ArrayList<TreeNode> orderedStages =
                        new ArrayList<>(species.children.values());
                orderedStages.sort(treeNodeComparator());
                for (TreeNode stage : orderedStages) {
                    boolean stageExpanded = expandedGroups.contains(stage.id);
                    rows.add(stage.row(
                            stageExpanded,
                            2,
                            Component.translatable(
                                    "gui.appliedforestry.terminal.tree_stage",
                                    stage.variantCount)));
                    if (!stageExpanded) {
                        continue;
                    }

                    // Variants from every lineage leaf of the stage are pooled and sorted
                    // together, so the stage lists all its individual items in one order.
                    ArrayList<Variant> exactVariants = new ArrayList<>();
                    for (GroupAccumulator leaf : stage.leaves) {
                        exactVariants.addAll(leaf.variants);
                    }
                    exactVariants.sort(variantComparator(host.getVariantSort()));
                    for (Variant variant : exactVariants) {
                        rows.add(variantRow(
                                stage.id,
                                host.getVariantSort(),
                                variant,
                                3));
                    }
                }
            }
        }
        return totalVariants;
    }

    /**
     * Orders groups for the flat modes and for the tree leaves. NAME sorts by sortKey, which is
     * built from enum names and raw ids rather than the displayed title. QUANTITY puts larger
     * totals first and breaks ties the same way.
     */
    private Comparator<GroupAccumulator> groupComparator() {
        return switch (host.getSort()) {
            case QUANTITY -> Comparator.comparingLong(GroupAccumulator::amount)
                    .reversed()
                    .thenComparing(GroupAccumulator::sortKey);
            case NAME -> Comparator.comparing(GroupAccumulator::sortKey);
            // SMART order: category ordinal, species text, life-stage rank, then analysed before
            // unanalysed (false sorts before true), then purebred before hybrid, then larger
            // amount, then sortKey as the final tie-break.
            case SMART -> Comparator
                    .<GroupAccumulator>comparingInt(
                            group -> group.profile.category().ordinal())
                    .thenComparing(group -> group.profile.activeSpecies().toString())
                    .thenComparingInt(group -> lifeStageRank(
                            group.profile.category(),
                            group.profile.lifeStage()))
                    .thenComparing(group -> !group.profile.analyzed())
                    .thenComparing(group -> group.profile.analyzed()
                            && !group.profile.purebred())
                    .thenComparing(Comparator.comparingLong(
                            GroupAccumulator::amount).reversed())
                    .thenComparing(GroupAccumulator::sortKey);
        };
    }

    /**
     * Sorts siblings of one tree level. Under SMART, each category gets a fixed rank and stages
     * are ranked by life stage. Species nodes all share one rank, so they fall through to larger
     * amount first, then title.
     */
    private Comparator<TreeNode> treeNodeComparator() {
        return switch (host.getSort()) {
            case QUANTITY -> Comparator.<TreeNode>comparingLong(node -> node.amount)
                    .reversed()
                    .thenComparing(node -> node.title.getString());
            case NAME -> Comparator.comparing(node -> node.title.getString());
            case SMART -> Comparator.<TreeNode>comparingInt(
                            node -> treeNodeRank(node.id))
                    .thenComparing(Comparator.<TreeNode>comparingLong(
                                    node -> node.amount)
                            .reversed())
                    .thenComparing(node -> node.title.getString());
        };
    }

    /**
     * Known category ids get ranks 0 to 4. Stage ids get 100 plus their life-stage rank, for
     * example a stage id ending "|stage|drone" under a non-flower category gives 102. All other
     * ids, such as species nodes, get 10.
     */
    private static int treeNodeRank(String id) {
        if (id.equals("tree|bee")) return 0;
        if (id.equals("tree|tree")) return 1;
        if (id.equals("tree|butterfly")) return 2;
        if (id.equals("tree|flower")) return 3;
        if (id.equals("tree|other")) return 4;
        // Uses the last "|stage|" marker, so the stage name is the text after it and the category
        // is read from the start of the id.
        int stageMarker = id.lastIndexOf("|stage|");
        if (stageMarker >= 0) {
            return 100 + lifeStageRank(
                    treeCategory(id),
                    id.substring(stageMarker + "|stage|".length()));
        }
        return 10;
    }

    private static String normalizedLifeStage(String stage) {
        if (stage == null || stage.isBlank()) {
            return "other";
        }
        return stage.toLowerCase(Locale.ROOT);
    }

    /**
     * Matches by substring after lower-casing, checked in a fixed order, so a stage containing
     * several keywords takes the first match. Null becomes "" and, like any unmatched stage, ranks
     * 20.
     */
    private static int lifeStageRank(GeneticCategory category, String stage) {
        String normalized = stage == null
                ? ""
                : stage.toLowerCase(Locale.ROOT);
        // Flower-category stages use their own order of flower, then pollen, then seed. For
        // example, "pollen" ranks 1 here but would rank 5 under any other category.
        if (category == GeneticCategory.FLOWER) {
            if (normalized.contains("flower")) return 0;
            if (normalized.contains("pollen")) return 1;
            if (normalized.contains("seed")) return 2;
            return 20;
        }
        if (normalized.contains("queen")) return 0;
        if (normalized.contains("princess")) return 1;
        if (normalized.contains("drone")) return 2;
        if (normalized.contains("larva")) return 3;
        if (normalized.contains("sapling")) return 4;
        if (normalized.contains("pollen")) return 5;
        if (normalized.contains("butterfly")) return 6;
        if (normalized.contains("caterpillar")) return 7;
        if (normalized.contains("cocoon")) return 8;
        if (normalized.contains("serum")) return 9;
        return 20;
    }

    /**
     * Reads the text between "tree|" and the next bar. For example,
     * "tree|flower|species|x|stage|seed" yields "flower", which maps to FLOWER. An id with no
     * further bar, or an unknown name, gives OTHER.
     */
    private static GeneticCategory treeCategory(String id) {
        int start = "tree|".length();
        int end = id.indexOf('|', start);
        if (end <= start) {
            return GeneticCategory.OTHER;
        }
        try {
            return GeneticCategory.valueOf(
                    id.substring(start, end).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return GeneticCategory.OTHER;
        }
    }

    /**
     * The group key for the flat modes and for tree leaves. CATEGORY merges a whole category,
     * SPECIES adds the active species, and the last two modes add life stage and lineage bucket,
     * so those groups split pure, hybrid and unanalysed items apart.
     */
    private static String groupId(GeneticProfile profile, TerminalGrouping grouping) {
        return switch (grouping) {
            case CATEGORY -> profile.category().name().toLowerCase(Locale.ROOT);
            case SPECIES -> profile.category().name().toLowerCase(Locale.ROOT) + "|"
                    + profile.activeSpecies();
            case TREE -> profile.category().name().toLowerCase(Locale.ROOT) + "|"
                    + profile.activeSpecies() + "|" + profile.lifeStage() + "|"
                    + lineageBucket(profile);
            case SPECIES_STAGE_PURITY -> profile.category().name().toLowerCase(Locale.ROOT)
                    + "|" + profile.activeSpecies() + "|" + profile.lifeStage() + "|"
                    + lineageBucket(profile);
        };
    }

    /**
     * Unanalysed profiles cannot reveal purity, so they get a separate "unknown" bucket instead of
     * being counted as pure or hybrid.
     */
    private static String lineageBucket(GeneticProfile profile) {
        if (!profile.analyzed()) {
            return "unknown";
        }
        return profile.purebred() ? "pure" : "hybrid";
    }

    /**
     * Makes an id readable. It drops everything up to the first colon, turns '_', '-' and '/' into
     * spaces, and upper-cases the first character of each word while leaving the rest unchanged.
     * For example, "example:deep_blue" becomes "Deep Blue" and "HIGH_value" becomes "HIGH Value".
     */
    private static String friendly(String id) {
        String path = id;
        int colon = path.indexOf(':');
        if (colon >= 0) {
            path = path.substring(colon + 1);
        }
        StringBuilder out = new StringBuilder(path.length());
        boolean upper = true;
        for (char c : path.toCharArray()) {
            if (c == '_' || c == '-' || c == '/') {
                out.append(' ');
                upper = true;
            } else {
                out.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return out.toString();
    }

    /**
     * QUANTITY orders by amount, largest first, then analysed items, then the visible inactive
     * species. SMART puts analysed items first, then inactive species, then larger amount.
     * Negating the amount is safe here because scanned amounts are always positive.
     */
    private static Comparator<Variant> variantComparator(VariantSort sort) {
        if (sort == VariantSort.QUANTITY) {
            return Comparator
                    .comparingLong(Variant::amount)
                    .reversed()
                    .thenComparing(variant -> !variant.profile.analyzed())
                    .thenComparing(variant -> visibleInactiveSpecies(variant.profile));
        }
        if (sort == VariantSort.SMART) {
            return Comparator
                    .<Variant, Boolean>comparing(variant -> !variant.profile.analyzed())
                    .thenComparing(variant -> visibleInactiveSpecies(variant.profile))
                    .thenComparingLong(variant -> -variant.amount);
        }
        // Trait sorts rank by trait value first via compareTrait, then fall back to the same
        // tie-breaks as SMART.
        return (left, right) -> {
            int compared = compareTrait(sort, left.profile, right.profile);
            if (compared != 0) {
                return compared;
            }
            compared = Boolean.compare(
                    !left.profile.analyzed(),
                    !right.profile.analyzed());
            if (compared != 0) {
                return compared;
            }
            compared = visibleInactiveSpecies(left.profile)
                    .compareTo(visibleInactiveSpecies(right.profile));
            if (compared != 0) {
                return compared;
            }
            return Long.compare(right.amount, left.amount);
        };
    }

    /**
     * Unanalysed profiles return "" so their hidden inactive species cannot influence the order.
     * As the smallest string, "" also sorts them ahead of analysed species.
     */
    private static String visibleInactiveSpecies(GeneticProfile profile) {
        return profile.analyzed()
                ? profile.inactiveSpecies().toString()
                : "";
    }

    /**
     * Compares the active allele value, then the inactive one. At each stage a missing value sorts
     * after a present one whatever the direction, and the descending flag flips only comparisons
     * between two present values.
     */
    private static int compareTrait(
            VariantSort sort,
            GeneticProfile left,
            GeneticProfile right) {
        Double leftActive = sort.activeValue(left);
        Double rightActive = sort.activeValue(right);
        if (leftActive == null && rightActive == null) {
            return 0;
        }
        if (leftActive == null) {
            return 1;
        }
        if (rightActive == null) {
            return -1;
        }
        int compared = Double.compare(leftActive, rightActive);
        if (sort.descending()) {
            compared = -compared;
        }
        if (compared != 0) {
            return compared;
        }
        Double leftInactive = sort.inactiveValue(left);
        Double rightInactive = sort.inactiveValue(right);
        if (leftInactive == null && rightInactive == null) {
            return 0;
        }
        if (leftInactive == null) {
            return 1;
        }
        if (rightInactive == null) {
            return -1;
        }
        compared = Double.compare(leftInactive, rightInactive);
        return sort.descending() ? -compared : compared;
    }

    /**
     * Builds one item row. Unanalysed items show only their name and an "unanalyzed" subtitle with
     * no details. Analysed ones get lineage, a trait summary and per-chromosome detail lines.
     */
    private static TerminalRow variantRow(
            String groupId,
            VariantSort selectedSort,
            Variant variant,
            int depth) {
        GeneticProfile profile = variant.profile;
        ItemStack displayStack = variant.key.toStack();
        Component analysis = Component.translatable(profile.analyzed()
                ? "gui.appliedforestry.terminal.analyzed"
                : "gui.appliedforestry.terminal.unanalyzed");
        Component title = displayStack.getHoverName();
        if (!profile.analyzed()) {
            return new TerminalRow(
                    TerminalRow.RowType.VARIANT,
                    groupId,
                    title,
                    analysis,
                    variant.amount,
                    displayStack,
                    variant.key,
                    List.of(),
                    depth,
                    false);
        }

        // A purebred item is labelled as such. A hybrid shows an arrow to its inactive species,
        // passed through friendly for display.
        Component lineage = profile.purebred()
                ? Component.translatable("gui.appliedforestry.terminal.purebred")
                : Component.translatable(
                        "gui.appliedforestry.terminal.hybrid_arrow",
                        friendly(profile.inactiveSpecies().toString()));
        Component status = Component.translatable(
                "gui.appliedforestry.terminal.join_bullet",
                analysis,
                lineage);
        // When the trait summary is empty, the subtitle is just the analysis and lineage text,
        // without the extra separator the combined key would add.
        Component traits = traitSummary(profile, selectedSort);
        Component subtitle = traits.getString().isEmpty()
                ? status
                : Component.translatable(
                        "gui.appliedforestry.terminal.status_traits",
                        status,
                        traits);

        ArrayList<Component> details = new ArrayList<>();
        // One line per chromosome, formatted as "Name: active / inactive", with the active allele
        // in aqua and the inactive in gray. Order follows the profile's chromosome map.
        for (Map.Entry<ResourceLocation, GeneticProfile.AllelePairView> chromosome
                : profile.chromosomes().entrySet()) {
            // Details stop at 18 chromosome lines. The has-mate line is added after that check, so
            // a row can carry up to 19 lines.
            if (details.size() >= 18) {
                break;
            }
            AlleleView activeAllele = chromosome.getValue().active();
            AlleleView inactiveAllele = chromosome.getValue().inactive();
            details.add(Component.literal(
                            friendly(chromosome.getKey().getPath()) + ": ")
                    .withStyle(ChatFormatting.DARK_GRAY)
                    .append(displayAllele(activeAllele).copy()
                            .withStyle(ChatFormatting.AQUA))
                    .append(Component.literal(" / ")
                            .withStyle(ChatFormatting.DARK_GRAY))
                    .append(displayAllele(inactiveAllele).copy()
                            .withStyle(ChatFormatting.GRAY)));
        }
        if (profile.hasMate()) {
            details.add(Component.translatable(
                            "gui.appliedforestry.terminal.has_mate")
                    .withStyle(ChatFormatting.GRAY));
        }
        return new TerminalRow(
                TerminalRow.RowType.VARIANT,
                groupId,
                title,
                subtitle,
                variant.amount,
                displayStack,
                variant.key,
                List.copyOf(details),
                depth,
                false);
    }

    /**
     * Picks up to four traits to summarise. The first is the selected trait sort, or the
     * category's smart primary trait when a non-trait sort is active, and only if the profile has
     * that pair. The category's summary traits then fill the rest, skipping duplicates.
     */
    private static Component traitSummary(
            GeneticProfile profile, VariantSort selectedSort) {
        if (!profile.analyzed()) {
            return Component.empty();
        }
        ArrayList<VariantSort> traits = new ArrayList<>();
        VariantSort preferred = selectedSort.isTrait()
                ? selectedSort
                : VariantSort.smartPrimary(profile.category());
        if (preferred.isTrait() && preferred.pair(profile) != null) {
            traits.add(preferred);
        }
        for (VariantSort trait : VariantSort.summaryTraits(profile.category())) {
            if (!traits.contains(trait)
                    && trait.pair(profile) != null
                    && traits.size() < 4) {
                traits.add(trait);
            }
        }

        MutableComponent result = Component.empty();
        for (int i = 0; i < traits.size(); i++) {
            if (i > 0) {
                result.append(Component.literal(", "));
            }
            VariantSort trait = traits.get(i);
            GeneticProfile.AllelePairView pair = trait.pair(profile);
            String active = compactAllele(
                    pair.active().numericValue(),
                    pair.active().serializedValue());
            String inactive = compactAllele(
                    pair.inactive().numericValue(),
                    pair.inactive().serializedValue());
            Component label = Component.translatable(
                    "gui.appliedforestry.variant_sort."
                            + trait.name().toLowerCase(Locale.ROOT));
            // When both alleles format to the same text, only one value is shown. Otherwise both
            // are shown as a pair. The comparison uses compacted strings, so 1.0 and 1 count as
            // equal.
            if (active.equals(inactive)) {
                result.append(Component.translatable(
                        "gui.appliedforestry.terminal.trait_value",
                        label,
                        active));
            } else {
                result.append(Component.translatable(
                        "gui.appliedforestry.terminal.trait_pair",
                        label,
                        active,
                        inactive));
            }
        }
        return result;
    }

    /**
     * Finite numbers are shown in compact form. Anything else is translated from the allele's
     * display key, falling back to a friendly form of its serialized value.
     */
    private static Component displayAllele(AlleleView allele) {
        if (allele.numericValue() != null
                && Double.isFinite(allele.numericValue())) {
            return Component.literal(compactAllele(
                    allele.numericValue(),
                    allele.serializedValue()));
        }
        return Component.translatableWithFallback(
                allele.displayValue(),
                friendly(allele.serializedValue()));
    }

    /**
     * Turns a number into short plain text: more than four decimals are rounded half-up to four,
     * trailing zeros are stripped and no exponent is used. For example, 0.123456 gives "0.1235",
     * 3.0 gives "3" and 1.0E7 gives "10000000". Null or non-finite values fall back to
     * friendly(serialized).
     */
    private static String compactAllele(Double numeric, String serialized) {
        if (numeric == null || !Double.isFinite(numeric)) {
            return friendly(serialized);
        }
        BigDecimal value = BigDecimal.valueOf(numeric);
        if (value.scale() > 4) {
            value = value.setScale(4, RoundingMode.HALF_UP);
        }
        return value.stripTrailingZeros().toPlainString();
    }

    /**
     * Collects the variants that share one group id while sendSnapshot scans, along with their
     * saturating total and how many are analysed. It renders the group's header row using the
     * grouping and variant sort captured at creation.
     */
    private static final class GroupAccumulator {

        private final String id;
        private final GeneticProfile profile;
        private final ItemStack displayStack;
        private final List<Variant> variants = new ArrayList<>();
        private final TerminalGrouping grouping;
        private final VariantSort variantSort;
        private long amount;
        private int analyzedVariants;

        private GroupAccumulator(
                String id,
                GeneticProfile profile,
                ItemStack displayStack,
                TerminalGrouping grouping,
                VariantSort variantSort) {
            this.id = id;
            this.profile = profile;
            // Keeps a one-item copy for the icon, so the group does not hold the count of
            // whichever stack opened it.
            this.displayStack = displayStack.copyWithCount(1);
            this.grouping = grouping;
            this.variantSort = variantSort;
        }

        private void add(AEItemKey key, GeneticProfile profile, long amount) {
            variants.add(new Variant(key, profile, amount));
            // Saturating addition keeps very large network counts from wrapping into negative
            // totals that would break QUANTITY ordering.
            this.amount = GeneticStockMath.saturatingAdd(this.amount, amount);
            if (profile.analyzed()) {
                analyzedVariants++;
            }
        }

        private long amount() {
            return amount;
        }

        /**
         * Stable text key used for NAME sorting and as the final tie-break. It uses the upper-case
         * category name and the raw species and stage, not their friendly forms.
         */
        private String sortKey() {
            return profile.category().name()
                    + "|" + profile.activeSpecies()
                    + "|" + profile.lifeStage()
                    + "|" + GeneticTerminalMenu.lineageBucket(profile);
        }

        /**
         * The title depends on the grouping: category name, species name, or species with stage.
         * The subtitle reports variant and analysed counts, and stage-level groups also show their
         * lineage. A trait range is then appended when one is available.
         */
        private TerminalRow groupRow(boolean expanded, int depth) {
            Component title = switch (grouping) {
                case CATEGORY -> Component.literal(
                        GeneticTerminalMenu.friendly(profile.category().name().toLowerCase(Locale.ROOT)));
                case SPECIES -> Component.literal(
                        GeneticTerminalMenu.friendly(profile.activeSpecies().toString()));
                case TREE, SPECIES_STAGE_PURITY -> Component.translatable(
                        "gui.appliedforestry.terminal.variant_title",
                        GeneticTerminalMenu.friendly(profile.activeSpecies().toString()),
                        GeneticTerminalMenu.friendly(profile.lifeStage()));
            };
            Component baseSubtitle = switch (grouping) {
                case CATEGORY -> Component.translatable(
                        "gui.appliedforestry.terminal.group_category",
                        variants.size(),
                        analyzedVariants);
                case SPECIES -> Component.translatable(
                        "gui.appliedforestry.terminal.group_species",
                        variants.size(),
                        analyzedVariants);
                case TREE, SPECIES_STAGE_PURITY -> profile.analyzed()
                        ? Component.translatable(
                                profile.purebred()
                                        ? "gui.appliedforestry.terminal.group_purebred"
                                        : "gui.appliedforestry.terminal.group_hybrid",
                                variants.size(),
                                analyzedVariants)
                        : Component.translatable(
                                "gui.appliedforestry.terminal.group_unanalyzed",
                                variants.size());
            };
            // Uses the selected trait sort if there is one, otherwise the category's smart
            // primary, so the header range follows what the player sorts by.
            VariantSort rangeTrait = variantSort.isTrait()
                    ? variantSort
                    : VariantSort.smartPrimary(profile.category());
            Component subtitle = withTraitRange(baseSubtitle, rangeTrait);
            return new TerminalRow(
                    TerminalRow.RowType.GROUP,
                    id,
                    title,
                    subtitle,
                    amount,
                    displayStack,
                    null,
                    List.of(),
                    depth,
                    expanded);
        }

        /**
         * Appends the min and max active value of the trait across the group's variants, skipping
         * missing or non-finite values. For example, values 0.8, 1.2 and 1.2 give a range of 0.8
         * to 1.2, while all 1.2 gives the single value. With no usable value, the base subtitle is
         * returned unchanged.
         */
        private Component withTraitRange(Component base, VariantSort trait) {
            if (!trait.isTrait()) {
                return base;
            }
            double minimum = Double.POSITIVE_INFINITY;
            double maximum = Double.NEGATIVE_INFINITY;
            for (Variant variant : variants) {
                Double value = trait.activeValue(variant.profile);
                if (value != null && Double.isFinite(value)) {
                    minimum = Math.min(minimum, value);
                    maximum = Math.max(maximum, value);
                }
            }
            if (!Double.isFinite(minimum) || !Double.isFinite(maximum)) {
                return base;
            }
            Component label = Component.translatable(
                    "gui.appliedforestry.variant_sort."
                            + trait.name().toLowerCase(Locale.ROOT));
            String low = compactAllele(minimum, Double.toString(minimum));
            String high = compactAllele(maximum, Double.toString(maximum));
            if (low.equals(high)) {
                return Component.translatable(
                        "gui.appliedforestry.terminal.group_trait_value",
                        base,
                        label,
                        low);
            }
            return Component.translatable(
                    "gui.appliedforestry.terminal.group_trait_range",
                    base,
                    label,
                    low,
                    high);
        }
    }

    /**
     * One category, species or stage node in TREE mode. Children keep insertion order until
     * sorted. Leaves, amount and variant count cover every leaf added under the node, so parent
     * totals include all descendants.
     */
    private static final class TreeNode {

        private final String id;
        private final Component title;
        private final ItemStack displayStack;
        private final Map<String, TreeNode> children = new LinkedHashMap<>();
        private final List<GroupAccumulator> leaves = new ArrayList<>();
        private long amount;
        private int variantCount;

        private TreeNode(String id, Component title, ItemStack displayStack) {
            this.id = id;
            this.title = title;
            this.displayStack = displayStack.copyWithCount(1);
        }

        /**
         * Every node on a leaf's path receives that leaf, which is how a category's amount and
         * variant count add up all of its species and stages.
         */
        private void add(GroupAccumulator leaf) {
            leaves.add(leaf);
            amount = GeneticStockMath.saturatingAdd(amount, leaf.amount);
            variantCount += leaf.variants.size();
        }

        private TerminalRow row(boolean expanded, int depth, Component subtitle) {
            return new TerminalRow(
                    TerminalRow.RowType.GROUP,
                    id,
                    title,
                    subtitle,
                    amount,
                    displayStack,
                    null,
                    List.of(),
                    depth,
                    expanded);
        }
    }

    /**
     * One stored item kind within a group: its exact key, its extracted profile and its network
     * count, which is always positive when built from the scan.
     */
    private record Variant(AEItemKey key, GeneticProfile profile, long amount) {}
}
