/*
 * Draws a symbolization entity as a blue-tinted glyph card that faces the camera, sized by the
 * entity and fading out late in its life. Ten glyph textures are built once in a static block, and
 * each entity selects one by its 1-based glyph index. render works out the alpha, scales and
 * billboards the pose, then writes four corners through the vertex helper. shouldRender hides the
 * card from the local player when the entity reports it hidden from that viewer.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.entity.SymbolizationEntity;

import org.joml.Matrix4f;

public class SymbolizationEntityRenderer extends EntityRenderer<SymbolizationEntity> {
    /**
     * The file names run from symbolization1 to symbolization10, so slot i holds glyph number i +
     * 1.
     */
    private static final ResourceLocation[] GLYPHS = new ResourceLocation[10];

    static {
        for (int i = 0; i < 10; i++) {
            GLYPHS[i] = ResourceLocation.fromNamespaceAndPath("lotm", "textures/particle/symbolization" + (i + 1) + ".png");
        }
    }

    public SymbolizationEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(SymbolizationEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        float lifeRatio = entity.getLifeRatio(partialTick);
        // Alpha stays at 1 for the first half of life, then falls linearly: a life ratio of 0.75
        // gives 0.5, and 1 or more gives 0, so nothing is drawn.
        float alpha = Math.min(1.0f, 2.0f * (1.0f - lifeRatio));
        if (alpha <= 0.0f) {
            return;
        }

        // The glyph index must be at least 1, because Java's % keeps a negative sign. Index 1 maps
        // to slot 0, 10 to slot 9, and 11 wraps back to slot 0.
        ResourceLocation texture = GLYPHS[(entity.getGlyphIndex() - 1) % GLYPHS.length];

        float r = 0.35f;
        float g = 0.55f;
        float b = 1.0f;
        poseStack.pushPose();
        float scale = entity.getSize();
        // Scaling before billboarding turns the unit quad below into a square getSize blocks on a
        // side.
        poseStack.scale(scale, scale, scale);
        poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
        PoseStack.Pose last = poseStack.last();
        Matrix4f pose = last.pose();
        PoseStack.Pose normal = last;

        // A translucent type lets the fading alpha blend with whatever lies behind.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucent(texture));

        // The bottom corners take v = 1 and the top ones v = 0, so the glyph appears upright.
        vertex(consumer, pose, normal, packedLight, -0.5f, -0.5f, 0.0f, 1.0f, r, g, b, alpha);
        vertex(consumer, pose, normal, packedLight, 0.5f, -0.5f, 1.0f, 1.0f, r, g, b, alpha);
        vertex(consumer, pose, normal, packedLight, 0.5f, 0.5f, 1.0f, 0.0f, r, g, b, alpha);
        vertex(consumer, pose, normal, packedLight, -0.5f, 0.5f, 0.0f, 0.0f, r, g, b, alpha);

        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, PoseStack.Pose normal, int packedLight,
                               float x, float y, float u, float v, float r, float g, float b, float alpha) {
        consumer.addVertex(pose, x, y, 0.0f)
                .setColor(r, g, b, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(normal, 0.0f, 1.0f, 0.0f);
    }

    @Override
    public ResourceLocation getTextureLocation(SymbolizationEntity entity) {
        // render chooses its texture per entity, so this fixed first glyph only serves engine
        // lookups.
        return GLYPHS[0];
    }

    @Override
    public boolean shouldRender(SymbolizationEntity entity, Frustum camera, double camX, double camY, double camZ) {
        Player viewer = Minecraft.getInstance().player;
        // If no local player exists, the glyph is shown. The 80 is passed through to the entity's
        // own check unchanged.
        if (viewer != null && entity.isHiddenFromOwnerView(viewer.getUUID(), 80)) {
            return false;
        }
        // The base frustum test is never consulted, so visible glyphs are drawn even outside the
        // view.
        return true;
    }
}
