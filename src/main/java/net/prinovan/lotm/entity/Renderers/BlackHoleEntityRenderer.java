package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.prinovan.lotm.util.LOTMRenderTypes;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

/**
 * Draws the black hole's accretion ring: a flat annulus around the entity's centre, drawn with
 * the end-portal shader over the ring texture (LOTMRenderTypes.BLACK_HOLE_RING). The sphere
 * itself is a Photon effect keyed on the entity type.
 */
public class BlackHoleEntityRenderer extends EntityRenderer<Entity> {
    /** Texture sampled in the second unit of LOTMRenderTypes.BLACK_HOLE_RING. */
    public static final ResourceLocation BLACK_HOLE_RING = ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black_hole_ring.png");

    /**
     * 48 segments of 7.5 degrees each.
     */
    private static final int SEGMENTS = 48;
    // Inner and outer radius of the ring, in multiples of the entity's width.
    private static final float INNER = 0.75F;
    /**
     * A black hole 2 wide gets a ring from 1.5 to 3.2 blocks out.
     */
    private static final float OUTER = 1.6F;

    public BlackHoleEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(Entity entity, float entityYaw, float partialTick, @NotNull PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
        float size = entity.getBbWidth();
        VertexConsumer consumer = bufferSource.getBuffer(LOTMRenderTypes.BLACK_HOLE_RING);
        poseStack.pushPose();
        // The ring circles the middle of the box, not its feet.
        poseStack.translate(0.0F, entity.getBbHeight() / 2.0F, 0.0F);
        Matrix4f matrix = poseStack.last().pose();
        float inner = INNER * size;
        float outer = OUTER * size;
        // Each segment writes four vertices: inner, outer, next outer, next inner. This forms one
        // quad, so the render type must take quads.
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = Math.PI * 2.0 * i / SEGMENTS;
            double a1 = Math.PI * 2.0 * (i + 1) / SEGMENTS;
            float c0 = (float) Math.cos(a0);
            float s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1);
            float s1 = (float) Math.sin(a1);
            // Y is 0 for every vertex and entityYaw is never applied, so the ring always lies flat
            // and does not turn with the entity.
            consumer.addVertex(matrix, c0 * inner, 0.0F, s0 * inner);
            consumer.addVertex(matrix, c0 * outer, 0.0F, s0 * outer);
            consumer.addVertex(matrix, c1 * outer, 0.0F, s1 * outer);
            consumer.addVertex(matrix, c1 * inner, 0.0F, s1 * inner);
        }
        // Popped before super.render so the default drawing is not lifted by the ring's offset.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull Entity entity) {
        return BLACK_HOLE_RING;
    }
}
