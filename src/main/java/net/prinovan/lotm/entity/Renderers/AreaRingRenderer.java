/*
 * Draws an area effect as a flat coloured disc or a solid sphere, optionally placed on another
 * entity. render multiplies the entity's alpha by a fade factor. heldFade applies when the entity
 * follows another (ramping over ten ticks at each end of getMaxLife); otherwise fade uses the
 * entity's normalised age. If the followed entity is found, the pose is shifted onto it. Sphere
 * mode builds a 32 × 32 quad mesh with position and colour only. Disc mode emits 64 wedges with a
 * dimmer centre, full-bright light and an upward normal.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.prinovan.lotm.entity.AreaRingEntity;
import net.prinovan.lotm.util.LOTMRenderTypes;

import org.joml.Matrix4f;

public class AreaRingRenderer extends EntityRenderer<AreaRingEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("lotm", "textures/misc/white.png");
    /**
     * The disc is cut into 64 wedges of 5.625 degrees each.
     */
    private static final int SEGMENTS = 64;
    /**
     * The disc is raised 0.06 blocks above the render origin.
     */
    private static final float LIFT = 0.06F;
    /**
     * Centre vertices get 15% of the edge alpha, so the colour fades in from the rim toward the
     * middle.
     */
    private static final float CENTRE_SHARE = 0.15F;
    /**
     * This is the share of the normalised lifetime used for fading in at the start and out at the
     * end.
     */
    private static final float FADE = 0.12F;
    /**
     * This packed light value sets block and sky light both to maximum, so the disc ignores world
     * lighting.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public AreaRingRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(AreaRingEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        float radius = entity.getRadius();
        // A negative id means nothing is followed. A non-negative id that resolves to no entity
        // leaves follow null, but alpha still comes from heldFade.
        Entity follow = entity.getFollowId() >= 0
                ? entity.level().getEntity(entity.getFollowId())
                : null;
        float alpha = entity.getAlpha() * (entity.getFollowId() >= 0
                ? heldFade(entity, partialTick)
                : fade(entity.age(partialTick)));
        // Zero radius or a fully faded alpha skips everything, including super.render. A fade past
        // the end of life goes negative and lands here too.
        if (radius <= 0 || alpha <= 0) {
            return;
        }
        // Only the low 24 bits are read as RGB. For example, 0xFFAA00 gives r 1.0, g about 0.667
        // and b 0.0.
        int colour = entity.getColor();
        float r = ((colour >> 16) & 0xFF) / 255F;
        float g = ((colour >> 8) & 0xFF) / 255F;
        float b = (colour & 0xFF) / 255F;

        pose.pushPose();

        // The pose stack already sits at this entity's rendered position. Adding the difference of
        // the two interpolated positions therefore draws the shape at the followed entity.
        if (follow != null) {
            double offsetX = Mth.lerp(partialTick, follow.xo, follow.getX())
                    - Mth.lerp(partialTick, entity.xo, entity.getX());
            double offsetY = Mth.lerp(partialTick, follow.yo, follow.getY())
                    - Mth.lerp(partialTick, entity.yo, entity.getY());
            double offsetZ = Mth.lerp(partialTick, follow.zo, follow.getZ())
                    - Mth.lerp(partialTick, entity.zo, entity.getZ());
            pose.translate(offsetX, offsetY, offsetZ);
        }

        if (entity.isSphere()) {
            VertexConsumer sphereConsumer =
                    buffer.getBuffer(LOTMRenderTypes.positionColorTranslucentNoCull());
            sphere(sphereConsumer, pose.last().pose(), radius, r, g, b, alpha);
            // The sphere branch pops its own pose and returns, so it never gets the disc's lift or
            // wedges.
            pose.popPose();
            super.render(entity, yaw, partialTick, pose, buffer, packedLight);
            return;
        }

        pose.translate(0, LIFT, 0);
        Matrix4f matrix = pose.last().pose();
        // The whole pose entry is passed so that setNormal can transform (0,1,0) by its normal
        // matrix.
        var normal = pose.last();
        VertexConsumer consumer =
                buffer.getBuffer(RenderType.entityTranslucent(TEXTURE));
        float centreAlpha = alpha * CENTRE_SHARE;

        for (int i = 0; i < SEGMENTS; i++) {
            float a1 = (float) (Math.PI * 2 * i / SEGMENTS);
            float a2 = (float) (Math.PI * 2 * (i + 1) / SEGMENTS);
            float x1 = (float) Math.cos(a1) * radius, z1 = (float) Math.sin(a1) * radius;
            float x2 = (float) Math.cos(a2) * radius, z2 = (float) Math.sin(a2) * radius;

            // Each wedge is a quad whose first and last vertices are both the centre, which makes
            // it a triangle from the centre to two rim points. Alpha blends from centreAlpha at
            // the middle to the full alpha at the rim.
            vertex(consumer, matrix, normal, 0, 0, r, g, b, centreAlpha);
            vertex(consumer, matrix, normal, x1, z1, r, g, b, alpha);
            vertex(consumer, matrix, normal, x2, z2, r, g, b, alpha);
            vertex(consumer, matrix, normal, 0, 0, r, g, b, centreAlpha);
        }

        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffer, packedLight);
    }

    /**
     * Age is a 0..1 fraction of the lifetime. Ages 0.06 and 0.94 both give 0.5, and 0.5 gives 1.
     * An age above 1 gives a negative value.
     */
    private static float fade(float age) {
        if (age < FADE) {
            return age / FADE;
        }
        if (age > 1F - FADE) {
            return (1F - age) / FADE;
        }
        return 1F;
    }

    private static void sphere(VertexConsumer consumer, Matrix4f matrix,
                               float radius, float r, float g, float b, float alpha) {
        // The mesh has 32 × 32 = 1024 quads. Only position and colour are written, to match the
        // position-colour render type.
        int rings = 32;
        int segments = 32;
        for (int i = 0; i < rings; i++) {
            float lat0 = (float) (Math.PI * (-0.5 + (double) i / rings));
            float lat1 = (float) (Math.PI * (-0.5 + (double) (i + 1) / rings));
            float y0 = (float) Math.sin(lat0) * radius;
            float y1 = (float) Math.sin(lat1) * radius;
            float r0 = (float) Math.cos(lat0) * radius;
            float r1 = (float) Math.cos(lat1) * radius;
            for (int j = 0; j < segments; j++) {
                float lng0 = (float) (2 * Math.PI * j / segments);
                float lng1 = (float) (2 * Math.PI * (j + 1) / segments);
                float x00 = (float) Math.cos(lng0) * r0, z00 = (float) Math.sin(lng0) * r0;
                float x01 = (float) Math.cos(lng1) * r0, z01 = (float) Math.sin(lng1) * r0;
                float x10 = (float) Math.cos(lng0) * r1, z10 = (float) Math.sin(lng0) * r1;
                float x11 = (float) Math.cos(lng1) * r1, z11 = (float) Math.sin(lng1) * r1;
                consumer.addVertex(matrix, x00, y0, z00).setColor(r, g, b, alpha);
                consumer.addVertex(matrix, x01, y0, z01).setColor(r, g, b, alpha);
                consumer.addVertex(matrix, x11, y1, z11).setColor(r, g, b, alpha);
                consumer.addVertex(matrix, x10, y1, z10).setColor(r, g, b, alpha);
            }
        }
    }

    /**
     * Age counts in ticks here. The value ramps up over the first 10 ticks and down over the last
     * 10 before getMaxLife. For example, with maxLife 100 and age 95, left is 5, so the result is
     * 0.5. Past maxLife, the clamp holds it at 0.
     */
    private static float heldFade(AreaRingEntity entity, float partialTick) {
        float age = entity.tickCount + partialTick;
        float left = (float) entity.getMaxLife() - age;
        float ramp = 10;
        return Mth.clamp(Math.min(age, left) / ramp, 0, 1);
    }

    private void vertex(VertexConsumer consumer, Matrix4f matrix, PoseStack.Pose normal,
                        float x, float z, float r, float g, float b, float alpha) {
        // The disc lies flat at y = 0 in the lifted pose. The UV is fixed at 0,0, so every vertex
        // samples the same texel of TEXTURE.
        consumer.addVertex(matrix, x, 0, z)
                .setColor(r, g, b, alpha)
                .setUv(0, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(normal, 0, 1, 0);
    }

    @Override
    public ResourceLocation getTextureLocation(AreaRingEntity entity) {
        return TEXTURE;
    }
}
