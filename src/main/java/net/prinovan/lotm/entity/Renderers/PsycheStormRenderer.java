/*
 * Renders a short-lived glyph entity as one textured square that always faces the camera. A static
 * table maps each glyph index from the entity to a texture; render builds four vertices on the
 * camera-rotated pose and hands them to a translucent entity buffer. The render type comes from
 * getTextureLocation, so the glyph choice and the texture lookup are tied together. Transparency
 * is worked out each frame from the entity's age and its maximum life.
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
import net.prinovan.lotm.entity.PsycheStormEntity;

import org.joml.Matrix4f;

/// Renderer for {@link PsycheStormEntity}. Draws one camera-facing glyph quad, using one of the
/// textures/particle/sga_*.png textures set up at class-init, in a pale violet tint whose alpha
/// fades out over the entity's lifetime.
public class PsycheStormRenderer extends EntityRenderer<PsycheStormEntity> {

    /**
     * Filled once by the static block below; getTextureLocation indexes it modulo its length, so
     * the length sets how many distinct glyphs exist.
     */
    private static final ResourceLocation[] GLYPHS = new ResourceLocation[26];
    private static final float SIZE = 0.40f;

    static {
        for (int i = 0; i < GLYPHS.length; i++) {
            // The char arithmetic gives one file per letter, 'a' at index 0 through 'z' at index
            // 25.
            GLYPHS[i] = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/particle/sga_" + (char) ('a' + i) + ".png");
        }
    }

    public PsycheStormRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(PsycheStormEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        // Push so that the camera rotation applies only to this quad and is undone by the popPose
        // below.
        poseStack.pushPose();
        // Camera-facing quad: rotate to the camera's orientation.
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        // The pose after the camera rotation supplies both the vertex matrix and the normal
        // transform.
        PoseStack.Pose last = poseStack.last();
        var pose = last.pose();
        PoseStack.Pose normal = last;

        // Chooses the texture through getTextureLocation, so the glyph index decides which sga_
        // texture is bound.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(getTextureLocation(entity)));

        // Fade out linearly over the lifetime.
        int maxLife = Math.max(1, entity.getMaxLife());
        // maxLife is held to at least 1, which avoids dividing by zero. For example, a maxLife of
        // 40 at tickCount 10 with partialTicks 0 gives lifeFrac 0.25, and then alpha is (int)(255
        // × 0.75) = 191.
        float lifeFrac = Mth.clamp((entity.tickCount + partialTicks) / maxLife, 0f, 1f);
        int alpha = (int) (255f * (1f - lifeFrac));

        // Quad half-extent in blocks.
        float h = 0.2f;
        // Corners run counter-clockwise from bottom-left, with h = 0.2 giving a 0.4-block square.
        // The v value is 1 at the bottom and 0 at the top, so the texture shows upright.
        vertex(vc, pose, normal, packedLight, alpha, -h, -h, 0f, 1f);
        vertex(vc, pose, normal, packedLight, alpha,  h, -h, 1f, 1f);
        vertex(vc, pose, normal, packedLight, alpha,  h,  h, 1f, 0f);
        vertex(vc, pose, normal, packedLight, alpha, -h,  h, 0f, 0f);

        poseStack.popPose();
        // Called after popPose, so the base renderer gets the stack without the camera rotation.
        super.render(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    /**
     * Writes one fully lit-by-packedLight vertex. The normal points along local +Y and the overlay
     * is off.
     */
    private static void vertex(VertexConsumer vc, org.joml.Matrix4f pose, PoseStack.Pose normal,
                               int packedLight, int alpha, float x, float y, float u, float v) {
        vc.addVertex(pose, x, y, 0f)
                .setColor(210, 200, 240, alpha) // pale violet tint with the fade alpha
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(normal, 0f, 1f, 0f);
    }

    @Override
    public ResourceLocation getTextureLocation(PsycheStormEntity entity) {
        // floorMod maps any int, negatives included, into 0..25. For example, -1 gives 25 and 27
        // gives 1.
        return GLYPHS[Math.floorMod(entity.getGlyph(), GLYPHS.length)];
    }
}
