/*
 * For an entity that ClientDepravedShadowData has attached, it renders the parent model a second
 * time. This copy uses the entity's own texture in a translucent buffer, with a fully black
 * colour, offset along local Z. The copy is skipped for invisible entities and while
 * ClientUtil.isRenderingScreen reports true.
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
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.util.ClientData.ClientDepravedShadowData;
import net.prinovan.lotm.util.ClientUtil;

/**
 * Draws a black duplicate of the target's own model pushed slightly
 * backwards, so the entity renders with a shadowy copy of itself.
 */
public class DepravedShadowLayer<T extends LivingEntity, M extends EntityModel<T>>
        extends RenderLayer<T, M> {

    /**
     * The distance, in model units, the copy is shifted along local +Z.
     */
    private static final float BEHIND = 0.16f;
    /**
     * Kept so the copy can use the same texture the parent renderer resolves for this entity.
     */
    private final RenderLayerParent<T, M> parent;

    public DepravedShadowLayer(RenderLayerParent<T, M> parent) {
        super(parent);
        this.parent = parent;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       T entity, float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        if (!ClientDepravedShadowData.isAttached(entity.getUUID())) return;
        if (entity.isInvisible() || ClientUtil.isRenderingScreen()) return;

        poseStack.pushPose();
        // push the copy along local +Z, behind the model
        poseStack.translate(0.0f, 0.0f, BEHIND);

        VertexConsumer vc = bufferSource.getBuffer(RenderType.entityTranslucent(this.parent.getTextureLocation(entity)));
        // The ARGB colour 0xFF000000 multiplies every texel to black at full alpha. The texture's
        // own alpha still decides which pixels are drawn, so the copy keeps the model's outline.
        this.getParentModel().renderToBuffer(poseStack, vc, packedLight,
                OverlayTexture.NO_OVERLAY, 0xFF000000);

        poseStack.popPose();
    }
}
