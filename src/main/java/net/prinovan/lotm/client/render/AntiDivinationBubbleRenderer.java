/*
 * Draws a translucent sphere around each anti-divination bubble at the after-particles render
 * stage. render only runs when a level and player exist, spirit vision is on and both client
 * config toggles are enabled. It then fetches the bubbles for the current dimension, shifts the
 * pose stack into camera-relative space and passes each visible bubble to drawSphere. drawSphere
 * cuts the sphere into a latitude-longitude grid of quads, using sampleSphere for corner positions
 * and addQuad for the vertices. Every bubble is queued into one shared buffer, which is flushed
 * once after the loop.
 */
package net.prinovan.lotm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.prinovan.lotm.client.AntiDivinationBubbleClient;
import net.prinovan.lotm.client.ClientConfigs;
import net.prinovan.lotm.util.ClientData.ClientSpiritVisionData;
import net.prinovan.lotm.util.LOTMRenderTypes;

@OnlyIn(Dist.CLIENT)
public final class AntiDivinationBubbleRenderer {
    /**
     * Grid resolution: 16 bands from pole to pole and 32 slices around, so each bubble costs 16 *
     * 32 = 512 quads.
     */
    private static final int LATITUDE_STEPS = 16;
    private static final int LONGITUDE_STEPS = 32;

    private AntiDivinationBubbleRenderer() {
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        if (!ClientSpiritVisionData.getSpiritVision()) {
            return;
        }
        if (!ClientConfigs.DIVINATION_RIBBON_ENABLED.get() || !ClientConfigs.SHOW_ANTI_DIV_BUBBLES.get()) {
            return;
        }

        Collection<AntiDivinationBubbleClient.BubbleInstance> bubbles = AntiDivinationBubbleClient.getBubbles(
                mc.level.dimension());
        if (bubbles.isEmpty()) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = event.getCamera().getPosition();
        poseStack.pushPose();
        // Vertices are passed in world coordinates, so subtracting the camera position makes them
        // camera-relative; the push here is matched by the pop after the loop.
        poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);

        PoseStack.Pose pose = poseStack.last();
        MultiBufferSource.BufferSource bufferSource = Minecraft.getInstance().renderBuffers().bufferSource();
        VertexConsumer consumer = bufferSource.getBuffer(LOTMRenderTypes.DIVINATION_BUBBLE);
        // Render types queued during this frame; each one is flushed with endBatch only after the
        // pose has been popped.
        Set<RenderType> usedTypes = new HashSet<>();
        usedTypes.add(LOTMRenderTypes.DIVINATION_BUBBLE);
        for (AntiDivinationBubbleClient.BubbleInstance bubble : bubbles) {
            float alpha = bubble.getRenderAlpha();
            // Bubbles that have faded to an alpha of 0.01 or less are skipped entirely rather than
            // drawn invisibly.
            if (alpha <= 0.01F) {
                continue;
            }
            boolean own = bubble.ownerId.equals(mc.player.getUUID());
            // The player's own bubble is centred on the interpolated player position at half the
            // bounding-box height, so it tracks the player smoothly between ticks instead of using
            // the stored centre.
            Vec3 center = own ? mc.player.getPosition(event.getPartialTick().getGameTimeDeltaPartialTick(false))
                    .add(0, mc.player.getBbHeight() * 0.5, 0)
                    : bubble.getCenter();
            // The player's own bubble is drawn at 30% of its alpha, so 0.8 becomes 0.24.
            if (own) {
                alpha *= 0.3F;
            }
            drawSphere(pose, consumer, center, bubble.getRadius(), alpha, bubble.color);
        }

