/*
 * Draws a vertical flesh-and-blood gauge on the HUD, left of the health bar, for a player with a
 * pathway whose tenth sequence id contains "secrets", a current sequence of 6 or lower and a
 * positive amount. The render method reads the client-side sequence and flesh data, draws the
 * empty texture at reduced scale, then overlays the bottom slice of the full texture in proportion
 * to the amount over that sequence's maximum.
 */
package net.prinovan.lotm.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.util.ClientData.ClientFleshBloodData;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;

public class FleshAndBloodOverlay implements LayeredDraw.Layer {
    public static final FleshAndBloodOverlay INSTANCE = new FleshAndBloodOverlay();
    public static final ResourceLocation EMPTY_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("lotm", "textures/gui/blood_flesh_bar_empty.png");
    public static final ResourceLocation FULL_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("lotm", "textures/gui/blood_flesh_bar_full.png");

    // Texture dimensions
    static final int ICON_WIDTH = 25;
    /**
     * At SCALE this texture covers about 8.75 by 29.4 GUI pixels.
     */
    static final int ICON_HEIGHT = 84;

    // The bar is drawn at 35% size
    static final float SCALE = 0.35f;

    // Gap between the bar and the left edge of the health bar
    static final int MARGIN_FROM_HEALTH_BAR = 10;

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;

        // Checked first because the pathway is dereferenced further down.
        if (ClientSequenceData.getPathway() == null) return;

        if (player == null || player.isSpectator()) return;

        int fleshAndBlood = ClientFleshBloodData.getAmount();
        if (fleshAndBlood <= 0) return;

        // Only from sequence 6 upward
        if (ClientSequenceData.getCurrentSequence() > 6) return;
        // Index 9 requires the pathway to list at least ten sequence ids.
        if (!ClientSequenceData.getPathway().sequenceIds().get(9).toLowerCase().contains("secrets")) {
            return; // Only the Secrets Supplicant pathway
        }

        int MAX_FLESH = SecretsSupplicantClass.getMaxFleshAndBlood(ClientSequenceData.getCurrentSequence());

        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth testing is off so the gauge draws over earlier HUD layers; it and blending are
        // reset at the end.
        RenderSystem.disableDepthTest();

        int screenWidth = guiGraphics.guiWidth();
        int screenHeight = guiGraphics.guiHeight();

        // The health bar starts 91 pixels left of the screen centre;
        // the bar sits MARGIN_FROM_HEALTH_BAR pixels further left
        int centerX = screenWidth / 2;
        // With a GUI 427 wide and 240 high: centerX 213, baseX 213 - 91 - 10 = 112, and baseY just
        // below is 240 - 59 = 181.
        int baseX = centerX - 91 - MARGIN_FROM_HEALTH_BAR;

        // Health bar Y position: screenHeight - 39
        int baseY = screenHeight - 39 - 20;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(baseX, baseY, 0);
        guiGraphics.pose().scale(SCALE, SCALE, 1.0f);

        // Draw empty bar
        guiGraphics.blit(EMPTY_TEXTURE, 0, 0, 0, 0, ICON_WIDTH, ICON_HEIGHT, ICON_WIDTH, ICON_HEIGHT);

        // Calculate fill level based on current flesh and blood value
        float level = Math.min((float) fleshAndBlood / MAX_FLESH, 1.0f);
        // Math.min caps overflow at a full gauge; for example 30 of 60 gives level 0.5 and
        // fillHeight 42.
        int fillHeight = (int) (ICON_HEIGHT * level);

        if (fillHeight > 0) {
            int yOffset = ICON_HEIGHT - fillHeight;
            // Texture rows yOffset to 83 are drawn at the same offset, so the fill rises from the
            // bottom.
            guiGraphics.blit(FULL_TEXTURE, 0, yOffset, 0, yOffset, ICON_WIDTH, fillHeight, ICON_WIDTH, ICON_HEIGHT);
        }

        guiGraphics.pose().popPose();

        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }
}
