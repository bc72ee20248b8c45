/*
 * Builds a full-screen editor in which each ability gets a five-cell combination of X, O or unset,
 * and sends the completed combinations to the server. The constructor turns the incoming lists
 * into Entry rows, init lays out the panel and buttons, renderContent draws the rows each frame,
 * and the mouse handlers change the shared scrollOffset and each Entry's combo array in place.
 * Save, Import, Export and Back each send a packet. A static pending status carries an import
 * result from one instance to the reopened one.
 */
package net.prinovan.lotm.screen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.BuildCodeC2S;
import net.prinovan.lotm.networking.packet.ClientPathwayMenuC2S;
import net.prinovan.lotm.networking.packet.OpenAbilityLoadoutC2S;
import net.prinovan.lotm.networking.packet.SetAbilityLoadoutC2S;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.StyledButton;
import net.prinovan.lotm.util.ClientUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Lets the player bind a five-slot combination (X/O) to each of their abilities.
 * Click a cell to cycle X -> O -> empty; Save rejects duplicate combinations and
 * sends the complete combos to the server.
 */
public class AbilityLoadoutScreen extends FixedScaleScreen {
    /**
     * Layout sizes are in the screen's own coordinates; mouse handlers divide raw mouse positions
     * by getEffectiveScale before comparing against these.
     */
    private static final int OUTER_MARGIN = 18;
    private static final int INNER_PADDING = 14;
    private static final int HEADER_HEIGHT = 14;
    private static final int SUBTITLE_HEIGHT = 11;
    private static final int BUTTON_WIDTH = 60;
    private static final int BUTTON_HEIGHT = 20;
    private static final int CONTENT_INNER_PADDING = 8;
    private static final int CODE_BUTTON_WIDTH = 54;
    private static final int CODE_BUTTON_HEIGHT = 16;

    private static final int ROW_HEIGHT = 18;
    private static final int CELL_SIZE = 14;
    private static final int CELL_GAP = 3;

    private static final int PANEL_BG = 0xD0101010;
    private static final int CONTENT_BG = 0x80202020;
    private static final int CELL_BG = 0xFF000000;
    private static final int CELL_BG_HOVER = 0xFF333333;
    private static final int CELL_BORDER = 0xFFFFFFFF;
    private static final int UNSET_COLOR = 0xFF808080;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    /**
     * Every Entry.combo has exactly this many cells, and isComplete, the cell layout and the click
     * hit-test all loop this many times.
     */
    private static final int COMBO_LENGTH = 5;
    /**
     * Marks a cell with no letter; it is drawn as a grey "-" and makes the row count as incomplete
     * on save.
     */
    private static final char UNSET = 0;

    private final int borderColor;
    /**
     * Holds one row per ability in display order; a row's index is also its vertical slot for
     * drawing and click hit-testing.
     */
    private final List<Entry> entries = new ArrayList<>();

    /**
     * These bounds are recomputed on every init, so they always match the current width and
     * height.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;
    private int cellsStartX;
    /**
     * Pixels scrolled down inside the content panel; mouseScrolled changes it freely and
     * drawContent clamps it each frame.
     */
    private double scrollOffset;
    private Component statusMessage = Component.empty();
    private int statusColor = TEXT_COLOR;

    /**
     * Ids and description keys are paired by index, and only up to the shorter list, so an extra
     * id with no description is dropped. Abilities missing from the map start fully unset.
     */
    public AbilityLoadoutScreen(int borderColor, List<String> abilityIds, List<String> abilityDescriptionIds, Map<String, String> abilityToCombination) {
        super(Component.literal("Ability Loadout"));
        this.borderColor = borderColor;
        int size = Math.min(abilityIds.size(), abilityDescriptionIds.size());
        for (int i = 0; i < size; i++) {
            String id = abilityIds.get(i);
            String name = Component.translatable(abilityDescriptionIds.get(i)).getString();
            entries.add(new Entry(id, name, abilityToCombination.get(id)));
        }
    }

