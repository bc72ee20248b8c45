/*
 * Draws a second, translucent copy of an entity's model around the entity while
 * ClientSinBearingData reports that entity's UUID as active. The copy reuses the parent renderer's
 * texture and the parent model's current pose, scaled up by SCALE and tinted with the
 * RED/GREEN/BLUE/ALPHA constants.
 */
package net.prinovan.lotm.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.util.ClientData.ClientSinBearingData;
import net.prinovan.lotm.util.ClientUtil;

public class SinBearingGhostLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private static final float RED = 1.0f;
    private static final float GREEN = 0.84f;
    private static final float BLUE = 0.15f;
    private static final float ALPHA = 0.18f;
    private static final float SCALE = 30f;

    private final RenderLayerParent<T, M> parent;

    public SinBearingGhostLayer(RenderLayerParent<T, M> parent) {
        super(parent);
        this.parent = parent;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The layer skips the draw when the entity is invisible or when ClientUtil reports screen
        // rendering, even if the entity is active.
        if (!ClientSinBearingData.isActive(entity.getUUID()) || entity.isInvisible() || ClientUtil.isRenderingScreen()) {
            return;
        }

        // The push and pop keep the 30x scale out of the pose used by later layers and the rest of
        // the entity.
        poseStack.pushPose();
        poseStack.scale(SCALE, SCALE, SCALE);
        // A translucent render type is needed so that the 0.18 alpha in the tint is blended and
        // not cut out.
        VertexConsumer vertexConsumer = bufferSource.getBuffer(RenderType.entityTranslucent(this.parent.getTextureLocation(entity)));

        // The tint is packed as ARGB, alpha first. NO_OVERLAY keeps the ghost free of the hurt
        // flash that the body itself may show.
        getParentModel().renderToBuffer(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY,
                FastColor.ARGB32.colorFromFloat(ALPHA, RED, GREEN, BLUE));
        poseStack.popPose();
    }
}
