/*
 * Shows a panel describing a player's sequences. A dropdown picks a sequence key from the supplied
 * map, a toggle switches between that key's text in the map and the acting snapshot from
 * ClientPathwayActingData, and a scrolling box shows the result. Every change of sequence or view
 * goes through rebuildSelectedLines, which wraps the text into cachedLines once and resets the
 * scroll, so each frame only draws cached rows. Geometry is worked out in init and reused by both
 * the draw methods and the mouse handlers, which divide raw mouse coordinates by the effective
 * scale before hit-testing.
 */
package net.prinovan.lotm.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.prinovan.lotm.capabilities.acting_data.SequenceActingSnapshot;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.StyledButton;
import net.prinovan.lotm.util.ClientData.ClientPathwayActingData;

/**
 * Sequence info screen. Top: dropdown listing the available sequences, plus a toggle
 * between the pathway info and acting info views. Middle: scrolling read-only box showing
 * the selected sequence's info. Bottom-right: "Back" button.
 */
public class SequenceInfoScreen extends FixedScaleScreen {

    private static final int OUTER_MARGIN = 18;
    private static final int INNER_PADDING = 14;
    private static final int BUTTON_WIDTH = 60;
    private static final int BUTTON_HEIGHT = 20;
    private static final int TAB_BUTTON_WIDTH = 90;
    /**
     * Vertical step per wrapped row, used both to place rows and to size the scrollable area:
     * total height is rows times 11 plus twice CONTENT_INNER_PADDING.
     */
    private static final int LINE_HEIGHT = 11;
    private static final int CONTENT_INNER_PADDING = 8;

    // Dropdown geometry: fixed-size header, and each option sits in its own
    // rectangle below.
    private static final int DROPDOWN_WIDTH = 130;
    private static final int DROPDOWN_HEIGHT = 18;
    private static final int OPTION_HEIGHT = 16;

    /** Which view the content box is currently showing. */
    private enum Tab {
        PATHWAY_INFO,
        ACTING_INFO
    }

    /**
     * Static, so the chosen view is shared by every instance and survives closing and reopening
     * the screen, while selectedIndex is reset on each init.
     */
    private static Tab selectedTab = Tab.PATHWAY_INFO;

    private final Screen returnScreen;
    private final int borderColor;
    /**
     * Maps a sequence number to its free text; only its keys feed the dropdown, so an acting
     * snapshot can be shown only for sequences present here.
     */
    private final Map<Integer, String> sequenceInfo;
    private StyledButton tabButton;

    // Panel geometry.
    private int left, top, right, bottom;
    private int contentX, contentY, contentWidth, contentHeight;
    /**
     * Pixels the content is shifted up; mouseScrolled changes it freely and clampScroll pulls it
     * back into 0..(total - contentHeight) on the next frame.
     */
    private double scrollOffset;

    // Dropdown state.
    private int dropdownX, dropdownY;
    private boolean dropdownOpen;

    /**
     * The map's keys in descending order; selectedIndex indexes this list, not the map.
     */
    private final List<Integer> sequenceKeys = new ArrayList<>();
    private int selectedIndex;
    /**
     * Wrapped rows for the current sequence and view, rebuilt only when either changes.
     */
    private final List<FormattedCharSequence> cachedLines = new ArrayList<>();

    public SequenceInfoScreen(Screen returnScreen, int borderColor,
                              Map<Integer, String> sequenceInfo) {
        super(Component.literal("Sequence Information"));
        this.returnScreen = returnScreen;
        this.borderColor = borderColor;
        this.sequenceInfo = sequenceInfo;
    }

