/*
 * Draws a sun-like effect at the entity: nested translucent spheres with rays spraying outward, in
 * a plain or a manifested style chosen by the entity. render checks the radius and, for grafted
 * suns, hides the effect from its owner in first person. It then either spins the pose and calls
 * renderSphere and renderRays, or calls renderManifested, which adds a pulsing corona and evenly
 * spread long rays. Every ray is a three-sided pyramid from the origin, built by drawRay or
 * drawColoredRay from degenerate quads. The ray loops rotate the shared pose stack, so pushes and
 * pops must stay balanced for render's final popPose to restore the caller's pose.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.prinovan.lotm.entity.FlaringSunEntity;
import net.prinovan.lotm.util.LOTMRenderTypes;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

public class FlaringSunRenderer extends EntityRenderer<FlaringSunEntity> {
    public FlaringSunRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(FlaringSunEntity entity, float entityYaw, float partialTick, @NotNull PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
        float radius = entity.getRadius();
        if (radius <= 0.0F) {
            return;
        }
        if (entity.isGrafted()) {
            // Hide a grafted sun from its owner's own first-person view
            Minecraft mc = Minecraft.getInstance();
            // All three must hold: a local player exists, the camera is first-person, and that
            // player owns the sun; in third person the owner still sees it.
            if (mc.player != null && mc.options.getCameraType().isFirstPerson() && entity.isOwnedBy(mc.player.getUUID())) {
                return;
            }
        }
        // Age in ticks includes the partial tick, so spins and pulses move smoothly between ticks.
        float age = entity.tickCount + partialTick;
        VertexConsumer consumer = bufferSource.getBuffer(LOTMRenderTypes.lightningNoCull());
        // The plain sun's spin and all ray rotations made inside the branch are undone by the
        // popPose after it.
        poseStack.pushPose();
        if (entity.isManifested()) {
            renderManifested(consumer, poseStack, age);
        } else {
            // The plain sun turns 1.5 degrees per tick about Y, which is 30 degrees a second at 20
            // ticks per second.
            poseStack.mulPose(Axis.YP.rotationDegrees(age * 1.5F));
            float sphereScale = 1.0F;
            // An outer shell at radius 1 and a smaller, brighter core at 0.6, both fixed in model
            // units.
            renderSphere(consumer, poseStack, sphereScale, 255, 150, 30, 0.45F);
            renderSphere(consumer, poseStack, sphereScale * 0.6F, 255, 225, 110, 0.55F);
            renderRays(consumer, poseStack, age);
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Tessellates a sphere into 16 latitude bands from -π/2 to π/2 with 16 longitude cells each,
     * emitting one quad per cell, 256 in all; band heights are sin(lat)*radius and ring radii
     * cos(lat)*radius.
     */
    private void renderSphere(VertexConsumer consumer, PoseStack poseStack, float sphereRadius, int r, int g, int b, float alpha) {
        Matrix4f matrix = poseStack.last().pose();
        int a = (int) (alpha * 255.0F);
        int slices = 16;
        int stacks = 16;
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
                vertex(consumer, matrix, cos0 * zr0, y0, sin0 * zr0, r, g, b, a);
                vertex(consumer, matrix, cos1 * zr0, y0, sin1 * zr0, r, g, b, a);
                vertex(consumer, matrix, cos1 * zr1, y1, sin1 * zr1, r, g, b, a);
                vertex(consumer, matrix, cos0 * zr1, y1, sin0 * zr1, r, g, b, a);
            }
        }
    }

    private void renderRays(VertexConsumer consumer, PoseStack poseStack, float age) {
        // Fixed seed keeps the ray layout stable between frames
        RandomSource random = RandomSource.create(432L);
        // Rotations are never popped inside the loop, so each ray's orientation builds on all
        // earlier ones until render's popPose. Each ray draws exactly eight random values, so
        // changing that count reshuffles every later ray.
        for (int i = 0; i < 48; i++) {
            poseStack.mulPose(Axis.XP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(random.nextFloat() * 360.0F));
            // Only this last angle grows with age, at 2 degrees per tick, which makes the spray
            // turn; because rotations compound, later rays also carry the drift of earlier ones.
            poseStack.mulPose(Axis.ZP.rotationDegrees(random.nextFloat() * 360.0F + age * 2.0F));
            // Length runs from 1.1 to 1.5 and width from 0.08 to 0.2, so ray tips reach past the
            // outer sphere of radius 1.
            float length = random.nextFloat() * 0.4F + 1.1F;
            float width = random.nextFloat() * 0.12F + 0.08F;
            drawRay(consumer, poseStack.last().pose(), length, width);
        }
    }

    private void renderManifested(VertexConsumer consumer, PoseStack poseStack, float age) {
        // pulse swings between 0 and 1 on a sine with period 2π/0.1, about 63 ticks.
        float pulse = 0.5F + 0.5F * (float) Math.sin(age * 0.1F);
        poseStack.pushPose();
        // The spheres and the corona share a slow spin of 0.8 degrees per tick; the god rays are
        // drawn after the popPose, so they get their own spin instead.
        poseStack.mulPose(Axis.YP.rotationDegrees(age * 0.8F));
        // Alpha pulses between 0.40 and 0.52 for the shell and between 0.55 and 0.70 for the core.
        renderSphere(consumer, poseStack, 1.0F, 255, 240, 190, 0.4F + 0.12F * pulse);
        renderSphere(consumer, poseStack, 0.6F, 255, 255, 240, 0.55F + 0.15F * pulse);
        renderCorona(consumer, poseStack, age);
        poseStack.popPose();
        renderGodRays(consumer, poseStack, age);
    }

    private void renderCorona(VertexConsumer consumer, PoseStack poseStack, float age) {
        // A fixed seed gives the same 24 corona rays every frame; as in renderRays, rotations
        // accumulate across iterations and are undone by renderManifested's popPose.
        RandomSource random = RandomSource.create(1337L);
        for (int i = 0; i < 24; i++) {
            poseStack.mulPose(Axis.XP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(random.nextFloat() * 360.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(random.nextFloat() * 360.0F + age * 1.5F));
            // Adding i offsets each ray's phase so the rays do not breathe in unison.
            float wave = 0.5F + 0.5F * (float) Math.sin(age * 0.1F + i);
            // Length ranges from 1.3 to 2.3: a fixed random part up to 0.4 plus a wave part up to
            // 0.6.
            float length = 1.3F + random.nextFloat() * 0.4F + wave * 0.6F;
            float width = random.nextFloat() * 0.14F + 0.1F;
            // Opaque at the base, fading to alpha 0 at the tip.
            drawColoredRay(consumer, poseStack.last().pose(), length, width, 255, 250, 220, 255, 255, 240, 180, 0);
        }
    }

    private void renderGodRays(VertexConsumer consumer, PoseStack poseStack, float age) {
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(age * 3.0F));
        int count = 12;
        // Spread the rays evenly over the sphere using the golden angle
        for (int i = 0; i < count; i++) {
            // Each ray is pushed and popped, so unlike the corona, its rotations do not stack on
            // the previous ray's.
            poseStack.pushPose();
            // y steps evenly from 1 - 1/count down to -(1 - 1/count); for count 12, i = 0 gives
            // about 0.917. r is the ring radius at that height, so (x, y, z) is a unit vector.
            float y = 1.0F - (i + 0.5F) * 2.0F / count;
            float r = (float) Math.sqrt(Math.max(0.0F, 1.0F - y * y));
            // phi advances by about 137.5 degrees per ray, in radians, so rays at neighbouring
            // heights land far apart around the axis.
            float phi = i * 2.399963F;
            float x = (float) Math.cos(phi) * r;
            float z = (float) Math.sin(phi) * r;
            // Rays are drawn along local +Y. Rotating about X by pitch = acos(y) tips +Y to (0, y,
            // r), and rotating about Y by yaw = atan2(x, z) then swings that to (x, y, z); with
            // mulPose Y before X, the X rotation reaches the vertices first.
            float yaw = (float) Math.toDegrees(Math.atan2(x, z));
            float pitch = (float) Math.toDegrees(Math.acos(y));
            poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
            poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
            float wave = 0.5F + 0.5F * (float) Math.sin(age * 0.08F + i * 0.7F);
            // Length pulses between 3.0 and 4.5, with each ray's phase offset by 0.7 radians.
            float length = 3.0F + wave * 1.5F;
            drawColoredRay(consumer, poseStack.last().pose(), length, 0.1F, 255, 255, 235, 255, 255, 245, 190, 0);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    /**
     * Builds a three-sided pyramid with its apex at the origin and its open base at height length:
     * an equilateral triangle with corners at distance width from the Y axis, 120 degrees apart
     * (0.866 is sin 60°). The a colour goes on the apex and the t colour on the base corners, so
     * the ray blends between them along its length.
     */
    private void drawColoredRay(VertexConsumer consumer, Matrix4f matrix, float length, float width, int ar, int ag, int ab, int aa, int tr, int tg, int tb, int ta) {
        float h = 0.866F * width;
        float ax = -h;
        float az = -0.5F * width;
        float bx = h;
        float bz = -0.5F * width;
        float cx = 0.0F;
        float cz = width;
        // Faces go a-b, b-c and c-a, so the three sides close around the axis; no base face is
        // drawn.
        coloredRayFace(consumer, matrix, ax, az, bx, bz, length, ar, ag, ab, aa, tr, tg, tb, ta);
        coloredRayFace(consumer, matrix, bx, bz, cx, cz, length, ar, ag, ab, aa, tr, tg, tb, ta);
        coloredRayFace(consumer, matrix, cx, cz, ax, az, length, ar, ag, ab, aa, tr, tg, tb, ta);
    }

    // The last vertex is repeated so the quad collapses into a triangle
    private void coloredRayFace(VertexConsumer consumer, Matrix4f matrix, float x1, float z1, float x2, float z2, float length, int ar, int ag, int ab, int aa, int tr, int tg, int tb, int ta) {
        vertex(consumer, matrix, 0.0F, 0.0F, 0.0F, ar, ag, ab, aa);
        vertex(consumer, matrix, x1, length, z1, tr, tg, tb, ta);
        vertex(consumer, matrix, x2, length, z2, tr, tg, tb, ta);
        vertex(consumer, matrix, x2, length, z2, tr, tg, tb, ta);
    }

    private void drawRay(VertexConsumer consumer, Matrix4f matrix, float length, float width) {
        float h = 0.866F * width;
        float ax = -h;
        float az = -0.5F * width;
        float bx = h;
        float bz = -0.5F * width;
        float cx = 0.0F;
        float cz = width;
        rayFace(consumer, matrix, ax, az, bx, bz, length);
        rayFace(consumer, matrix, bx, bz, cx, cz, length);
        rayFace(consumer, matrix, cx, cz, ax, az, length);
    }

    private void rayFace(VertexConsumer consumer, Matrix4f matrix, float x1, float z1, float x2, float z2, float length) {
        // This is the same degenerate-quad face as coloredRayFace, but apex and tip supply fixed
        // colours.
        apex(consumer, matrix);
        tip(consumer, matrix, x1, length, z1);
        tip(consumer, matrix, x2, length, z2);
        tip(consumer, matrix, x2, length, z2);
    }

    private void apex(VertexConsumer consumer, Matrix4f matrix) {
        vertex(consumer, matrix, 0.0F, 0.0F, 0.0F, 255, 225, 90, 255);
    }

    private void tip(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z) {
        // Tips have alpha 0, so each plain ray fades from an opaque apex to nothing at its end.
        vertex(consumer, matrix, x, y, z, 255, 100, 0, 0);
    }

    private void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, int r, int g, int b, int a) {
        consumer.addVertex(matrix, x, y, z).setColor(r, g, b, a);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull FlaringSunEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }

    @Override
    public boolean shouldRender(FlaringSunEntity entity, @NotNull Frustum camera, double camX, double camY, double camZ) {
        // Always drawn, ignoring frustum culling, so rays and corona reaching past the entity's
        // box are not dropped when that box is out of view.
        return true;
    }
}
