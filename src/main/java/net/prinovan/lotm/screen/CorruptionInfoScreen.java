/*
 * Lists each pathway in which the client has positive corruption, with the pathway's icon, a
 * readable name and a colored "X%" label, inside a bordered panel with a scrollable list and a
 * Back button. The set of pathways is fixed when the screen is constructed, but each percentage is
 * read again on every frame. init derives the panel and list rectangles from the screen size,
 * renderContent draws the panel and then the list, and mouseScrolled changes scrollOffset, which
 * drawList clamps before using it.
 */
package net.prinovan.lotm.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientPathwayMenuC2S;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.StyledButton;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientCorruptionData;

/**
 * Simple list of every pathway the player currently has corruption in, with the
 * corresponding pathway icon and an "X%" label.
 */
public class CorruptionInfoScreen extends FixedScaleScreen {

    private static final int OUTER_MARGIN = 18;
    private static final int INNER_PADDING = 14;
    private static final int BUTTON_WIDTH = 60;
    private static final int BUTTON_HEIGHT = 20;
    private static final int HEADER_HEIGHT = 14;
    private static final int ROW_HEIGHT = 22;
    private static final int ROW_SPACING = 2;
    private static final int ICON_SIZE = 18;
    private static final int ICON_TEXTURE_SIZE = 128;

    /**
     * Supplied by the caller and used for both the panel border and the scrollbar thumb.
     */
    private final int borderColor;
    /**
     * Filled only in the constructor, so a pathway that gains corruption later appears only when
     * the screen is opened again.
     */
    private final List<BeyonderClass> activePathways = new ArrayList<>();

    /**
     * Panel and list rectangles are set in init and used by drawing and scroll hit-testing.
     */
    private int left, top, right, bottom;
    private int listX, listY, listWidth, listHeight;
    /**
     * Pixels scrolled down from the top of the list; may go out of range between frames and is
     * clamped at the next draw.
     */
    private double scrollOffset;

    public CorruptionInfoScreen(int borderColor) {
        super(Component.literal("Corruption"));
        this.borderColor = borderColor;

        for (BeyonderClass pathway : BeyonderClassInit.getAllPathways()) {
            if (ClientCorruptionData.getCorruption(pathway) <= 0) continue;
            activePathways.add(pathway);
        }
    }

    @Override
    protected void init() {
        super.init();
        left = OUTER_MARGIN;
        top = OUTER_MARGIN;
        right = this.width - OUTER_MARGIN;
        bottom = this.height - OUTER_MARGIN;

        listX = left + INNER_PADDING;
        // Example with height 240: top = 18, listY = 18 + 14 + 14 + 4 = 50, bottom = 222, and
        // listHeight = (222 - 14 - 20 - 8) - 50 = 130.
        listY = top + INNER_PADDING + HEADER_HEIGHT + 4;
        listWidth = (right - INNER_PADDING) - listX;
        listHeight = (bottom - INNER_PADDING - BUTTON_HEIGHT - 8) - listY;

        this.addRenderableWidget(new StyledButton(
                right - BUTTON_WIDTH - INNER_PADDING,
                bottom - BUTTON_HEIGHT - INNER_PADDING,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                Component.literal("Back"),
                ButtonStyle.ABILITIES,
                button -> LOTMNetworkHandler.sendToServer(new ClientPathwayMenuC2S())
        ));
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        drawPanel(graphics);
        graphics.drawString(this.font,
                Component.literal("Corruption").withStyle(ChatFormatting.BOLD),
                left + INNER_PADDING, top + INNER_PADDING,
                0xFFFF5555, false);

        drawList(graphics);
    }

    private void drawPanel(GuiGraphics graphics) {
        graphics.fill(left, top, right, bottom, 0xD0101010);
        graphics.fill(left, top, right, top + 2, borderColor);
        graphics.fill(left, bottom - 2, right, bottom, borderColor);
        graphics.fill(left, top, left + 2, bottom, borderColor);
        graphics.fill(right - 2, top, right, bottom, borderColor);
    }

