/*
 * Configures a genetic import or export bus: a query field, invert and comparison-flip buttons, an
 * exact-sample slot, a retain field (export only) and a bee-products toggle (import only). Each
 * change is sent to the server as a GeneticConfigRequestPayload action through menu.request, and
 * the screen redraws from the menu values synced back, never assigning menu fields itself. Typing
 * restarts a six-tick debounce; containerTick submits once it runs out, and submittedQuery and
 * submittedRetain stop unchanged values from being resent. Server values overwrite a field only
 * when no edit is pending and that field is unfocused.
 */
package eu.ralrivex.appliedforestry.client;

import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.client.gui.implementations.UpgradeableScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.ServerSettingToggleButton;
import appeng.core.definitions.AEItems;

import eu.ralrivex.appliedforestry.automation.AutomationStatus;
import eu.ralrivex.appliedforestry.genetics.GeneticProfileExtractor;
import eu.ralrivex.appliedforestry.genetics.GeneticQueryTools;
import eu.ralrivex.appliedforestry.menu.GeneticBusMenu;
import eu.ralrivex.appliedforestry.network.GeneticConfigRequestPayload;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

public final class GeneticBusScreen extends UpgradeableScreen<GeneticBusMenu> {
    /**
     * All layout values are offsets from the GUI's top-left corner; init adds leftPos/topPos,
     * while drawFG draws in these local coordinates directly.
     */
    private static final int CONTENT_X = 10;
    private static final int CONTENT_WIDTH = 204;
    private static final int SAMPLE_SLOT_X = 17;
    private static final int SAMPLE_SLOT_Y = 92;
    private static final int SAMPLE_SLOT_SIZE = 18;
    private static final int TITLE_Y = 8;
    private static final int FILTER_LABEL_Y = 24;
    private static final int QUERY_Y = 33;
    private static final int BUTTON_Y = 56;
    private static final int SAMPLE_LABEL_Y = 81;
    private static final int SAMPLE_Y = 100;
    private static final int RETAIN_LABEL_Y = 128;
    private static final int RETAIN_FIELD_Y = 125;
    private static final int EXPORT_MATCH_Y = 153;
    /**
     * Shares y 128 with the retain label because only one of the two is shown, depending on bus
     * type.
     */
    private static final int IMPORT_PRODUCTS_Y = 128;
    private static final int IMPORT_MATCH_Y = 153;
    private static final int IMPORT_PRODUCTS_CHECKBOX_SIZE = 12;
    private static final int INPUT_TEXT_COLOR = 0xE0E0E0;
    private static final int HINT_TEXT_COLOR = 0x555555;

    private EditBox query;
    private EditBox retain;
    private Button inverted;
    private Button comparisonDirection;
    private String submittedQuery = "";
    /**
     * No value submitFields computes (0 up to Long.MAX_VALUE) can equal this, but init replaces it
     * with the menu's retain amount anyway.
     */
    private long submittedRetain = Long.MIN_VALUE;
    /**
     * Ticks left before pending edits are sent; 0 means nothing is waiting.
     */
    private int debounce;
    private final ServerSettingToggleButton<RedstoneMode> redstoneMode =
            new ServerSettingToggleButton<>(Settings.REDSTONE_CONTROLLED, RedstoneMode.IGNORE);

    public GeneticBusScreen(GeneticBusMenu menu, Inventory inventory,
                            Component title, ScreenStyle style) {
        super(menu, inventory, title, style);
        // The redstone toggle starts at IGNORE; updateBeforeRender replaces this with the menu's
        // mode and hides the button without a redstone card.
        addToLeftToolbar(this.redstoneMode);
    }

