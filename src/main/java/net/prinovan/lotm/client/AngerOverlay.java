/*
 * Draws a small vertical meter to the left of the hotbar for players whose pathway lists "sailor"
 * at sequence index 9, and only while their anger is above zero. The empty meter texture is drawn
 * first. The matching bottom part of the full texture is then drawn over it, and that part shrinks
 * as anger rises toward 100. Blend and depth render state is switched on for the meter and
 * switched back afterwards.
 */
package net.prinovan.lotm.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.util.ClientData.ClientAngerData;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;

public class AngerOverlay implements LayeredDraw.Layer {

    public static final AngerOverlay INSTANCE = new AngerOverlay();
    public static final ResourceLocation EMPTY_TEXTURE = ResourceLocation.fromNamespaceAndPath("lotm", "textures/gui/anger_meter_empty.png");
    public static final ResourceLocation FULL_TEXTURE = ResourceLocation.fromNamespaceAndPath("lotm", "textures/gui/anger_meter_full.png");
    static final int ICON_WIDTH = 25;
    static final int ICON_HEIGHT = 97;
    static final float SCALE = 0.35f;
    static final int MARGIN_FROM_HEALTH_BAR = 10;
    static final int MAX_ANGER = 100;

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Gui gui = Minecraft.getInstance().gui;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        int screenWidth = guiGraphics.guiWidth();
        int screenHeight = guiGraphics.guiHeight();

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;

        // The pathway null check must come before the sequence-id lookup further down, which
        // dereferences it.
        if (ClientSequenceData.getPathway() == null) return;

        if (player == null || player.isSpectator()) return;

        if (ClientAngerData.getAnger() <= 0) return;
        // The pathway is identified by its entry at index 9, compared case-insensitively, so
        // players of other pathways never see the meter.
        if (!ClientSequenceData.getPathway().sequenceIds().get(9).equalsIgnoreCase("sailor")) return;

        // Sets up textured drawing with a white tint, alpha blending for transparent pixels, and
        // no depth test so the meter sits above earlier layers. The last two calls of the method
        // undo the blend and depth changes.
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();

        int centerX = screenWidth / 2;
        
        int baseX = centerX - 91 - MARGIN_FROM_HEALTH_BAR;
        // The meter's top-left corner is 10 pixels left of the hotbar edge and 59 pixels above the
        // bottom of the screen.
        int baseY = screenHeight - 39 - 20;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(baseX, baseY, 0);
        // Translating before scaling keeps the origin at baseX, baseY while the 25×97 texture
        // shrinks to roughly 9×34 screen pixels.
        guiGraphics.pose().scale(SCALE, SCALE, 1.0f);

        guiGraphics.blit(EMPTY_TEXTURE, 0, 0, 0, 0, ICON_WIDTH, ICON_HEIGHT, ICON_WIDTH, ICON_HEIGHT);

        int currentAnger = ClientAngerData.getAnger();
        // The fill is the share of anger still remaining, capped at zero. Anger 30 gives 0.7, then
        // fillHeight = (int) 67.9 = 67 and vOffset = 30. Anger at or above 100 gives 0, so only
        // the empty texture shows.
        float fillPercentage = 1.0f - Math.min(currentAnger / (float)MAX_ANGER, 1.0f);

        int fillHeight = (int)(ICON_HEIGHT * fillPercentage);
        if (fillHeight > 0) {
            int vOffset = ICON_HEIGHT - fillHeight;

            // The destination y and the texture v use the same offset, so the bottom fillHeight
            // rows of the full texture cover exactly the same rows of the empty one.
            guiGraphics.blit(FULL_TEXTURE, 0, vOffset, 0, vOffset, ICON_WIDTH, fillHeight, ICON_WIDTH, ICON_HEIGHT);
        }
        guiGraphics.pose().popPose();

        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }
}