    private void drawList(GuiGraphics graphics) {
        // list background
        graphics.fill(listX, listY, listX + listWidth, listY + listHeight, 0x80202020);

        if (activePathways.isEmpty()) {
            graphics.drawString(this.font,
                    Component.literal("No corruption").withStyle(ChatFormatting.GRAY),
                    listX + 4, listY + 4, 0xFF_AAAAAA, false);
            return;
        }

        enableScaledScissor(graphics, listX, listY, listX + listWidth, listY + listHeight);

        int rowAdvance = ROW_HEIGHT + ROW_SPACING;
        int totalContentHeight = activePathways.size() * rowAdvance;
        clampScroll(totalContentHeight);

        // The extra 2 pixels keep the first row off the list's top edge.
        int baseY = listY + 2 - (int) scrollOffset;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        for (int i = 0; i < activePathways.size(); i++) {
            int rowY = baseY + i * rowAdvance;
            // Skips rows lying entirely above or below the visible list; partly visible rows are
            // drawn and cut off by the scissor.
            if (rowY + ROW_HEIGHT < listY || rowY > listY + listHeight) continue;
            BeyonderClass pathway = activePathways.get(i);
            // Lower-cased with spaces turned into underscores so that "Two Words" maps to
            // textures/pathway/two_words.png.
            String pathwayName = BeyonderUtil.getPathwayName(pathway).toLowerCase(Locale.ROOT).replace(" ", "_");
            int corruption = ClientCorruptionData.getCorruption(pathway);

            ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(
                    "lotm", "textures/pathway/" + pathwayName + ".png");
            int iconX = listX + 6;
            int iconY = rowY + (ROW_HEIGHT - ICON_SIZE) / 2;
            // Draws the whole 128×128 texture scaled down into an 18×18 box.
            graphics.blit(texture, iconX, iconY, ICON_SIZE, ICON_SIZE,
                    0.0F, 0.0F, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE,
                    ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);

            int textY = rowY + (ROW_HEIGHT - font.lineHeight) / 2;
            String pathwayLabel = prettify(pathwayName);
            graphics.drawString(this.font, pathwayLabel,
                    iconX + ICON_SIZE + 8, textY, 0xFF_FFFFFF, false);

            String corruptionLabel = corruption + "%";
            int corruptionLabelWidth = font.width(corruptionLabel);
            int labelX = listX + listWidth - 8 - corruptionLabelWidth;
            graphics.drawString(this.font, corruptionLabel,
                    labelX, textY, getCorruptionColor(corruption), true);
        }

        RenderSystem.disableBlend();
        graphics.disableScissor();

        if (totalContentHeight > listHeight) {
            int scrollbarX = listX + listWidth - 4;
            // Thumb length is the visible fraction of the list, at least 8 pixels. Example:
            // listHeight 100 and 10 rows (240 px) give 100/240 × 100 = 41, maxScroll 140;
            // scrollOffset 70 puts the thumb at listY + 0.5 × 59 = listY + 29.
            int barHeight = Math.max(8, (int) ((float) listHeight / totalContentHeight * listHeight));
            int maxScroll = totalContentHeight - listHeight;
            int barY = listY + (maxScroll == 0 ? 0 : (int) (scrollOffset / maxScroll * (listHeight - barHeight)));
            graphics.fill(scrollbarX, listY, scrollbarX + 3, listY + listHeight, 0x60404040);
            graphics.fill(scrollbarX, barY, scrollbarX + 3, barY + barHeight, borderColor);
        }
    }

    /**
     * Reverses the underscore form for display: "two_words" becomes "Two Words"; empty parts from
     * doubled or leading underscores are dropped.
     */
    private static String prettify(String pathwayName) {
        StringBuilder sb = new StringBuilder();
        for (String part : pathwayName.split("_")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    /**
     * Thresholds are checked from high to low, so 60 yields 0xFF5555 and 24 falls through to
     * white.
     */
    private static int getCorruptionColor(int corruption) {
        if (corruption >= 75) return 0xCC1111;
        if (corruption >= 50) return 0xFF5555;
        if (corruption >= 25) return 0xFFFF55;
        return 0xFFFFFF;
    }

    private void clampScroll(int totalContentHeight) {
        // Content shorter than the list gives maxScroll 0, which pins the list to the top.
        int maxScroll = Math.max(0, totalContentHeight - listHeight);
        if (scrollOffset < 0) scrollOffset = 0;
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        // Mouse coordinates are divided by the effective scale so they compare with the scaled
        // layout values that init computed.
        double s = getEffectiveScale();
        double vx = mouseX / s;
        double vy = mouseY / s;
        if (vx >= listX && vx <= listX + listWidth && vy >= listY && vy <= listY + listHeight) {
            // One wheel notch moves exactly one row advance (24 pixels); scrolling up (positive
            // delta) lowers the offset.
            scrollOffset -= delta * (ROW_HEIGHT + ROW_SPACING);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running in single-player while this screen is open.
        return false;
    }
}
