/*
 * Draws a translucent sphere that grows around the entity and fades out as it nears full size.
 * render takes the growth fraction from the entity, scales the maximum radius by it and derives
 * the alpha. It then hands both to renderSphere, which tessellates a latitude-longitude sphere and
 * sends each corner through vertex. Size, colour and base alpha all come from the entity's
 * getters.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.ExpandingSphereEntity;
import net.prinovan.lotm.util.LOTMRenderTypes;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

public class ExpandingSphereRenderer extends EntityRenderer<ExpandingSphereEntity> {
    public ExpandingSphereRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(ExpandingSphereEntity entity, float entityYaw, float partialTick, @NotNull PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
        float growth = entity.growth(partialTick);
        // Radius scales linearly with growth; growth 0.5 with a max radius of 6 gives radius 3.
        float radius = entity.getMaxRadius() * growth;
        // A sphere this small would not be visible, so it is skipped.
        if (radius <= 0.01F) {
            return;
        }
        // Alpha falls with the square of growth, so the sphere stays fairly opaque early and fades
        // fast near full size: growth 0.5 keeps 75% of the base alpha, and growth 1 leaves none,
        // which the next check skips.
        float alpha = entity.getAlpha() * (1.0F - growth * growth);
        if (alpha <= 0.0F) {
            return;
        }
        VertexConsumer consumer = bufferSource.getBuffer(LOTMRenderTypes.positionColorTranslucentNoCull());
        poseStack.pushPose();
        renderSphere(consumer, poseStack, radius, entity.getRed(), entity.getGreen(), entity.getBlue(), alpha);
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Builds 24 latitude bands from the south pole at -π/2 to the north pole at π/2, each split
     * into 24 longitude cells, and emits one quad per cell, 576 quads in all. Each band edge sits
     * at height sin(lat)*radius on a ring of radius cos(lat)*radius.
     */
    private void renderSphere(VertexConsumer consumer, PoseStack poseStack, float sphereRadius, int r, int g, int b, float alpha) {
        Matrix4f matrix = poseStack.last().pose();
        // Every vertex shares one alpha, so it is converted once from 0..1 to 0..255, truncated.
        int a = (int) (alpha * 255.0F);
        int slices = 24;
        int stacks = 24;
        for (int i = 0; i < stacks; i++) {
            float lat0 = (float) (Math.PI * (-0.5 + (double) i / stacks));
            float lat1 = (float) (Math.PI * (-0.5 + (double) (i + 1) / stacks));
            float y0 = (float) Math.sin(lat0) * sphereRadius;
            float y1 = (float) Math.sin(lat1) * sphereRadius;
            float zr0 = (float) Math.cos(lat0) * sphereRadius;
            float zr1 = (float) Math.cos(lat1) * sphereRadius;
            for (int j = 0; j < slices; j++) {
                float lng0 = (float) (Math.PI * 2.0 * j / slices);
                float lng1 = (float) (Math.PI * 2.0 * (j + 1) / slices);
                float cos0 = (float) Math.cos(lng0);
                float sin0 = (float) Math.sin(lng0);
                float cos1 = (float) Math.cos(lng1);
                float sin1 = (float) Math.sin(lng1);
                // Corners go lower-left, lower-right, upper-right, upper-left around the cell.
                vertex(consumer, matrix, cos0 * zr0, y0, sin0 * zr0, r, g, b, a);
                vertex(consumer, matrix, cos1 * zr0, y0, sin1 * zr0, r, g, b, a);
                vertex(consumer, matrix, cos1 * zr1, y1, sin1 * zr1, r, g, b, a);
                vertex(consumer, matrix, cos0 * zr1, y1, sin0 * zr1, r, g, b, a);
            }
        }
    }

    private void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, int r, int g, int b, int a) {
        consumer.addVertex(matrix, x, y, z).setColor(r, g, b, a);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull ExpandingSphereEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }

    @Override
    public boolean shouldRender(ExpandingSphereEntity entity, @NotNull Frustum camera, double camX, double camY, double camZ) {
        // Always drawn, ignoring frustum culling.
        return true;
    }
}
