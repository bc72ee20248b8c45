/*
 * Shows the player's faction screen from parallel lists of lines, colours, bold flags and row
 * kinds, which the constructor splits into info rows and member rows. When the player is in the
 * faction, info rows are drawn as a grid of cards and member rows as a scrollable list beneath
 * them. Otherwise only the info rows are shown, as centred messages. init() works out all the
 * layout fields and the buttons from the screen size, and every render reads those fields. Buttons
 * and coin submission only send packets to the server; this screen never changes its own data
 * after construction.
 */
package net.prinovan.lotm.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientPathwayMenuC2S;
import net.prinovan.lotm.networking.packet.FactionSubmitCoinsC2S;
import net.prinovan.lotm.networking.packet.FactionUpgradeC2S;
import net.prinovan.lotm.networking.packet.OpenFactionLeaderboardC2S;
import net.prinovan.lotm.networking.packet.OpenFactionMapC2S;
import net.prinovan.lotm.networking.packet.ToggleFactionChatC2S;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.StyledButton;

// Rows carry a kind: 0 = info ("Label: Value"), 1 = section header, anything else = member.
// Info rows render as centered cards with the label above the value.
public class FactionInfoScreen extends FixedScaleScreen {
    private static final int OUTER_MARGIN = 18;
    private static final int INNER_PADDING = 14;
    private static final int BUTTON_WIDTH = 60;
    private static final int BUTTON_HEIGHT = 20;
    private static final int HEADER_HEIGHT = 14;
    private static final int ROW_HEIGHT = 11;
    private static final int CARD_GAP = 4;
    private static final int CARD_HEIGHT = 24;
    /**
     * Preferred card width; init() fits as many columns of this width as it can, then stretches
     * them to fill the row.
     */
    private static final int CARD_TARGET_WIDTH = 82;

    private final int borderColor;
    private final boolean inFaction;
    private final String factionName;
    private final List<String> lines;
    private final List<Integer> colors;
    private final List<Boolean> bold;
    private final List<Integer> kinds;
    private final boolean factionChatEnabled;
    private final boolean isLeader;

    /**
     * Indices into lines, split by kind: kind 0 goes to infoIndices and every other kind to
     * memberIndices, each kept in list order.
     */
    private final List<Integer> infoIndices = new ArrayList<>();
    private final List<Integer> memberIndices = new ArrayList<>();

    /**
     * Panel bounds, set in init() from the screen size and used by every draw method.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;

    /**
     * Card grid geometry, computed in init() and read by drawCards and drawMessages.
     */
    private int cardAreaTop;
    private int cardAreaLeft;
    private int cardCols;
    private int cardWidth;

    /**
     * Rectangle of the scrollable member list; mouseScrolled also uses it as the hit area for the
     * wheel.
     */
    private int memberListX;
    private int memberListY;
    private int memberListWidth;
    private int memberListHeight;

    /**
     * Pixels scrolled down in the member list; mouseScrolled changes it without limits and
     * drawMemberList clamps it on the next frame.
     */
    private double scrollOffset;
    private EditBox coinAmountField;

    public FactionInfoScreen(int borderColor, boolean inFaction, String factionName,
                             List<String> lines, List<Integer> colors, List<Boolean> bold,
                             List<Integer> kinds, boolean factionChatEnabled, boolean isLeader) {
        super(Component.literal("Faction"));
        this.borderColor = borderColor;
        this.inFaction = inFaction;
        // Null arguments become an empty name or empty lists, so later size checks work without
        // null tests.
        this.factionName = factionName == null ? "" : factionName;
        this.lines = lines == null ? new ArrayList<>() : lines;
        this.colors = colors == null ? new ArrayList<>() : colors;
        this.bold = bold == null ? new ArrayList<>() : bold;
        this.kinds = kinds == null ? new ArrayList<>() : kinds;
        this.factionChatEnabled = factionChatEnabled;
        this.isLeader = isLeader;

        // A line with no matching entry in kinds counts as kind 0 (info), so a short kinds list
        // turns the extra lines into cards.
        for (int i = 0; i < this.lines.size(); i++) {
            int kind = i < this.kinds.size() ? this.kinds.get(i) : 0;
            if (kind == 0) {
                infoIndices.add(i);
            } else {
                memberIndices.add(i);
            }
        }
    }

