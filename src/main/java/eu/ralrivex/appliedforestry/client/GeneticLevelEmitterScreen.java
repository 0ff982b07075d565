/*
 * Client screen for setting up a genetic level emitter: a query text box, a numeric threshold, an
 * exact-sample slot, invert, flip and clear buttons, and a redstone-mode toggle. Typing in either
 * text field starts a short countdown. containerTick counts it down and then calls submitFields,
 * which sends SET_QUERY or SET_THRESHOLD to the menu only when a value differs from the last one
 * sent. When no edit is pending and a field is not focused, the tick copies the menu's synced
 * values back into that field, so changes made on the server appear here. Mouse handlers turn
 * clicks into config requests, and key handlers send input to the focused field.
 */
package eu.ralrivex.appliedforestry.client;

import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.client.gui.implementations.UpgradeableScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.ServerSettingToggleButton;

import eu.ralrivex.appliedforestry.automation.AutomationStatus;
import eu.ralrivex.appliedforestry.genetics.GeneticProfileExtractor;
import eu.ralrivex.appliedforestry.genetics.GeneticQueryTools;
import eu.ralrivex.appliedforestry.menu.GeneticLevelEmitterMenu;
import eu.ralrivex.appliedforestry.network.GeneticConfigRequestPayload;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public final class GeneticLevelEmitterScreen extends UpgradeableScreen<GeneticLevelEmitterMenu> {
    /**
     * Layout offsets in pixels. init adds leftPos/topPos to them, while drawFG and the hit tests
     * use them as coordinates local to the panel.
     */
    private static final int CONTENT_X = 10;
    private static final int CONTENT_WIDTH = 204;
    /**
     * The sample hit box covers local x 17..34 and y 92..109 (SAMPLE_SLOT_SIZE wide and tall).
     * mouseClicked and render both test against it.
     */
    private static final int SAMPLE_SLOT_X = 17;
    private static final int SAMPLE_SLOT_Y = 92;
    private static final int SAMPLE_SLOT_SIZE = 18;
    private static final int TITLE_Y = 8;
    private static final int FILTER_LABEL_Y = 24;
    private static final int QUERY_Y = 33;
    private static final int BUTTON_Y = 56;
    private static final int SAMPLE_LABEL_Y = 81;
    private static final int SAMPLE_Y = 100;
    private static final int THRESHOLD_LABEL_Y = 128;
    private static final int THRESHOLD_FIELD_Y = 125;
    private static final int MATCH_Y = 153;

    private EditBox query;
    private EditBox threshold;
    private Button inverted;
    private Button comparisonDirection;
    private final ServerSettingToggleButton<RedstoneMode> emitterMode;
    /**
     * Last values sent or taken from the menu. submitFields compares against them, so an unchanged
     * field sends no request.
     */
    private String submittedQuery = "";
    private long submittedThreshold = Long.MIN_VALUE;
    /**
     * Ticks left before pending edits are submitted; 0 means nothing is pending.
     */
    private int debounce;

    public GeneticLevelEmitterScreen(GeneticLevelEmitterMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        // Toggle for the REDSTONE_EMITTER setting, starting at HIGH_SIGNAL. updateBeforeRender
        // sets it from the menu on every frame.
        this.emitterMode = new ServerSettingToggleButton<>(Settings.REDSTONE_EMITTER, RedstoneMode.HIGH_SIGNAL);
        this.addToLeftToolbar(this.emitterMode);
    }

    @Override
    protected void init() {
        super.init();
        int x = this.leftPos + CONTENT_X;
        this.query = new EditBox(this.font, x, this.topPos + QUERY_Y, CONTENT_WIDTH, 18, Component.translatable("gui.appliedforestry.query"));
        this.query.setMaxLength(GeneticQueryTools.MAX_QUERY_LENGTH);
        this.query.setValue(this.menu.getClientQuery());
        this.query.setHint(Component.translatable("gui.appliedforestry.query_hint"));
        // Each change resets the countdown to 6 ticks, so a burst of typing sends one request six
        // ticks after the last keystroke.
        this.query.setResponder(value -> this.debounce = 6);
        this.addRenderableWidget(this.query);

        // Sends 1 to turn inversion on when it is off, and 0 otherwise. containerTick refreshes
        // the label once the menu's state changes.
        this.inverted = this.addRenderableWidget(Button.builder(this.invertLabel(), button -> this.menu.request(
                GeneticConfigRequestPayload.Action.SET_INVERTED,
                "",
                this.menu.isClientInverted() ? 0L : 1L
        )).bounds(x, this.topPos + BUTTON_Y, 88, 18).build());
        // Rewrites the current query with its comparisons reversed and submits it at once instead
        // of waiting for the countdown.
        this.comparisonDirection = this.addRenderableWidget(Button.builder(
                Component.literal("≥⇄≤"),
                button -> this.reverseQueryComparisons()).bounds(x + 92, this.topPos + BUTTON_Y, 60, 18).build());
        this.addRenderableWidget(Button.builder(
                Component.translatable("gui.appliedforestry.clear_exact"),
                button -> this.menu.request(GeneticConfigRequestPayload.Action.CLEAR_EXACT, "", 0L)
        ).bounds(x + 156, this.topPos + BUTTON_Y, 48, 18).build());

        this.threshold = new EditBox(
                this.font,
                x + 110,
                this.topPos + THRESHOLD_FIELD_Y,
                94,
                18,
                Component.translatable("gui.appliedforestry.threshold")
        );
        // 19 digits is the length of Long.MAX_VALUE. A longer value such as 9999999999999999999
        // can still be typed, and submitFields clamps it.
        this.threshold.setMaxLength(19);
        // Only digits pass, so the threshold can never be negative. Empty text is allowed so the
        // field can be cleared, and submitFields reads it as 0.
        this.threshold.setFilter(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        this.threshold.setValue(Long.toString(this.menu.threshold));
        this.threshold.setResponder(value -> this.debounce = 6);
        this.addRenderableWidget(this.threshold);

        // Seeding the submitted values with the menu's state keeps the first submit from resending
        // them. REFRESH asks for the current state, and focus is cleared so keys start out going
        // to the screen.
        this.submittedQuery = this.menu.getClientQuery();
        this.submittedThreshold = this.menu.threshold;
        this.menu.request(GeneticConfigRequestPayload.Action.REFRESH, "", 0L);
        this.setFocused(null);
        this.query.setFocused(false);
    }

    private Component invertLabel() {
        return Component.translatable(this.menu.isClientInverted()
                ? "gui.appliedforestry.inverted_on"
                : "gui.appliedforestry.inverted_off");
    }

    private void reverseQueryComparisons() {
        this.query.setValue(GeneticQueryTools.reverseComparisons(this.query.getValue()));
        this.submitFields();
    }

    /**
     * Builds a query from the stack on the cursor. An empty result leaves the query untouched.
     * Otherwise the query is submitted at once and focus is dropped, so later syncs are not held
     * back.
     */
    private void applyCarriedGenomeQuery() {
        String generated = GeneticQueryTools.fromStack(this.menu.getCarried());
        if (generated.isEmpty()) return;
        this.query.setValue(generated);
        this.submitFields();
        this.query.setFocused(false);
        this.setFocused(null);
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // Decrements only while positive, so the call fires once, on the tick the count reaches
        // zero. It never repeats while debounce sits at 0.
        if (this.debounce > 0 && --this.debounce == 0) this.submitFields();
        this.inverted.setMessage(this.invertLabel());

        // Menu values overwrite a field only when no edit is pending and the field is unfocused,
        // so text being typed is never replaced. Updating submittedQuery keeps submitFields from
        // sending the synced value back.
        if (this.debounce == 0 && !this.query.isFocused() && !this.query.getValue().equals(this.menu.getClientQuery())) {
            this.query.setValue(this.menu.getClientQuery());
            this.submittedQuery = this.menu.getClientQuery();
        }
        if (this.debounce == 0 && !this.threshold.isFocused()) {
            String value = Long.toString(this.menu.threshold);
            if (!this.threshold.getValue().equals(value)) {
                this.threshold.setValue(value);
                this.submittedThreshold = this.menu.threshold;
            }
        }
    }

    private void submitFields() {
        String queryValue = this.query.getValue();
        if (!queryValue.equals(this.submittedQuery)) {
            this.submittedQuery = queryValue;
            this.menu.request(GeneticConfigRequestPayload.Action.SET_QUERY, queryValue, 0L);
        }

        long numeric;
        try {
            // Empty becomes 0. Since the filter allows only digits, the only failure is overflow,
            // which becomes Long.MAX_VALUE. For example, "20000000000000000000" is clamped to
            // 9223372036854775807.
            numeric = this.threshold.getValue().isEmpty() ? 0L : Long.parseLong(this.threshold.getValue());
        } catch (NumberFormatException e) {
            numeric = Long.MAX_VALUE;
        }
        if (numeric != this.submittedThreshold) {
            this.submittedThreshold = numeric;
            this.menu.request(GeneticConfigRequestPayload.Action.SET_THRESHOLD, "", numeric);
        }
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        // Forces the mode button visible and clickable on every frame and shows the menu's current
        // redstone mode.
        this.emitterMode.active = true;
        this.emitterMode.setVisibility(true);
        this.emitterMode.set(this.menu.getRedStoneMode());
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the query box has focus, every key is consumed. Enter submits and drops focus, and
        // Escape only drops focus, so a second Escape closes the screen. Any other key goes to the
        // box and is swallowed even if the box ignores it.
        if (this.query != null && this.query.isFocused()) {
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                this.submitFields();
                this.query.setFocused(false);
                this.setFocused(null);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { // Escape releases the field first; another Escape closes the GUI.
                this.query.setFocused(false);
                this.setFocused(null);
                return true;
            }
            if (this.query.keyPressed(keyCode, scanCode, modifiers)) return true;
            // Keep screen shortcuts away from the focused text field.
            return true;
        }
        // Same handling for the threshold field, so number keys type digits instead of triggering
        // hotbar swaps.
        if (this.threshold != null && this.threshold.isFocused()) {
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                this.submitFields();
                this.threshold.setFocused(false);
                this.setFocused(null);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.threshold.setFocused(false);
                this.setFocused(null);
                return true;
            }
            if (this.threshold.keyPressed(keyCode, scanCode, modifiers)) return true;
            // Do not let inventory shortcuts consume threshold digits, including number keys.
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters go only to the focused field. The threshold's filter rejects anything
        // that is not a digit.
        if (this.query != null && this.query.isFocused()) return this.query.charTyped(codePoint, modifiers);
        if (this.threshold != null && this.threshold.isFocused()) return this.threshold.charTyped(codePoint, modifiers);
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public void drawFG(GuiGraphics graphics, int offsetX, int offsetY, int mouseX, int mouseY) {
        super.drawFG(graphics, offsetX, offsetY, mouseX, mouseY);
        graphics.drawString(this.font,
                Component.translatable("gui.appliedforestry.level_emitter_title"),
                CONTENT_X, TITLE_Y, 0x30343F, false);
        graphics.drawString(this.font, Component.translatable("gui.appliedforestry.filter"),
                CONTENT_X + 2, FILTER_LABEL_Y, 0x404040, false);
        graphics.drawString(this.font, Component.translatable("gui.appliedforestry.exact_sample"),
                CONTENT_X + 2, SAMPLE_LABEL_Y, 0x404040, false);

        // The stored sample is drawn 5 px left of the hit box. Its name is cut down to 176 px with
        // fit.
        ItemStack exactStack = this.menu.getClientExactStack();
        if (!exactStack.isEmpty()) {
            graphics.renderItem(exactStack, SAMPLE_SLOT_X - 5, SAMPLE_Y);
            graphics.drawString(this.font, this.fit(exactStack.getHoverName().getString(), 176),
                    SAMPLE_SLOT_X + 17, SAMPLE_Y + 4, 0x404040, false);
        }

        graphics.drawString(this.font, Component.translatable("gui.appliedforestry.threshold"),
                CONTENT_X, THRESHOLD_LABEL_Y, 0x404040, false);
        graphics.drawString(this.font, Component.translatable("gui.appliedforestry.matches", format(this.menu.matchingCount)),
                CONTENT_X, MATCH_Y, 0x404040, false);
        // LOW_SIGNAL shows the "emit below" label; any other mode shows "emit above".
        graphics.drawString(this.font, Component.translatable(this.menu.getRedStoneMode() == RedstoneMode.LOW_SIGNAL
                ? "gui.appliedforestry.emit_below" : "gui.appliedforestry.emit_above"),
                CONTENT_X, 166, 0x406080, false);

        // Non-empty error text takes priority over the automation status and is drawn in red.
        Component status = this.menu.getClientError().getString().isEmpty()
                ? statusText(this.menu.getClientStatus()) : this.menu.getClientError();
        int statusColor = this.menu.getClientError().getString().isEmpty()
                ? statusColor(this.menu.getClientStatus()) : 0xD04040;
        graphics.drawString(this.font, fit(status.getString(), CONTENT_WIDTH), CONTENT_X, 179, statusColor, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Converts to panel-local coordinates for the sample hit box test.
        int localX = (int) mouseX - this.leftPos;
        int localY = (int) mouseY - this.topPos;
        // A left or right click on the query box while holding a supported item fills the query
        // from that item's genetics. This check runs before the sample-slot and shift-click cases.
        if ((button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT)
                && query != null && query.isMouseOver(mouseX, mouseY)
                && !this.menu.getCarried().isEmpty()
                && GeneticProfileExtractor.isSupported(this.menu.getCarried())) {
            this.applyCarriedGenomeQuery();
            return true;
        }
        // Clicking the sample area while carrying an item sets it as the exact sample. With an
        // empty hand and a sample present, it clears the sample. The click is always consumed,
        // even when neither applies.
        if (localX >= SAMPLE_SLOT_X && localX < SAMPLE_SLOT_X + SAMPLE_SLOT_SIZE
                && localY >= SAMPLE_SLOT_Y && localY < SAMPLE_SLOT_Y + SAMPLE_SLOT_SIZE) {
            if (!this.menu.getCarried().isEmpty()) {
                this.menu.request(GeneticConfigRequestPayload.Action.SET_EXACT_FROM_CARRIED, "", 0L);
            } else if (!this.menu.getClientExactStack().isEmpty()) {
                this.menu.request(GeneticConfigRequestPayload.Action.CLEAR_EXACT, "", 0L);
            }
            return true;
        }
        // A shift-click on an occupied player-inventory slot sends that slot's index to use as the
        // exact sample, instead of the usual shift-move.
        if ((button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT)
                && this.hasShiftDown() && this.hoveredSlot != null
                && this.minecraft != null && this.minecraft.player != null
                && this.hoveredSlot.container == this.minecraft.player.getInventory()
                && this.hoveredSlot.hasItem()) {
            this.menu.request(GeneticConfigRequestPayload.Action.SET_EXACT_FROM_PLAYER_SLOT, "",
                    this.hoveredSlot.getContainerSlot());
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Help tooltips are drawn after the standard item tooltip, one for each hovered area.
        this.renderTooltip(graphics, mouseX, mouseY);
        if (this.query != null && this.query.isMouseOver(mouseX, mouseY)) {
            graphics.renderComponentTooltip(this.font, List.of(
                    Component.translatable("gui.appliedforestry.query_help_1"),
                    Component.translatable("gui.appliedforestry.query_help_2"),
                    Component.translatable("gui.appliedforestry.query_help_3"),
                    Component.translatable("gui.appliedforestry.query_help_sample")
            ), mouseX, mouseY);
        }
        if (this.comparisonDirection != null && this.comparisonDirection.isHovered()) {
            graphics.renderComponentTooltip(this.font, List.of(
                    Component.translatable("gui.appliedforestry.flip_comparisons_help")
            ), mouseX, mouseY);
        }
        int localX = mouseX - this.leftPos;
        int localY = mouseY - this.topPos;
        if (localX >= SAMPLE_SLOT_X && localX < SAMPLE_SLOT_X + SAMPLE_SLOT_SIZE
                && localY >= SAMPLE_SLOT_Y && localY < SAMPLE_SLOT_Y + SAMPLE_SLOT_SIZE) {
            graphics.renderComponentTooltip(this.font, List.of(
                    Component.translatable("gui.appliedforestry.sample_help_1"),
                    Component.translatable("gui.appliedforestry.sample_help_2")
            ), mouseX, mouseY);
        }
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it keeps as many leading characters as fit
     * in the width minus the ellipsis and appends "…". Math.max stops the width going negative
     * when it is smaller than the ellipsis.
     */
    private String fit(String value, int width) {
        if (this.font.width(value) <= width) return value;
        return this.font.plainSubstrByWidth(value, Math.max(0, width - this.font.width("…"))) + "…";
    }

    /**
     * Builds the key from the enum name in lowercase with the root locale, so NO_MATCH becomes
     * "gui.appliedforestry.status.no_match".
     */
    private static Component statusText(AutomationStatus status) {
        return Component.translatable("gui.appliedforestry.status." + status.name().toLowerCase(Locale.ROOT));
    }

    /**
     * READY and MOVED are green, RETAINING and NO_MATCH are amber, and every other status is red.
     */
    private static int statusColor(AutomationStatus status) {
        return switch (status) {
            case READY, MOVED -> 0x208020;
            case RETAINING, NO_MATCH -> 0x8A6D00;
            default -> 0xB03030;
        };
    }

    /**
     * Groups digits with commas regardless of the player's locale, so 1234567 becomes "1,234,567".
     */
    private static String format(long value) {
        return String.format(Locale.ROOT, "%,d", value);
    }
}
