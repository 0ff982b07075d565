/*
 * Client-side screen for a genetic storage terminal. It draws a paged list of group and variant
 * rows taken from the menu's current TerminalSnapshot, together with a search field, mode buttons,
 * a scrollbar, a configuration popup and the player inventory grid. Terminal state such as the
 * query, page, grouping, sort, skin, hiding flag, expansion and extraction is never changed here.
 * It is requested through the menu's FromClient methods and read back on every frame and tick from
 * menu.getSnapshot(). Search edits are debounced by a tick counter and resent only when they
 * differ from the last submitted query. Scrolling moves the snapshot's page index, so the
 * scrollbar geometry is derived from pageCount rather than from pixel offsets.
 */
package eu.ralrivex.appliedforestry.client;

import eu.ralrivex.appliedforestry.genetics.GeneticProfileExtractor;
import eu.ralrivex.appliedforestry.genetics.GeneticQueryTools;
import eu.ralrivex.appliedforestry.genetics.visibility.GeneticHidingStatus;
import eu.ralrivex.appliedforestry.menu.GeneticTerminalMenu;
import eu.ralrivex.appliedforestry.menu.TerminalRow;
import eu.ralrivex.appliedforestry.menu.TerminalSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

import org.lwjgl.glfw.GLFW;

public final class GeneticTerminalScreen extends AbstractContainerScreen<GeneticTerminalMenu> {

    /**
     * Row geometry is in coordinates relative to leftPos/topPos. The list shows LIST_ROWS rows of
     * ROW_HEIGHT each, so it spans 8 * 24 = 192 px, from y 46 to 238.
     */
    private static final int ROW_X = 10;
    private static final int ROW_Y = 46;
    private static final int ROW_WIDTH = 356;
    private static final int ROW_HEIGHT = 24;
    private static final int LIST_ROWS = 8;

    /**
     * The scrollbar sits just right of the rows (x 372..382). SCROLLBAR_HEIGHT equals the list
     * height, so the thumb travels alongside the visible rows.
     */
    private static final int SCROLLBAR_X = 372;
    private static final int SCROLLBAR_Y = 46;
    private static final int SCROLLBAR_WIDTH = 10;
    private static final int SCROLLBAR_HEIGHT = ROW_HEIGHT * LIST_ROWS;
    /**
     * Lower bound for the thumb, so it stays grabbable when there are many pages.
     */
    private static final int MIN_THUMB_HEIGHT = 24;

    /**
     * Popup and checkbox geometry, relative to the GUI origin. The popup covers x 202..382 and y
     * 151..241. The CONFIG_HIDE rectangle, x 210..374 and y 206..232, is the click and hover area
     * of the whole hide-genetics row, label included.
     */
    private static final int CONFIG_BUTTON_X = 362;
    private static final int CONFIG_BUTTON_Y = 247;
    private static final int CONFIG_BUTTON_SIZE = 20;
    private static final int CONFIG_POPUP_X = 202;
    private static final int CONFIG_POPUP_Y = 151;
    private static final int CONFIG_POPUP_WIDTH = 180;
    private static final int CONFIG_POPUP_HEIGHT = 90;
    private static final int CONFIG_HIDE_X = CONFIG_POPUP_X + 8;
    private static final int CONFIG_HIDE_Y = CONFIG_POPUP_Y + 55;
    private static final int CONFIG_HIDE_WIDTH = CONFIG_POPUP_WIDTH - 16;
    private static final int CONFIG_HIDE_HEIGHT = 26;
    private static final int CONFIG_CHECKBOX_SIZE = 12;

    /**
     * Text colours for the search field, switched by updateHintColor depending on whether the
     * field is empty.
     */
    private static final int INPUT_TEXT_COLOR = 0xE0E0E0;
    private static final int HINT_TEXT_COLOR = 0x555555;

    /**
     * Origins of the three 9-slot inventory rows, 18 px apart starting at y 301. The hotbar sits
     * at 359, which is 4 px below the last row's end at 355.
     */
    private static final int INVENTORY_SLOT_X = 115;
    private static final int INVENTORY_SLOT_Y = 301;
    private static final int HOTBAR_SLOT_Y = 359;

    /**
     * ARGB colours with full alpha; they are passed straight to GuiGraphics.fill and drawString.
     */
    private static final int COLOR_OUTER = 0xFFCAC9D4;
    private static final int COLOR_PANEL = 0xFFB8BCC7;
    private static final int COLOR_PANEL_DARK = 0xFF9DA5B6;
    private static final int COLOR_LIST = 0xFF8A91A3;
    private static final int COLOR_LIST_INNER = 0xFF7A8294;
    private static final int COLOR_SLOT_AREA = 0xFF9299AB;
    private static final int COLOR_SLOT = 0xFFAEB4C2;
    private static final int COLOR_SLOT_INNER = 0xFF9DA5B5;
    private static final int COLOR_OUTLINE = 0xFF535869;
    private static final int COLOR_HIGHLIGHT = 0xFFD5D6DF;
    private static final int COLOR_TEXT = 0xFF202430;
    private static final int COLOR_MUTED = 0xFF465061;
    private static final int COLOR_ERROR = 0xFF8A2C2C;
    private static final int COLOR_SCROLL_TRACK = 0xFF747C8E;
    private static final int COLOR_SCROLL_THUMB = 0xFFBFC4D0;
    private static final int COLOR_SCROLL_THUMB_HOVER = 0xFFD1D4DD;

