/*
 * Renders the flesh bomb through GeckoLib with FleshBombModel and a fixed texture, applying the
 * default rotations and then flipping the model across X.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.FleshBombEntity;
import net.prinovan.lotm.entity.Model.FleshBombModel;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class FleshBombRenderer extends GeoEntityRenderer<FleshBombEntity> {

    public FleshBombRenderer(EntityRendererProvider.Context context) {
        super(context, new FleshBombModel());
    }

    @Override
    public ResourceLocation getTextureLocation(FleshBombEntity animatable) {
        // Every flesh bomb uses this same texture from the lotm namespace, whatever its state.
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/flesh_bomb.png");
    }

    @Override
    protected void applyRotations(FleshBombEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks, float nativeScale) {
        // The default rotations go first, so the flip below acts in the entity's already rotated
        // frame.
        super.applyRotations(entity, poseStack, ageInTicks, rotationYaw, partialTicks, nativeScale);
        // Mirror the model along the X axis
        poseStack.scale(-1.0F, 1.0F, 1.0F);
    }
}