    @Override
    protected void init() {
        super.init();

        // Layout is recomputed on each init. With a virtual height of 240, bottom is 222,
        // dropdownY is 32, contentY is 58 and contentHeight is 208 - 20 - 8 - 58 = 122, which
        // leaves the Back button row below the box.
        this.left = OUTER_MARGIN;
        this.top = OUTER_MARGIN;
        this.right = this.width - OUTER_MARGIN;
        this.bottom = this.height - OUTER_MARGIN;

        this.dropdownX = left + INNER_PADDING;
        this.dropdownY = top + INNER_PADDING;

        this.contentX = left + INNER_PADDING;
        this.contentY = dropdownY + DROPDOWN_HEIGHT + 8;
        this.contentWidth = (right - INNER_PADDING) - contentX;
        this.contentHeight = (bottom - INNER_PADDING) - BUTTON_HEIGHT - 8 - contentY;

        // Sort seq9 → seq0 so highest sequence appears first in the dropdown.
        sequenceKeys.clear();
        sequenceKeys.addAll(sequenceInfo.keySet());
        // Example: keys {3, 7, 9} become [9, 7, 3].
        sequenceKeys.sort((a, b) -> Integer.compare(b, a));

        // Default to the last (lowest) sequence — list is sorted high→low so
        // the last entry is the lowest sequence number.
        this.selectedIndex = sequenceKeys.isEmpty() ? 0 : sequenceKeys.size() - 1;
        this.dropdownOpen = false;
        // Runs after the keys and index are set because it reads both.
        rebuildSelectedLines();

        addRenderableWidget(new StyledButton(
                right - BUTTON_WIDTH - INNER_PADDING, bottom - BUTTON_HEIGHT - INNER_PADDING,
                BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal("Back"), ButtonStyle.ABILITIES,
                button -> Minecraft.getInstance().setScreen(returnScreen)
        ));

        // Tab toggle at the right end of the dropdown row: sits on the same
        // line as the sequence dropdown but clear of its clickable hitbox.
        this.tabButton = addRenderableWidget(new StyledButton(
                dropdownX + DROPDOWN_WIDTH + 8, dropdownY, TAB_BUTTON_WIDTH, DROPDOWN_HEIGHT,
                Component.literal(tabButtonLabel()), ButtonStyle.ABILITIES, button -> {
            // Flips the shared static view, relabels the button to match, and rebuilds the rows,
            // which also scrolls back to the top.
            selectedTab = (selectedTab == Tab.PATHWAY_INFO) ? Tab.ACTING_INFO : Tab.PATHWAY_INFO;
            tabButton.setMessage(Component.literal(tabButtonLabel()));
            rebuildSelectedLines();
        }, StyledButton.labelScaleFor(TAB_BUTTON_WIDTH,
                "View: Pathway Info", "View: Acting Info")));
    }

    /** Label for the tab toggle — names the tab currently shown. */
    private String tabButtonLabel() {
        return (selectedTab == Tab.PATHWAY_INFO) ? "View: Pathway Info" : "View: Acting Info";
    }

    /**
     * Clears the rows and the scroll, then fills cachedLines for the selected sequence in the
     * current view; with no sequences the box stays empty.
     */
    private void rebuildSelectedLines() {
        cachedLines.clear();
        scrollOffset = 0;
        if (sequenceKeys.isEmpty()) {
            return;
        }
        // Text starts CONTENT_INNER_PADDING in from the left; subtracting the padding twice plus 6
        // keeps wrapped rows clear of the 2 px scrollbar drawn 4 px in from the box's right edge.
        int wrapWidth = (contentWidth - CONTENT_INNER_PADDING * 2) - 6;

        if (selectedTab == Tab.ACTING_INFO) {
            rebuildActingInfoLines(wrapWidth);
            return;
        }

        String text = sequenceInfo.get(sequenceKeys.get(selectedIndex));
        // Missing or empty text shows a grey placeholder row instead.
        if (text == null || text.isEmpty()) {
            cachedLines.addAll(font.split(
                    Component.literal("(no info written)").withStyle(ChatFormatting.GRAY),
                    wrapWidth));
            return;
        }
        // The -1 limit keeps trailing empty strings, so "a\n\nb\n" yields a, empty, b, empty; each
        // blank line, including a final one, becomes an empty row, and other paragraphs are
        // wrapped by the font.
        for (String paragraph : text.split("\n", -1)) {
            if (paragraph.isEmpty()) {
                cachedLines.add(FormattedCharSequence.EMPTY);
            } else {
                cachedLines.addAll(font.split(Component.literal(paragraph), wrapWidth));
            }
        }
    }

