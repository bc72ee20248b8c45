/*
 * Draws a curved bulge on the front of a player's torso, but only while ClientAssassinWitchData
 * marks that player active. It uses the player's own skin and an alpha from
 * ClientShadowConcealmentData. The render method works in the body part's local space and cuts the
 * front into horizontal slices. Each slice's forward depth comes from a half-sine table built once
 * in the static block. For every slice it emits one flat front quad and a half-cylinder cap of
 * segments, and quad and vertex feed corners to the consumer in a fixed order with one shared
 * normal per quad.
 */
package net.prinovan.lotm.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.util.ClientData.ClientAssassinWitchData;
import net.prinovan.lotm.util.ClientData.ClientShadowConcealmentData;
import net.prinovan.lotm.util.LOTMRenderTypes;

import org.joml.Matrix4f;

public class AssassinWitchChestLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final int SLICE_COUNT = 30;
    private static final int CAP_SEGMENTS = 16;
    /**
     * Forward depth of each slice, filled once by the static block and scaled by
     * horizontalProtrusion at render time.
     */
    private static final float[] SLICE_PROTRUSION = new float[SLICE_COUNT];

    static {
        for (int i = 0; i < SLICE_COUNT; i++) {
            // t runs from 0 to 1 inclusive over SLICE_COUNT - 1 steps, so entry 0 and entry 29 are
            // both 0 (sin(pi) is about 0). The peak of 0.05 falls near the middle slices.
            float t = i / (float) (SLICE_COUNT - 1);
            SLICE_PROTRUSION[i] = (float) Math.sin(t * Math.PI) * 0.05f;
        }
    }

    public AssassinWitchChestLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Spectators and invisible players get no bulge, and neither do players without an active
        // entry.
        if (player.isSpectator() || player.isInvisible()) return;
        if (!ClientAssassinWitchData.isActive(player.getUUID())) return;

        ResourceLocation texture = player.getSkin().texture();
        // The alpha is looked up per viewer, so the same player can be drawn with a different
        // transparency on different clients.
        float alpha = ClientShadowConcealmentData.getAlphaForViewer(player.getUUID());
        RenderType renderType = LOTMRenderTypes.nonOccludingEntityTranslucent(texture);
        VertexConsumer vc = buffer.getBuffer(renderType);

        pose.pushPose();
        // Moving into the body part's frame makes every coordinate below follow the torso as it
        // bends and rotates; popPose at the end undoes this.
        this.getParentModel().body.translateAndRotate(pose);

        Matrix4f  matrix = pose.last().pose();
        PoseStack.Pose normalMatrix   = pose.last();

        // Scales the table, so the peak depth becomes 0.05 * 1.5 = 0.075.
        float horizontalProtrusion = 1.5f;

        float xLeft  = -0.25f, xRight = 0.25f;
        // At 16 texels per unit the box is 8 texels wide (0.5) and 7 tall (0.4375), the same size
        // as the UV rectangle below.
        float yTop   =  0.0f,  yBottom = 0.4375f;
        float zFront = -0.125f, zBack  = 0.125f;
        // 0.4375 / 30 gives slices about 0.0146 tall.
        float sliceH = (yBottom - yTop) / SLICE_COUNT;

        // UVs are fractions of a 64x64 skin: u 20..28 and v 20..27 select an 8x7 texel patch of
        // the torso front.
        float uFrontLeft = 20f/64f,  uFrontRight = 28f/64f;
        float uLeftLeft  = 16f/64f,  uLeftRight  = 20f/64f;
        float uRightLeft = 28f/64f,  uRightRight = 32f/64f;
        float vTopUV     = 20f/64f,  vBottomUV   = 27f/64f;

        for (int i = 0; i < SLICE_COUNT; i++) {
            float sliceYTop    = yTop + i * sliceH;
            float sliceYBottom = yTop + (i + 1) * sliceH;

            float tTop    = i       / (float) SLICE_COUNT;
            float tBottom = (i + 1) / (float) SLICE_COUNT;
            // V is split in step with the geometry, so the texture stretches over the slices
            // without seams.
            float sliceVTop    = vTopUV + tTop    * (vBottomUV - vTopUV);
            float sliceVBottom = vTopUV + tBottom * (vBottomUV - vTopUV);

            float protTop = SLICE_PROTRUSION[i]     * horizontalProtrusion;
            // The last slice has no next entry, so it reuses its own depth to avoid reading past
            // the array.
            float protBottom = (i < SLICE_COUNT - 1)
                    ? SLICE_PROTRUSION[i + 1] * horizontalProtrusion
                    : SLICE_PROTRUSION[i]     * horizontalProtrusion;

            // Negative Z is the model's front, so subtracting the protrusion pushes the surface
            // outward.
            float zFrontTop    = zFront - protTop;
            float zFrontBottom = zFront - protBottom;

            // The normal is perpendicular to the slice's slope in the Y-Z plane. A flat slice (dz
            // = 0) gives (0, 0, -1), facing straight forward.
            float dz     = protBottom - protTop;
            float dy     = sliceH;
            float nLen   = (float) Math.sqrt(dz * dz + dy * dy);
            float nFrontY = -dz / nLen;
            float nFrontZ = -dy / nLen;

            quad(vc, matrix, normalMatrix, packedLight, alpha,
                    xLeft,  sliceYTop,    zFrontTop,
                    xLeft,  sliceYBottom, zFrontBottom,
                    xRight, sliceYBottom, zFrontBottom,
                    xRight, sliceYTop,    zFrontTop,
                    uFrontLeft,  sliceVTop,
                    uFrontRight, sliceVBottom,
                    0f, nFrontY, nFrontZ);

            // Each segment sweeps the angle from 0 to pi in 16 steps. x = cx - halfWidth*cos(a)
            // goes from -0.25 at a=0 to +0.25 at a=pi. The depth scales with sin(a), so both edges
            // stay on zFront and the centre reaches the full protrusion.
            for (int s = 0; s < CAP_SEGMENTS; s++) {
                float a0 = (float)(Math.PI * s       / CAP_SEGMENTS);
                float a1 = (float)(Math.PI * (s + 1) / CAP_SEGMENTS);

                float halfWidth = (xRight - xLeft) / 2f;
                float cx        = (xLeft + xRight) / 2f;

                float x0t = cx - halfWidth * (float) Math.cos(a0);
                float z0t = zFront - protTop * (float) Math.sin(a0);
                float x1t = cx - halfWidth * (float) Math.cos(a1);
                float z1t = zFront - protTop * (float) Math.sin(a1);

                float x0b = cx - halfWidth * (float) Math.cos(a0);
                float z0b = zFront - protBottom * (float) Math.sin(a0);
                float x1b = cx - halfWidth * (float) Math.cos(a1);
                float z1b = zFront - protBottom * (float) Math.sin(a1);

                float nx0 = -(float) Math.cos(a0);
                float nz0 = -(float) Math.sin(a0);
                float nx1 = -(float) Math.cos(a1);
                float nz1 = -(float) Math.sin(a1);

                // U is split across the same front-texture width, so each segment shows its own
                // vertical strip of the skin.
                float u0 = uFrontLeft + (s       / (float) CAP_SEGMENTS) * (uFrontRight - uFrontLeft);
                float u1 = uFrontLeft + ((s + 1) / (float) CAP_SEGMENTS) * (uFrontRight - uFrontLeft);

                // The normal averages the two edge directions in X and Z and keeps the slice's Y
                // tilt; it is not renormalized.
                quad(vc, matrix, normalMatrix, packedLight, alpha,
                        x0t, sliceYTop,    z0t,
                        x0b, sliceYBottom, z0b,
                        x1b, sliceYBottom, z1b,
                        x1t, sliceYTop,    z1t,
                        u0, sliceVTop,
                        u1, sliceVBottom,
                        (nx0 + nx1) / 2f, nFrontY, (nz0 + nz1) / 2f);
            }
        }

        pose.popPose();
    }

    /**
     * The corners must come in the order top-left, bottom-left, bottom-right, top-right. The UV
     * corners are assigned in that same order, so swapping the position arguments would mirror or
     * twist the texture.
     */
    private void quad(VertexConsumer vc, Matrix4f pose, PoseStack.Pose normal, int packedLight, float alpha,
                      float x0, float y0, float z0,
                      float x1, float y1, float z1,
                      float x2, float y2, float z2,
                      float x3, float y3, float z3,
                      float uLeft, float vTop, float uRight, float vBottom,
                      float nx, float ny, float nz) {
        vertex(vc, pose, normal, x0, y0, z0, uLeft,  vTop,    nx, ny, nz, packedLight, alpha);
        vertex(vc, pose, normal, x1, y1, z1, uLeft,  vBottom, nx, ny, nz, packedLight, alpha);
        vertex(vc, pose, normal, x2, y2, z2, uRight, vBottom, nx, ny, nz, packedLight, alpha);
        vertex(vc, pose, normal, x3, y3, z3, uRight, vTop,    nx, ny, nz, packedLight, alpha);
    }

    /**
     * The colour is white with the given alpha, so the skin shows unchanged apart from
     * transparency; there is no hurt or white-flash overlay.
     */
    private void vertex(VertexConsumer vc, Matrix4f pose, PoseStack.Pose normal,
                        float x, float y, float z, float u, float v,
                        float nx, float ny, float nz, int packedLight, float alpha) {
        vc.addVertex(pose, x, y, z)
                .setColor(1f, 1f, 1f, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(normal, nx, ny, nz);
    }
}