        poseStack.popPose();
        usedTypes.forEach(bufferSource::endBatch);
    }

    private static void drawSphere(PoseStack.Pose pose, VertexConsumer consumer, Vec3 center, float radius, float alpha, int color) {
        // A radius of 0.1 or less draws nothing.
        if (radius <= 0.1F) {
            return;
        }

        // Extract the bubble color
        float cr = ((color >> 16) & 0xFF) / 255f;
        // Only the low 24 bits are read; for example 0x3366FF gives 0.2, 0.4 and 1.0, and any
        // alpha byte is ignored.
        float cg = ((color >> 8)  & 0xFF) / 255f;
        float cb = (color & 0xFF) / 255f;

        for (int lat = 0; lat < LATITUDE_STEPS; lat++) {
            // Theta runs from -π/2 at the bottom pole to +π/2 at the top in steps of π/16, and
            // each band spans theta1 to theta2.
            double theta1 = -Math.PI / 2 + (lat * Math.PI / LATITUDE_STEPS);
            double theta2 = -Math.PI / 2 + ((lat + 1) * Math.PI / LATITUDE_STEPS);

            for (int lon = 0; lon < LONGITUDE_STEPS; lon++) {
                double phi = 2 * Math.PI * lon / LONGITUDE_STEPS;
                double nextPhi = 2 * Math.PI * (lon + 1) / LONGITUDE_STEPS;

                // The corners go up the band at phi and back down at nextPhi, so v1 to v4 outline
                // one quad in winding order.
                Vec3 v1 = sampleSphere(center, radius, theta1, phi);
                Vec3 v2 = sampleSphere(center, radius, theta2, phi);
                Vec3 v3 = sampleSphere(center, radius, theta2, nextPhi);
                Vec3 v4 = sampleSphere(center, radius, theta1, nextPhi);

                // --- Latitude shading ---
                // Closer to poles = brighter, mid-latitude = darker
                float mix = (float) Math.max(Math.abs(Math.sin(theta1)), Math.abs(Math.sin(theta2)));
                // At the top band theta2 is π/2, so mix is 1 and a red channel of 0.2 becomes 0.2
                // + 0.8 * 0.3 = 0.44. The band just below the equator has mix = sin(π/16) ≈ 0.195,
                // which lightens by only about 6%.
                float lighten = 0.3F * mix; // up to 30% toward white near poles

                // Shade from bubble color toward white
                float r = cr + (1 - cr) * lighten;
                float g = cg + (1 - cg) * lighten;
                float b = cb + (1 - cb) * lighten;

                addQuad(pose, consumer, v1, v2, v3, v4, r, g, b, alpha);
            }
        }
    }

    /**
     * Theta is the elevation from the equator and phi the angle around the Y axis; y depends only
     * on theta, so every band is horizontal.
     */
    private static Vec3 sampleSphere(Vec3 center, float radius, double theta, double phi) {
        double cosTheta = Math.cos(theta);
        double sinTheta = Math.sin(theta);
        double cosPhi = Math.cos(phi);
        double sinPhi = Math.sin(phi);

        double x = center.x + radius * cosTheta * cosPhi;
        double y = center.y + radius * sinTheta;
        double z = center.z + radius * cosTheta * sinPhi;

        return new Vec3(x, y, z);
    }

    private static void addQuad(PoseStack.Pose pose, VertexConsumer consumer,
                                Vec3 v1, Vec3 v2, Vec3 v3, Vec3 v4,
                                float r, float g, float b, float alpha) {
        // The two vertices on the theta2 edge (v2, v3) get 92% of the alpha, so each band fades
        // slightly toward its upper edge.
        consumer.addVertex(pose.pose(), (float) v1.x, (float) v1.y, (float) v1.z).setColor(r, g, b, alpha);
        consumer.addVertex(pose.pose(), (float) v2.x, (float) v2.y, (float) v2.z).setColor(r, g, b, alpha * 0.92f);
        consumer.addVertex(pose.pose(), (float) v3.x, (float) v3.y, (float) v3.z).setColor(r, g, b, alpha * 0.92f);
        consumer.addVertex(pose.pose(), (float) v4.x, (float) v4.y, (float) v4.z).setColor(r, g, b, alpha);
    }
}
