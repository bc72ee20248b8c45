/*
 * Draws a translucent ring of wall panels around the domain's centre, with each panel fading from
 * a tinted base to a clear top. The poses are moved from the entity's interpolated position to the
 * stored centre. Posts are spaced evenly around the circle, and each post gets a height that bobs
 * over time. Neighbouring posts are joined by a quad. Radii over 100 switch to a tall wall that
 * starts at the world's lowest build height. The renderer is never culled by the frustum.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.prinovan.lotm.entity.UnshadowedDomainEntity;

import org.joml.Matrix4f;

public class UnshadowedDomainRenderer extends EntityRenderer<UnshadowedDomainEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("lotm", "textures/misc/white.png");

    public UnshadowedDomainRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(UnshadowedDomainEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        float radius = entity.getRadius();
        float time = entity.tickCount + partialTick;

        VertexConsumer consumer = bufferSource.getBuffer(PallorWorldRenderType.PALLOR_SPHERE);

        double ex = Mth.lerp(partialTick, entity.xOld, entity.getX());
        double ey = Mth.lerp(partialTick, entity.yOld, entity.getY());
        double ez = Mth.lerp(partialTick, entity.zOld, entity.getZ());
        poseStack.pushPose();
        // The vertices are built around the domain centre, so the pose is shifted by the centre's
        // offset from the interpolated entity position.
        poseStack.translate(entity.getCenterX() - ex, entity.getCenterY() - ey, entity.getCenterZ() - ez);

        Matrix4f pose = poseStack.last().pose();

        // There is about one post per 3 blocks of circumference, with at least 24. For example,
        // radius 50 gives (int) (314.16 / 3) = 104.
        int spikes = Math.max(24, (int) (2 * Math.PI * radius / 3.0));
        boolean kingdom = radius > 100f;
        // For example, radius 50 gives max(9, 6) = 9, and radius 200 gives 200 * 0.45 = 90.
        float wallHeight = radius <= 100f ? Math.max(9f, radius * 0.12f) : radius * 0.45f;
        // Kingdom-sized walls start at the bottom of the world
        float bedrockBase = (float) (entity.level().getMinBuildHeight() - entity.getCenterY());

        float[] bx = new float[spikes];
        float[] bz = new float[spikes];
        float[] baseY = new float[spikes];
        float[] tipY = new float[spikes];
        for (int i = 0; i < spikes; i++) {
            float angle = (float) (2 * Math.PI * i / spikes);
            bx[i] = Mth.cos(angle) * radius;
            bz[i] = Mth.sin(angle) * radius;
            float bob = Mth.sin(time * 0.09f + i * 0.9f) * (wallHeight * 0.08f);
            float height = wallHeight + Mth.sin(i * 2.3f) * (wallHeight * 0.1f);
            // For the kingdom case, the base is fixed at the world bottom and the top bobs.
            // Otherwise, the whole post bobs, with its base sunk 30% of the wall height below the
            // centre.
            baseY[i] = kingdom ? bedrockBase : -(wallHeight * 0.3f) + bob;
            tipY[i] = kingdom ? -(wallHeight * 0.3f) + bob + height : baseY[i] + height;
        }

        for (int i = 0; i < spikes; i++) {
            // The index wraps to 0 for the last post, which closes the ring.
            int j = (i + 1) % spikes;
            emitPanel(consumer, pose, bx[i], bz[i], baseY[i], tipY[i], bx[j], bz[j], baseY[j], tipY[j]);
        }

        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private void emitPanel(VertexConsumer consumer, Matrix4f pose,
                           float x1, float z1, float baseY1, float tipY1,
                           float x2, float z2, float baseY2, float tipY2) {
        // The bottom edge has alpha 0.45 and the top edge has alpha 0, so each panel fades out as
        // it rises.
        consumer.addVertex(pose, x1, baseY1, z1).setColor(1.0f, 0.94f, 0.70f, 0.45f);
        consumer.addVertex(pose, x2, baseY2, z2).setColor(1.0f, 0.94f, 0.70f, 0.45f);
        consumer.addVertex(pose, x2, tipY2, z2).setColor(1.0f, 1.0f, 0.85f, 0.0f);
        consumer.addVertex(pose, x1, tipY1, z1).setColor(1.0f, 1.0f, 0.85f, 0.0f);
    }

    @Override
    public ResourceLocation getTextureLocation(UnshadowedDomainEntity entity) {
        return TEXTURE;
    }

    @Override
    public boolean shouldRender(UnshadowedDomainEntity entity,
                                Frustum frustum,
                                double camX, double camY, double camZ) {
        return true;
    }
}
