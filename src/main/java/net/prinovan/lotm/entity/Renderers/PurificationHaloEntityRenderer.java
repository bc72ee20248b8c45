/*
 * Renders a halo entity through a geckolib model with a fixed texture. It draws it fully lit and
 * without frustum culling, and otherwise leaves all drawing to the geckolib base renderer.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Model.PurificationHaloModel;
import net.prinovan.lotm.entity.PurificationHaloEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class PurificationHaloEntityRenderer extends GeoEntityRenderer<PurificationHaloEntity> {
    public PurificationHaloEntityRenderer(EntityRendererProvider.Context context) {
        super(context, new PurificationHaloModel());
    }

    @Override
    public ResourceLocation getTextureLocation(PurificationHaloEntity entity) {
        // The same texture is returned for every entity, whatever its state.
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/bard_halo.png");
    }

    @Override
    public boolean shouldRender(PurificationHaloEntity entity, Frustum camera, double camX, double camY, double camZ) {
        // Always returning true means the halo is drawn even when its bounding box lies outside
        // the camera frustum.
        return true;
    }

    @Override
    public void render(PurificationHaloEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Replaces the world light with 0xF000F0, full block and sky light, so the halo looks
        // equally bright in darkness.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, 0xF000F0);
    }

}
