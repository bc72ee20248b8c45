/*
 * Draws a translucent, evenly coloured sphere centred on the entity, sized by the entity's size
 * value. renderSphere builds a sphere of radius 0.5 out of latitude and longitude quads. render
 * scales it by twice the size, so the final radius equals the size. The render type comes from
 * PallorWorldRenderType. The sphere is drawn whether or not the frustum check would pass.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.PallorWorldEntity;

import org.joml.Matrix4f;

public class PallorWorldEntityRenderer extends EntityRenderer<PallorWorldEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("lotm", "textures/block/black.png");

    /**
     * Every vertex gets this one colour; there is no lighting or texture variation across the
     * sphere.
     */
    private static final float RED   = 0.4f;
    private static final float GREEN = 0.4f;
    private static final float BLUE  = 0.42f;
    private static final float ALPHA = 0.35f;

    public PallorWorldEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(PallorWorldEntity entity,
                       float entityYaw,
                       float partialTick,
                       PoseStack poseStack,
                       MultiBufferSource bufferSource,
                       int packedLight) {

        poseStack.pushPose();

        // Example: size 8 gives a scale of 16, so the sphere of radius 0.5 becomes one of radius
        // 8.
        float scale = entity.getSize() * 2.0F;
        poseStack.scale(scale, scale, scale);

        VertexConsumer consumer =
                bufferSource.getBuffer(PallorWorldRenderType.PALLOR_SPHERE);

        renderSphere(consumer, poseStack.last().pose());

        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private void renderSphere(VertexConsumer consumer, Matrix4f matrix4f) {
        // 16 latitude bands by 32 longitude steps gives 512 cells, and each cell emits 8 vertices.
        int segments = 16;

        for (int i = 0; i < segments; i++) {
            // Latitude runs from minus π/2 at the bottom pole to π/2 at the top.
            float lat1 = (float) (Math.PI * (-0.5 + (double) i / segments));
            float lat2 = (float) (Math.PI * (-0.5 + (double) (i + 1) / segments));

            for (int j = 0; j < segments * 2; j++) {
                float lon1 = (float) (2 * Math.PI * j / (segments * 2));
                float lon2 = (float) (2 * Math.PI * (j + 1) / (segments * 2));

                // Standard spherical coordinates at radius 0.5, giving the sphere a diameter of 1
                // before scaling.
                float x1 = (float) (0.5 * Math.cos(lat1) * Math.cos(lon1));
                float y1 = (float) (0.5 * Math.sin(lat1));
                float z1 = (float) (0.5 * Math.cos(lat1) * Math.sin(lon1));

                float x2 = (float) (0.5 * Math.cos(lat1) * Math.cos(lon2));
                float y2 = (float) (0.5 * Math.sin(lat1));
                float z2 = (float) (0.5 * Math.cos(lat1) * Math.sin(lon2));

                float x3 = (float) (0.5 * Math.cos(lat2) * Math.cos(lon2));
                float y3 = (float) (0.5 * Math.sin(lat2));
                float z3 = (float) (0.5 * Math.cos(lat2) * Math.sin(lon2));

                float x4 = (float) (0.5 * Math.cos(lat2) * Math.cos(lon1));
                float y4 = (float) (0.5 * Math.sin(lat2));
                float z4 = (float) (0.5 * Math.cos(lat2) * Math.sin(lon1));

                addVertex(consumer, matrix4f, x1, y1, z1);
                addVertex(consumer, matrix4f, x2, y2, z2);
                addVertex(consumer, matrix4f, x3, y3, z3);
                addVertex(consumer, matrix4f, x4, y4, z4);

                // The same cell is written again in reverse order, so the sphere surface exists in
                // both windings and can be seen from inside as well.
                addVertex(consumer, matrix4f, x4, y4, z4);
                addVertex(consumer, matrix4f, x3, y3, z3);
                addVertex(consumer, matrix4f, x2, y2, z2);
                addVertex(consumer, matrix4f, x1, y1, z1);
            }
        }
    }

    private void addVertex(VertexConsumer consumer, Matrix4f matrix4f,
                           float x, float y, float z) {
        consumer.addVertex(matrix4f, x, y, z)
                .setColor(RED, GREEN, BLUE, ALPHA);
    }

    @Override
    public ResourceLocation getTextureLocation(PallorWorldEntity entity) {
        // replaced by PallorWorldRenderType.PALLOR_SPHERE for actual rendering
        return TEXTURE;
    }

    @Override
    public boolean shouldRender(PallorWorldEntity pLivingEntity, Frustum pCamera, double pCamX, double pCamY, double pCamZ) {
        // Always true, so a large sphere is not dropped when the entity's own box leaves the view.
        return true;
    }
}