    @Override
    protected void init() {
        super.init();
        left = OUTER_MARGIN;
        top = OUTER_MARGIN;
        right = width - OUTER_MARGIN;
        bottom = height - OUTER_MARGIN;

        contentX = left + INNER_PADDING;
        // The content panel starts below the title and subtitle lines plus a 4-pixel gap, and ends
        // above the button row with CONTENT_INNER_PADDING to spare.
        contentY = top + INNER_PADDING + HEADER_HEIGHT + SUBTITLE_HEIGHT + 4;
        contentWidth = right - INNER_PADDING - contentX;
        contentHeight = bottom - INNER_PADDING - BUTTON_HEIGHT - CONTENT_INNER_PADDING - contentY;

        // Right-align the five cells against the content panel's inner edge.
        int comboWidth = COMBO_LENGTH * CELL_SIZE + (COMBO_LENGTH - 1) * CELL_GAP;
        // Worked example: comboWidth is 5*14 + 4*3 = 82, so the first cell starts 8 + 82 = 90
        // pixels left of the content panel's right edge.
        cellsStartX = contentX + contentWidth - CONTENT_INNER_PADDING - comboWidth;

        addRenderableWidget(new StyledButton(left + INNER_PADDING, bottom - BUTTON_HEIGHT - INNER_PADDING,
                BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal("Save"), ButtonStyle.LOADOUT, button -> onSave()));

        addRenderableWidget(new StyledButton(right - BUTTON_WIDTH - INNER_PADDING, bottom - BUTTON_HEIGHT - INNER_PADDING,
                BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal("Back"), ButtonStyle.ABILITIES,
                button -> LOTMNetworkHandler.sendToServer(new ClientPathwayMenuC2S())));

        addRenderableWidget(new StyledButton(right - INNER_PADDING - CODE_BUTTON_WIDTH,
                top + INNER_PADDING - 2, CODE_BUTTON_WIDTH, CODE_BUTTON_HEIGHT,
                Component.literal("Import"), ButtonStyle.LOADOUT, button -> importBuild()));

        // Export sits left of Import: two button widths plus a 6-pixel gap in from the inner right
        // edge. The status is set at once so the player sees progress until onBuildCode answers.
        addRenderableWidget(new StyledButton(right - INNER_PADDING - (CODE_BUTTON_WIDTH * 2) - 6,
                top + INNER_PADDING - 2, CODE_BUTTON_WIDTH, CODE_BUTTON_HEIGHT,
                Component.literal("Export"), ButtonStyle.LOADOUT, button -> {
                    setStatus(Component.literal("Writing your build code..."), UNSET_COLOR);
                    LOTMNetworkHandler.sendToServer(new BuildCodeC2S(""));
                }));

        // A status left by a previous instance (after an import re-opened the menu) is shown once.
        if (pendingStatus != null) {
            statusMessage = pendingStatus;
            statusColor = pendingStatusColor;
            pendingStatus = null;
        }
    }

    private void setStatus(Component message, int color) {
        statusMessage = message;
        statusColor = color;
    }

    /**
     * Reads the clipboard and rejects a null or whitespace-only value locally without contacting
     * the server; otherwise the text goes to the server and the result comes back through
     * onBuildCode.
     */
    private void importBuild() {
        String code = ClientUtil.clipboard();
        if (code == null || code.isBlank()) {
            setStatus(Component.literal("Copy a build code first, then press Import"), 0xFFFF5B5B);
            return;
        }
        setStatus(Component.literal("Reading that build code..."), UNSET_COLOR);
        LOTMNetworkHandler.sendToServer(new BuildCodeC2S(code));
    }

    /**
     * Static so it outlives this instance: onBuildCode writes it just before asking the server to
     * reopen the menu, and the new instance's init reads it.
     */
    @Nullable
    private static Component pendingStatus;
    private static int pendingStatusColor;

