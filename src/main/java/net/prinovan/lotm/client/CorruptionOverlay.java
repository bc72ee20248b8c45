/*
 * Draws a bottom-right block of small pathway icons, one for each pathway whose client corruption
 * is above zero. Each icon has its percentage beside it, in a colour chosen by threshold. A
 * "Corruption" label sits above the block, coloured by the highest value shown. The block's width
 * is sized for every registered pathway, not just the active ones, so its position stays fixed as
 * pathways gain or lose corruption. Icons fill columns of five, top to bottom, then wrap into the
 * next column to the right.
 */
package net.prinovan.lotm.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientCorruptionData;

public class CorruptionOverlay implements LayeredDraw.Layer {

    public static final CorruptionOverlay INSTANCE = new CorruptionOverlay();

    // Image constants
    static final float SCALE = 0.25f;
    /**
     * The icon textures are 25x25. Scaled by 0.25 this gives 6.25, which the integer casts below
     * truncate to 6 pixels.
     */
    static final int ICON_WIDTH = 25;
    static final int ICON_HEIGHT = 25;

    // Layout constants
    static final int MARGIN_RIGHT = 10;
    static final int MARGIN_BOTTOM = 10;
    static final int ROW_SPACING = 4;      // Space between rows
    /**
     * Five icons fill a column before the next icon starts a new column.
     */
    static final int MAX_PER_COLUMN = 5;   // Max icons per column before wrapping
    static final int COLUMN_SPACING = 4;   // Horizontal space between columns

    @Override
    public void render(GuiGraphics graphics, DeltaTracker tickCounter) {
        Gui gui = Minecraft.getInstance().gui;
        float partialTicks = tickCounter.getGameTimeDeltaPartialTick(false);
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;

        if (player == null || player.isSpectator()) return;

        // Only pathways with corruption above zero get a slot. An empty list returns early, before
        // any render state is changed.
        List<BeyonderClass> activePathways = new ArrayList<>();
        for (BeyonderClass pathway : BeyonderClassInit.getAllPathways()) {
            if (ClientCorruptionData.getCorruption(pathway) > 0) {
                activePathways.add(pathway);
            }
        }

        if (activePathways.isEmpty()) return;

        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();


        int scaledWidth = (int) (ICON_WIDTH * SCALE);  // 6
        int scaledHeight = (int) (ICON_HEIGHT * SCALE); // 6

        // Counts every registered pathway. For example, 12 pathways give ceil(2.4) = 3 columns and
        // a width of 3*17 + 2*4 = 59 pixels.
        int maxPossibleColumns = (int) Math.ceil(BeyonderClassInit.getAllPathways().size() / (float) MAX_PER_COLUMN);
        int COLUMN_WIDTH = 17;
        int TOTAL_BLOCK_WIDTH = maxPossibleColumns * COLUMN_WIDTH + (maxPossibleColumns - 1) * COLUMN_SPACING;

        int BLOCK_RIGHT = screenWidth - MARGIN_RIGHT;
        int BLOCK_LEFT = BLOCK_RIGHT - TOTAL_BLOCK_WIDTH;

        // The highest value sets the label's colour, so the label warns at the worst pathway's
        // threshold.
        int highestCorruption = 0;
        for (BeyonderClass pathway : activePathways) {
            int c = ClientCorruptionData.getCorruption(pathway);
            if (c > highestCorruption) {
                highestCorruption = c;
            }
        }

        for (int i = 0; i < activePathways.size(); i++) {
            BeyonderClass pathway = activePathways.get(i);
            String pathwayName = BeyonderUtil.getPathwayName(pathway).toLowerCase(Locale.ROOT).replace(" ", "_");
            int corruption = ClientCorruptionData.getCorruption(pathway);
            String text = corruption + "%";
            int textColor = getCorruptionColor(corruption);
            // For example, index 7 lands in column 1, row 2.
            int column = i / MAX_PER_COLUMN;
            int row = i % MAX_PER_COLUMN;

            int colX = BLOCK_LEFT + column * (COLUMN_WIDTH + COLUMN_SPACING);
            // Row 0 sits highest, 5*(6+4) = 50 pixels above the bottom margin, and row 4 sits
            // lowest, 10 pixels above it. A column therefore fills from the top down.
            int yUp = screenHeight - MARGIN_BOTTOM  - (MAX_PER_COLUMN - row) * (scaledHeight + ROW_SPACING);
            int iconX = colX;           // Left within column
            int iconY = yUp;

            // The file name is the pathway name in lower case with spaces turned into underscores,
            // so a name "Ab Cd" loads textures/gui/ab_cd.png.
            ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(
                    "lotm",
                    "textures/gui/" + pathwayName + ".png"
            );

            graphics.pose().pushPose();
            graphics.pose().translate(iconX, iconY, 0);
            graphics.pose().scale(SCALE, SCALE, 1.0f);
            // Blits the full 25x25 texture at its native size; the pose scale above shrinks it to
            // about 6 pixels.
            graphics.blit(texture, 0, 0, 0.0f, 0.0f, ICON_WIDTH, ICON_HEIGHT, ICON_WIDTH, ICON_HEIGHT);
            graphics.pose().popPose();

            int textX = colX + scaledWidth + 2; // 2px padding after icon
            // This leaves 17 - 6 - 2 = 9 pixels for the text. Anything wider, such as "100%", is
            // scaled down to fit that width.
            int availableWidth = COLUMN_WIDTH - scaledWidth - 2; // Remaining width for text
            int textWidth = mc.font.width(text);

            graphics.pose().pushPose();
            if (textWidth > availableWidth) {
                // The scaled branch translates first and draws at 0,0 so that the scale shrinks
                // the text toward its own start. It uses float halves to keep the centring offset
                // exact.
                float textScale = (float) availableWidth / textWidth;
                graphics.pose().translate(textX, iconY + scaledHeight / 2f - mc.font.lineHeight / 2f + 3, 0);
                graphics.pose().scale(textScale, textScale, 1.0f);
                graphics.drawString(mc.font, text, 0, 0, textColor, true);
            } else {
                graphics.drawString(mc.font, text, textX, iconY + scaledHeight / 2 - mc.font.lineHeight / 2 + 3, textColor, true);
            }
            graphics.pose().popPose();
        }

        int labelColor = getCorruptionColor(highestCorruption);
        String label = "Corruption";
        int labelWidth = mc.font.width(label);
        int labelX = BLOCK_LEFT + (TOTAL_BLOCK_WIDTH / 2) - (labelWidth / 2);
        // The label sits 12 pixels above the top of row 0, centred over the whole block width.
        int labelY = screenHeight - MARGIN_BOTTOM - (MAX_PER_COLUMN * (scaledHeight + ROW_SPACING)) - 12;
        graphics.drawString(mc.font, label, labelX, labelY, labelColor, true);

        // Turns depth testing back on and blending off after the setup above.
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /**
     * Thresholds are checked from the top down: 75 and up gives dark red, 50 and up red, 25 and up
     * yellow, and anything lower white. For example, 60 gives 0xFF5555.
     */
    private static int getCorruptionColor(int corruption) {
        if (corruption >= 75) {
            // Dark red
            return 0xCC1111;
        } else if (corruption >= 50) {
            // Red
            return 0xFF5555;
        } else if (corruption >= 25) {
            // Yellow
            return 0xFFFF55;
        } else {
            // White
            return 0xFFFFFF;
        }
    }
}
