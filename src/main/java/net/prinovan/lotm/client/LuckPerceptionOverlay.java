/*
 * Draws a HUD panel with the name, luck and misfortune of the living entity the local player looks
 * at within 10 blocks, or of the player itself when nothing is hit. It only draws when the client
 * pathway's sequence id at index 9 contains "monster" and the current sequence number is 7 or
 * lower. Each frame it sends a luck request for the target to the server, at most once every 20
 * game ticks. It then reads the values it shows from the target's client-side persistent data
 * through CorruptionAndLuckHandler. The panel's corner comes from the client config.
 */
package net.prinovan.lotm.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.RequestEntityLuckC2S;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;

public final class LuckPerceptionOverlay implements LayeredDraw.Layer {

    private static final double MAX_DISTANCE = 10;
    /**
     * Shared instance registered as a layer; lastRequestTick lives on it, so the throttle state
     * persists across frames.
     */
    public static LuckPerceptionOverlay INSTANCE = new LuckPerceptionOverlay();
    /**
     * Game time of the last request sent. Starting at 0 means the first request goes out once game
     * time reaches 20.
     */
    private long lastRequestTick = 0;
    private static final int REQUEST_INTERVAL = 20; // 1 second

    private LuckPerceptionOverlay() {}

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Gui gui = Minecraft.getInstance().gui;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        int width = guiGraphics.guiWidth();
        int height = guiGraphics.guiHeight();
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        if (player == null || mc.level == null || ClientSequenceData.getPathway() == null
                || !ClientSequenceData.getPathway().sequenceIds().get(9).toLowerCase().contains("monster")) {
            return;
        }
        // A current sequence of 8 or higher hides the panel; 7 and every lower number show it.
        if (ClientSequenceData.getCurrentSequence() > 7) return;

        LivingEntity entityLookAt = OverlayUtil.getEntityLookedAt(player, MAX_DISTANCE);
        // Falls back to the player so the panel always has a subject.
        if (entityLookAt == null) {
            entityLookAt = player;
        }
        // The first clause restarts the throttle if game time moved backwards, for example in a
        // newly loaded level. Otherwise, with last 100, time 119 sends nothing and time 120 sends.
        if (mc.level.getGameTime() < lastRequestTick
                || mc.level.getGameTime() - lastRequestTick >= REQUEST_INTERVAL) {
            lastRequestTick = mc.level.getGameTime();
            LOTMNetworkHandler.sendToServer(new RequestEntityLuckC2S(entityLookAt.getId()));
        }

        ResourceLocation texture = OverlayUtil.getEntitySkin(entityLookAt);
        // A missing texture skips the whole panel, text included.
        if (texture == null) return;

        ClientConfigs.OverlayPosition position = ClientConfigs.LUCK_OVERLAY_POSITION.get();

        int headSize = 16;
        int padding = 5;

        int x;
        int y;
        switch (position) {
            // The right side puts the 16-pixel head 5 pixels from the edge (x = width - 21). Every
            // other position uses the left edge.
            case TOP_RIGHT -> { x = width - headSize - padding; y = 10; }
            default -> { x = padding; y = 10; }
        }

        RenderSystem.enableBlend();
        // Samples the 8x8 region at (8,8) of a 64x64 texture and stretches it to 16x16. The second
        // blit samples (40,8) on top. Blending keeps transparent pixels of that upper layer
        // see-through.
        guiGraphics.blit(texture, x, y, headSize, headSize, 8.0F, 8.0F, 8, 8, 64, 64);
        guiGraphics.blit(texture, x, y, headSize, headSize, 40.0F, 8.0F, 8, 8, 64, 64);
        RenderSystem.disableBlend();

        boolean right = position == ClientConfigs.OverlayPosition.TOP_RIGHT;
        // Right-aligned text ends 2 pixels left of the head. Left-aligned text starts 22 pixels
        // right of x, past the 16-pixel head plus a 6-pixel gap.
        int textX = right ? x - 2 : x + 22;
        int textY = y + 4;
        CompoundTag nbt = entityLookAt.getPersistentData();
        double luckAmount = CorruptionAndLuckHandler.getLuck(nbt);
        double misfortuneAmount = CorruptionAndLuckHandler.getMisfortune(nbt);

        float scale = 0.8f;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(scale, scale, 1f);
        String nameText = entityLookAt.getName().getString();
        int nameWidth = mc.font.width(nameText);
        // Under the 0.8 scale, screen coordinates are divided by the scale. Right alignment first
        // subtracts the scaled width: textX 300 and width 50 give (300 - 40) / 0.8 = 325, drawn on
        // screen from 260 to 300.
        int nameX = right ? (int)((textX - nameWidth * scale) / scale) : (int)(textX / scale);
        // Name sits 10 pixels above textY, luck on it and misfortune 10 below.
        guiGraphics.drawString(mc.font, nameText, nameX, (int)((textY - 10) / scale), 0xFFFFFF, true);
        guiGraphics.pose().popPose();

        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(scale, scale, 1f);
        // Concatenating a double prints its full form, for example "Luck: 5.0".
        String luckText = "Luck: " + luckAmount;
        int luckWidth = mc.font.width(luckText);
        int luckX = right ? (int)((textX - luckWidth * scale) / scale) : (int)(textX / scale);
        guiGraphics.drawString(mc.font, luckText, luckX, (int)(textY / scale), 0x00FF00, true);
        guiGraphics.pose().popPose();

        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(scale, scale, 1f);
        String misfortuneMessage = "Misfortune: " + misfortuneAmount;
        int misfortuneWidth = mc.font.width(misfortuneMessage);
        int misfortuneX = right ? (int)((textX - misfortuneWidth * scale) / scale) : (int)(textX / scale);
        guiGraphics.drawString(mc.font, misfortuneMessage, misfortuneX, (int)((textY + 10) / scale), 0xFFAA00, true);
        guiGraphics.pose().popPose();
    }
}
