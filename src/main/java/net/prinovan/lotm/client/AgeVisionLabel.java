/*
 * Renders a floating "Age N%" label above a living entity in world space, billboarded toward the
 * camera like a nameplate. It draws only while spirit vision is on, for visible non-spectator
 * entities within 32 blocks that have a positive age percentage. The label's height is raised to
 * clear other labels the entity may carry: its name, a faith marker, or a seed-of-filth marker.
 * The caller supplies the entity's pose stack and buffer source, and the pose is pushed and popped
 * here.
 */
package net.prinovan.lotm.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.beyonder.api.Faith;
import net.prinovan.lotm.util.ClientData.ClientAgeVisionData;
import net.prinovan.lotm.util.ClientData.ClientFaithData;
import net.prinovan.lotm.util.ClientData.ClientSeedOfFilthData;
import net.prinovan.lotm.util.ClientData.ClientSpiritVisionData;

import org.joml.Matrix4f;

public class AgeVisionLabel {
    private AgeVisionLabel() {}

    public static void render(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffer) {
        if (!ClientSpiritVisionData.getSpiritVision()) return;
        if (entity.isInvisible() || entity.isSpectator()) return;

        // The percentage is looked up by the entity's numeric id. Zero or less means there is
        // nothing to show.
        int percent = ClientAgeVisionData.getPercent(entity.getId());
        if (percent <= 0) return;

        Minecraft minecraft = Minecraft.getInstance();

        // Comparing against 32 squared (1024) avoids a square root on the squared camera distance.
        if (minecraft.getEntityRenderDispatcher().distanceToSqr(entity) > 32.0 * 32.0) return;

        double yOffset = entity.getBbHeight() + 0.5;

        if (entity instanceof Player || entity.hasCustomName()) {
            yOffset += 0.3;
        }
        // The faith marker raises the label by 0.4 only while the faith data is fresh for the
        // current game time and the entity has a faith other than NONE.
        if (minecraft.level != null
                && ClientFaithData.isFresh(minecraft.level.getGameTime())
                && ClientFaithData.getFaith(entity.getId()) != Faith.NONE) {
            yOffset += 0.4;
        }
        if (ClientSeedOfFilthData.getStage(entity.getUUID()) > 0) {
            // The seed-of-filth case sets a minimum height instead of adding to it. For an entity
            // 1.8 tall that is a player with a faith, the offset is 1.8 + 0.5 + 0.3 + 0.4 = 3.0,
            // which the floor raises to 3.2.
            yOffset = Math.max(yOffset, entity.getBbHeight() + 1.4);
        }

        Component label = Component.literal("Age " + percent + "%").withStyle(color(percent));
        Font font = minecraft.font;

        poseStack.pushPose();
        poseStack.translate(0.0, yOffset, 0.0);
        poseStack.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());
        // The negative Y flips the text upright, because font coordinates grow downward. Each font
        // pixel becomes 0.025 blocks.
        poseStack.scale(0.025F, -0.025F, 0.025F);

        Matrix4f matrix = poseStack.last().pose();
        float textX = -font.width(label) / 2f;
        // The player's background opacity, defaulting to 0.25, is converted to 0–255 and shifted
        // into the alpha byte of the background color.
        int backgroundOpacity = (int)(minecraft.options.getBackgroundOpacity(0.25f) * 255) << 24;

        // This first pass is faint and see-through, with a background, so the label shows through
        // walls. The second, opaque pass draws over it where the label is directly visible.
        // 0xF000F0 is full brightness.
        font.drawInBatch(label, textX, 0, 0x20FFFFFF, false, matrix, buffer,
                Font.DisplayMode.SEE_THROUGH, backgroundOpacity, 0xF000F0);
        font.drawInBatch(label, textX, 0, 0xFFFFFFFF, false, matrix, buffer,
                Font.DisplayMode.NORMAL, 0, 0xF000F0);

        poseStack.popPose();
    }

    /**
     * Same tiers as the HUD age readout, but on whole percentages: 70 and above is dark red, 40–69
     * is red, and lower values are yellow.
     */
    private static ChatFormatting color(int percent) {
        if (percent >= 70) return ChatFormatting.DARK_RED;
        if (percent >= 40) return ChatFormatting.RED;
        return ChatFormatting.YELLOW;
    }
}
