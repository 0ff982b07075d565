/*
 * Menu for the genetic level emitter part, built like the bus menu. On the server,
 * broadcastChanges refreshes the matching count and reporting threshold into GuiSync fields. It
 * then sends a config snapshot when a fingerprint over the filter settings, count, threshold,
 * redstone mode and live status changes. Client requests reach handleRequest, which updates the
 * part and answers with a fresh snapshot. Inversion and status reach the client only through that
 * snapshot, in client-only fields.
 */
package eu.ralrivex.appliedforestry.menu;

import appeng.api.config.Settings;
import appeng.api.util.IConfigManager;
import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.UpgradeableMenu;

import eu.ralrivex.appliedforestry.automation.AutomationStatus;
import eu.ralrivex.appliedforestry.automation.GeneticFilterSettings;
import eu.ralrivex.appliedforestry.genetics.GeneticProfileExtractor;
import eu.ralrivex.appliedforestry.network.AFNetwork;
import eu.ralrivex.appliedforestry.network.GeneticConfigRequestPayload;
import eu.ralrivex.appliedforestry.network.GeneticConfigSnapshotPayload;
import eu.ralrivex.appliedforestry.part.GeneticLevelEmitterPart;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public final class GeneticLevelEmitterMenu extends UpgradeableMenu<GeneticLevelEmitterPart> {
    @GuiSync(20) public long matchingCount;
    /**
     * The host's reporting value. It travels in the snapshot's retain-amount slot.
     */
    @GuiSync(21) public long threshold;

    private String clientQuery = "";
    private Component clientError = Component.empty();
    private ItemStack clientExactStack = ItemStack.EMPTY;
    /**
     * Not GuiSync fields. They are set only by applySnapshot, so they hold their defaults until
     * the first snapshot arrives.
     */
    private boolean clientInverted;
    private int clientStatusOrdinal;
    /**
     * Same marker role as in the bus menu: Long.MIN_VALUE means "send on next broadcast", and
     * handleRequest resets it to that.
     */
    private long lastFingerprint = Long.MIN_VALUE;

    public GeneticLevelEmitterMenu(MenuType<?> type, int id, Inventory inventory,
                                   GeneticLevelEmitterPart host) {
        super(type, id, inventory, host);
    }

    @Override
    protected void setupConfig() {
        // No config slots.
    }

    @Override
    protected void loadSettingsFromHost(IConfigManager configManager) {
        // Copies the part's REDSTONE_EMITTER setting into the menu's redstone mode, which then
        // takes part in the fingerprint.
        setRedStoneMode(configManager.getSetting(Settings.REDSTONE_EMITTER));
    }

    @Override
    public void broadcastChanges() {
        // Updated before super.broadcastChanges so this tick's GuiSync diff carries the current
        // values.
        if (isServerSide()) {
            matchingCount = getHost().getLastMatchingCount();
            threshold = getHost().getReportingValue();
        }
        super.broadcastChanges();
        if (isServerSide() && getPlayer() instanceof ServerPlayer player) {
            long fingerprint = computeFingerprint();
            if (fingerprint != lastFingerprint) {
                lastFingerprint = fingerprint;
                sendSnapshot(player);
            }
        }
    }

    /**
     * Same 31-based rolling hash as the bus menu. It adds the redstone mode and reads the status
     * live from the host, since no synced field holds it. A change in either one therefore causes
     * a resend.
     */
    private long computeFingerprint() {
        GeneticFilterSettings settings = getHost().getGeneticSettings();
        long result = 17L;
        result = 31L * result + settings.query().hashCode();
        result = 31L * result + settings.error().hashCode();
        result = 31L * result + Boolean.hashCode(settings.inverted());
        result = 31L * result + ItemStack.hashItemAndComponents(settings.exactStack());
        result = 31L * result + Long.hashCode(matchingCount);
        result = 31L * result + Long.hashCode(threshold);
        result = 31L * result + getRedStoneMode().ordinal();
        result = 31L * result + getHost().getAutomationStatus().ordinal();
        return result;
    }

    /**
     * The threshold goes into the retain-amount slot, and the status ordinal is read live from the
     * host.
     */
    private void sendSnapshot(ServerPlayer player) {
        GeneticFilterSettings settings = getHost().getGeneticSettings();
        AFNetwork.sendConfigSnapshot(player, new GeneticConfigSnapshotPayload(
                containerId,
                settings.query(),
                settings.error(),
                settings.inverted(),
                settings.exactStack(),
                threshold,
                matchingCount,
                getHost().getAutomationStatus().ordinal()));
    }

    public void handleRequest(GeneticConfigRequestPayload payload, ServerPlayer player) {
        switch (payload.action()) {
            case SET_QUERY -> getHost().setQuery(payload.query());
            case SET_INVERTED -> getHost().setFilterInverted(payload.value() != 0L);
            case SET_EXACT_FROM_CARRIED -> {
                ItemStack sample = !getCarried().isEmpty() ? getCarried() : player.getMainHandItem();
                if (GeneticProfileExtractor.isSupported(sample)) getHost().setExactStack(sample);
            }
            case SET_EXACT_FROM_PLAYER_SLOT -> {
                // Narrowed to int. Slots outside the main inventory list are ignored.
                int slot = (int) payload.value();
                if (slot >= 0 && slot < player.getInventory().items.size()) {
                    ItemStack sample = player.getInventory().getItem(slot);
                    if (GeneticProfileExtractor.isSupported(sample)) getHost().setExactStack(sample);
                }
            }
            case CLEAR_EXACT -> getHost().clearExactStack();
            // Both actions set the reporting value, with negatives clamped to zero; for example,
            // -1 becomes 0.
            case SET_THRESHOLD, SET_RETAIN -> getHost().setReportingValue(Math.max(0L, payload.value()));
        }
        // Actions not listed, such as SET_IMPORT_BEE_PRODUCTS, change nothing but still get the
        // snapshot reply.
        lastFingerprint = Long.MIN_VALUE;
        broadcastChanges();
        sendSnapshot(player);
    }

    /**
     * The retain-amount slot is read back as the threshold, mirroring how sendSnapshot packed it.
     */
    public void applySnapshot(GeneticConfigSnapshotPayload payload) {
        clientQuery = payload.query();
        clientError = payload.error();
        clientExactStack = payload.exactStack().copy();
        clientInverted = payload.inverted();
        clientStatusOrdinal = payload.statusOrdinal();
        threshold = payload.retainAmount();
        matchingCount = payload.matchingCount();
    }

    public String getClientQuery() { return clientQuery; }
    public Component getClientError() { return clientError.copy(); }
    public ItemStack getClientExactStack() { return clientExactStack.copy(); }
    public boolean isClientInverted() { return clientInverted; }

    public AutomationStatus getClientStatus() {
        AutomationStatus[] values = AutomationStatus.values();
        // An ordinal out of range, including the default before any snapshot is outside it, falls
        // back to READY.
        return clientStatusOrdinal >= 0 && clientStatusOrdinal < values.length
                ? values[clientStatusOrdinal] : AutomationStatus.READY;
    }

    public void request(GeneticConfigRequestPayload.Action action, String query, long value) {
        // A null query is sent as an empty string.
        AFNetwork.sendConfigRequest(new GeneticConfigRequestPayload(
                containerId, action, query == null ? "" : query, value));
    }
}