    /**
     * Builds the Acting Info view for the selected sequence: digestion/immersion levels,
     * their passive descriptions (locked ones greyed out), and the ritual, if any, with
     * its progress. All data comes from {@link ClientPathwayActingData}.
     */
    private void rebuildActingInfoLines(int wrapWidth) {
        // Looked up by sequence key; a null snapshot gives a grey placeholder in place of levels
        // and lists.
        SequenceActingSnapshot snap = ClientPathwayActingData.get(sequenceKeys.get(selectedIndex));
        if (snap == null) {
            cachedLines.addAll(font.split(
                    Component.literal("(no acting data)").withStyle(ChatFormatting.GRAY),
                    wrapWidth));
            return;
        }

        // Levels come first.
        addLine(wrapWidth, Component.literal("Digestion: " + snap.digestion + "/100")
                .withStyle(ChatFormatting.GREEN));
        addLine(wrapWidth, Component.literal("Immersion: " + snap.immersion + "/100")
                .withStyle(ChatFormatting.RED));
        // EMPTY rows act as spacers between sections.
        cachedLines.add(FormattedCharSequence.EMPTY);

        addLine(wrapWidth, Component.literal("Digestion (Upright):").withStyle(ChatFormatting.BOLD));
        addDescriptionLines(wrapWidth, snap.digestionDescriptions, snap.digestionLocked);
        cachedLines.add(FormattedCharSequence.EMPTY);

        addLine(wrapWidth, Component.literal("Immersion (Reversed):").withStyle(ChatFormatting.BOLD));
        addDescriptionLines(wrapWidth, snap.immersionDescriptions, snap.immersionLocked);

        // Without a ritual the view ends after the immersion list; with one, the progress row
        // appears only for a non-empty progress string, while the fulfilled row is always added.
        if (!snap.hasRitual) {
            return;
        }
        cachedLines.add(FormattedCharSequence.EMPTY);
        addLine(wrapWidth, Component.literal("Ritual to advance:").withStyle(ChatFormatting.BOLD));
        addLine(wrapWidth, Component.literal("- " + snap.ritualDescription));
        if (snap.ritualProgress != null && !snap.ritualProgress.isEmpty()) {
            addLine(wrapWidth, Component.literal("Progress: " + snap.ritualProgress)
                    .withStyle(ChatFormatting.AQUA));
        }
        addLine(wrapWidth, Component.literal(snap.ritualFulfilled ? "Fulfilled: YES" : "Fulfilled: NO")
                .withStyle(snap.ritualFulfilled ? ChatFormatting.GREEN : ChatFormatting.RED));
    }

    /** Renders a path's passive list as a bullet list; grey entries are locked. */
    private void addDescriptionLines(int wrapWidth, List<String> descriptions,
                                     List<Boolean> locked) {
        // An empty list shows "(none)"; otherwise locked must hold at least as many entries as
        // descriptions, because entry i decides whether description i is grey or white.
        if (descriptions.isEmpty()) {
            addLine(wrapWidth, Component.literal("(none)").withStyle(ChatFormatting.GRAY));
            return;
        }
        for (int i = 0; i < descriptions.size(); i++) {
            ChatFormatting style = locked.get(i) ? ChatFormatting.GRAY : ChatFormatting.WHITE;
            addLine(wrapWidth, Component.literal("- " + descriptions.get(i)).withStyle(style));
        }
    }

    /** Wraps one Component into cached lines at the content box's wrap width. */
    private void addLine(int wrapWidth, Component component) {
        // One component may wrap into several rows.
        cachedLines.addAll(font.split(component, wrapWidth));
    }

    private void selectIndex(int index) {
        // Out-of-range indexes and reselecting the current one return early, so picking the shown
        // sequence again does not reset the scroll.
        if (index < 0 || index >= sequenceKeys.size() || index == selectedIndex) return;
        selectedIndex = index;
        rebuildSelectedLines();
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn in this order so the dropdown options, which hang below the header over the
        // content box, paint on top of the text.
        drawPanel(graphics);
        drawContent(graphics);
        drawDropdown(graphics, mouseX, mouseY);
    }