    private EditBox search;
    /**
     * Last query sent to the menu. submitQuery compares against it to avoid resending an unchanged
     * value, and containerTick updates it when the field is overwritten from the snapshot.
     */
    private String lastSubmittedQuery = "";
    /**
     * Ticks left before edited search text is submitted; 0 means nothing is pending.
     */
    private int queryDebounce;
    private Button grouping;
    private Button sorting;
    private Button variantSorting;
    private Button comparisonDirection;
    private Button configuration;
    /**
     * Built in init but not added as a widget, so it only renders and receives clicks where
     * renderConfigurationPopup and mouseClicked handle it by hand, which is only while the popup
     * is open.
     */
    private Button skinCycle;
    private boolean configurationOpen;
    private boolean draggingScrollbar;
    /**
     * Set when a click inserts the carried stack, so the matching mouse release is swallowed
     * instead of reaching the container screen.
     */
    private boolean consumedCarriedInsertClick;
    /**
     * Pixel distance from the thumb top to the point where it was grabbed. Keeping it lets the
     * thumb follow the cursor during a drag without jumping.
     */
    private int scrollbarGrabOffset;

    /**
     * Enlarges the GUI to 392x389. The inventory label moves to y 288, inside the slot-area panel
     * that renderBg starts at y 280.
     */
    public GeneticTerminalScreen(GeneticTerminalMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 392;
        this.imageHeight = 389;
        this.inventoryLabelY = 288;
    }

    /**
     * super.init must run first because it computes leftPos/topPos, which every widget position
     * below depends on.
     */
    @Override
    protected void init() {
        super.init();
        search = new EditBox(font, leftPos + 92, topPos + 18, 238, 18,
                Component.translatable("gui.appliedforestry.search"));
        search.setMaxLength(GeneticQueryTools.MAX_QUERY_LENGTH);
        // The value is seeded before the responder is installed, so this initial fill does not
        // start a debounce and resubmit the server's own query.
        search.setValue(menu.getSnapshot().query());
        search.setHint(Component.translatable("gui.appliedforestry.search_hint"));
        // Every edit resets the counter to 6, so continuous typing delays submission until 6 ticks
        // after the last change.
        search.setResponder(value -> {
            updateHintColor(search, value);
            queryDebounce = 6;
        });
        updateHintColor(search, search.getValue());
        addRenderableWidget(search);
        // The clear button submits at once. setValue("") also fires the responder and restarts the
        // debounce, but when that expires submitQuery sees an unchanged value and sends nothing.
        addRenderableWidget(Button.builder(Component.literal("×"), button -> {
            search.setValue("");
            submitQuery();
        }).bounds(leftPos + 334, topPos + 18, 20, 18).build());
        comparisonDirection = addRenderableWidget(Button
                .builder(Component.literal("⇄"), button -> reverseQueryComparisons())
                .bounds(leftPos + 358, topPos + 18, 24, 18)
                .build());
        // Left-clicking these buttons cycles forward with false. Right-clicks never reach the
        // buttons' actions; mouseClicked intercepts them and cycles with true.
        grouping = addRenderableWidget(Button
                .builder(groupingLabel(), button -> menu.cycleGroupingFromClient(false))
                .bounds(leftPos + 10, topPos + 247, 100, 20)
                .build());
        sorting = addRenderableWidget(Button
                .builder(sortLabel(), button -> menu.cycleSortFromClient(false))
                .bounds(leftPos + 114, topPos + 247, 100, 20)
                .build());
        variantSorting = addRenderableWidget(Button
                .builder(variantSortLabel(), button -> menu.cycleVariantSortFromClient(false))
                .bounds(leftPos + 218, topPos + 247, 140, 20)
                .build());
        configuration = addRenderableWidget(Button
                .builder(Component.literal("⚙"), button -> configurationOpen = !configurationOpen)
                .bounds(leftPos + CONFIG_BUTTON_X, topPos + CONFIG_BUTTON_Y, CONFIG_BUTTON_SIZE, CONFIG_BUTTON_SIZE)
                .build());
        skinCycle = Button.builder(skinLabel(), button -> menu.cycleSkinFromClient(false))
                .bounds(leftPos + CONFIG_POPUP_X + 8, topPos + CONFIG_POPUP_Y + 29, CONFIG_POPUP_WIDTH - 16, 20)
                .build();
        // Asks the menu for fresh data on open. Focus is cleared so key presses start out going to
        // the screen rather than the search field.
        menu.requestRefresh();
        setFocused(null);
        search.setFocused(false);
    }

    /**
     * An empty value selects the hint colour, and any typed text selects the normal input colour.
     */
    private static void updateHintColor(EditBox field, String value) {
        field.setTextColor(value.isEmpty() ? HINT_TEXT_COLOR : INPUT_TEXT_COLOR);
    }

