/*
 * Shows a "Prophecies:" panel for the entity the local player looks at, or the player itself,
 * listing entries held in ClientProphecyData. Each entry is drawn either as a half-scale text line
 * or as a 28-pixel image. It uses the same "monster" pathway gate as the luck panel but needs
 * sequence 5 or lower. Every 30 ticks it sends a request naming the target and whether a real
 * target was hit. It shares LUCK_OVERLAY_POSITION with the luck panel and sits at y 45, below that
 * panel's y 10. Nothing is drawn while the message list is null or empty.
 */
package net.prinovan.lotm.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.RequestLuckFutureTellingOnEntityC2S;
import net.prinovan.lotm.util.ClientData.ClientProphecyData;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;

public class LuckProphesizingOverlay implements LayeredDraw.Layer {

    private static final double MAX_DISTANCE = 10;
    public static LuckProphesizingOverlay INSTANCE = new LuckProphesizingOverlay();
    /**
     * Game time of the last request. The throttle compares against it, with the same
     * backwards-time restart as the luck panel.
     */
    private long lastRequestTick = 0;
    private static final int REQUEST_INTERVAL = 30; // 1.5 seconds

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
        if (ClientSequenceData.getCurrentSequence() > 5) return;

        LivingEntity entityLookAt = OverlayUtil.getEntityLookedAt(player, MAX_DISTANCE);
        // Set only on frames that send a request. False tells the server the request concerns the
        // player itself rather than a looked-at entity.
        boolean entitySet;
        long gameTime = Minecraft.getInstance().level.getGameTime();
        if (gameTime - lastRequestTick >= REQUEST_INTERVAL || gameTime < lastRequestTick) {
            lastRequestTick = mc.level.getGameTime();
            if (entityLookAt == null) {
                entitySet = false;
                entityLookAt = player;
                LOTMNetworkHandler.sendToServer(new RequestLuckFutureTellingOnEntityC2S(entityLookAt.getId(), entitySet));
            } else {
                entitySet = true;
                LOTMNetworkHandler.sendToServer(new RequestLuckFutureTellingOnEntityC2S(entityLookAt.getId(), entitySet));
            }
        } else {
            // Between requests the same fallback applies, so the name drawn matches what the last
            // request named.
            if (entityLookAt == null) {
                entityLookAt = player;
            }
        }

        // Entries are mixed objects: Component becomes a text line and ResourceLocation becomes an
        // image. Any other type draws nothing but still advances textY by 5.
        List<Object> messageList = ClientProphecyData.getMessage();
        if (messageList == null || messageList.isEmpty()) {
            return;
        }

        ResourceLocation texture = OverlayUtil.getEntitySkin(entityLookAt);
        if (texture == null) return;

        ClientConfigs.OverlayPosition position = ClientConfigs.LUCK_OVERLAY_POSITION.get();

        int headSize = 16;
        int padding = 5;

        int x;
        int y;
        switch (position) {
            case TOP_RIGHT -> {
                x = width - headSize - padding;
                // Both corners start at y 45, under the luck perception panel at y 10.
                y = 45;
            }
            default -> {
                x = padding;
                y = 45;
            }
        }

        RenderSystem.enableBlend();
        guiGraphics.blit(texture, x, y, headSize, headSize, 8.0F, 8.0F, 8, 8, 64, 64);
        guiGraphics.blit(texture, x, y, headSize, headSize, 40.0F, 8.0F, 8, 8, 64, 64);
        RenderSystem.disableBlend();

        boolean right = position == ClientConfigs.OverlayPosition.TOP_RIGHT;
        int textX = right ? x - 2 : x + 22;
        int textY = y + 4;

        float scale = 0.8f;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(scale, scale, 1f);
        String nameText = entityLookAt.getName().getString();
        int nameWidth = mc.font.width(nameText);
        int nameX = right ? (int)((textX - nameWidth * scale) / scale) : (int)(textX / scale);
        guiGraphics.drawString(mc.font, nameText, nameX, (int)((textY - 10) / scale), 0xFFFFFF, true);
        guiGraphics.pose().popPose();

        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(scale, scale, 1f);
        String message = "Prophecies:";
        int messageWidth = mc.font.width(message);
        int messageX = right ? (int)((textX - messageWidth * scale) / scale) : (int)(textX / scale);
        guiGraphics.drawString(mc.font, message, messageX, (int)(textY / scale), 0x00FF00, true);
        guiGraphics.pose().popPose();

        float lineScale = 0.5f;
        // With y 45: header at textY 49, then 52 after this step. The loop adds 5 before each
        // entry, so the first entry lands at 57.
        textY += 3;

        for (Object obj : messageList) {
            // 10 * 0.5 gives a 5-pixel step per entry.
            textY += (int)(10 * lineScale);
            guiGraphics.pose().pushPose();
            guiGraphics.pose().scale(lineScale, lineScale, 1f);
            if (obj instanceof Component) {
                Component component = (Component) obj;
                String text = component.getString();
                int textWidth = mc.font.width(text);
                // Dividing by 0.5 doubles coordinates to cancel the half-scale pose. Right
                // alignment subtracts half the font width so the line ends at textX.
                int currentX = right ? (int)((textX - textWidth * lineScale) / lineScale) : (int)(textX / lineScale);
                guiGraphics.drawString(mc.font, text, currentX, (int)(textY / lineScale), 0x00FF00, true);
            } else if (obj instanceof ResourceLocation) {
                ResourceLocation resLoc = (ResourceLocation) obj;
                int imgSize = 28;
                int imgXUnscaled = right ? (int)((textX - imgSize * lineScale) / lineScale) : (int)(textX / lineScale);
                RenderSystem.enableBlend();
                // A 28x28 blit under the 0.5 scale covers 14 screen pixels. The image is
                // right-aligned to textX on the right side.
                guiGraphics.blit(resLoc, imgXUnscaled, (int)(textY / lineScale), 0, 0, imgSize, imgSize, imgSize, imgSize);
                RenderSystem.disableBlend();
                // After an image at 57 (occupying 57 to 71), textY becomes 73 and the next entry's
                // 5-pixel step places it at 78.
                textY += 16;
            }
            guiGraphics.pose().popPose();
        }
    }
}