    @Override
    protected void init() {
        super.init();
        var x = this.leftPos + CONTENT_X;
        this.query = new EditBox(this.font, x, this.topPos + QUERY_Y, CONTENT_WIDTH, 18,
                Component.translatable("gui.appliedforestry.query"));
        this.query.setMaxLength(GeneticQueryTools.MAX_QUERY_LENGTH);
        this.query.setValue(this.menu.getClientQuery());
        this.query.setHint(Component.translatable("gui.appliedforestry.query_hint"));
        // Each keystroke restarts the six-tick wait, so a query is sent about six ticks after the
        // last change rather than once per character.
        this.query.setResponder(value -> {
            updateHintColor(this.query, value);
            this.debounce = 6;
        });
        updateHintColor(this.query, this.query.getValue());
        addRenderableWidget(this.query);

        this.inverted = addRenderableWidget(Button.builder(invertLabel(), button -> {
            // The request carries the negation of the server-synced flag; the button label only
            // changes once containerTick sees the new menu value.
            var next = !this.menu.inverted;
            this.menu.request(
                    GeneticConfigRequestPayload.Action.SET_INVERTED, "", next ? 1 : 0);
        }).bounds(x, this.topPos + BUTTON_Y, 88, 18).build());
        this.comparisonDirection = addRenderableWidget(Button.builder(Component.literal("\u2265\u21C4\u2264"),
                        button -> reverseQueryComparisons())
                .bounds(x + 92, this.topPos + BUTTON_Y, 60, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.appliedforestry.clear_exact"), button ->
                this.menu.request(GeneticConfigRequestPayload.Action.CLEAR_EXACT, "", 0))
                .bounds(x + 156, this.topPos + BUTTON_Y, 48, 18).build());

        if (this.menu.isExportBus()) {
            this.retain = new EditBox(this.font, x + 110, this.topPos + RETAIN_FIELD_Y, 94, 18,
                    Component.translatable("gui.appliedforestry.retain"));
            // Nineteen digits fit within a long for most values, but a digit-only string can still
            // exceed Long.MAX_VALUE; submitFields turns that into Long.MAX_VALUE.
            this.retain.setMaxLength(19);
            this.retain.setFilter(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
            this.retain.setValue(Long.toString(this.menu.retainAmount));
            this.retain.setResponder(value -> this.debounce = 6);
            addRenderableWidget(this.retain);
        }
        // Marking the menu's current values as sent keeps the first submitFields from echoing them
        // back.
        this.submittedQuery = this.menu.getClientQuery();
        this.submittedRetain = this.menu.retainAmount;
        this.menu.request(GeneticConfigRequestPayload.Action.REFRESH, "", 0);
        // Opening the screen leaves no field focused, so keys first reach the normal screen
        // handling.
        setFocused(null);
        this.query.setFocused(false);
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // Submit edits once typing has paused for a few ticks
        if (this.debounce > 0 && --this.debounce == 0) {
            submitFields();
        }
        this.inverted.setMessage(invertLabel());
        // Take the server's values only once no edit is waiting to be sent
        if (this.debounce == 0 && !this.query.isFocused()
                && !this.query.getValue().equals(this.menu.getClientQuery())) {
            this.query.setValue(this.menu.getClientQuery());
            this.submittedQuery = this.menu.getClientQuery();
        }
        if (this.debounce == 0 && this.retain != null && !this.retain.isFocused()) {
            var serverValue = Long.toString(this.menu.retainAmount);
            if (!this.retain.getValue().equals(serverValue)) {
                this.retain.setValue(serverValue);
                this.submittedRetain = this.menu.retainAmount;
            }
        }
    }

    private static void updateHintColor(EditBox field, String value) {
        field.setTextColor(value.isEmpty() ? HINT_TEXT_COLOR : INPUT_TEXT_COLOR);
    }

    private Component invertLabel() {
        return Component.translatable(this.menu.inverted
                ? "gui.appliedforestry.inverted_on"
                : "gui.appliedforestry.inverted_off");
    }

    private void reverseQueryComparisons() {
        // setValue also fires the responder and restarts the debounce, but this immediate submit
        // records the flipped query, so when the debounce ends nothing is resent.
        this.query.setValue(GeneticQueryTools.reverseComparisons(this.query.getValue()));
        submitFields();
    }

    private void applyCarriedGenomeQuery() {
        var generated = GeneticQueryTools.fromStack(this.menu.getCarried());
        // An empty result, e.g. from an item with no usable genome, leaves the current query
        // untouched.
        if (!generated.isEmpty()) {
            this.query.setValue(generated);
            submitFields();
            this.query.setFocused(false);
            setFocused(null);
        }
    }

    private void submitFields() {
        var value = this.query.getValue();
        // The query and retain values are compared with what was last sent separately, so changing
        // one field sends only that field's action.
        if (!value.equals(this.submittedQuery)) {
            this.submittedQuery = value;
            this.menu.request(GeneticConfigRequestPayload.Action.SET_QUERY, value, 0);
        }
        if (this.retain != null) {
            long valueLong;
            try {
                // An empty field means 0; digits beyond the long range, e.g. 9999999999999999999,
                // fail to parse and are sent as Long.MAX_VALUE.
                valueLong = this.retain.getValue().isEmpty() ? 0L : Long.parseLong(this.retain.getValue());
            } catch (NumberFormatException e) {
                valueLong = Long.MAX_VALUE;
            }
            if (valueLong != this.submittedRetain) {
                this.submittedRetain = valueLong;
                this.menu.request(GeneticConfigRequestPayload.Action.SET_RETAIN, "", valueLong);
            }
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.query != null && this.query.isFocused()) {
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                submitFields();
                this.query.setFocused(false);
                setFocused(null);
                return true;
            }
            // Escape only unfocuses the query here, so the first press does not close the screen.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.query.setFocused(false);
                setFocused(null);
                return true;
            }
            if (this.query.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
            // Every other key is consumed while the query is focused, so keys bound to screen
            // actions, such as the inventory key, do not reach super and close the screen
            // mid-typing.
            return true;
        }
        // The retain field is not guarded like the query: only Enter is intercepted, and other
        // keys pass to super.
        if (this.retain != null && this.retain.isFocused() && keyCode == GLFW.GLFW_KEY_ENTER) {
            submitFields();
            this.retain.setFocused(false);
            setFocused(null);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (this.query != null && this.query.isFocused()) {
            // Typed characters go straight to the focused query instead of through the usual
            // widget dispatch.
            return this.query.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        this.redstoneMode.set(this.menu.getRedStoneMode());
        this.redstoneMode.setVisibility(this.menu.hasUpgrade(AEItems.REDSTONE_CARD));
    }

    @Override
    public void drawFG(GuiGraphics g, int offsetX, int offsetY, int mouseX, int mouseY) {
        super.drawFG(g, offsetX, offsetY, mouseX, mouseY);
        var screenTitle = Component.translatable(this.menu.isExportBus()
                ? "gui.appliedforestry.export_bus_title"
                : "gui.appliedforestry.import_bus_title");
        g.drawString(this.font, screenTitle, CONTENT_X, TITLE_Y, 0x30343F, false);
        g.drawString(this.font, Component.translatable("gui.appliedforestry.filter"), 12, FILTER_LABEL_Y,
                0x404040, false);
        g.drawString(this.font, Component.translatable("gui.appliedforestry.exact_sample"), 12, SAMPLE_LABEL_Y,
                0x404040, false);
        // The exact sample is drawn from client-synced state at the slot area; it is not a real
        // inventory slot.
        var exactStack = this.menu.getClientExactStack();
        if (!exactStack.isEmpty()) {
            g.renderItem(exactStack, 12, SAMPLE_Y);
            g.drawString(this.font, fit(exactStack.getHoverName().getString(), 176), 34, SAMPLE_Y + 4,
                    0x404040, false);
        }
        // The match count and status lines sit below whichever bus-specific control is shown, and
        // the error line goes a further 14 pixels down.
        int statusY;
        if (this.menu.isExportBus()) {
            g.drawString(this.font, Component.translatable("gui.appliedforestry.retain"),
                    CONTENT_X, RETAIN_LABEL_Y, 0x404040, false);
            statusY = EXPORT_MATCH_Y;
        } else {
            drawImportBeeProductsCheckbox(g);
            statusY = IMPORT_MATCH_Y;
        }
        g.drawString(this.font, Component.translatable("gui.appliedforestry.matches", format(this.menu.matchingCount)),
                CONTENT_X, statusY, 0x404040, false);
        g.drawString(this.font, statusText(this.menu.getClientStatus()), CONTENT_X, statusY + 14,
                statusColor(this.menu.getClientStatus()), false);
        if (!this.menu.getClientError().getString().isEmpty()) {
            g.drawString(this.font, fit(this.menu.getClientError().getString(), CONTENT_WIDTH),
                    CONTENT_X, statusY + 28, 0xD04040, false);
        }
    }

    private void drawImportBeeProductsCheckbox(GuiGraphics g) {
        int boxY = IMPORT_PRODUCTS_Y + 1;
        // An outer 12x12 border is filled, then a lighter 10x10 inside, then, when enabled, a 6x6
        // mark in the middle.
        g.fill(CONTENT_X, boxY, CONTENT_X + IMPORT_PRODUCTS_CHECKBOX_SIZE, boxY + IMPORT_PRODUCTS_CHECKBOX_SIZE, 0xFF535869);
        g.fill(CONTENT_X + 1, boxY + 1, CONTENT_X + IMPORT_PRODUCTS_CHECKBOX_SIZE - 1,
                boxY + IMPORT_PRODUCTS_CHECKBOX_SIZE - 1, 0xFFAEB4C2);
        if (this.menu.importBeeProducts) {
            g.fill(CONTENT_X + 3, boxY + 3, CONTENT_X + IMPORT_PRODUCTS_CHECKBOX_SIZE - 3,
                    boxY + IMPORT_PRODUCTS_CHECKBOX_SIZE - 3, 0xFF606C8C);
        }
        g.drawString(this.font, Component.translatable("gui.appliedforestry.import_bee_products"),
                CONTENT_X + IMPORT_PRODUCTS_CHECKBOX_SIZE + 6, IMPORT_PRODUCTS_Y + 3,
                0x404040, false);
    }

    private boolean isImportBeeProductsHovered(double mouseX, double mouseY) {
        int localX = (int) mouseX - this.leftPos;
        int localY = (int) mouseY - this.topPos;
        // The clickable area spans the full content width and 16 pixels from y 128, covering the
        // label as well as the box; export buses never match.
        return !this.menu.isExportBus()
                && localX >= CONTENT_X
                && localX < CONTENT_X + CONTENT_WIDTH
                && localY >= IMPORT_PRODUCTS_Y
                && localY < IMPORT_PRODUCTS_Y + 16;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int localX = (int) mouseX - this.leftPos;
        int localY = (int) mouseY - this.topPos;
        // Click checks run in order and each consumes the click: bee-products toggle, carried
        // genome dropped on the query, sample slot, then shift-click on a player slot.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && isImportBeeProductsHovered(mouseX, mouseY)) {
            this.menu.request(GeneticConfigRequestPayload.Action.SET_IMPORT_BEE_PRODUCTS, "",
                    this.menu.importBeeProducts ? 0 : 1);
            return true;
        }
        // Clicking the query while carrying a supported genome item fills the query from it
        // instead of focusing the field.
        if ((button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT)
                && this.query != null
                && this.query.isMouseOver(mouseX, mouseY)
                && !this.menu.getCarried().isEmpty()
                && GeneticProfileExtractor.isSupported(this.menu.getCarried())) {
            applyCarriedGenomeQuery();
            return true;
        }
        // Any mouse button reaches this branch: carrying an item sets it as the exact sample, an
        // empty hand clears an existing sample, and otherwise the click is still consumed.
        if (localX >= SAMPLE_SLOT_X && localX < SAMPLE_SLOT_X + SAMPLE_SLOT_SIZE
                && localY >= SAMPLE_SLOT_Y && localY < SAMPLE_SLOT_Y + SAMPLE_SLOT_SIZE) {
            if (!this.menu.getCarried().isEmpty()) {
                this.menu.request(GeneticConfigRequestPayload.Action.SET_EXACT_FROM_CARRIED, "", 0);
            } else if (!this.menu.getClientExactStack().isEmpty()) {
                this.menu.request(GeneticConfigRequestPayload.Action.CLEAR_EXACT, "", 0);
            }
            return true;
        }
        // Shift-clicking a player inventory slot picks that slot's item as the sample by its
        // container index, and consuming the click stops the usual shift-click item move.
        if ((button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT)
                && hasShiftDown() && this.hoveredSlot != null && this.minecraft != null
                && this.minecraft.player != null
                && this.hoveredSlot.container == this.minecraft.player.getInventory()
                && this.hoveredSlot.hasItem()) {
            this.menu.request(GeneticConfigRequestPayload.Action.SET_EXACT_FROM_PLAYER_SLOT, "",
                    this.hoveredSlot.getContainerSlot());
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Each help tooltip below is drawn after the slot tooltip and only while its own area is
        // hovered.
        renderTooltip(g, mouseX, mouseY);
        if (this.query != null && this.query.isMouseOver(mouseX, mouseY)) {
            g.renderComponentTooltip(this.font, List.of(
                    Component.translatable("gui.appliedforestry.query_help_1"),
                    Component.translatable("gui.appliedforestry.query_help_2"),
                    Component.translatable("gui.appliedforestry.query_help_3"),
                    Component.translatable("gui.appliedforestry.query_help_sample")), mouseX, mouseY);
        }
        if (isImportBeeProductsHovered(mouseX, mouseY)) {
            g.renderComponentTooltip(this.font, List.of(
                            Component.translatable("gui.appliedforestry.import_bee_products_help_1"),
                            Component.translatable("gui.appliedforestry.import_bee_products_help_2")),
                    mouseX, mouseY);
        }
        if (this.comparisonDirection != null && this.comparisonDirection.isHovered()) {
            g.renderComponentTooltip(this.font, List.of(
                    Component.translatable("gui.appliedforestry.flip_comparisons_help")), mouseX, mouseY);
        }
        int localX = mouseX - this.leftPos;
        int localY = mouseY - this.topPos;
        if (localX >= SAMPLE_SLOT_X && localX < SAMPLE_SLOT_X + SAMPLE_SLOT_SIZE
                && localY >= SAMPLE_SLOT_Y && localY < SAMPLE_SLOT_Y + SAMPLE_SLOT_SIZE) {
            g.renderComponentTooltip(this.font, List.of(
                    Component.translatable("gui.appliedforestry.sample_help_1"),
                    Component.translatable("gui.appliedforestry.sample_help_2")), mouseX, mouseY);
        }
    }

    private String fit(String value, int width) {
        if (this.font.width(value) <= width) {
            return value;
        }
        // The ellipsis width is reserved before cutting, and clamped at 0 for very narrow widths
        // so the substring width is never negative.
        return this.font.plainSubstrByWidth(value, Math.max(0, width - this.font.width("\u2026"))) + "\u2026";
    }

    private static Component statusText(AutomationStatus status) {
        // The key comes from the enum name in lower case, e.g. NO_MATCH becomes
        // gui.appliedforestry.status.no_match.
        return Component.translatable("gui.appliedforestry.status." + status.name().toLowerCase(Locale.ROOT));
    }

    private static int statusColor(AutomationStatus status) {
        // Green for MOVED and READY, amber for RETAINING and NO_MATCH, red for every other status.
        return switch (status) {
            case MOVED, READY -> 0x208020;
            case RETAINING, NO_MATCH -> 0x8A6D00;
            default -> 0xB03030;
        };
    }

    private static String format(long value) {
        // Locale.ROOT fixes the grouping character as a comma, e.g. 1234567 becomes 1,234,567
        // whatever the client language.
        return String.format(Locale.ROOT, "%,d", value);
    }
}
