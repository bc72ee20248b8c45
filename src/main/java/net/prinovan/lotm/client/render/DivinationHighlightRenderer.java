/*
 * Outlines divination results with coloured line boxes while spirit vision is on. For each
 * highlight it prefers the outline entity's bounding box, shifted to its interpolated position. It
 * falls back to the single block at the found position and skips results that have neither. The
 * lines are queued through a no-depth line render type and flushed once, with depth testing
 * disabled around the flush and enabled again afterwards.
 */
package net.prinovan.lotm.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.prinovan.lotm.client.DivinationResultClient;
import net.prinovan.lotm.util.ClientData.ClientSpiritVisionData;
import net.prinovan.lotm.util.LOTMRenderTypes;

@OnlyIn(Dist.CLIENT)
public final class DivinationHighlightRenderer {

    private DivinationHighlightRenderer() {
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || !ClientSpiritVisionData.getSpiritVision()) {
            return;
        }
        List<DivinationResultClient.LastResult> highlights = DivinationResultClient.getHighlights();
        if (highlights.isEmpty()) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = event.getCamera().getPosition();
        poseStack.pushPose();
        poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(LOTMRenderTypes.DIVINATION_LINES_NO_DEPTH);

        for (DivinationResultClient.LastResult result : highlights) {
            AABB box = null;
            // A negative id means there is no entity to outline; an id that does not resolve on
            // this client falls through to the block position.
            if (result.outlineEntityId >= 0) {
                Entity entity = mc.level.getEntity(result.outlineEntityId);
                if (entity != null) {
                    Vec3 lerped = entity.getPosition(event.getPartialTick().getGameTimeDeltaPartialTick(false));
                    // The stored box sits at the current tick position, so it is shifted by the
                    // interpolation offset. For example, moving from x 10 to 10.4 at partial tick
                    // 0.25 gives a lerped x of 10.1 and an offset of -0.3.
                    box = entity.getBoundingBox().move(lerped.subtract(entity.position()));
                }
            }
            if (box == null && result.foundPos != null) {
                // Built from a block position, this is the one-block cube at that position.
                box = new AABB(result.foundPos);
            }
            if (box == null) {
                continue;
            }
            float r = ((result.color >> 16) & 0xFF) / 255f;
            float g = ((result.color >> 8) & 0xFF) / 255f;
            float b = (result.color & 0xFF) / 255f;
            // Growing the box by 0.02 on every side keeps the lines just off the outlined faces;
            // alpha is fixed at 0.9.
            LevelRenderer.renderLineBox(poseStack, consumer, box.inflate(0.02), r, g, b, 0.9f);
        }

        poseStack.popPose();
        // Depth testing is off only while this batch is flushed and is turned back on right after.
        RenderSystem.disableDepthTest();
        bufferSource.endBatch(LOTMRenderTypes.DIVINATION_LINES_NO_DEPTH);
        RenderSystem.enableDepthTest();
    }
}
