/*
 * Draws up to four extra heads on a humanoid model, with the count taken from
 * ClientTrinityBodyData for each entity UUID. Each branch renders the model's own head part twice:
 * once stretched thin as a stalk tilted by a roll angle, and once smaller and upright at the
 * stalk's end. The head part is shared with the main model, so its rotations are zeroed for the
 * stalk and then restored.
 */
package net.prinovan.lotm.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.util.ClientData.ClientTrinityBodyData;

public class TrinityHeadsLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    /**
     * The array order decides which branches appear first. Two heads give the ±90° pair, and three
     * or four add the 45° branches.
     */
    private static final float[] BRANCH_ROLLS = {90.0F, -90.0F, 45.0F, -45.0F};

    private final RenderLayerParent<T, M> parent;

    public TrinityHeadsLayer(RenderLayerParent<T, M> parent) {
        super(parent);
        this.parent = parent;
    }

    @Override
    public void render(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            T entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        int heads = ClientTrinityBodyData.getHeads(entity.getUUID());
        if (heads <= 0 || entity.isInvisible()) {
            return;
        }

        // Only HumanoidModel exposes a head part, so other models get no extra heads.
        if (!(this.getParentModel() instanceof HumanoidModel<?> humanoidModel)) {
            return;
        }

        ModelPart head = humanoidModel.head;
        VertexConsumer vertexConsumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(this.parent.getTextureLocation(entity)));
        // A whiteness of 0 makes the branches show the same hurt tint as the body.
        int overlay = LivingEntityRenderer.getOverlayCoords(entity, 0.0F);

        // Counts above four are capped at the array length.
        int branches = Math.min(heads, BRANCH_ROLLS.length);
        for (int i = 0; i < branches; i++) {
            renderBranchHead(poseStack, vertexConsumer, packedLight, overlay, head, BRANCH_ROLLS[i]);
        }
    }

    private void renderBranchHead(
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            int packedLight,
            int overlay,
            ModelPart head,
            float roll
    ) {
        float originalXRot = head.xRot;
        float originalYRot = head.yRot;
        float originalZRot = head.zRot;

        // anchorSide is ±1 at ±90° and about ±0.707 at ±45°. The stalk base therefore shifts 0.22
        // sideways and 0.16 upward at 90°, or about 0.156 and 0.113 at 45°.
        float anchorSide = Mth.sin(roll * Mth.DEG_TO_RAD);
        poseStack.pushPose();
        poseStack.translate(0.22D * anchorSide, -0.16D * Math.abs(anchorSide), 0.0D);
        poseStack.mulPose(Axis.ZP.rotationDegrees(roll));

        // Zeroing the part's own rotation makes the stalk follow only the roll and not the
        // entity's head look direction.
        head.xRot = 0.0F;
        head.yRot = 0.0F;
        head.zRot = 0.0F;

        poseStack.pushPose();
        // Narrow X/Z and tall Y scaling turn the head cube into a stalk.
        poseStack.scale(0.26F, 0.52F, 0.26F);
        head.render(poseStack, vertexConsumer, packedLight, overlay);
        poseStack.popPose();

        // The rotations must be restored before the second draw, and before the main model renders
        // the head, or both would lose the head's pose.
        head.xRot = originalXRot;
        head.yRot = originalYRot;
        head.zRot = originalZRot;

        // Draw a smaller, upright head at the end of the stretched stalk.
        poseStack.translate(0.0D, -0.26D, 0.0D);
        // Cancelling the roll after moving along the tilted stalk leaves the tip head upright. The
        // head's restored look rotation is applied to it.
        poseStack.mulPose(Axis.ZP.rotationDegrees(-roll));
        poseStack.scale(0.8F, 0.8F, 0.8F);
        head.render(poseStack, vertexConsumer, packedLight, overlay);
        // This pops the outer push, so no branch transform carries into the next branch.
        poseStack.popPose();
    }
}
