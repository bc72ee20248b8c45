/*
 * Draws a sunlight trail entity as a glowing golden box that runs from the entity's position to a
 * stored end offset. render turns that offset into a yaw and a pitch so the local Y axis points
 * along it. It centres the pose halfway along, and renderBeam writes the four long faces with a
 * fading alpha. Colour-only vertices in an additive render type make the beam brighten what lies
 * behind it. Culling is turned off so the beam is drawn wherever the entity is.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.SunlightTrailEntity;

import org.joml.Matrix4f;

public class SunlightTrailRenderer extends EntityRenderer<SunlightTrailEntity> {

    /**
     * The engine asks for this through getTextureLocation, but the beam's render type uses a
     * position-colour format and samples no texture.
     */
    private static final ResourceLocation DUMMY_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/white.png");

    /**
     * Quads with position and colour only, additive blending, no face culling, depth test
     * less-or-equal, and writes to both colour and depth.
     */
    private static final RenderType TRAIL_TYPE = RenderType.create(
            "sunlight_trail",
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
                    .createCompositeState(false)
    );

    public SunlightTrailRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(SunlightTrailEntity entity, float yaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {

        Vec3 offset = entity.getEndOffset();
        double length = offset.length();
        // Offsets shorter than 0.01 are skipped, so no near-zero-length box gets drawn.
        if (length < 0.01) return;

        float age = entity.tickCount + partialTicks;
        float maxLife = 160.0F;
        // Alpha falls in a straight line from 200 at age 0 to 0 at age 160; at age 80 it is 100.
        // Past 160 the result is zero or negative, and the early return ends drawing.
        int alpha = (int)(200 * (1.0F - age / maxLife));
        if (alpha <= 0) return;

        poseStack.pushPose();

        double horizontal = Math.sqrt(offset.x * offset.x + offset.z * offset.z);
        // Rotating Y by angleY after X by angleX carries local +Y onto the offset's direction. For
        // example, offset (0, 0, 3) gives angleY 0 and angleX 90, so the beam lies along +Z.
        float angleY = (float)(Math.atan2(offset.x, offset.z) * (180.0 / Math.PI));
        float angleX = (float)(Math.atan2(horizontal, offset.y) * (180.0 / Math.PI));

        poseStack.mulPose(Axis.YP.rotationDegrees(angleY));
        poseStack.mulPose(Axis.XP.rotationDegrees(angleX));
        // The box in renderBeam is centred on the origin, so moving half the length along the
        // beam's axis makes it span from the entity to the end point.
        poseStack.translate(0, length / 2.0, 0);

        renderBeam(poseStack, buffer, entity.getBeamWidth(), (float)(length / 2.0), alpha);

        poseStack.popPose();

        // The base renderer still runs after the beam, for its usual extras such as the name tag.
        super.render(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Writes a box width by width in cross-section and 2 * halfLength long along local Y. Only the
     * four sides are emitted and the ends stay open.
     */
    private void renderBeam(PoseStack poseStack, MultiBufferSource buffer,
                            float width, float halfLength, int alpha) {
        VertexConsumer vc = buffer.getBuffer(TRAIL_TYPE);
        Matrix4f mat = poseStack.last().pose();

        float hw = width / 2.0F;
        float minX = -hw, maxX = hw;
        float minY = -halfLength, maxY = halfLength;
        float minZ = -hw, maxZ = hw;

        // A warm golden tint, with the fading alpha passed in from render.
        int r = 255, g = 210, b = 90;

        // +Z face
        vc.addVertex(mat, minX, minY, maxZ).setColor(r, g, b, alpha);
        vc.addVertex(mat, maxX, minY, maxZ).setColor(r, g, b, alpha);
        vc.addVertex(mat, maxX, maxY, maxZ).setColor(r, g, b, alpha);
        vc.addVertex(mat, minX, maxY, maxZ).setColor(r, g, b, alpha);
        // -Z face
        vc.addVertex(mat, maxX, minY, minZ).setColor(r, g, b, alpha);
        vc.addVertex(mat, minX, minY, minZ).setColor(r, g, b, alpha);
        vc.addVertex(mat, minX, maxY, minZ).setColor(r, g, b, alpha);
        vc.addVertex(mat, maxX, maxY, minZ).setColor(r, g, b, alpha);
        // -X face
        vc.addVertex(mat, minX, minY, minZ).setColor(r, g, b, alpha);
        vc.addVertex(mat, minX, minY, maxZ).setColor(r, g, b, alpha);
        vc.addVertex(mat, minX, maxY, maxZ).setColor(r, g, b, alpha);
        vc.addVertex(mat, minX, maxY, minZ).setColor(r, g, b, alpha);
        // +X face
        vc.addVertex(mat, maxX, minY, maxZ).setColor(r, g, b, alpha);
        vc.addVertex(mat, maxX, minY, minZ).setColor(r, g, b, alpha);
        vc.addVertex(mat, maxX, maxY, minZ).setColor(r, g, b, alpha);
        vc.addVertex(mat, maxX, maxY, maxZ).setColor(r, g, b, alpha);
    }

    @Override
    public boolean shouldRender(SunlightTrailEntity entity, Frustum camera,
                                double camX, double camY, double camZ) {
        // Skipping the frustum test keeps the beam visible even when the entity's own box is off
        // screen.
        return true;
    }

    @Override
    public ResourceLocation getTextureLocation(SunlightTrailEntity entity) {
        return DUMMY_TEXTURE;
    }
}
