/*
 * Draws a fading, tapered light beam from the entity's position to the centre of its far-end
 * block. render measures the offset to that block, derives a fade from the entity's age, builds
 * two axes perpendicular to the beam and calls beam four times: a wide outer pair and a narrow
 * inner pair, each pair being two flat ribbons crossed at right angles so the beam still shows
 * where one ribbon is seen edge-on. beam splits each ribbon into 16 quads, and vertex writes each
 * corner with its colour into the buffer.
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
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.DwellingReturnEntity;
import net.prinovan.lotm.util.LOTMRenderTypes;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

public class DwellingReturnEntityRenderer extends EntityRenderer<DwellingReturnEntity> {
    public DwellingReturnEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(DwellingReturnEntity entity, float entityYaw, float partialTick, @NotNull PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
        // Points are written relative to the entity's own position, so the far end is turned into
        // an offset from it; atCenterOf targets the middle of the block, not its corner.
        Vec3 toFarEnd = Vec3.atCenterOf(entity.getFarEnd()).subtract(entity.position());
        double distance = toFarEnd.length();
        // A far end closer than 0.1 would give a near-zero length and an unstable unit direction
        // below, so nothing is drawn.
        if (distance < 0.1) {
            return;
        }
        int maxLife = entity.getMaxLife();
        // Fade runs linearly from 1 to 0 over the entity's life, so with maxLife 20 at tick 10 it
        // is 0.5. A non-positive maxLife skips the division and keeps the beam fully visible.
        float fade = maxLife <= 0 ? 1.0F : Math.max(0.0F, 1.0F - (entity.tickCount + partialTick) / maxLife);
        if (fade <= 0.0F) {
            return;
        }
        // Beam length is capped at 96 blocks even when the far end lies further away.
        float length = (float) Math.min(distance, 96.0);
        Vec3 direction = toFarEnd.scale(1.0 / distance);
        // Pick a reference axis that is not parallel to the beam direction
        Vec3 reference = Math.abs(direction.y) > 0.99 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        // upright is perpendicular to both the beam and sideways, so the two ribbons of each pair
        // cross at right angles.
        Vec3 sideways = direction.cross(reference).normalize();
        Vec3 upright = direction.cross(sideways).normalize();
        VertexConsumer consumer = bufferSource.getBuffer(LOTMRenderTypes.lightningNoCull());
        Matrix4f matrix = poseStack.last().pose();
        // The outer pair uses half-width 0.44 and the inner pair 0.16, so a lighter, narrower core
        // runs down the middle of the wider, darker layer.
        beam(consumer, matrix, direction, sideways, length, 0.44F, 122, 44, 168, fade);
        beam(consumer, matrix, direction, upright, length, 0.44F, 122, 44, 168, fade);
        beam(consumer, matrix, direction, sideways, length, 0.16F, 231, 206, 255, fade);
        beam(consumer, matrix, direction, upright, length, 0.16F, 231, 206, 255, fade);
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Emits one ribbon as 16 quads along the beam; each segment's alpha drops linearly to 0 at the
     * far end, and its half-width shrinks to a quarter there. For i = 8, near = 0.5, so alpha is
     * fade*0.5 and half-width is halfWidth*0.625.
     */
    private void beam(VertexConsumer consumer, Matrix4f matrix, Vec3 direction, Vec3 side, float length, float halfWidth, int red, int green, int blue, float fade) {
        int segments = 16;
        for (int i = 0; i < segments; i++) {
            float near = (float) i / segments;
            float far = (float) (i + 1) / segments;
            float nearAlpha = fade * (1.0F - near);
            float farAlpha = fade * (1.0F - far);
            float nearWidth = halfWidth * (1.0F - near * 0.75F);
            float farWidth = halfWidth * (1.0F - far * 0.75F);
            Vec3 nearPoint = direction.scale(length * near);
            Vec3 farPoint = direction.scale(length * far);
            // The corner order near-left, far-left, far-right, near-right walks around each quad's
            // outline.
            vertex(consumer, matrix, nearPoint.subtract(side.scale(nearWidth)), red, green, blue, nearAlpha);
            vertex(consumer, matrix, farPoint.subtract(side.scale(farWidth)), red, green, blue, farAlpha);
            vertex(consumer, matrix, farPoint.add(side.scale(farWidth)), red, green, blue, farAlpha);
            vertex(consumer, matrix, nearPoint.add(side.scale(nearWidth)), red, green, blue, nearAlpha);
        }
    }

    private void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point, int red, int green, int blue, float alpha) {
        // Alpha in 0..1 is scaled to 0..255 and truncated.
        consumer.addVertex(matrix, (float) point.x, (float) point.y, (float) point.z).setColor(red, green, blue, (int) (alpha * 255.0F));
    }

    @Override
    public boolean shouldRender(DwellingReturnEntity entity, @NotNull Frustum camera, double camX, double camY, double camZ) {
        // Always drawn regardless of the view frustum, so a beam up to 96 blocks long is not
        // hidden when the entity's own box is out of view.
        return true;
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull DwellingReturnEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
