/*
 * Shows two side-by-side ranked columns, kill points and chunks claimed, each built from a list of
 * names and a parallel list of values. render draws the panel and title and then both columns with
 * the same drawColumn routine, which works out the layout on every frame. The only control is a
 * Back button that asks the server to reopen the faction menu. Nothing is stored between frames
 * except the panel bounds set in init().
 */
package net.prinovan.lotm.screen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.OpenFactionMenuC2S;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.StyledButton;

public class FactionLeaderboardScreen extends FixedScaleScreen {
    private static final int OUTER_MARGIN = 18;
    private static final int INNER_PADDING = 14;
    private static final int BUTTON_WIDTH = 60;
    private static final int BUTTON_HEIGHT = 20;
    private static final int HEADER_HEIGHT = 14;
    private static final int ROW_HEIGHT = 12;

    /**
     * Each column uses one colour for its title, ranks, names and values.
     */
    private static final int KILL_COLOR = 0xFFFF5555;
    private static final int CHUNK_COLOR = 0xFF55FF55;

    private final int borderColor;
    private final List<String> killNames;
    private final List<Long> killValues;
    private final List<String> chunkNames;
    private final List<Long> chunkValues;

    private int left;
    private int top;
    private int right;
    private int bottom;

    public FactionLeaderboardScreen(int borderColor,
                                    List<String> killNames, List<Long> killValues,
                                    List<String> chunkNames, List<Long> chunkValues) {
        super(Component.literal("Faction Leaderboard"));
        this.borderColor = borderColor;
        // Lists are stored as passed, with no null replacement. Each values list must be at least
        // as long as its names list, because drawColumn indexes both with the same i.
        this.killNames = killNames;
        this.killValues = killValues;
        this.chunkNames = chunkNames;
        this.chunkValues = chunkValues;
    }

    @Override
    protected void init() {
        super.init();
        left = OUTER_MARGIN;
        top = OUTER_MARGIN;
        right = width - OUTER_MARGIN;
        bottom = height - OUTER_MARGIN;

        addRenderableWidget(new StyledButton(
                right - BUTTON_WIDTH - INNER_PADDING,
                bottom - BUTTON_HEIGHT - INNER_PADDING,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                Component.literal("Back"),
                ButtonStyle.ABILITIES,
                button -> LOTMNetworkHandler.sendToServer(new OpenFactionMenuC2S())
        ));
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        drawPanel(graphics);
        graphics.drawString(font, Component.literal("Faction Leaderboard").withStyle(ChatFormatting.BOLD),
                left + INNER_PADDING, top + INNER_PADDING, 0xFFCBA6FF, false);

        // Columns share the width between the paddings, with 12 px between them; a total of 350
        // gives (350-12)/2 = 169 px per column. Integer division can leave one spare pixel on the
        // right.
        int columnTop = top + INNER_PADDING + HEADER_HEIGHT + 6;
        int columnBottom = bottom - INNER_PADDING - BUTTON_HEIGHT - 8;
        int columnX = left + INNER_PADDING;
        int totalWidth = (right - INNER_PADDING) - columnX;
        int columnWidth = (totalWidth - 12) / 2;

        drawColumn(graphics, columnX, columnWidth, columnTop, columnBottom,
                "Kill Points", KILL_COLOR, killNames, killValues);
        drawColumn(graphics, columnX + columnWidth + 12, columnWidth, columnTop, columnBottom,
                "Chunks Claimed", CHUNK_COLOR, chunkNames, chunkValues);
    }

    private void drawColumn(GuiGraphics graphics, int x, int width, int yTop, int yBottom,
                            String title, int color, List<String> names, List<Long> values) {
        graphics.fill(x, yTop, x + width, yBottom, 0x80202020);
        graphics.drawString(font, Component.literal(title).withStyle(ChatFormatting.BOLD), x + 4, yTop + 3, color, false);

        // The first entry starts one row plus 2 px below the column title, at 3 px from the top.
        int rowY = yTop + 3 + ROW_HEIGHT + 2;
        if (names.isEmpty()) {
            graphics.drawString(font, Component.literal("No factions yet").withStyle(ChatFormatting.GRAY),
                    x + 4, rowY, 0xFFAAAAAA, false);
            return;
        }
        // Entries are drawn only while a whole row still fits above yBottom; there is no
        // scrolling, so further entries are not shown. Ranks are numbered by list position,
        // starting at 1.
        for (int i = 0; i < names.size() && rowY + ROW_HEIGHT <= yBottom; i++, rowY += ROW_HEIGHT) {
            String rank = (i + 1) + ". ";
            String name = names.get(i);
            String value = String.valueOf(values.get(i));
            graphics.drawString(font, rank + name, x + 4, rowY, color, false);
            int valueWidth = font.width(value);
            // Values are right-aligned 4 px from the column's right edge, and names are
            // left-aligned at x+4.
            graphics.drawString(font, value, x + width - 4 - valueWidth, rowY, color, false);
        }
    }

    /**
     * Dark translucent background with a 2 px frame in borderColor on all four sides.
     */
    private void drawPanel(GuiGraphics graphics) {
        graphics.fill(left, top, right, bottom, 0xD0101010);
        graphics.fill(left, top, right, top + 2, borderColor);
        graphics.fill(left, bottom - 2, right, bottom, borderColor);
        graphics.fill(left, top, left + 2, bottom, borderColor);
        graphics.fill(right - 2, top, right, bottom, borderColor);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
