/*
 * Delegates all cage drawing to MercuryMetalRenderer.cage, passing the partial tick so motion
 * between ticks is smoothed. It then runs the base render, which adds the usual extras such as a
 * name tag. The texture it reports is the block atlas rather than a texture of its own.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.client.render.MercuryMetalRenderer;
import net.prinovan.lotm.entity.MercuryCageEntity;

import org.jetbrains.annotations.NotNull;

/** Draws the mercury cage as bars of metal-like mercury (see {@link MercuryMetalRenderer#cage}). */
public class MercuryCageRenderer extends EntityRenderer<MercuryCageEntity> {
    public MercuryCageRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(MercuryCageEntity entity, float entityYaw, float partialTick, @NotNull PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
        MercuryMetalRenderer.cage(entity, partialTick, poseStack, bufferSource);
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull MercuryCageEntity entity) {
        // The block atlas is reported here instead of a dedicated cage texture.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
