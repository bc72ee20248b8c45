/*
 * Draws a tall, untextured, gold square column rising straight up from the entity. The column is
 * built from four vertical quads, and its top and bottom are left open. render shifts the pose up
 * by half the column's height and then calls renderBeam, which centres the quads on that shifted
 * origin. The colour is fixed per vertex and ignores world light. Frustum culling is turned off so
 * the column stays drawn however far it reaches.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.HolyLightBeamEntity;

import org.joml.Matrix4f;

public class HolyLightBeamRenderer extends EntityRenderer<HolyLightBeamEntity> {

    /* Texture only needed by the API even if we render entirely with code. */
    private static final ResourceLocation DUMMY_TEXTURE = ResourceLocation.fromNamespaceAndPath("lotm",
            "textures/entity/white.png");

    private static final float VISUAL_HEIGHT_EXTENSION = 10000F;

    /**
     * Coloured quads with no texture and additive blending, so the beam brightens whatever lies
     * behind it. Culling is off so each face shows from both sides. The beam writes depth and
     * tests with less-or-equal.
     */
    private static final RenderType BEAM_TYPE = RenderType.create(
            "holy_light_beam",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            256,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderType.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderType.ADDITIVE_TRANSPARENCY)
                    .setWriteMaskState(RenderType.COLOR_DEPTH_WRITE)
                    .setCullState(RenderType.NO_CULL)
                    .setDepthTestState(RenderType.LEQUAL_DEPTH_TEST)
                    .createCompositeState(false));

    public HolyLightBeamRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    // ---------------------------------------------------------------------------------
    // Render
    // ---------------------------------------------------------------------------------
    @Override
    public void render(HolyLightBeamEntity entity, float yaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {

        // The entity's hitbox width becomes both sides of the square cross-section.
        float width = entity.getWidth();

        // The translation is pushed so it cannot leak into the base class render or later
        // entities.
        poseStack.pushPose();

        // Move upward by the half height so the column starts at the entity and rises above it.
        poseStack.translate(0.0F, 5000.0F, 0.0F);
        // The translate and the halfHeight argument must stay equal: 5000 up plus a half-height of
        // 5000 puts the column from y 0 to y 10000 relative to the entity.
        renderBeam(poseStack, buffer, width, 5000.0F);

        poseStack.popPose();

        // The base class runs after popPose, so it sees the untranslated entity pose.
        super.render(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    // ---------------------------------------------------------------------------------
    // Visual only: tall pale beam column above the entity.
    // Full brightness (packedLight ignored); self-illuminating.
    // ---------------------------------------------------------------------------------
    private void renderBeam(PoseStack poseStack, MultiBufferSource buffer, float width, float halfHeight) {

        VertexConsumer vc = buffer.getBuffer(BEAM_TYPE);
        Matrix4f mat = poseStack.last().pose();

        // The beam is centred on the axis; for example, width 1.0 gives hw 0.5 and faces at x and
        // z of plus and minus 0.5.
        float hw = width / 2F;

        float minX = -hw, maxX = hw;
        float minY = -halfHeight, maxY = halfHeight;
        float minZ = -hw, maxZ = hw;

        // Pale orange/gold: R255 G220 B100, full alpha
        int r = 255;
        // Colour channels are 0 to 255 integers here, unlike the float colours used by the other
        // renderers.
        int g = 220;
        int b = 100;
        int a = 255;

        float ymin = minY;
        float ymax = maxY;

        // Front
        vc.addVertex(mat, minX, ymin, maxZ).setColor(r, g, b, a);
        // Each face lists its four corners in loop order as QUADS mode expects. Winding direction
        // does not hide faces because culling is disabled.
        vc.addVertex(mat, maxX, ymin, maxZ).setColor(r, g, b, a);
        vc.addVertex(mat, maxX, ymax, maxZ).setColor(r, g, b, a);
        vc.addVertex(mat, minX, ymax, maxZ).setColor(r, g, b, a);

        // Back
        vc.addVertex(mat, maxX, ymin, minZ).setColor(r, g, b, a);
        vc.addVertex(mat, minX, ymin, minZ).setColor(r, g, b, a);
        vc.addVertex(mat, minX, ymax, minZ).setColor(r, g, b, a);
        vc.addVertex(mat, maxX, ymax, minZ).setColor(r, g, b, a);

        // Left
        vc.addVertex(mat, minX, ymin, minZ).setColor(r, g, b, a);
        vc.addVertex(mat, minX, ymin, maxZ).setColor(r, g, b, a);
        vc.addVertex(mat, minX, ymax, maxZ).setColor(r, g, b, a);
        vc.addVertex(mat, minX, ymax, minZ).setColor(r, g, b, a);

        // Right
        vc.addVertex(mat, maxX, ymin, maxZ).setColor(r, g, b, a);
        vc.addVertex(mat, maxX, ymin, minZ).setColor(r, g, b, a);
        vc.addVertex(mat, maxX, ymax, minZ).setColor(r, g, b, a);
        vc.addVertex(mat, maxX, ymax, maxZ).setColor(r, g, b, a);

        // Top and bottom omitted so the beam appears as an open column.
    }

    // ---------------------------------------------------------------------------------
    // Always render (tall beam extends from entity).
    // ---------------------------------------------------------------------------------
    @Override
    public boolean shouldRender(HolyLightBeamEntity entity, Frustum camera,
                                double camX, double camY, double camZ) {
        // Returning true skips the frustum check, which only knows the small entity box, not a
        // column thousands of blocks tall.
        return true;
    }

    @Override
    public ResourceLocation getTextureLocation(HolyLightBeamEntity entity) {
        // Nothing binds this texture, because BEAM_TYPE has no texture state.
        return DUMMY_TEXTURE;
    }
}