    @Override
    protected void init() {
        super.init();
        left = OUTER_MARGIN;
        top = OUTER_MARGIN;
        right = width - OUTER_MARGIN;
        bottom = height - OUTER_MARGIN;

        // The nav row sits 14 px above the bottom edge and the coin row 4 px above it; the content
        // stops 8 px above whichever row is the lowest shown.
        int navRowY = bottom - BUTTON_HEIGHT - 14;
        int coinRowY = navRowY - BUTTON_HEIGHT - 4;
        int contentLeft = left + INNER_PADDING;
        int contentRight = right - INNER_PADDING;
        int contentWidth = contentRight - contentLeft;

        int contentTop = top + INNER_PADDING + HEADER_HEIGHT + 6;
        int contentBottom = (inFaction ? coinRowY : navRowY) - 8;

        cardAreaLeft = contentLeft;
        cardAreaTop = contentTop;
        // Worked example with a content width of 336: (336+4)/(82+4) gives 3 columns, and
        // (336-2*4)/3 gives a card width of 109. At least one column is kept even on narrow
        // screens.
        cardCols = Math.max(1, (contentWidth + CARD_GAP) / (CARD_TARGET_WIDTH + CARD_GAP));
        cardWidth = (contentWidth - CARD_GAP * (cardCols - 1)) / cardCols;

        // Ceiling division; 7 info rows over 3 columns gives 3 rows, so the card area is 3*28-4 =
        // 80 px tall with no gap after the last row.
        int cardRows = (infoIndices.size() + cardCols - 1) / cardCols;
        int cardAreaHeight = cardRows > 0 ? cardRows * (CARD_HEIGHT + CARD_GAP) - CARD_GAP : 0;

        memberListX = contentLeft;
        memberListY = cardAreaTop + cardAreaHeight + 10;
        memberListWidth = contentWidth;
        // The list is given at least 16 px even if the cards use up the space, so it can overlap
        // the button rows on short screens.
        memberListHeight = Math.max(16, contentBottom - memberListY);

        addRenderableWidget(new StyledButton(
                right - BUTTON_WIDTH - INNER_PADDING, navRowY,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Back"),
                ButtonStyle.ABILITIES,
                button -> LOTMNetworkHandler.sendToServer(new ClientPathwayMenuC2S())
        ));
        addRenderableWidget(new StyledButton(
                right - BUTTON_WIDTH - INNER_PADDING - BUTTON_WIDTH - 6, navRowY,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Map"),
                ButtonStyle.ABILITIES,
                button -> LOTMNetworkHandler.sendToServer(new OpenFactionMapC2S())
        ));
        // Nav buttons are laid out from the right edge leftward (Back, Map, Leaderboard), with a 6
        // px gap between each.
        int leaderboardWidth = 80;
        addRenderableWidget(new StyledButton(
                right - BUTTON_WIDTH - INNER_PADDING - BUTTON_WIDTH - leaderboardWidth - 12, navRowY,
                leaderboardWidth, BUTTON_HEIGHT,
                Component.literal("Leaderboard"),
                ButtonStyle.ABILITIES,
                button -> LOTMNetworkHandler.sendToServer(new OpenFactionLeaderboardC2S())
        ));

        // Coin submission, chat toggle and upgrade controls only exist for members, so
        // coinAmountField stays null otherwise.
        if (inFaction) {
            int fieldX = left + INNER_PADDING;
            int fieldWidth = 70;
            coinAmountField = new EditBox(font, fieldX, coinRowY, fieldWidth, BUTTON_HEIGHT, Component.literal("Coins"));
            coinAmountField.setMaxLength(15);
            coinAmountField.setHint(Component.literal("Amount"));
            // Only digit strings can be typed, at most 15 of them, so the field holds a
            // non-negative whole number or nothing.
            coinAmountField.setFilter(s -> s.isEmpty() || s.matches("\\d+"));
            addRenderableWidget(coinAmountField);

            addRenderableWidget(new StyledButton(
                    fieldX + fieldWidth + 4, coinRowY,
                    74, BUTTON_HEIGHT,
                    Component.literal("Submit Coins"),
                    ButtonStyle.ABILITIES,
                    button -> submitCoins()
            ));

            // The label and style show the chat state passed in at construction; clicking only
            // sends a toggle request and does not update the button itself.
            int chatWidth = 76;
            addRenderableWidget(new StyledButton(
                    right - chatWidth - INNER_PADDING, coinRowY,
                    chatWidth, BUTTON_HEIGHT,
                    Component.literal(factionChatEnabled ? "Chat: On" : "Chat: Off"),
                    factionChatEnabled ? ButtonStyle.ALLIES : ButtonStyle.CLOSE,
                    button -> LOTMNetworkHandler.sendToServer(new ToggleFactionChatC2S())
            ));

            // Upgrade is added only for leaders and sits just left of the chat toggle.
            if (isLeader) {
                int upgradeWidth = 64;
                addRenderableWidget(new StyledButton(
                        right - chatWidth - INNER_PADDING - upgradeWidth - 6, coinRowY,
                        upgradeWidth, BUTTON_HEIGHT,
                        Component.literal("Upgrade"),
                        ButtonStyle.RECIPES,
                        button -> LOTMNetworkHandler.sendToServer(new FactionUpgradeC2S())
                ));
            }
        }
    }

