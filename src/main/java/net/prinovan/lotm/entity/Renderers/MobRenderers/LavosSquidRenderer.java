/*
 * Draws the lavos squid with GeckoLib and quadruples adults in size. It replaces the base body
 * rotation with its own tilt about a raised pivot, using angles stored on the entity. It also
 * skips the usual visibility check.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.prinovan.lotm.entity.Mobs.LavosSquidMob;
import net.prinovan.lotm.entity.Model.Mobs.LavosSquidModel;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class LavosSquidRenderer extends GeoEntityRenderer<LavosSquidMob> {

    public LavosSquidRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new LavosSquidModel());
    }

    @Override
    public ResourceLocation getTextureLocation(LavosSquidMob animatable) {
        if (ClientBlackTextureData.getBlack(animatable.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/lavos_squid.png");
    }

    @Override
    public void render(LavosSquidMob entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (!entity.isBaby()) {
            poseStack.scale(4.0f, 4.0f, 4.0f);
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    protected void applyRotations(LavosSquidMob entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        // Eases between last tick's and this tick's body angles by partialTick; for example, 10
        // and 20 at 0.5 give 15.
        float xRot = Mth.lerp(partialTick, entity.getXBodyRotO(), entity.getXBodyRot());
        float zRot = Mth.lerp(partialTick, entity.getZBodyRotO(), entity.getZBodyRot());

        // The base applyRotations is not called, so only these transforms apply. Moving up 0.5
        // before rotating and down 1.2 after makes the model turn about a point 0.5 above its
        // origin and end 0.7 lower when untilted. The adult 4x scale is already on the stack when
        // the base render calls this, so for adults that is 2 blocks and 2.8 blocks.
        poseStack.translate(0.0F, 0.5F, 0.0F);

        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - rotationYaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(xRot));
        // The lerped Z body angle is applied about the Y axis, after the yaw and X turns.
        poseStack.mulPose(Axis.YP.rotationDegrees(zRot));

        poseStack.translate(0.0F, -1.2F, 0.0F);
    }

    @Override
    public boolean shouldRender(LavosSquidMob pLivingEntity, Frustum pCamera, double pCamX, double pCamY, double pCamZ) {
        // Returning true skips the frustum and distance checks, so the squid is drawn even when
        // its hitbox is off screen.
        return true;
    }
}
