/*
 * Shows a scrollable, read-only list of the local player's allies, each marked as mutual or
 * pending, with a Back button to the pathway menu. The constructor takes a single snapshot from
 * ClientAllyData and the connection's player list into two parallel lists. init computes the panel
 * and list bounds, and renderContent draws from those lists each frame. mouseScrolled changes the
 * shared scrollOffset, which drawList clamps.
 */
package net.prinovan.lotm.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientPathwayMenuC2S;
import net.prinovan.lotm.screen.util.ButtonStyle;
import net.prinovan.lotm.screen.util.StyledButton;
import net.prinovan.lotm.util.AllyInformation.ClientAllyData;

public class AlliesScreen extends FixedScaleScreen {
    private static final int OUTER_MARGIN = 18;
    private static final int INNER_PADDING = 14;
    private static final int BUTTON_WIDTH = 60;
    private static final int BUTTON_HEIGHT = 20;
    private static final int HEADER_HEIGHT = 14;
    private static final int ROW_HEIGHT = 12;
    private static final int ROW_SPACING = 2;

    private final int borderColor;
    /**
     * allyNames and allyMutual are index-aligned; the constructor fills both in the same loop.
     */
    private final List<String> allyNames = new ArrayList<>();
    private final List<Boolean> allyMutual = new ArrayList<>(); // true = mutual, false = pending

    private int left;
    private int top;
    private int right;
    private int bottom;
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;
    /**
     * Pixels scrolled within the list. mouseScrolled may push it out of range, and drawList clamps
     * it before use.
     */
    private double scrollOffset;

    public AlliesScreen(int borderColor) {
        super(Component.literal("Allies"));
        this.borderColor = borderColor;
        var player = Minecraft.getInstance().player;
        // Without a local player, both lists stay empty and the screen shows "No allies".
        if (player == null) {
            return;
        }
        Set<java.util.UUID> set = ClientAllyData.getSelfAllies();
        var connection = Minecraft.getInstance().getConnection();
        List<java.util.UUID> sorted = new ArrayList<>(set);
        Map<java.util.UUID, String> names = new HashMap<>();
        for (java.util.UUID uuid : sorted) {
            // Names come from the connection's player list when the ally is listed there.
            // Otherwise the first 8 characters of the UUID string are used.
            String name = null;
            if (connection != null) {
                PlayerInfo info = connection.getPlayerInfo(uuid);
                if (info != null) {
                    name = info.getProfile().getName();
                }
            }
            if (name == null || name.isEmpty()) {
                name = uuid.toString().substring(0, 8);
            }
            names.put(uuid, name);
        }
        // Sorts by the resolved display name, ignoring case, so ally order in the set does not
        // matter.
        sorted.sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(names.get(a), names.get(b)));
        for (java.util.UUID uuid : sorted) {
            allyNames.add(names.get(uuid));
            allyMutual.add(ClientAllyData.isMutual(uuid));
        }
    }

    @Override
    protected void init() {
        super.init();
        left = OUTER_MARGIN;
        top = OUTER_MARGIN;
        right = width - OUTER_MARGIN;
        bottom = height - OUTER_MARGIN;

        listX = left + INNER_PADDING;
        listY = top + INNER_PADDING + HEADER_HEIGHT + 4;
        listWidth = right - INNER_PADDING - listX;
        // The list ends 8 pixels above the Back button row.
        listHeight = bottom - INNER_PADDING - BUTTON_HEIGHT - 8 - listY;

        addRenderableWidget(new StyledButton(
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
        drawHeader(graphics);
        drawList(graphics);
    }

    private void drawPanel(GuiGraphics graphics) {
        graphics.fill(left, top, right, bottom, 0xD0101010);
        graphics.fill(left, top, right, top + 2, borderColor);
        graphics.fill(left, bottom - 2, right, bottom, borderColor);
        graphics.fill(left, top, left + 2, bottom, borderColor);
        graphics.fill(right - 2, top, right, bottom, borderColor);
    }

    private void drawHeader(GuiGraphics graphics) {
        graphics.drawString(
                font,
                Component.literal("Allies (" + allyNames.size() + ")").withStyle(ChatFormatting.BOLD),
                left + INNER_PADDING,
                top + INNER_PADDING,
                0xFFB8FFB8,
                false
        );
    }

    private void drawList(GuiGraphics graphics) {
        graphics.fill(listX, listY, listX + listWidth, listY + listHeight, 0x80202020);

        // Returns before the scissor is enabled, so no clipping is left active in the empty case.
        if (allyNames.isEmpty()) {
            graphics.drawString(font, Component.literal("No allies").withStyle(ChatFormatting.GRAY), listX + 4, listY + 4, 0xFFAAAAAA, false);
            return;
        }

        enableScaledScissor(graphics, listX, listY, listX + listWidth, listY + listHeight);
        int stride = ROW_HEIGHT + ROW_SPACING;
        // Each row takes 14 pixels: a 12-pixel row plus 2 of spacing. Example: 30 allies need 420
        // pixels.
        int contentHeight = allyNames.size() * stride;
        clampScroll(contentHeight);

        int startY = listY + 2 - (int) scrollOffset;
        for (int i = 0; i < allyNames.size(); i++) {
            int rowY = startY + i * stride;
            // Skips rows wholly outside the list; rows partly inside are clipped by the scissor.
            if (rowY + ROW_HEIGHT < listY || rowY > listY + listHeight) {
                continue;
            }
            boolean mutual = allyMutual.get(i);
            String row = mutual ? allyNames.get(i) : allyNames.get(i) + " (pending - they haven't allied you)";
            graphics.drawString(font, row, listX + 4, rowY + 2, mutual ? 0xFFFFFFFF : 0xFFAAAAAA, false);
        }

        graphics.disableScissor();

        if (contentHeight > listHeight) {
            int trackX = listX + listWidth - 4;
            int trackY = listY;
            int trackHeight = listHeight;
            // The thumb is scaled to the visible fraction of the content, with a minimum of 8
            // pixels. Example: listHeight 150 with 420 pixels of content gives a 53-pixel thumb.
            int thumbHeight = Math.max(8, (int) ((listHeight / (float) contentHeight) * trackHeight));
            int maxScroll = contentHeight - listHeight;
            int thumbY = trackY + (maxScroll == 0 ? 0 : (int) ((scrollOffset / maxScroll) * (trackHeight - thumbHeight)));
            graphics.fill(trackX, trackY, trackX + 3, trackY + trackHeight, 0x60404040);
            graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbHeight, borderColor);
        }
    }

    private void clampScroll(int contentHeight) {
        int max = Math.max(0, contentHeight - listHeight);
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollOffset > max) {
            scrollOffset = max;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        double s = getEffectiveScale();
        double vx = mouseX / s;
        double vy = mouseY / s;
        if (vx >= listX && vx <= listX + listWidth && vy >= listY && vy <= listY + listHeight) {
            // One notch scrolls one full row stride of 14 pixels.
            scrollOffset -= delta * (ROW_HEIGHT + ROW_SPACING);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
