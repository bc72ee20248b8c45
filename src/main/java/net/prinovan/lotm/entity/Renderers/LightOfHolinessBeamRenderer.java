/*
 * Animates a two-phase holy beam from the entity's tick count. For the first 18 ticks, two
 * rotating textured circles fade in and grow, one at the beam's height and one at half of it. Over
 * the next 10 ticks, a translucent gold cone grows down from the top to the entity's origin. With
 * the cone come a wider, fainter shell and up to four line rings that appear as the cone's bottom
 * passes them. Each helper fetches its own buffer by render type from the shared MultiBufferSource
 * and draws under the pose given to it.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.LightOfHolinessBeamEntity;

import org.joml.Matrix4f;

/**
 * Renders LightOfHolinessBeamEntity: magic circles that appear at the start, then a cone beam
 * that descends from the top. Full brightness.
 */
public class LightOfHolinessBeamRenderer extends EntityRenderer<LightOfHolinessBeamEntity> {

    /**
     * Only getTextureLocation returns this texture. None of the render types below bind it.
     */
    private static final ResourceLocation CORE_TEX =
            ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/light_of_holiness_core.png");
    private static final ResourceLocation RUNE_TEX =
            ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/light_of_holiness_rune.png");
    private static final ResourceLocation CIRCLE_TEX = ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/light_circle3.png");

