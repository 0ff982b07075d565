/*
 * Server and client menu for the genetics-aware AE2 import and export buses. On the server,
 * broadcastChanges copies the bus's count, status, inversion and bus-specific numbers into GuiSync
 * fields. It then sends a full config snapshot packet only when a fingerprint over those values
 * and the filter settings changes. Client edits go out through request and arrive at
 * handleRequest, which applies them to the host and replies with a fresh snapshot. applySnapshot
 * stores the text, error and exact stack on the client for the screen's getters.
 */
package eu.ralrivex.appliedforestry.menu;

import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.UpgradeableMenu;
import appeng.parts.automation.IOBusPart;

import eu.ralrivex.appliedforestry.automation.AutomationStatus;
import eu.ralrivex.appliedforestry.automation.GeneticFilterPartHost;
import eu.ralrivex.appliedforestry.automation.GeneticFilterSettings;
import eu.ralrivex.appliedforestry.genetics.GeneticProfileExtractor;
import eu.ralrivex.appliedforestry.network.AFNetwork;
import eu.ralrivex.appliedforestry.network.GeneticConfigRequestPayload;
import eu.ralrivex.appliedforestry.network.GeneticConfigSnapshotPayload;
import eu.ralrivex.appliedforestry.part.GeneticExportBusPart;
import eu.ralrivex.appliedforestry.part.GeneticImportBusPart;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public final class GeneticBusMenu extends UpgradeableMenu<IOBusPart> {

    /**
     * Set once in the constructor. The menu cannot be built for a bus that does not implement
     * GeneticFilterPartHost.
     */
    private final GeneticFilterPartHost geneticHost;

    // GuiSync fields are synchronized container properties, not ordinary packets. They keep the
    // lightweight bus screen responsive after button clicks while the ServerPlayer payload remains
    // responsible for text/exact-stack snapshots.
    @GuiSync(20) public long matchingCount;
    /**
     * Sent as an enum ordinal so it syncs as an int. getClientStatus turns it back into an
     * AutomationStatus.
     */
    @GuiSync(21) public int statusOrdinal;
    /**
     * Zero unless the host is an export bus.
     */
    @GuiSync(22) public long retainAmount;
    @GuiSync(23) public boolean inverted;
    /**
     * False unless the host is an import bus. This value travels only through GuiSync, because the
     * snapshot payload has no field for it.
     */
    @GuiSync(24) public boolean importBeeProducts;

    private String clientQuery = "";
    private Component clientError = Component.empty();
    private ItemStack clientExactStack = ItemStack.EMPTY;
    /**
     * Long.MIN_VALUE acts as a "nothing sent yet" marker, so the first server broadcast sends a
     * snapshot unless the fingerprint happens to equal it. handleRequest resets it to force a
     * resend.
     */
    private long lastSnapshotFingerprint = Long.MIN_VALUE;

    public GeneticBusMenu(MenuType<?> menuType, int id, Inventory playerInventory, IOBusPart host) {
        super(menuType, id, playerInventory, host);
        if (host instanceof GeneticFilterPartHost filterHost) {
            this.geneticHost = filterHost;
        } else {
            throw new IllegalArgumentException("Genetic bus menu requires a genetics-aware I/O bus");
        }
    }

    @Override
    protected void setupConfig() {
        // No config slots.
    }

    @Override
    public void broadcastChanges() {
        // The fields are refreshed before super.broadcastChanges so the GuiSync diff for this tick
        // sees current values.
        if (isServerSide()) {
            GeneticFilterSettings settings = geneticHost.getGeneticSettings();
            matchingCount = geneticHost.getLastMatchingCount();
            statusOrdinal = geneticHost.getAutomationStatus().ordinal();
            inverted = settings.inverted();
            retainAmount = getHost() instanceof GeneticExportBusPart export ? export.getRetainAmount() : 0L;
            importBeeProducts = getHost() instanceof GeneticImportBusPart importBus && importBus.isImportBeeProducts();
        }

        super.broadcastChanges();

        // The fingerprint is taken after the fields above are refreshed, so a change in count or
        // status alone also triggers a new snapshot.
        if (isServerSide() && getPlayer() instanceof ServerPlayer serverPlayer) {
            long fingerprint = computeFingerprint();
            if (fingerprint != lastSnapshotFingerprint) {
                lastSnapshotFingerprint = fingerprint;
                sendSnapshot(serverPlayer);
            }
        }
    }

    /**
     * Rolling hash that starts at 17 and applies result = 31 * result + h for each value in turn;
     * overflow wraps silently. With h = 0 the first step gives 31 * 17 = 527. A state is treated
     * as unchanged whenever its fingerprint equals the last one sent.
     */
    private long computeFingerprint() {
        GeneticFilterSettings settings = geneticHost.getGeneticSettings();
        long result = 17L;
        result = 31L * result + settings.query().hashCode();
        result = 31L * result + settings.error().hashCode();
        result = 31L * result + Boolean.hashCode(settings.inverted());
        // hashItemAndComponents covers the item and its components but not the count, so a
        // different count alone does not change the fingerprint.
        result = 31L * result + ItemStack.hashItemAndComponents(settings.exactStack());
        result = 31L * result + Long.hashCode(matchingCount);
        result = 31L * result + Integer.hashCode(statusOrdinal);
        result = 31L * result + Long.hashCode(retainAmount);
        result = 31L * result + Boolean.hashCode(importBeeProducts);
        return result;
    }

    /**
     * retainAmount goes into the payload's retain slot. importBeeProducts is not part of the
     * payload.
     */
    private void sendSnapshot(ServerPlayer player) {
        GeneticFilterSettings settings = geneticHost.getGeneticSettings();
        AFNetwork.sendConfigSnapshot(player, new GeneticConfigSnapshotPayload(
                containerId,
                settings.query(),
                settings.error(),
                settings.inverted(),
                settings.exactStack(),
                retainAmount,
                matchingCount,
                statusOrdinal));
    }

    /**
     * Runs on the server for a request sent by this menu's client. Each action changes the host
     * part, and some of them apply only to one bus kind.
     */
    public void handleRequest(GeneticConfigRequestPayload payload, ServerPlayer player) {
        switch (payload.action()) {
            case SET_QUERY -> geneticHost.setQuery(payload.query());
            case SET_INVERTED -> geneticHost.setFilterInverted(payload.value() != 0L);
            case SET_EXACT_FROM_CARRIED -> {
                // The cursor stack is used first and the main-hand item otherwise. An unsupported
                // sample leaves the current exact stack unchanged.
                ItemStack sample = !getCarried().isEmpty() ? getCarried() : player.getMainHandItem();
                if (GeneticProfileExtractor.isSupported(sample)) geneticHost.setExactStack(sample);
            }
            case SET_EXACT_FROM_PLAYER_SLOT -> {
                // The long value is narrowed to int. A slot outside the main inventory list is
                // ignored, for example -1 or items.size().
                int slot = (int) payload.value();
                if (slot >= 0 && slot < player.getInventory().items.size()) {
                    ItemStack sample = player.getInventory().getItem(slot);
                    if (GeneticProfileExtractor.isSupported(sample)) geneticHost.setExactStack(sample);
                }
            }
            case CLEAR_EXACT -> geneticHost.clearExactStack();
            case SET_RETAIN -> {
                // Negative amounts are clamped to zero, so -5 becomes 0. On an import bus this
                // action does nothing.
                if (getHost() instanceof GeneticExportBusPart export) export.setRetainAmount(Math.max(0L, payload.value()));
            }
            case SET_IMPORT_BEE_PRODUCTS -> {
                if (getHost() instanceof GeneticImportBusPart importBus) {
                    importBus.setImportBeeProducts(payload.value() != 0L);
                }
            }
            // Other actions, such as SET_THRESHOLD, change nothing here but still get the snapshot
            // reply below.
            default -> {}
        }

        // Resetting the marker makes the following broadcastChanges send a snapshot for the new
        // state. The explicit sendSnapshot then answers the requesting player directly.
        lastSnapshotFingerprint = Long.MIN_VALUE;
        broadcastChanges();
        sendSnapshot(player);
    }

    /**
     * Client side. The exact stack is copied, and the GuiSync-backed fields are overwritten so the
     * screen shows the snapshot's values at once. importBeeProducts is left as GuiSync last set
     * it.
     */
    public void applySnapshot(GeneticConfigSnapshotPayload payload) {
        this.clientQuery = payload.query();
        this.clientError = payload.error();
        this.clientExactStack = payload.exactStack().copy();
        this.inverted = payload.inverted();
        this.retainAmount = payload.retainAmount();
        this.matchingCount = payload.matchingCount();
        this.statusOrdinal = payload.statusOrdinal();
    }

    public String getClientQuery() {
        return clientQuery;
    }

    /**
     * Returns a copy so callers cannot change the stored client state.
     */
    public Component getClientError() {
        return clientError.copy();
    }

    public ItemStack getClientExactStack() {
        return clientExactStack.copy();
    }

    public AutomationStatus getClientStatus() {
        AutomationStatus[] values = AutomationStatus.values();
        // An ordinal outside the enum's range falls back to READY. For example, -1 or
        // values.length both give READY.
        return statusOrdinal >= 0 && statusOrdinal < values.length ? values[statusOrdinal] : AutomationStatus.READY;
    }

    public boolean isExportBus() {
        return getHost() instanceof GeneticExportBusPart;
    }

    public void request(GeneticConfigRequestPayload.Action action, String query, long value) {
        // A null query is sent as an empty string.
        AFNetwork.sendConfigRequest(new GeneticConfigRequestPayload(containerId, action, query == null ? "" : query, value));
    }
}