    /**
     * Reads the field, ignores blank or zero input such as "000", and sends a positive amount to
     * the server. The field is cleared only after a send, so rejected input stays visible.
     */
    private void submitCoins() {
        if (coinAmountField == null) return;
        String text = coinAmountField.getValue().trim();
        if (text.isEmpty()) return;
        try {
            long amount = Long.parseLong(text);
            if (amount > 0) {
                LOTMNetworkHandler.sendToServer(new FactionSubmitCoinsC2S(amount));
                coinAmountField.setValue("");
            }
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        drawPanel(graphics);
        drawHeader(graphics);

        // Outside a faction the info rows are shown as plain messages and member rows are never
        // drawn.
        if (!inFaction) {
            drawMessages(graphics);
            return;
        }

        drawCards(graphics);
        drawMemberList(graphics);
    }

    private void drawPanel(GuiGraphics graphics) {
        graphics.fill(left, top, right, bottom, 0xD0101010);
        graphics.fill(left, top, right, top + 2, borderColor);
        graphics.fill(left, bottom - 2, right, bottom, borderColor);
        graphics.fill(left, top, left + 2, bottom, borderColor);
        graphics.fill(right - 2, top, right, bottom, borderColor);
    }

    private void drawHeader(GuiGraphics graphics) {
        String header = inFaction ? "Faction: " + factionName : "Faction";
        graphics.drawString(font, Component.literal(header).withStyle(ChatFormatting.BOLD),
                left + INNER_PADDING, top + INNER_PADDING, 0xFFCBA6FF, false);
    }

    /**
     * Each info line is centred across the whole panel, 14 px below the one before. Card width and
     * the bold flags are not used here.
     */
    private void drawMessages(GuiGraphics graphics) {
        int y = cardAreaTop + 4;
        for (int idx : infoIndices) {
            String text = lines.get(idx);
            int tw = font.width(text);
            graphics.drawString(font, text, left + (right - left - tw) / 2, y,
                    idx < colors.size() ? colors.get(idx) : 0xFFFFFFFF, false);
            y += 14;
        }
    }

    /**
     * Cards fill row by row; with 3 columns the fifth info row (n=4) lands at column 1, row 1.
     */
    private void drawCards(GuiGraphics graphics) {
        for (int n = 0; n < infoIndices.size(); n++) {
            int idx = infoIndices.get(n);
            int col = n % cardCols;
            int row = n / cardCols;
            int x = cardAreaLeft + col * (cardWidth + CARD_GAP);
            int y = cardAreaTop + row * (CARD_HEIGHT + CARD_GAP);
            drawCard(graphics, x, y, cardWidth, CARD_HEIGHT, lines.get(idx),
                    idx < colors.size() ? colors.get(idx) : 0xFFFFFFFF,
                    idx < bold.size() && bold.get(idx));
        }
    }

    private void drawCard(GuiGraphics graphics, int x, int y, int w, int h, String text, int color, boolean isBold) {
        graphics.fill(x, y, x + w, y + h, 0xC0181818);
        int b = 0xFF3C3C3C;
        graphics.fill(x, y, x + w, y + 1, b);
        graphics.fill(x, y + h - 1, x + w, y + h, b);
        graphics.fill(x, y, x + 1, y + h, b);
        graphics.fill(x + w - 1, y, x + w, y + h, b);

        // Splits at the first ": " only when it comes after at least one character; for "Level: 3"
        // the grey label is "Level" and the value is "3". Text with no separator is drawn as a
        // single centred value.
        int sep = text.indexOf(": ");
        String label = sep > 0 ? text.substring(0, sep) : null;
        String value = sep > 0 ? text.substring(sep + 2) : text;

        if (label != null) {
            int lw = font.width(label);
            graphics.drawString(font, label, x + (w - lw) / 2, y + 4, 0xFF9A9A9A, false);
        }
        Component valueComponent = Component.literal(value);
        if (isBold) {
            valueComponent = valueComponent.copy().withStyle(ChatFormatting.BOLD);
        }
        int vw = font.width(value);
        // With a label, the value goes on a second line at y+14; without one it is drawn at y+8,
        // roughly in the middle of the 24 px card.
        graphics.drawString(font, valueComponent, x + (w - vw) / 2, y + (label != null ? 14 : 8), color, false);
    }

    private void drawMemberList(GuiGraphics graphics) {
        // A 1 px divider in the border colour is drawn 6 px above the list.
        graphics.fill(memberListX, memberListY - 6, memberListX + memberListWidth, memberListY - 5, borderColor);
        graphics.fill(memberListX, memberListY, memberListX + memberListWidth,
                memberListY + memberListHeight, 0x80202020);

        // Total height sums per-row heights, where section headers take 4 extra pixels; clamping
        // against it keeps the offset between 0 and contentHeight minus the visible height.
        int contentHeight = 0;
        for (int idx : memberIndices) {
            contentHeight += rowHeightFor(idx);
        }
        clampScroll(contentHeight);

        enableScaledScissor(graphics, memberListX, memberListY,
                memberListX + memberListWidth, memberListY + memberListHeight);

        // Rows are placed starting from the scrolled offset; clipping hides any part outside the
        // list rectangle.
        int y = memberListY + 3 - (int) scrollOffset;
        if (memberIndices.isEmpty()) {
            graphics.drawString(font, Component.literal("No members").withStyle(ChatFormatting.GRAY),
                    memberListX + 4, memberListY + 4, 0xFFAAAAAA, false);
        }
        for (int idx : memberIndices) {
            int rh = rowHeightFor(idx);
            boolean header = kindOf(idx) == 1;
            int textTop = y + (header ? 4 : 0);
            // Rows fully above or below the list are skipped, and rows that are only partly
            // visible are still drawn and clipped. Header text is pushed down 4 px inside its
            // taller row.
            if (textTop + ROW_HEIGHT >= memberListY && textTop <= memberListY + memberListHeight) {
                String text = lines.get(idx);
                Component comp = Component.literal(text);
                if (idx < bold.size() && bold.get(idx)) {
                    comp = comp.copy().withStyle(ChatFormatting.BOLD);
                }
                int tw = font.width(text);
                int x = memberListX + (memberListWidth - tw) / 2;
                graphics.drawString(font, comp, x, textTop,
                        idx < colors.size() ? colors.get(idx) : 0xFFFFFFFF, false);
            }
            y += rh;
        }
        graphics.disableScissor();

        // The scrollbar appears only when the content overflows. For a 100 px list and 250 px of
        // content, the thumb is 40 px (never under 8), the maximum scroll is 150, and an offset of
        // 75 puts the thumb 30 px down the 60 px of free track.
        if (contentHeight > memberListHeight) {
            int trackX = memberListX + memberListWidth - 3;
            int thumbHeight = Math.max(8, (int) ((memberListHeight / (float) contentHeight) * memberListHeight));
            int maxScroll = contentHeight - memberListHeight;
            int thumbY = memberListY + (maxScroll == 0 ? 0 : (int) ((scrollOffset / maxScroll) * (memberListHeight - thumbHeight)));
            graphics.fill(trackX, memberListY, trackX + 3, memberListY + memberListHeight, 0x60404040);
            graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbHeight, borderColor);
        }
    }

    /**
     * Missing kinds default to 0, matching the split done in the constructor.
     */
    private int kindOf(int idx) {
        return idx < kinds.size() ? kinds.get(idx) : 0;
    }

    private int rowHeightFor(int idx) {
        return kindOf(idx) == 1 ? ROW_HEIGHT + 4 : ROW_HEIGHT;
    }

    private void clampScroll(int contentHeight) {
        int max = Math.max(0, contentHeight - memberListHeight);
        if (scrollOffset < 0) scrollOffset = 0;
        if (scrollOffset > max) scrollOffset = max;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        // Mouse coordinates are divided by the effective scale so they can be compared with the
        // layout fields, which init() computed in that space.
        double s = getEffectiveScale();
        double vx = mouseX / s;
        double vy = mouseY / s;
        if (vx >= memberListX && vx <= memberListX + memberListWidth
                && vy >= memberListY && vy <= memberListY + memberListHeight) {
            // Each wheel notch moves 13 px; a positive delta (wheel up) lowers the offset, which
            // is clamped when the list is next drawn.
            scrollOffset -= delta * (ROW_HEIGHT + 2);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