    private void drawPanel(GuiGraphics graphics) {
        // Translucent dark fill first, then a 2 px border along each edge in borderColor.
        graphics.fill(left, top, right, bottom, 0xD0101010);
        graphics.fill(left, top, right, top + 2, borderColor);
        graphics.fill(left, bottom - 2, right, bottom, borderColor);
        graphics.fill(left, top, left + 2, bottom, borderColor);
        graphics.fill(right - 2, top, right, bottom, borderColor);
    }

    private void drawContent(GuiGraphics graphics) {
        graphics.fill(contentX, contentY, contentX + contentWidth, contentY + contentHeight, 0x80202020);
        graphics.fill(contentX, contentY, contentX + contentWidth, contentY + 1, borderColor);
        graphics.fill(contentX, contentY + contentHeight - 1, contentX + contentWidth, contentY + contentHeight, borderColor);
        graphics.fill(contentX, contentY, contentX + 1, contentY + contentHeight, borderColor);
        graphics.fill(contentX + contentWidth - 1, contentY, contentX + contentWidth, contentY + contentHeight, borderColor);

        // With 20 rows this is 20 * 11 + 16 = 236, so with contentHeight 122 the offset is clamped
        // to 0..114.
        int total = cachedLines.size() * LINE_HEIGHT + CONTENT_INNER_PADDING * 2;
        clampScroll(total);

        // The scissor sits 1 px inside the border, cropping rows that are only partly in view.
        enableScaledScissor(graphics,
                contentX + 1, contentY + 1,
                contentX + contentWidth - 1, contentY + contentHeight - 1);
        int textX = contentX + CONTENT_INNER_PADDING;
        int textY = contentY + CONTENT_INNER_PADDING - (int) scrollOffset;
        for (FormattedCharSequence line : cachedLines) {
            // Skips rows wholly outside the box; the scissor crops the rest.
            if (textY + LINE_HEIGHT >= contentY && textY <= contentY + contentHeight) {
                graphics.drawString(font, line, textX, textY, 0xFFFFFFFF, false);
            }
            textY += LINE_HEIGHT;
        }
        graphics.disableScissor();

        // The scrollbar appears only when the content is taller than the box.
        if (total > contentHeight) {
            int trackX = contentX + contentWidth - 4;
            int trackY = contentY + 2;
            int trackHeight = contentHeight - 4;
            // Thumb length is the visible fraction of the track, at least 10 px. With 122 of 236
            // visible and a 118 px track it is 61 px, and at scrollOffset 57 of 114 its top sits
            // 28 px down the remaining 57 px of track.
            int thumbHeight = Math.max(10, (int) ((contentHeight / (float) total) * trackHeight));
            int maxScroll = total - contentHeight;
            int thumbY = trackY + (maxScroll == 0 ? 0 : (int) (scrollOffset / maxScroll * (trackHeight - thumbHeight)));
            graphics.fill(trackX, trackY, trackX + 2, trackY + trackHeight, 0x60404040);
            graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, borderColor);
        }
    }

    /** Plain bordered panel — header row + stacked options. */
    private void drawDropdown(GuiGraphics graphics, int mouseX, int mouseY) {
        ButtonStyle style = ButtonStyle.ABILITIES;

        // Header.
        boolean headerHovered = inRect(mouseX, mouseY, dropdownX, dropdownY, DROPDOWN_WIDTH, DROPDOWN_HEIGHT);
        // The header lightens to the hover colour under the pointer.
        drawStyledBox(graphics, dropdownX, dropdownY, DROPDOWN_WIDTH, DROPDOWN_HEIGHT,
                headerHovered ? style.hoverColor : style.backgroundColor, style.borderColor);
        String headerText = sequenceKeys.isEmpty()
                ? "No sequences"
                : "Sequence " + sequenceKeys.get(selectedIndex);
        graphics.drawString(font, Component.literal(headerText),
                dropdownX + 6, dropdownY + 5, style.textColor, false);
        // The arrow points up while the list is open.
        graphics.drawString(font, Component.literal(dropdownOpen ? "▲" : "▼"),
                dropdownX + DROPDOWN_WIDTH - 12, dropdownY + 5, style.textColor, false);

        if (!dropdownOpen) return;

        for (int i = 0; i < sequenceKeys.size(); i++) {
            // Option i sits directly below the header, i * OPTION_HEIGHT further down;
            // mouseClicked uses the same formula, so the two must change together.
            int oy = dropdownY + DROPDOWN_HEIGHT + i * OPTION_HEIGHT;
            boolean hovered = inRect(mouseX, mouseY, dropdownX, oy, DROPDOWN_WIDTH, OPTION_HEIGHT);
            boolean selected = i == selectedIndex;
            // Hover wins over selection; options that are neither use a fixed dark fill.
            int bg = hovered ? style.hoverColor : (selected ? style.backgroundColor : 0xF0141414);
            drawStyledBox(graphics, dropdownX, oy, DROPDOWN_WIDTH, OPTION_HEIGHT, bg, style.borderColor);
            graphics.drawString(font,
                    Component.literal("Sequence " + sequenceKeys.get(i)),
                    dropdownX + 6, oy + 4, style.textColor, false);
        }
    }

    /**
     * Filled box with a 1 px border on each edge.
     */
    private void drawStyledBox(GuiGraphics graphics, int x, int y, int w, int h, int bg, int border) {
        graphics.fill(x, y, x + w, y + h, bg);
        graphics.fill(x, y, x + w, y + 1, border);
        graphics.fill(x, y + h - 1, x + w, y + h, border);
        graphics.fill(x, y, x + 1, y + h, border);
        graphics.fill(x + w - 1, y, x + w, y + h, border);
    }

    private boolean inRect(double px, double py, int x, int y, int w, int h) {
        // Inclusive on both edges, so a point on the edge shared by the header and the first
        // option, or by two options, matches both. mouseClicked tests the header first and then
        // options in order, so the upper rectangle wins.
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }

    private void clampScroll(int total) {
        // Content shorter than the box gives max 0, pinning the offset at the top.
        int max = Math.max(0, total - contentHeight);
        if (scrollOffset < 0) scrollOffset = 0;
        if (scrollOffset > max) scrollOffset = max;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Divide by the effective scale so the hit-tests run in the screen's
        // virtual space, where the geometry lives.
        double s = getEffectiveScale();
        // Raw mouse coordinates are divided by the scale to match the layout fields.
        double vx = mouseX / s;
        double vy = mouseY / s;

        // Only left clicks are intercepted, and only when there is something to pick; with no
        // sequences the dropdown can never open.
        if (button == 0 && !sequenceKeys.isEmpty()) {
            if (inRect(vx, vy, dropdownX, dropdownY, DROPDOWN_WIDTH, DROPDOWN_HEIGHT)) {
                dropdownOpen = !dropdownOpen;
                return true;
            }
            if (dropdownOpen) {
                for (int i = 0; i < sequenceKeys.size(); i++) {
                    int oy = dropdownY + DROPDOWN_HEIGHT + i * OPTION_HEIGHT;
                    if (inRect(vx, vy, dropdownX, oy, DROPDOWN_WIDTH, OPTION_HEIGHT)) {
                        selectIndex(i);
                        dropdownOpen = false;
                        return true;
                    }
                }
                // While the list is open, a left click anywhere else closes it and is consumed, so
                // it does not reach the Back or view buttons underneath.
                dropdownOpen = false;
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        double s = getEffectiveScale();
        double vx = mouseX / s;
        double vy = mouseY / s;
        if (vx >= contentX && vx <= contentX + contentWidth && vy >= contentY && vy <= contentY + contentHeight) {
            // Each wheel step moves two rows (22 px). A positive delta (wheel up) lowers the
            // offset toward the top, and any overshoot is corrected by clampScroll on the next
            // draw.
            scrollOffset -= delta * LINE_HEIGHT * 2;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }

    @Override
    public boolean isPauseScreen() {
        // Single-player keeps running while this screen is open.
        return false;
    }
}