    /**
     * Shows the result of a build code request. After an import the bindings changed,
     * so the menu is re-opened and the message is carried over to the new instance.
     */
    public void onBuildCode(boolean exported, boolean imported, String message) {
        if (imported) {
            pendingStatus = Component.literal(message);
            pendingStatusColor = 0xFF5BFF7E;
            LOTMNetworkHandler.sendToServer(new OpenAbilityLoadoutC2S());
            return;
        }
        setStatus(Component.literal(message), exported ? 0xFF5BFF7E : 0xFFFF5B5B);
    }

    /**
     * Collects the complete rows keyed by their combination string, in row order. Incomplete rows
     * are left out, which is how a binding is removed. The first repeated combination stops the
     * save with an error and sends nothing. For example, two rows that both read XOXOX block the
     * save, while XOXOX and XOXO- save only the first.
     */
    private void onSave() {
        Map<String, String> combinationToAbility = new LinkedHashMap<>();
        for (Entry entry : entries) {
            if (!isComplete(entry)) {
                continue;
            }
            String combination = new String(entry.combo);
            if (combinationToAbility.containsKey(combination)) {
                statusMessage = Component.literal("Duplicate combination " + combination + " - each must be unique");
                statusColor = 0xFFFF5B5B;
                return;
            }
            combinationToAbility.put(combination, entry.abilityId);
        }

        LOTMNetworkHandler.sendToServer(new SetAbilityLoadoutC2S(combinationToAbility));
        statusMessage = Component.literal("Saved " + combinationToAbility.size() + " ability binding(s)");
        statusColor = 0xFF5BFF7E;
    }

