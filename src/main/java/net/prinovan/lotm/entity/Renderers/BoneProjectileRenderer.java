/*
 * Draws the bone projectile GeckoLib model with a fixed texture, orienting it from the entity's
 * own yaw and pitch.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.BoneProjectileEntity;
import net.prinovan.lotm.entity.Model.BoneProjectileModel;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BoneProjectileRenderer extends GeoEntityRenderer<BoneProjectileEntity> {
    public BoneProjectileRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new BoneProjectileModel());
    }

    @Override
    public ResourceLocation getTextureLocation(BoneProjectileEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/bone_projectile.png");
    }

    @Override
    protected void applyRotations(BoneProjectileEntity animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks, float nativeScale) {
        // These two rotations fully replace the default ones. Yaw is offset by 90 degrees, and the
        // negated pitch about X is applied after yaw, so the tilt happens within the
        // already-turned frame.
        poseStack.mulPose(Axis.YP.rotationDegrees(animatable.getYaw() + 90f));
        poseStack.mulPose(Axis.XP.rotationDegrees(-animatable.getPitch()));
    }
}