    /**
     * Runs once per client tick and polls the snapshot, since server-side changes reach the screen
     * only through it.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
        // The pre-decrement means only the tick that brings the counter from 1 to 0 submits. A
        // fresh edit (6) therefore submits on the sixth following tick.
        if (queryDebounce > 0 && --queryDebounce == 0) {
            submitQuery();
        }
        TerminalSnapshot snapshot = menu.getSnapshot();
        grouping.setMessage(groupingLabel());
        sorting.setMessage(sortLabel());
        variantSorting.setMessage(variantSortLabel());
        if (skinCycle != null) {
            skinCycle.setMessage(skinLabel());
        }
        // The server's query is copied into the field only when no edit is pending and the user is
        // not typing, so in-progress input is never overwritten. Recording it as
        // lastSubmittedQuery stops it being echoed back when the debounce started by setValue runs
        // out six ticks later.
        if (queryDebounce == 0 && !search.isFocused() && !search.getValue().equals(snapshot.query())) {
            search.setValue(snapshot.query());
            lastSubmittedQuery = snapshot.query();
        }
    }

    /**
     * Label keys are built from the snapshot's enum names, lowercased with Locale.ROOT so the key
     * does not change with the player's system locale.
     */
    private Component groupingLabel() {
        return Component.translatable("gui.appliedforestry.grouping."
                + menu.getSnapshot().grouping().name().toLowerCase(Locale.ROOT));
    }

    private Component sortLabel() {
        return Component.translatable("gui.appliedforestry.sort."
                + menu.getSnapshot().sort().name().toLowerCase(Locale.ROOT));
    }

    private Component variantSortLabel() {
        return Component.translatable("gui.appliedforestry.variant_sort."
                + menu.getSnapshot().variantSort().name().toLowerCase(Locale.ROOT));
    }

    /**
     * The translated skin name is passed as an argument into the outer button label.
     */
    private Component skinLabel() {
        Component skinName = Component.translatable("gui.appliedforestry.terminal.skin."
                + menu.getSnapshot().skin().name().toLowerCase(Locale.ROOT));
        return Component.translatable("gui.appliedforestry.terminal.skin_button", skinName);
    }

    /**
     * Rewrites the comparison operators in the current text through GeneticQueryTools and submits
     * right away, without waiting for the debounce.
     */
    private void reverseQueryComparisons() {
        search.setValue(GeneticQueryTools.reverseComparisons(search.getValue()));
        submitQuery();
    }

    /**
     * An empty result means the carried stack yields no query, and the field is left as is. On
     * success, focus is dropped so later keys are not typed into the field.
     */
    private void applyCarriedGenomeQuery() {
        String generated = GeneticQueryTools.fromStack(menu.getCarried());
        if (!generated.isEmpty()) {
            search.setValue(generated);
            submitQuery();
            search.setFocused(false);
            setFocused(null);
        }
    }

    /**
     * Sends the field's text only if it differs from the last value sent, so Enter, the debounce
     * and the buttons can all call this without producing duplicates.
     */
    private void submitQuery() {
        String value = search.getValue();
        if (!value.equals(lastSubmittedQuery)) {
            lastSubmittedQuery = value;
            menu.setQueryFromClient(value);
        }
    }

    /**
     * Escape closes an open popup before anything else, so the screen itself stays open.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && configurationOpen) {
            configurationOpen = false;
            return true;
        }
        // While the search field has focus, every key is consumed (true is returned even when the
        // field ignores it). Keys bound to container actions, such as closing the inventory,
        // therefore cannot act while typing.
        if (search != null && search.isFocused()) {
            // Enter submits immediately and bypasses the debounce.
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                submitQuery();
                return true;
            }
            // Escape only unfocuses the field here, instead of closing the screen.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                search.setFocused(false);
                setFocused(null);
                return true;
            }
            if (search.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters go to the focused search field; otherwise the base screen handles them.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (search != null && search.isFocused()) {
            return search.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Panels are painted back to front in absolute screen coordinates. The scrollbar receives
     * mouse coordinates already made relative to the GUI origin.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        fillPanel(graphics, leftPos, topPos, imageWidth, imageHeight, COLOR_OUTER, COLOR_OUTLINE);
        fillPanel(graphics, leftPos + 4, topPos + 4, imageWidth - 8, imageHeight - 8, COLOR_PANEL, COLOR_OUTLINE);
        fillPanel(graphics, leftPos + 8, topPos + 14, imageWidth - 16, 25, COLOR_PANEL_DARK, COLOR_OUTLINE);
        fillPanel(graphics, leftPos + 8, topPos + 43, imageWidth - 16, ROW_HEIGHT * LIST_ROWS + 4, COLOR_LIST, COLOR_OUTLINE);
        graphics.fill(leftPos + ROW_X, topPos + ROW_Y - 1, leftPos + ROW_X + ROW_WIDTH,
                topPos + ROW_Y - 1 + ROW_HEIGHT * LIST_ROWS, COLOR_LIST_INNER);
        drawScrollbar(graphics, mouseX - leftPos, mouseY - topPos);
        fillPanel(graphics, leftPos + 8, topPos + 280, imageWidth - 16, 101, COLOR_SLOT_AREA, COLOR_OUTLINE);
        drawInventoryGrid(graphics);
    }

    /**
     * The hover test uses the relative mouse position against relative thumb bounds. The fills add
     * leftPos/topPos back, because thumbTop is relative.
     */
    private void drawScrollbar(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = leftPos + SCROLLBAR_X;
        int y = topPos + SCROLLBAR_Y;
        graphics.fill(x, y, x + SCROLLBAR_WIDTH, y + SCROLLBAR_HEIGHT, COLOR_OUTLINE);
        graphics.fill(x + 1, y + 1, x + SCROLLBAR_WIDTH - 1, y + SCROLLBAR_HEIGHT - 1, COLOR_SCROLL_TRACK);
        int thumbHeight = scrollbarThumbHeight();
        int thumbTop = scrollbarThumbTop();
        boolean hovered = mouseX >= SCROLLBAR_X && mouseX < SCROLLBAR_X + SCROLLBAR_WIDTH
                && mouseY >= thumbTop && mouseY < thumbTop + thumbHeight;
        // The thumb keeps its hover colour for the whole drag, even if the cursor leaves it.
        int thumbColor = hovered || draggingScrollbar ? COLOR_SCROLL_THUMB_HOVER : COLOR_SCROLL_THUMB;
        graphics.fill(x + 1, topPos + thumbTop, x + SCROLLBAR_WIDTH - 1, topPos + thumbTop + thumbHeight,
                COLOR_OUTLINE);
        graphics.fill(x + 2, topPos + thumbTop + 1, x + SCROLLBAR_WIDTH - 2, topPos + thumbTop + thumbHeight - 1,
                thumbColor);
    }

