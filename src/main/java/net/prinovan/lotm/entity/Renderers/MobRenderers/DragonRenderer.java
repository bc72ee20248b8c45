/*
 * Draws the dragon with GeckoLib. Its texture comes from client-side flags, or else from a numeric
 * choice stored on the entity. Adults are scaled by a factor tied to their sequence value. It also
 * skips the usual visibility check, so the very large model is always submitted for drawing.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.DragonEntity;
import net.prinovan.lotm.entity.Model.Mobs.DragonModel;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DragonRenderer extends GeoEntityRenderer<DragonEntity> {

    public DragonRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new DragonModel());
    }

    @Override
    public ResourceLocation getTextureLocation(DragonEntity entity) {
        int textureChoice = entity.getTextureChoice();
        // The mutation texture is checked first, so an entity flagged both mutated and black gets
        // the mutation texture.
        if (ClientBlackTextureData.getMutation(entity.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/mutation.png");
        }
        if (ClientBlackTextureData.getBlack(entity.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }
        ResourceLocation location;
        // Choices 1 to 5 map to colour variants; 0, negatives and anything above 5 fall through to
        // the default dragon texture.
        switch (textureChoice) {
            case 1 -> location = ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/dragon_dark_blue.png");
            case 2 -> location = ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/dragon_dark_red.png");
            case 3 -> location = ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/dragon_green.png");
            case 4 -> location = ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/dragon_light_blue.png");
            case 5 -> location = ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/dragon_light_green.png");
            default -> location = ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/dragon.png");
        }
        return location;
    }

    @Override
    public void render(DragonEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (!entity.isBaby()) {
            // The sequence value sets the adult scale: 5 gives 4.2, 4 gives 6, 3 gives 10, and any
            // other value keeps 3. The checks cannot overlap, so their order does not matter;
            // sequence 3, for example, draws the model at ten times its size.
            int sequence = entity.getCurrentSequence();
            float scaleAmount = 3.0f;
            if (sequence == 5) {
                scaleAmount = 4.2f;
            }
            if (sequence == 4) {
                scaleAmount = 6.0f;
            }
            if (sequence == 3) {
                scaleAmount = 10.0f;
            }
            poseStack.scale(scaleAmount, scaleAmount, scaleAmount);
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public boolean shouldRender(DragonEntity pLivingEntity, Frustum pCamera, double pCamX, double pCamY, double pCamZ) {
        // Returning true skips the frustum and distance checks, so the dragon stays drawn even
        // when its hitbox is off screen.
        return true;
    }
}
