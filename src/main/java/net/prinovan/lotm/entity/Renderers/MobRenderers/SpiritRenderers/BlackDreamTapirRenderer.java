/*
 * Renders the black dream tapir in one of two ways. If the entity reports ravager form, a reusable
 * vanilla Ravager copy is drawn through the vanilla ravager renderer; otherwise the tapir is drawn
 * through its GeckoLib model. On the GeckoLib path, the texture depends on a client-side flag
 * keyed by the entity's UUID, and actuallyRender replaces the tint's alpha based on client
 * pathway, sequence and spirit-vision state. On the ravager path, one dummy entity is kept per
 * renderer, and its pose and animation state are copied from the tapir each frame before it is
 * scaled to the tapir's width.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers.SpiritRenderers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RavagerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Ravager;
import net.prinovan.lotm.entity.Mobs.Spirits.BlackDreamTapir;
import net.prinovan.lotm.entity.Model.Mobs.BlackDreamTapirModel;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.ClientData.ClientSpiritVisionData;
import net.prinovan.lotm.util.ClientUtil;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BlackDreamTapirRenderer extends GeoEntityRenderer<BlackDreamTapir> {
    private final RavagerRenderer ravagerRenderer;
    /**
     * Created lazily in renderAsRavager and replaced whenever the tapir is in a different level,
     * so the dummy's level always matches the entity being drawn.
     */
    private Ravager dummyRavager;
    public BlackDreamTapirRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new BlackDreamTapirModel());
        this.ravagerRenderer = new RavagerRenderer(renderManager);
    }


    @Override
    public ResourceLocation getTextureLocation(BlackDreamTapir instance) {
        // A client-side flag for this entity's UUID swaps the usual texture for a plain black one.
        if (ClientBlackTextureData.getBlack(instance.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }

        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black_dream_tapir.png");
    }

    @Override
    public void render(BlackDreamTapir entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Ravager form skips the GeckoLib pipeline entirely, so getTextureLocation and
        // actuallyRender play no part in that frame.
        if (entity.isRavagerForm()) {
            renderAsRavager(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        } else {
            super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        }
    }

    @Override
    protected float getDeathMaxRotation(BlackDreamTapir entityLivingBaseIn) {
        // A maximum death rotation of zero means the model is not tipped sideways while it dies.
        return 0f;
    }


    @Override
    public void actuallyRender(PoseStack poseStack, BlackDreamTapir entity, BakedGeoModel model,
                                  RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                  boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {

        // The packed ARGB channels are unpacked to floats between 0 and 1, so that alpha can be
        // replaced and the colour repacked with colorFromFloat; a channel of 255 becomes 1.0.
        float red = (float) FastColor.ARGB32.red(colour) / 255f;
        float green = (float) FastColor.ARGB32.green(colour) / 255f;
        float blue = (float) FastColor.ARGB32.blue(colour) / 255f;
        float alpha = (float) FastColor.ARGB32.alpha(colour) / 255f;

        // With no pathway, the tapir is drawn almost invisible at 0.05 alpha, whatever alpha came
        // in.
        if (ClientSequenceData.getPathway() == null){
            alpha = 0.05f;
            super.actuallyRender(poseStack, entity, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, FastColor.ARGB32.colorFromFloat(alpha, red, green, blue));
            return;
        }

        // At sequence 6 or higher without spirit vision, alpha comes from getSpiritAlpha capped at
        // 0.6, so 0.9 becomes 0.6 while 0.3 stays 0.3. In every other case, the incoming alpha is
        // kept below.
        if (ClientSequenceData.getCurrentSequence() >= 6 && (!ClientSpiritVisionData.getSpiritVision())) {
            alpha = ClientUtil.getSpiritAlpha(entity);
            alpha = Math.min(alpha, 0.6f);
            super.actuallyRender(poseStack, entity, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, FastColor.ARGB32.colorFromFloat(alpha, red, green, blue));
            return;
        }

        super.actuallyRender(poseStack, entity, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, FastColor.ARGB32.colorFromFloat(alpha, red, green, blue));
    }

    private void renderAsRavager(BlackDreamTapir entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (dummyRavager == null || dummyRavager.level() != entity.level()) {
            dummyRavager = new Ravager(EntityType.RAVAGER, entity.level());
        }

            // Setting each previous-tick rotation equal to the current one leaves nothing for
            // partialTick to interpolate, so the ravager snaps to the tapir's current facing.
            dummyRavager.setPos(entity.getX(), entity.getY(), entity.getZ());
            dummyRavager.setYRot(entity.getYRot());
            dummyRavager.setXRot(entity.getXRot());
            dummyRavager.yBodyRot = entity.yBodyRot;
            dummyRavager.yHeadRot = entity.yHeadRot;
            dummyRavager.yRotO = entity.getYRot();
            dummyRavager.xRotO = entity.getXRot();
            dummyRavager.yBodyRotO = entity.yBodyRot;
            dummyRavager.yHeadRotO = entity.yHeadRot;
            // Copying the age, death and hurt timers lets the ravager's idle motion, death pose
            // and hurt flash follow the tapir.
            dummyRavager.tickCount = entity.tickCount;
            dummyRavager.deathTime = entity.deathTime;
            dummyRavager.hurtTime = entity.hurtTime;
            dummyRavager.hurtDuration = entity.hurtDuration;

            // The walk speed is cut to 40%, slowing the ravager's leg swing; the position follows
            // the tapir's.
            float walkSpeed = entity.walkAnimation.speed() * 0.4f;
            // With a factor of 0, update adds the current speed to the position and sets speedOld
            // to speed. For a tapir at position 10 and speed 1 (walkSpeed 0.4) with the dummy at
            // 3, the first pass adds 6.6 to reach 9.6, and the second adds 0.4 to land on exactly
            // 10. The dummy ends with speed and speedOld both at 0.4.
            dummyRavager.walkAnimation.setSpeed(entity.walkAnimation.position() - walkSpeed - dummyRavager.walkAnimation.position());
            dummyRavager.walkAnimation.update(0f, 0f);
            dummyRavager.walkAnimation.setSpeed(walkSpeed);
            dummyRavager.walkAnimation.update(0f, 0f);


            poseStack.pushPose();
            // The scale is the tapir's width divided by the ravager's, applied on all three axes;
            // a tapir half as wide as the ravager draws it at half size. Push and pop keep this
            // scale from leaking to later draws.
            float scale = entity.getBbWidth() / dummyRavager.getBbWidth();
            poseStack.scale(scale, scale, scale);

            // The vanilla renderer uses the ravager's own texture, so the black-texture flag and
            // the alpha rules do not apply in this form.
            ravagerRenderer.render(dummyRavager, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            poseStack.popPose();
    }
}