    /**
     * The thumb is proportional to visible over total rows. For example, 20 total rows give 192 *
     * 8 / 20 = 76 px. 100 rows give 15 px, which is raised to the 24 px minimum. When everything
     * fits, the thumb fills the track.
     */
    private int scrollbarThumbHeight() {
        int totalRows = totalScrollableRows();
        if (totalRows <= LIST_ROWS) {
            return SCROLLBAR_HEIGHT;
        }
        return Math.max(MIN_THUMB_HEIGHT, SCROLLBAR_HEIGHT * LIST_ROWS / totalRows);
    }

    /**
     * The thumb's position is the page's fraction of the last page index, spread over the free
     * travel. With pageCount 13, the last index is 12, the thumb is 76 px and travel is 116, so
     * page 6 puts the top at 46 + 58 = 104.
     */
    private int scrollbarThumbTop() {
        int maxOffset = maxScrollOffset();
        if (maxOffset <= 0) {
            return SCROLLBAR_Y;
        }
        int travel = SCROLLBAR_HEIGHT - scrollbarThumbHeight();
        return SCROLLBAR_Y + Math.round(travel * (menu.getSnapshot().page() / (float) maxOffset));
    }

    /**
     * With several pages, each page counts as one row step. pageCount + LIST_ROWS - 1 rows makes
     * the thumb size reflect pageCount scroll positions. With one page or none, the snapshot's
     * actual row count is used.
     */
    private int totalScrollableRows() {
        TerminalSnapshot snapshot = menu.getSnapshot();
        if (snapshot.pageCount() <= 1) {
            return snapshot.rows().size();
        }
        return snapshot.pageCount() + LIST_ROWS - 1;
    }

    /**
     * Highest page index, clamped to 0 when pageCount is 0 or 1.
     */
    private int maxScrollOffset() {
        return Math.max(0, menu.getSnapshot().pageCount() - 1);
    }

    /**
     * Maps a screen-space Y to a page index. Dragging keeps the recorded grab offset, and a click
     * on the track centres the thumb on the cursor.
     */
    private void scrollToMouse(double mouseY, boolean preserveGrabOffset) {
        int maxOffset = maxScrollOffset();
        if (maxOffset <= 0) {
            return;
        }
        int thumbHeight = scrollbarThumbHeight();
        int travel = SCROLLBAR_HEIGHT - thumbHeight;
        double localY = mouseY - topPos;
        double desiredTop = localY - (preserveGrabOffset ? scrollbarGrabOffset : thumbHeight / 2.0);
        // The thumb's top is normalised into 0..1 over its travel and clamped. Math.max(1, travel)
        // avoids a division by zero when the thumb fills the track. For example, with travel 116
        // and a desired top of 104, (104 - 46) / 116 = 0.5, which gives page 6 of 12.
        double normalized = Math.max(0.0,
                Math.min(1.0, (desiredTop - SCROLLBAR_Y) / Math.max(1, travel)));
        int offset = (int) Math.round(normalized * maxOffset);
        // A page change is requested only when the page differs, so dragging within one page sends
        // nothing.
        if (offset != menu.getSnapshot().page()) {
            menu.setPageFromClient(offset);
        }
    }

    /**
     * Paints backgrounds only. These must line up with the player slot positions in the menu,
     * because the base screen draws the items at those slot coordinates.
     */
    private void drawInventoryGrid(GuiGraphics graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(graphics, leftPos + INVENTORY_SLOT_X + column * 18,
                        topPos + INVENTORY_SLOT_Y + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlot(graphics, leftPos + INVENTORY_SLOT_X + column * 18, topPos + HOTBAR_SLOT_Y);
        }
    }