    /**
     * A row counts only if all five cells hold X or O; a single unset cell makes it false.
     */
    private boolean isComplete(Entry entry) {
        for (char c : entry.combo) {
            if (c != 'X' && c != 'O') {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        drawPanel(graphics);
        drawHeader(graphics);
        drawContent(graphics, mouseX, mouseY);
    }

    private void drawPanel(GuiGraphics graphics) {
        graphics.fill(left, top, right, bottom, PANEL_BG);
        graphics.fill(left, top, right, top + 2, borderColor);
        graphics.fill(left, bottom - 2, right, bottom, borderColor);
        graphics.fill(left, top, left + 2, bottom, borderColor);
        graphics.fill(right - 2, top, right, bottom, borderColor);
    }

    private void drawHeader(GuiGraphics graphics) {
        graphics.drawString(font, Component.literal("Ability Loadout").withStyle(ChatFormatting.BOLD),
                left + INNER_PADDING, top + INNER_PADDING, TEXT_COLOR, false);
        graphics.drawString(font, Component.literal("Click a cell to cycle X / O. Leave empty to unbind.").withStyle(ChatFormatting.GRAY),
                left + INNER_PADDING, top + INNER_PADDING + HEADER_HEIGHT, UNSET_COLOR, false);

        // The status is right-aligned so it ends CONTENT_INNER_PADDING left of the Back button. It
        // is centred vertically on the button row, using 8 as the text height.
        if (!statusMessage.getString().isEmpty()) {
            int msgWidth = font.width(statusMessage);
            graphics.drawString(font, statusMessage, right - INNER_PADDING - BUTTON_WIDTH - CONTENT_INNER_PADDING - msgWidth,
                    bottom - INNER_PADDING - BUTTON_HEIGHT + (BUTTON_HEIGHT - 8) / 2, statusColor, false);
        }
    }

    private void drawContent(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.fill(contentX, contentY, contentX + contentWidth, contentY + contentHeight, CONTENT_BG);
        graphics.fill(contentX, contentY, contentX + contentWidth, contentY + 1, borderColor);
        graphics.fill(contentX, contentY + contentHeight - 1, contentX + contentWidth, contentY + contentHeight, borderColor);
        graphics.fill(contentX, contentY, contentX + 1, contentY + contentHeight, borderColor);
        graphics.fill(contentX + contentWidth - 1, contentY, contentX + contentWidth, contentY + contentHeight, borderColor);

        // With no abilities, only the placeholder is drawn, which skips the scissor, the rows and
        // the scrollbar.
        if (entries.isEmpty()) {
            graphics.drawCenteredString(font, Component.literal("No abilities available").withStyle(ChatFormatting.GRAY),
                    contentX + contentWidth / 2, contentY + contentHeight / 2 - 4, UNSET_COLOR);
            return;
        }

        // Total scrollable height is one ROW_HEIGHT per row plus padding above and below. Example:
        // 20 rows give 20*18 + 16 = 376.
        int total = entries.size() * ROW_HEIGHT + CONTENT_INNER_PADDING * 2;
        clampScroll(total);

        // The clip is inset by one pixel so rows never paint over the panel's one-pixel border.
        enableScaledScissor(graphics, contentX + 1, contentY + 1, contentX + contentWidth - 1, contentY + contentHeight - 1);

        int nameX = contentX + CONTENT_INNER_PADDING;
        // Names stop 6 pixels before the first cell so long names cannot run into the combination.
        int nameMaxWidth = cellsStartX - nameX - 6;

        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            int rowTop = contentY + CONTENT_INNER_PADDING + i * ROW_HEIGHT - (int) scrollOffset;
            // Skips rows lying wholly above or below the panel. Rows partly inside are still drawn
            // and clipped by the scissor.
            if (rowTop + ROW_HEIGHT < contentY || rowTop > contentY + contentHeight) {
                continue;
            }

            graphics.drawString(font, trimToWidth(entry.displayName, nameMaxWidth), nameX,
                    rowTop + (ROW_HEIGHT - 8) / 2, TEXT_COLOR, false);

            // Centres the 14-pixel cells in the 18-pixel row, leaving a 2-pixel margin above and
            // below. The click hit-test relies on the same offset.
            int cellY = rowTop + (ROW_HEIGHT - CELL_SIZE) / 2;
            for (int j = 0; j < COMBO_LENGTH; j++) {
                int cellX = cellsStartX + j * (CELL_SIZE + CELL_GAP);
                boolean hovered = mouseX >= cellX && mouseX < cellX + CELL_SIZE && mouseY >= cellY && mouseY < cellY + CELL_SIZE;
                graphics.fill(cellX, cellY, cellX + CELL_SIZE, cellY + CELL_SIZE, hovered ? CELL_BG_HOVER : CELL_BG);
                graphics.fill(cellX, cellY, cellX + CELL_SIZE, cellY + 1, CELL_BORDER);
                graphics.fill(cellX, cellY + CELL_SIZE - 1, cellX + CELL_SIZE, cellY + CELL_SIZE, CELL_BORDER);
                graphics.fill(cellX, cellY, cellX + 1, cellY + CELL_SIZE, CELL_BORDER);
                graphics.fill(cellX + CELL_SIZE - 1, cellY, cellX + CELL_SIZE, cellY + CELL_SIZE, CELL_BORDER);

                char c = entry.combo[j];
                String glyph = c == UNSET ? "-" : String.valueOf(c);
                int glyphColor = c == UNSET ? UNSET_COLOR : TEXT_COLOR;
                graphics.drawCenteredString(font, glyph, cellX + CELL_SIZE / 2, cellY + (CELL_SIZE - 8) / 2, glyphColor);
            }
        }

        graphics.disableScissor();

        // Example: with total 376 and contentHeight 200, trackHeight is 196. The thumb is
        // 200/376*196, which is 104 pixels, and it moves over 92 pixels as scrollOffset goes from
        // 0 to 176.
        if (total > contentHeight) {
            int trackX = contentX + contentWidth - 4;
            int trackY = contentY + 2;
            int trackHeight = contentHeight - 4;
            int thumbHeight = Math.max(10, (int) ((contentHeight / (float) total) * trackHeight));
            int maxScroll = total - contentHeight;
            int thumbY = trackY + (maxScroll == 0 ? 0 : (int) ((scrollOffset / maxScroll) * (trackHeight - thumbHeight)));
            graphics.fill(trackX, trackY, trackX + 2, trackY + trackHeight, 0x60404040);
            graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, borderColor);
        }
    }

