/*
 * Draws a tornado with its model scaled so that the entity's radius and height match, against a
 * base size of radius 4 and height 20, doubled. It is drawn without a shadow and is never culled
 * by the frustum.
 */
package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.prinovan.lotm.entity.Model.TornadoEntityModel;
import net.prinovan.lotm.entity.TornadoEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TornadoEntityRenderer extends GeoEntityRenderer<TornadoEntity> {
    public TornadoEntityRenderer(EntityRendererProvider.Context context) {
        super(context, new TornadoEntityModel());
        this.shadowRadius = 0.0f;
    }


    @Override
    public void render(TornadoEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The push and pop around the scale keep it from reaching anything drawn after this
        // entity.
        poseStack.pushPose();
        int radius = entity.getTornadoRadius();
        int height = entity.getTornadoHeight();
        float baseRadius = 4;
        float baseHeight = 20;
        // Float division. For example, radius 8 and height 40 give 2 and 2, and these are doubled
        // to a scale of 4 on all three axes.
        float scaleXZ = radius / baseRadius;
        float scaleY = height / baseHeight;
        poseStack.scale(scaleXZ * 2, scaleY * 2, scaleXZ * 2);
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    @Override
    public boolean shouldRender(TornadoEntity entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        return true;
    }
}