    /**
     * An 18 px bevelled slot: outline, body, a one-pixel highlight along the top, and a darker
     * inner well.
     */
    private static void drawSlot(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + 18, y + 18, COLOR_OUTLINE);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, COLOR_SLOT);
        graphics.fill(x + 2, y + 2, x + 17, y + 3, COLOR_HIGHLIGHT);
        graphics.fill(x + 2, y + 3, x + 16, y + 16, COLOR_SLOT_INNER);
    }

    /**
     * A 1 px border, made by filling the full rectangle with the outline colour and then the inset
     * rectangle with the fill colour.
     */
    private static void fillPanel(GuiGraphics graphics, int x, int y, int width, int height, int fill, int outline) {
        graphics.fill(x, y, x + width, y + height, outline);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
    }

    /**
     * Draws in coordinates relative to the GUI origin, so the mouse is converted the same way
     * before the row hover tests.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        TerminalSnapshot snapshot = menu.getSnapshot();
        graphics.drawString(font, title, 10, 7, COLOR_TEXT, false);
        graphics.drawString(font, Component.translatable("gui.appliedforestry.search"), 12, 23, COLOR_TEXT, false);
        graphics.drawString(font,
                Component.translatable("gui.appliedforestry.terminal.summary",
                        snapshot.totalGroups(), snapshot.totalVariants()),
                10, 271, COLOR_MUTED, false);
        graphics.drawString(font, playerInventoryTitle, 116, inventoryLabelY, COLOR_TEXT, false);
        // The snapshot message is shown in red below the search bar only when it is non-empty,
        // trimmed to fit the panel width.
        if (!snapshot.message().getString().isEmpty()) {
            graphics.drawString(font, fit(snapshot.message().getString(), imageWidth - 24), 12, 35, COLOR_ERROR, false);
        }
        List<TerminalRow> rows = snapshot.rows();
        for (int index = 0; index < rows.size(); index++) {
            renderRow(graphics, rows.get(index), index, mouseX - leftPos, mouseY - topPos);
        }
    }

    /**
     * A row's y comes from its index in the snapshot's rows, so those rows are drawn as the
     * visible page, starting at the top of the list.
     */
    private void renderRow(GuiGraphics graphics, TerminalRow row, int index, int mouseX, int mouseY) {
        int y = ROW_Y + index * ROW_HEIGHT;
        boolean hovered = mouseX >= ROW_X && mouseX < ROW_X + ROW_WIDTH && mouseY >= y && mouseY < y + ROW_HEIGHT;
        int background = switch (row.type()) {
            case GROUP -> hovered ? 0xFFBAC4D6 : 0xFFAAB5C8;
            case VARIANT -> hovered ? 0xFFA4AFC1 : 0xFF919CAD;
        };
        int border = row.type() == TerminalRow.RowType.GROUP ? 0xFF677188 : 0xFF586477;
        graphics.fill(ROW_X, y, ROW_X + ROW_WIDTH, y + ROW_HEIGHT - 1, border);
        graphics.fill(ROW_X + 1, y + 1, ROW_X + ROW_WIDTH - 1, y + ROW_HEIGHT - 2, background);
        // Variant rows get a dark stripe on their left edge, which sets them apart from group
        // rows.
        if (row.type() == TerminalRow.RowType.VARIANT) {
            graphics.fill(ROW_X + 1, y + 1, ROW_X + 4, y + ROW_HEIGHT - 2, 0xFF465368);
        }

        // Depth is clamped to 0..3 at 12 px per level. Depth 2 gives an indent of 24, an icon at x
        // 38 and text at 60. Its branch line sits at x 31, with a connector at y + 11 running up
        // to x 36.
        int indent = Math.max(0, Math.min(3, row.depth())) * 12;
        int iconX = 14 + indent;
        int textX = iconX + 22;
        if (row.depth() > 0) {
            int branch = 19 + (row.depth() - 1) * 12;
            graphics.fill(branch, y, branch + 1, y + ROW_HEIGHT - 1, 0xFF7A8395);
            graphics.fill(branch, y + 11, iconX - 2, y + 12, 0xFF7A8395);
        }

        if (!row.displayStack().isEmpty()) {
            if (row.type() == TerminalRow.RowType.VARIANT) {
                // Only variant icons get a framed slot-style background behind the item.
                graphics.fill(iconX - 1, y + 3, iconX + 17, y + ROW_HEIGHT - 3, COLOR_OUTLINE);
                graphics.fill(iconX, y + 4, iconX + 16, y + ROW_HEIGHT - 4, COLOR_SLOT_INNER);
            }
            graphics.renderItem(row.displayStack(), iconX, y + 4);
        }

        String amount = formatAmount(row.amount());
        // The amount is right-aligned 7 px from the row's right edge. Titles and subtitles get the
        // space left before it, minus an 8 px gap, but never less than 24 px.
        int amountX = ROW_X + ROW_WIDTH - 7 - font.width(amount);
        int availableTextWidth = Math.max(24, amountX - textX - 8);
        // Group titles carry an arrow that shows whether the group is expanded.
        String prefix = row.type() == TerminalRow.RowType.GROUP ? (row.expanded() ? "▼ " : "▶ ") : "";
        graphics.drawString(font, fit(prefix + row.title().getString(), availableTextWidth), textX, y + 3, COLOR_TEXT, false);
        if (!row.subtitle().getString().isEmpty()) {
            graphics.drawString(font, fit(row.subtitle().getString(), availableTextWidth), textX, y + 14, COLOR_MUTED, false);
        }
        graphics.drawString(font, amount, amountX, y + 8, COLOR_TEXT, false);
    }

    /**
     * Text that fits is returned unchanged. Otherwise it is cut so that the text plus "…" fits.
     * When maxWidth is narrower than the ellipsis, the text width is 0 and only "…" remains.
     */
    private String fit(String value, int maxWidth) {
        if (font.width(value) <= maxWidth) {
            return value;
        }
        String ellipsis = "…";
        int textWidth = Math.max(0, maxWidth - font.width(ellipsis));
        return font.plainSubstrByWidth(value, textWidth) + ellipsis;
    }

    /**
     * The popup is drawn after the base screen so it covers the list, and tooltips come last so
     * they sit on top. More than one tooltip can draw in a frame if hover areas overlap.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        if (configurationOpen) {
            renderConfigurationPopup(graphics, mouseX, mouseY, partialTick);
        }
        renderTooltip(graphics, mouseX, mouseY);
        if (search != null && search.isMouseOver(mouseX, mouseY)) {
            graphics.renderComponentTooltip(font, searchHelp(), mouseX, mouseY);
        }
        if (comparisonDirection != null && comparisonDirection.isHovered()) {
            graphics.renderComponentTooltip(font,
                    List.of(Component.translatable("gui.appliedforestry.flip_comparisons_help")), mouseX, mouseY);
        }
        if (configuration != null && configuration.isHovered()) {
            graphics.renderComponentTooltip(font,
                    List.of(Component.translatable("gui.appliedforestry.terminal.configuration_help")), mouseX, mouseY);
        }
        if (configurationOpen && isHidingCheckboxHovered(mouseX, mouseY)) {
            graphics.renderComponentTooltip(font, geneticHidingTooltip(), mouseX, mouseY);
        }
        if (variantSorting != null && variantSorting.isHovered()) {
            graphics.renderComponentTooltip(font,
                    List.of(Component.translatable("gui.appliedforestry.variant_sort.help"),
                            Component.translatable("gui.appliedforestry.variant_sort.help_reverse")),
                    mouseX, mouseY);
        }
        // Rows under an open popup are hidden, so no row tooltip is shown while the cursor is
        // inside it.
        TerminalRow hovered = configurationOpen && isInsideConfigurationPopup(mouseX, mouseY)
                ? null
                : getHoveredRow(mouseX, mouseY);
        if (hovered != null) {
            ArrayList<Component> lines = new ArrayList<>();
            // A variant with an item uses the item's own tooltip, falling back to the row title if
            // that is empty. Shift appends the genome details, and the extraction hint is always
            // added last. Other rows show only the title and any subtitle.
            if (hovered.type() == TerminalRow.RowType.VARIANT && !hovered.displayStack().isEmpty()) {
                lines.addAll(hovered.displayStack().getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player,
                        TooltipFlag.Default.NORMAL));
                if (lines.isEmpty()) {
                    lines.add(hovered.title());
                }
                if (hasShiftDown() && !hovered.details().isEmpty()) {
                    lines.add(Component.empty());
                    lines.add(Component.translatable("gui.appliedforestry.terminal.additional_genome_details")
                            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
                    lines.addAll(hovered.details());
                }
                lines.add(Component.translatable("gui.appliedforestry.extract_help")
                        .withStyle(ChatFormatting.DARK_GRAY));
            } else {
                lines.add(hovered.title());
                if (!hovered.subtitle().getString().isEmpty()) {
                    lines.add(hovered.subtitle());
                }
            }
            graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
        }
    }

    /**
     * skinCycle is rendered by hand here because it is not a registered widget.
     */
    private void renderConfigurationPopup(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = leftPos + CONFIG_POPUP_X;
        int y = topPos + CONFIG_POPUP_Y;
        graphics.fill(x, y, x + CONFIG_POPUP_WIDTH, y + CONFIG_POPUP_HEIGHT, COLOR_OUTLINE);
        graphics.fill(x + 1, y + 1, x + CONFIG_POPUP_WIDTH - 1, y + CONFIG_POPUP_HEIGHT - 1, COLOR_PANEL);
        graphics.fill(x + 4, y + 4, x + CONFIG_POPUP_WIDTH - 4, y + 23, COLOR_PANEL_DARK);
        graphics.drawString(font, Component.translatable("gui.appliedforestry.terminal.configuration"),
                x + 8, y + 9, COLOR_TEXT, false);
        skinCycle.render(graphics, mouseX, mouseY, partialTick);
        renderGeneticHidingCheckbox(graphics);
    }

    /**
     * When hiding is not AVAILABLE, the checkbox is greyed out and never drawn as checked, even if
     * the snapshot's flag is set.
     */
    private void renderGeneticHidingCheckbox(GuiGraphics graphics) {
        TerminalSnapshot snapshot = menu.getSnapshot();
        boolean available = snapshot.geneticHidingStatus() == GeneticHidingStatus.AVAILABLE;
        boolean checked = available && snapshot.hideGeneticIndividuals();
        int x = leftPos + CONFIG_HIDE_X;
        int y = topPos + CONFIG_HIDE_Y;
        int boxY = y + 4;
        int outline = available ? COLOR_OUTLINE : COLOR_MUTED;
        int inner = available ? COLOR_SLOT : COLOR_PANEL_DARK;
        int text = available ? COLOR_TEXT : COLOR_MUTED;
        graphics.fill(x, boxY, x + CONFIG_CHECKBOX_SIZE, boxY + CONFIG_CHECKBOX_SIZE, outline);
        graphics.fill(x + 1, boxY + 1, x + CONFIG_CHECKBOX_SIZE - 1, boxY + CONFIG_CHECKBOX_SIZE - 1, inner);
        if (checked) {
            graphics.fill(x + 3, boxY + 3, x + CONFIG_CHECKBOX_SIZE - 3, boxY + CONFIG_CHECKBOX_SIZE - 3, COLOR_HIGHLIGHT);
        }
        // The label is wrapped at 144 px and at most two lines are drawn. A single line starts at
        // y + 5 and two lines start at y + 1, so the label stays beside the 12 px box.
        List<FormattedCharSequence> labelLines = font.split(
                Component.translatable("gui.appliedforestry.terminal.hide_genetics_in_ae2"),
                144);
        int lineY = y + (labelLines.size() <= 1 ? 5 : 1);
        for (int i = 0; i < Math.min(2, labelLines.size()); i++) {
            graphics.drawString(font, labelLines.get(i), x + CONFIG_CHECKBOX_SIZE + 6, lineY, text, false);
            lineY += font.lineHeight;
        }
    }

    /**
     * Explains the checkbox state, including why it is unavailable. The switch expression has no
     * default, so any new status constant needs a case here.
     */
    private List<Component> geneticHidingTooltip() {
        return switch (menu.getSnapshot().geneticHidingStatus()) {
            case AVAILABLE -> List.of(Component.translatable("gui.appliedforestry.terminal.hide_genetics_help_1"),
                    Component.translatable("gui.appliedforestry.terminal.hide_genetics_help_2"));
            case DISABLED_BY_CONFIG -> List.of(Component.translatable("gui.appliedforestry.terminal.hide_genetics_disabled_config"));
            case MIXIN_FAILED -> List.of(Component.translatable("gui.appliedforestry.terminal.hide_genetics_mixin_failed"));
        };
    }

    /**
     * Tests the whole checkbox row, label included, not just the box.
     */
    private boolean isHidingCheckboxHovered(double mouseX, double mouseY) {
        int localX = (int) mouseX - leftPos;
        int localY = (int) mouseY - topPos;
        return localX >= CONFIG_HIDE_X && localX < CONFIG_HIDE_X + CONFIG_HIDE_WIDTH
                && localY >= CONFIG_HIDE_Y && localY < CONFIG_HIDE_Y + CONFIG_HIDE_HEIGHT;
    }

    private boolean isInsideConfigurationPopup(double mouseX, double mouseY) {
        int localX = (int) mouseX - leftPos;
        int localY = (int) mouseY - topPos;
        return localX >= CONFIG_POPUP_X && localX < CONFIG_POPUP_X + CONFIG_POPUP_WIDTH
                && localY >= CONFIG_POPUP_Y && localY < CONFIG_POPUP_Y + CONFIG_POPUP_HEIGHT;
    }

    /**
     * Clicks are handled in a fixed priority order, and the first match consumes the click. The
     * configuration button toggles the popup on left or right click before anything else, and
     * returning early keeps its own press action from toggling it a second time.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int localX = (int) mouseX - leftPos;
        int localY = (int) mouseY - topPos;
        if ((button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT)
                && configuration != null && configuration.isMouseOver(mouseX, mouseY)) {
            configurationOpen = !configurationOpen;
            return true;
        }
        // Inside the popup, right-click cycles the skin backwards and left-click cycles it
        // forwards.
        if (configurationOpen && (button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT)
                && skinCycle.isMouseOver(mouseX, mouseY)) {
            menu.cycleSkinFromClient(button == GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            return true;
        }
        // A left click on the checkbox row is consumed even when hiding is unavailable. In that
        // case it simply changes nothing.
        if (configurationOpen && button == GLFW.GLFW_MOUSE_BUTTON_LEFT && isHidingCheckboxHovered(mouseX, mouseY)) {
            TerminalSnapshot snapshot = menu.getSnapshot();
            if (snapshot.geneticHidingStatus() == GeneticHidingStatus.AVAILABLE) {
                menu.setGeneticHidingFromClient(!snapshot.hideGeneticIndividuals());
            }
            return true;
        }
        // Any other click inside the popup is swallowed. A click outside closes the popup, and
        // that same click then continues through the handlers below.
        if (configurationOpen && isInsideConfigurationPopup(mouseX, mouseY)) {
            return true;
        }
        if (configurationOpen) {
            configurationOpen = false;
        }
        // Clicking the search field while carrying a supported item replaces the query with one
        // generated from that item.
        if ((button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT)
                && search != null && search.isMouseOver(mouseX, mouseY)
                && !menu.getCarried().isEmpty()
                && GeneticProfileExtractor.isSupported(menu.getCarried())) {
            applyCarriedGenomeQuery();
            return true;
        }
        // Right-clicks on the mode buttons cycle backwards. The buttons' own actions only ever
        // cycle forward.
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            if (grouping != null && grouping.isMouseOver(mouseX, mouseY)) {
                menu.cycleGroupingFromClient(true);
                return true;
            }
            if (sorting != null && sorting.isMouseOver(mouseX, mouseY)) {
                menu.cycleSortFromClient(true);
                return true;
            }
            if (variantSorting != null && variantSorting.isMouseOver(mouseX, mouseY)) {
                menu.cycleVariantSortFromClient(true);
                return true;
            }
        }
        // A supported carried item clicked anywhere in the GUI, except over a player slot, is
        // inserted into the terminal. The flag makes the following release get swallowed too.
        if ((button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT)
                && localX >= 0 && localX < imageWidth
                && localY >= 0 && localY < imageHeight
                && !isOverPlayerSlot(mouseX, mouseY)
                && !menu.getCarried().isEmpty()
                && GeneticProfileExtractor.isSupported(menu.getCarried())) {
            consumedCarriedInsertClick = true;
            menu.insertCarriedFromClient();
            return true;
        }
        // Pressing on the thumb keeps the offset where it was grabbed. Pressing on the track jumps
        // so the thumb centres on the cursor. Either way a drag starts, so mouseDragged keeps
        // scrolling.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && localX >= SCROLLBAR_X && localX < SCROLLBAR_X + SCROLLBAR_WIDTH
                && localY >= SCROLLBAR_Y && localY < SCROLLBAR_Y + SCROLLBAR_HEIGHT) {
            int thumbTop = scrollbarThumbTop();
            int thumbHeight = scrollbarThumbHeight();
            if (localY >= thumbTop && localY < thumbTop + thumbHeight) {
                draggingScrollbar = true;
                scrollbarGrabOffset = localY - thumbTop;
            } else {
                draggingScrollbar = true;
                scrollbarGrabOffset = thumbHeight / 2;
                scrollToMouse(mouseY, false);
            }
            return true;
        }
        // A click on a group row toggles its expansion. On a variant with an exact key, Shift
        // moves as much as possible to the inventory, right-click takes one full stack to the
        // cursor, and left-click takes a single item.
        TerminalRow row = getHoveredRow(mouseX, mouseY);
        if (row != null) {
            if (row.type() == TerminalRow.RowType.GROUP) {
                menu.toggleGroupFromClient(row.groupId());
                return true;
            }
            if (row.exactKey() != null) {
                if (hasShiftDown()) {
                    menu.extractToInventoryFromClient(row.exactKey(), Integer.MAX_VALUE);
                } else {
                    long amount = button == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? row.exactKey().getMaxStackSize() : 1;
                    menu.extractToCursorFromClient(row.exactKey(), amount);
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Checks every active menu slot with a 16x16 hit area. isHovering applies leftPos/topPos to
     * the slot's position.
     */
    private boolean isOverPlayerSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * While a scrollbar drag is active, each left-button drag event re-maps the cursor to a page
     * and keeps the grab offset.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScrollbar && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            scrollToMouse(mouseY, true);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * The release belonging to an insert click is swallowed, so the base screen does not act on a
     * release whose press it never saw.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (consumedCarriedInsertClick
                && (button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT)) {
            consumedCarriedInsertClick = false;
            return true;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * The scroll area covers the rows and the scrollbar. Wheel up goes back one page and wheel
     * down goes forward one, clamped to 0..maxScrollOffset. The event is consumed even at either
     * end.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int localX = (int) mouseX - leftPos;
        int localY = (int) mouseY - topPos;
        boolean overList = localX >= ROW_X && localX < SCROLLBAR_X + SCROLLBAR_WIDTH
                && localY >= ROW_Y && localY < ROW_Y + LIST_ROWS * ROW_HEIGHT;
        if (overList && scrollY != 0.0) {
            int direction = scrollY > 0.0 ? -1 : 1;
            int target = Math.max(0, Math.min(maxScrollOffset(), menu.getSnapshot().page() + direction));
            if (target != menu.getSnapshot().page()) {
                menu.setPageFromClient(target);
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Returns null outside the list area and for empty space below the last row. Otherwise the row
     * index is the local y divided into 24 px bands.
     */
    private TerminalRow getHoveredRow(double mouseX, double mouseY) {
        int localX = (int) mouseX - leftPos;
        int localY = (int) mouseY - topPos;
        if (localX < ROW_X || localX >= ROW_X + ROW_WIDTH
                || localY < ROW_Y || localY >= ROW_Y + LIST_ROWS * ROW_HEIGHT) {
            return null;
        }
        int index = (localY - ROW_Y) / ROW_HEIGHT;
        if (index < 0 || index >= menu.getSnapshot().rows().size()) {
            return null;
        }
        return menu.getSnapshot().rows().get(index);
    }

    private static List<Component> searchHelp() {
        return List.of(Component.translatable("gui.appliedforestry.search_help.title"),
                Component.translatable("gui.appliedforestry.search_help.identity"),
                Component.translatable("gui.appliedforestry.search_help.species"),
                Component.translatable("gui.appliedforestry.search_help.state"),
                Component.translatable("gui.appliedforestry.search_help.chromosome"),
                Component.translatable("gui.appliedforestry.search_help.side"),
                Component.translatable("gui.appliedforestry.search_help.analysis"),
                Component.translatable("gui.appliedforestry.search_help.sample"),
                Component.translatable("gui.appliedforestry.search_help.operators"),
                Component.translatable("gui.appliedforestry.search_help.logic"),
                Component.translatable("gui.appliedforestry.search_help.text"),
                Component.translatable("gui.appliedforestry.search_help.examples"));
    }

    /**
     * Amounts of 10,000 and above are abbreviated to one decimal with k, M or G, using Locale.ROOT
     * so the separator is always a dot. For example, 15,300 gives "15.3k", 2,340,000 gives "2.3M",
     * and 9,999 stays "9999".
     */
    private static String formatAmount(long amount) {
        if (amount >= 1_000_000_000L) {
            return String.format(Locale.ROOT, "%.1fG", amount / 1_000_000_000.0);
        }
        if (amount >= 1_000_000L) {
            return String.format(Locale.ROOT, "%.1fM", amount / 1_000_000.0);
        }
        if (amount >= 10_000L) {
            return String.format(Locale.ROOT, "%.1fk", amount / 1_000.0);
        }
        return Long.toString(amount);
    }
}