    /**
     * Builds the longest prefix that still fits with "..." appended, one character at a time. If
     * maxWidth is narrower than the ellipsis itself, the result is just "...".
     */
    private Component trimToWidth(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return Component.literal(text);
        }
        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (font.width(sb.toString() + text.charAt(i)) + ellipsisWidth > maxWidth) {
                break;
            }
            sb.append(text.charAt(i));
        }
        return Component.literal(sb + ellipsis);
    }

    /**
     * Keeps scrollOffset between 0 and total minus visible height. This makes the offset 0
     * whenever everything fits.
     */
    private void clampScroll(int total) {
        int max = Math.max(0, total - contentHeight);
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollOffset > max) {
            scrollOffset = max;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double scale = getEffectiveScale();
        double vx = mouseX / scale;
        double vy = mouseY / scale;

        if (button == 0 && !entries.isEmpty()
                && vx >= contentX && vx <= contentX + contentWidth
                && vy >= contentY && vy <= contentY + contentHeight) {
            // Maps the click to a row through the same offsets used for drawing. Example: contentY
            // 46, vy 90, scrollOffset 18 gives 90 - 54 + 18 = 54, which is row 3. That row's cells
            // start at y 92, so this click falls in the gap above them.
            int relative = (int) (vy - (contentY + CONTENT_INNER_PADDING) + scrollOffset);
            if (relative >= 0) {
                int rowIndex = relative / ROW_HEIGHT;
                if (rowIndex >= 0 && rowIndex < entries.size()) {
                    int rowTop = contentY + CONTENT_INNER_PADDING + rowIndex * ROW_HEIGHT - (int) scrollOffset;
                    int cellY = rowTop + (ROW_HEIGHT - CELL_SIZE) / 2;
                    // Clicks in the row margins or between cells fall through to the superclass,
                    // so buttons still get them.
                    if (vy >= cellY && vy < cellY + CELL_SIZE) {
                        for (int j = 0; j < COMBO_LENGTH; j++) {
                            int cellX = cellsStartX + j * (CELL_SIZE + CELL_GAP);
                            if (vx >= cellX && vx < cellX + CELL_SIZE) {
                                cycleCell(entries.get(rowIndex), j);
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Cycles a cell from unset to X, then O, then back to unset. The status is cleared so an old
     * "Saved" or duplicate message does not describe the edited state.
     */
    private void cycleCell(Entry entry, int index) {
        char current = entry.combo[index];
        char next;
        if (current == UNSET) {
            next = 'X';
        } else if (current == 'X') {
            next = 'O';
        } else {
            next = UNSET;
        }
        entry.combo[index] = next;
        statusMessage = Component.empty();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        double scale = getEffectiveScale();
        double vx = mouseX / scale;
        double vy = mouseY / scale;
        if (vx >= contentX && vx <= contentX + contentWidth && vy >= contentY && vy <= contentY + contentHeight) {
            // Each scroll notch moves one row height. The result may leave the valid range until
            // the next drawContent clamps it.
            scrollOffset -= delta * ROW_HEIGHT;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * One ability row. Its combo array is edited in place by cycleCell and read by onSave.
     */
    private static final class Entry {
        final String abilityId;
        final String displayName;
        final char[] combo = new char[COMBO_LENGTH];

        Entry(String abilityId, String displayName, @Nullable String assigned) {
            this.abilityId = abilityId;
            this.displayName = displayName;
            for (int i = 0; i < COMBO_LENGTH; i++) {
                combo[i] = UNSET;
            }
            // The stored combination is applied only when it is exactly five characters long, and
            // letters are matched case-insensitively. Any other character leaves that cell unset,
            // so "xAxox" loads as X,-,X,O,X.
            if (assigned != null && assigned.length() == COMBO_LENGTH) {
                for (int i = 0; i < COMBO_LENGTH; i++) {
                    char c = Character.toUpperCase(assigned.charAt(i));
                    if (c == 'X' || c == 'O') {
                        combo[i] = c;
                    }
                }
            }
        }
    }
}
