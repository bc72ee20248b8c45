/*
 * Draws the ritual table's GeckoLib model, then lays up to two sacrifice items flat on top of it.
 * After the base model renders, postRender reads the block entity's sacrifice array. It draws each
 * non-empty stack at its own spot, lit by light sampled at the table's position.
 */
package net.prinovan.lotm.blocks.stations.ritual_table.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class RitualTableBlockRenderer extends GeoBlockRenderer<RitualTableBlockEntity> {

    public RitualTableBlockRenderer(BlockEntityRendererProvider.Context rendererProvider) {
        // The provider context is ignored; geometry and animation come only from
        // RitualTableBlockModel.
        super(new RitualTableBlockModel());
    }

    @Override
    public void postRender(PoseStack poseStack, RitualTableBlockEntity animatable, BakedGeoModel model,
                           MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                           float partialTick, int packedLight, int packedOverlay,
                           int colour) {
        // The base model is rendered first, so the items are drawn over the finished table.
        super.postRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        ItemStack[] sacrifices = animatable.getSacrifices();
        // This expects the array to hold at least two stacks; if both are empty, it returns before
        // doing any item work.
        if (sacrifices[0].isEmpty() && sacrifices[1].isEmpty()) return;

        ItemRenderer itemRenderer = Minecraft.getInstance().getItemRenderer();
        // Light is sampled at the block itself rather than taken from packedLight, and is computed
        // once for both items.
        int lightLevel = getLightLevel(animatable.getLevel(), animatable.getBlockPos());

        if (!sacrifices[0].isEmpty()) {
            poseStack.pushPose();
            // The height of 1.0625 is 1 + 1/16 of a block, just above a surface at height 1; the x
            // offsets of -0.25 and -0.75 set the two items half a block apart.
            poseStack.translate(-0.25f, 1.0625f, 0f);
            poseStack.scale(0.35f, 0.35f, 0.35f);
            // A 90 degree turn about X lays the item flat.
            poseStack.mulPose(Axis.XP.rotationDegrees(90f));
            itemRenderer.renderStatic(sacrifices[0], ItemDisplayContext.FIXED, lightLevel, OverlayTexture.NO_OVERLAY, poseStack, bufferSource, animatable.getLevel(), 1);
            // Popping the pose keeps this item's transforms from carrying over to the second item.
            poseStack.popPose();
        }

        if (!sacrifices[1].isEmpty()) {
            poseStack.pushPose();
            poseStack.translate(-0.75f, 1.0625f, 0f);
            poseStack.scale(0.35f, 0.35f, 0.35f);
            poseStack.mulPose(Axis.XP.rotationDegrees(90f));
            itemRenderer.renderStatic(sacrifices[1], ItemDisplayContext.FIXED, lightLevel, OverlayTexture.NO_OVERLAY, poseStack, bufferSource, animatable.getLevel(), 1);
            poseStack.popPose();
        }
    }

    private int getLightLevel(Level level, BlockPos pos) {
        int bLight = level.getBrightness(LightLayer.BLOCK, pos);
        int sLight = level.getBrightness(LightLayer.SKY, pos);
        // Packs the block and sky light levels into the single int that renderStatic takes.
        return LightTexture.pack(bLight, sLight);
    }
}