    /**
     * The circle is drawn as textured quads with additive blending. It writes colour only and no
     * depth, so the two circles and the cone never hide one another through the depth buffer.
     */
    private static final RenderType CIRCLE_TYPE = RenderType.create(
            "circle_tex",
            DefaultVertexFormat.POSITION_TEX_COLOR,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getPositionTexColorShader))
                    .setTextureState(new RenderStateShard.TextureStateShard(CIRCLE_TEX, false, false))
                    .setTransparencyState(RenderStateShard.ADDITIVE_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * In DEBUG_LINES mode, each pair of vertices forms its own segment, so the callers emit start
     * and end points in pairs.
     */
    private static final RenderType HOLY_LINES = RenderType.create(
            "holy_lines",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.DEBUG_LINES,
            256,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getPositionColorShader))
                    .setTransparencyState(RenderStateShard.ADDITIVE_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .createCompositeState(false));

    /**
     * The cone uses alpha-blended translucency rather than additive blending. Its alpha therefore
     * controls how much of the scene behind shows through.
     */
    private static final RenderType HOLY_QUADS_SOLID = RenderType.create(
            "holy_quads_solid",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getPositionColorShader))
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Textured quads using the rune texture, with the same additive, colour-only state as
     * CIRCLE_TYPE.
     */
    private static final RenderType HOLY_QUADS_TEX = RenderType.create(
            "holy_quads_tex",
            DefaultVertexFormat.POSITION_TEX_COLOR,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getPositionTexColorShader))
                    .setTextureState(new RenderStateShard.TextureStateShard(RUNE_TEX, false, false))
                    .setTransparencyState(RenderStateShard.ADDITIVE_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Approximates a horizontal circle at height y with 64 chords. Each pass emits one start and
     * end pair, and the last chord ends at angle 2π, which closes the loop.
     */
    private void renderOutlineRing(PoseStack poseStack, MultiBufferSource buffer, float radius, float y,
                                   float r, float g, float b, float a) {
        VertexConsumer vc = buffer.getBuffer(HOLY_LINES);
        Matrix4f mat = poseStack.last().pose();
        int segments = 64;
        for (int i = 0; i < segments; i++) {
            double a1 = ((double) i / segments) * Math.PI * 2.0;
            double a2 = ((double) (i + 1) / segments) * Math.PI * 2.0;
            float x1 = (float) (Math.cos(a1) * radius);
            float z1 = (float) (Math.sin(a1) * radius);
            float x2 = (float) (Math.cos(a2) * radius);
            float z2 = (float) (Math.sin(a2) * radius);
            vc.addVertex(mat, x1, y, z1).setColor(r, g, b, a);
            vc.addVertex(mat, x2, y, z2).setColor(r, g, b, a);
        }
    }

    public LightOfHolinessBeamRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(LightOfHolinessBeamEntity entity, float yaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // A zero or negative size draws nothing. This also keeps the later divisions by height
        // from seeing zero.
        float width = entity.getBeamWidth();
        float height = entity.getBeamHeight();
        if (width <= 0.0f || height <= 0.0f) return;
        float time = (entity.level().getGameTime() + partialTicks) * 0.05f;
        // With pulse fixed at 1, baseGlow comes to 1.0 and outlineAlpha to 0.2.
        float pulse = 1.0f;
        // Partial ticks keep the animation smooth between game ticks.
        float tick = entity.tickCount + partialTicks;
        float circleAppearTicks = 18.0f;
        float descendTicks = 10.0f;
        // Example: at tick 9, circleProgress is 0.5 and descend is clamped to 0. At tick 23,
        // circleProgress is 1, descend is 0.5, and the cone's bottom sits at half height. From
        // tick 28 onward the bottom reaches 0.
        float circleProgress = clamp01(tick / circleAppearTicks);
        float descendProgress = clamp01((tick - circleAppearTicks) / descendTicks);
        float beamBottomY = height * (1.0f - descendProgress);

        poseStack.pushPose();

        // The factors reduce to width times 1.0; width 2 gives a base radius of 2 and a top radius
        // of 2.8.
        float baseRadius = (width / 2.0f) * 2.5f * 0.8f;
        float topRadius = width * 1.4f;
        float baseGlow = 0.7f + 0.3f * pulse;
        float r = baseGlow;
        float g = 0.85f * baseGlow;
        float b = 0.35f * baseGlow;

        // The circles are drawn on every frame, including after the descent finishes. Their size
        // and alpha keep following circleProgress.
        renderMagicCircle(entity, poseStack, buffer, partialTicks, width, height, circleProgress, r, g, b);
        // The cone, shell and rings wait until the circles have finished appearing.
        if (descendProgress > 0.0f) {
            renderCone(poseStack, buffer, baseRadius, topRadius, height, beamBottomY, height, 1.0f, 1.0f);
            float outlineAlpha = 0.12f + 0.08f * pulse;
            // The shell is 5% wider, slightly dimmer and mostly transparent, giving the inner cone
            // a soft edge.
            renderCone(poseStack, buffer, baseRadius * 1.05f, topRadius * 1.05f, height, beamBottomY, height, 0.92f, outlineAlpha);
            renderBeamOutlineRings(entity, poseStack, buffer, width, height, beamBottomY, r, g, b);
        }

        poseStack.popPose();
        super.render(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Draws a flat textured square in the XZ plane. The square is lifted to y, spun about the
     * vertical axis, and scaled so it spans plus and minus radius. Push and pop keep these
     * transforms local to the one circle.
     */
    private void renderImportedCircle(PoseStack poseStack, MultiBufferSource buffer,
                                      float radius, float y, float rotation,
                                      float r, float g, float b, float a) {
        poseStack.pushPose();
        poseStack.translate(0.0F, y, 0.0F);
        poseStack.mulPose(Axis.YP.rotation(rotation)); // use Y-axis rotation
        poseStack.scale(radius, radius, radius);

        Matrix4f mat = poseStack.last().pose();
        VertexConsumer vc = buffer.getBuffer(CIRCLE_TYPE);

        // Flat quad in XZ plane
        vc.addVertex(mat, -1, 0, -1).setColor(r, g, b, a).setUv(0, 1);
        vc.addVertex(mat, -1, 0,  1).setColor(r, g, b, a).setUv(0, 0);
        vc.addVertex(mat,  1, 0,  1).setColor(r, g, b, a).setUv(1, 0);
        vc.addVertex(mat,  1, 0, -1).setColor(r, g, b, a).setUv(1, 1);

        poseStack.popPose();
    }

    private static float clamp01(float v) {
        return v < 0.0f ? 0.0f : (v > 1.0f ? 1.0f : v);
    }

    /**
     * The radius grows linearly with height, from baseRadius at y 0 to topRadius at y equal to
     * height. Only the slice between yBottom and yTop is drawn, so the visible part of the cone
     * keeps its final shape while it descends.
     */
    private void renderCone(PoseStack poseStack, MultiBufferSource buffer, float baseRadius,
                            float topRadius, float height, float yBottom, float yTop, float brightness, float alpha) {
        VertexConsumer vc = buffer.getBuffer(HOLY_QUADS_SOLID);
        Matrix4f mat = poseStack.last().pose();
        int segments = 32;
        float r = brightness;
        float g = 0.95f * brightness;
        float b = 0.6f * brightness;
        float botFrac = height <= 0 ? 0 : (yBottom / height);
        float topFrac = height <= 0 ? 0 : (yTop / height);
        // Example: base 2, top 2.8, height 10 and yBottom 5 give botFrac 0.5 and a bottom radius
        // of 2 plus 0.8 times 0.5, which is 2.4.
        float botRadius = baseRadius + (topRadius - baseRadius) * botFrac;
        float topRad = baseRadius + (topRadius - baseRadius) * topFrac;
        for (int i = 0; i < segments; i++) {
            double a1 = ((double) i / segments) * Math.PI * 2.0;
            double a2 = ((double) (i + 1) / segments) * Math.PI * 2.0;
            float bx1 = (float) (Math.cos(a1) * botRadius);
            float bz1 = (float) (Math.sin(a1) * botRadius);
            float bx2 = (float) (Math.cos(a2) * botRadius);
            float bz2 = (float) (Math.sin(a2) * botRadius);
            float tx1 = (float) (Math.cos(a1) * topRad);
            float tz1 = (float) (Math.sin(a1) * topRad);
            float tx2 = (float) (Math.cos(a2) * topRad);
            float tz2 = (float) (Math.sin(a2) * topRad);
            // Each of the 32 side panels is written twice, the second time with reversed vertex
            // order, so the panel exists in both windings.
            vc.addVertex(mat, bx1, yBottom, bz1).setColor(r, g, b, alpha);
            vc.addVertex(mat, tx1, yTop, tz1).setColor(r, g, b, alpha);
            vc.addVertex(mat, tx2, yTop, tz2).setColor(r, g, b, alpha);
            vc.addVertex(mat, bx2, yBottom, bz2).setColor(r, g, b, alpha);
            vc.addVertex(mat, bx2, yBottom, bz2).setColor(r, g, b, alpha);
            vc.addVertex(mat, tx2, yTop, tz2).setColor(r, g, b, alpha);
            vc.addVertex(mat, tx1, yTop, tz1).setColor(r, g, b, alpha);
            vc.addVertex(mat, bx1, yBottom, bz1).setColor(r, g, b, alpha);
        }
    }

    private void renderMagicCircle(LightOfHolinessBeamEntity beam, PoseStack poseStack, MultiBufferSource buffer,
                                   float partialTicks, float width, float height, float appear, float r, float g, float b) {
        float beamRadius = width / 2.0f;
        // The scale goes from 0.6 to 1 as appear goes from 0 to 1. At appear 0 the alpha is also
        // 0, so the circles fade in while they grow.
        float scale = 0.6f + 0.4f * appear;

        // Define visual scale only
        float topRadius = beamRadius * 6.0f * scale;
        float midRadius = beamRadius * 4.0f * scale;

        float topY = height;
        float midY = height * 0.5f;

        // Rotation animation (separate from actual position)
        float time = (beam.level().getGameTime() + partialTicks) * 0.05f;
        // At 0.05 per tick, the top circle turns 0.015 radians per tick. The middle circle turns
        // 0.0225 radians per tick in the opposite direction.
        float topRot = time * 0.3f;
        float midRot = -time * 0.45f;

        // Draw top circle
        renderImportedCircle(poseStack, buffer, topRadius, topY, topRot, r, g, b, 1.0f * appear);

        // Draw mid circle
        renderImportedCircle(poseStack, buffer, midRadius, midY, midRot, r, g, b, 0.9f * appear);
    }

    /**
     * Places four rings evenly between 0 and height and skips any ring below the cone's current
     * bottom. With height 10, the rings sit at 8, 6, 4 and 2, appearing one by one as the beam
     * descends.
     */
    private void renderBeamOutlineRings(LightOfHolinessBeamEntity beam, PoseStack poseStack, MultiBufferSource buffer,
                                        float width, float height, float beamBottomY, float r, float g, float b) {
        float ringRadius = width * 1.2f;
        int ringCount = 4;
        float spacing = height / (ringCount + 1);
        for (int i = 1; i <= ringCount; i++) {
            float y = height - i * spacing;
            if (y < beamBottomY) continue;
            float alpha = 0.35f;
            renderOutlineRing(poseStack, buffer, ringRadius, y, r, g, b, alpha);
        }
    }

    /**
     * Draws a 96-segment line circle whose start angle advances with game time times speed, so the
     * circle appears to rotate. The pulse parameter does not enter the result.
     */
    private void renderSigilLayer(LightOfHolinessBeamEntity beam, PoseStack poseStack, MultiBufferSource buffer,
                                  float partialTicks, float radius, float yOffset, float speed, float pulse, float alpha,
                                  float r, float g, float b) {
        VertexConsumer vc = buffer.getBuffer(HOLY_LINES);
        Matrix4f mat = poseStack.last().pose();
        int segments = 96;
        float time = (beam.level().getGameTime() + partialTicks) * 0.05f * speed;
        for (int i = 0; i < segments; i++) {
            double a1 = ((double) i / segments) * Math.PI * 2.0 + time;
            double a2 = ((double) (i + 1) / segments) * Math.PI * 2.0 + time;
            vc.addVertex(mat, (float) (Math.cos(a1) * radius), yOffset, (float) (Math.sin(a1) * radius)).setColor(r, g, b, alpha);
            vc.addVertex(mat, (float) (Math.cos(a2) * radius), yOffset, (float) (Math.sin(a2) * radius)).setColor(r, g, b, alpha);
        }
    }

    @Override public ResourceLocation getTextureLocation(LightOfHolinessBeamEntity entity) { return CORE_TEX; }
}
