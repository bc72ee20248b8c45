/*
 * Draws two nested, pulsing, translucent spheres around the entity, sized from the entity's
 * radius. render turns the tick age into a shared pulse scale and alpha, then calls renderSphere
 * twice into one buffer: first the outer shell, then a smaller, fainter inner shell. renderSphere
 * builds a latitude/longitude quad mesh, and vertex writes each corner with only a position and a
 * flat colour. No UVs, light or normals are sent.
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
import net.prinovan.lotm.entity.AreaPurificationSphereEntity;
import net.prinovan.lotm.util.LOTMRenderTypes;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

public class AreaPurificationSphereRenderer extends EntityRenderer<AreaPurificationSphereEntity> {

    public AreaPurificationSphereRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
    }

    @Override
    public void render(AreaPurificationSphereEntity entity, float entityYaw, float partialTick, @NotNull PoseStack poseStack,
                       @NotNull MultiBufferSource bufferSource, int packedLight) {
        float radius = entity.getRadius();
        // A zero or negative radius draws nothing and also skips super.render.
        if (radius <= 0.0f) {
            return;
        }

        // Adding partialTick to the whole-tick count keeps the pulse smooth between ticks.
        float age = entity.tickCount + partialTick;
        // The pulse scale swings between 0.97 and 1.03, and alpha swings between 0.10 and 0.16.
        // Both use the same sine, so the spheres grow brighter as they grow larger. One full cycle
        // is 2π/0.12, about 52 ticks.
        float pulse = 1.0f + 0.03f * (float) Math.sin(age * 0.12f);
        float alpha = 0.13f + 0.03f * (float) Math.sin(age * 0.12f);

        VertexConsumer vc = bufferSource.getBuffer(LOTMRenderTypes.lightningNoCull());

        poseStack.pushPose();
        renderSphere(vc, poseStack, radius * pulse, 255, 244, 170, alpha);
        // The inner shell uses 82% of the pulsed radius and 70% of the outer alpha. For example,
        // an outer alpha of 0.13 gives 0.091 here, which becomes 23 once converted to a byte.
        renderSphere(vc, poseStack, radius * 0.82f * pulse, 255, 250, 205, alpha * 0.7f);
        poseStack.popPose();

        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private void renderSphere(VertexConsumer vc, PoseStack poseStack, float sphereRadius, int r, int g, int b, float alpha) {
        Matrix4f matrix = poseStack.last().pose();
        // The cast truncates, so alpha 0.13 becomes 33, not 33.15.
        int a = (int) (alpha * 255.0f);

        int slices = 24;
        int stacks = 24;

        for (int i = 0; i < stacks; i++) {
            // Latitude runs from -π/2 at the south pole (i = 0) to +π/2 at the north pole (i =
            // stacks). The ring radius there is 0, so the top and bottom bands collapse to
            // triangles.
            float lat0 = (float) (Math.PI * (-0.5 + (double) i / stacks));
            float lat1 = (float) (Math.PI * (-0.5 + (double) (i + 1) / stacks));

            float y0 = (float) Math.sin(lat0) * sphereRadius;
            float y1 = (float) Math.sin(lat1) * sphereRadius;
            // zr0 and zr1 are the horizontal ring radii at the band's lower and upper latitudes.
            float zr0 = (float) Math.cos(lat0) * sphereRadius;
            float zr1 = (float) Math.cos(lat1) * sphereRadius;

            for (int j = 0; j < slices; j++) {
                // When j + 1 equals slices, lng1 reaches 2π, which is the same direction as j = 0.
                // This closes the seam with no gap.
                float lng0 = (float) (2 * Math.PI * j / slices);
                float lng1 = (float) (2 * Math.PI * (j + 1) / slices);

                float x00 = (float) Math.cos(lng0) * zr0;
                float z00 = (float) Math.sin(lng0) * zr0;
                float x01 = (float) Math.cos(lng1) * zr0;
                float z01 = (float) Math.sin(lng1) * zr0;
                float x10 = (float) Math.cos(lng0) * zr1;
                float z10 = (float) Math.sin(lng0) * zr1;
                float x11 = (float) Math.cos(lng1) * zr1;
                float z11 = (float) Math.sin(lng1) * zr1;

                // The four corners go lower-left, lower-right, upper-right, upper-left, so each
                // band cell is one quad. Each sphere emits 24 × 24 = 576 quads.
                vertex(vc, matrix, x00, y0, z00, r, g, b, a);
                vertex(vc, matrix, x01, y0, z01, r, g, b, a);
                vertex(vc, matrix, x11, y1, z11, r, g, b, a);
                vertex(vc, matrix, x10, y1, z10, r, g, b, a);
            }
        }
    }

    private void vertex(VertexConsumer vc, Matrix4f matrix, float x, float y, float z, int r, int g, int b, int a) {
        vc.addVertex(matrix, x, y, z).setColor(r, g, b, a);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull AreaPurificationSphereEntity entity) {
        // The vertices here carry no UVs, so this location is never sampled by the sphere mesh
        // itself.
        return TextureAtlas.LOCATION_BLOCKS;
    }

    @Override
    public boolean shouldRender(AreaPurificationSphereEntity entity, @NotNull Frustum camera, double camX, double camY, double camZ) {
        // Skipping the frustum test keeps the spheres drawn even when the entity's own bounding
        // box is off screen.
        return true;
    }
}
