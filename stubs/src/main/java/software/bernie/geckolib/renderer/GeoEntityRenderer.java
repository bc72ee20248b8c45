// Stand-in for GeckoLib's software.bernie.geckolib.renderer.GeoEntityRenderer: draws an animated entity with its
// GeckoLib model: turns it to its body yaw (tipping it over while dying), runs its animation controllers for
// the frame, then draws its bones.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected T animatable;
    protected float scaleWidth = 1;
    protected float scaleHeight = 1;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public long getInstanceId(T animatable) {
        return animatable.getId();
    }

    /** The model's texture for the entity. */
    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable, this);
    }

    /** Draws the model, then the name tag. */
    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        this.animatable = entity;
        defaultRender(poseStack, entity, bufferSource, null, null, entityYaw, partialTick, packedLight);
        // Unlike GeckoLib, which draws the name tag from renderFinal and then a mob's leash, this
        // stub calls the vanilla render straight after defaultRender and draws no leash.
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        this.animatable = animatable;
        scaleModelForRender(scaleWidth, scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource,
                               VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();
        LivingEntity living = animatable instanceof LivingEntity le ? le : null;
        float bodyYaw = living == null ? Mth.rotLerp(partialTick, animatable.yRotO, animatable.getYRot())
                : Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot);
        float ageInTicks = animatable.tickCount + partialTick;
        float nativeScale = living == null ? 1.0F : living.getScale();
        poseStack.scale(nativeScale, nativeScale, nativeScale);
        applyRotations(animatable, poseStack, ageInTicks, bodyYaw, partialTick, nativeScale);
        if (!isReRender) {
            float limbSwingAmount = 0;
            float limbSwing = 0;
            if (living != null && living.isAlive()) {
                limbSwingAmount = Math.min(living.walkAnimation.speed(partialTick), 1.0F);
                limbSwing = living.walkAnimation.position(partialTick);
            }
            boolean moving = living == null ? animatable.getDeltaMovement().horizontalDistanceSqr() > 0.0
                    : Math.abs(limbSwingAmount) > getMotionAnimThreshold(animatable);
            AnimationState<T> state = new AnimationState<>(animatable, limbSwing, limbSwingAmount, partialTick, moving);
            state.setData(DataTickets.TICK, animatable.getTick(animatable));
            state.setData(DataTickets.ENTITY, animatable);
            // GeckoLib also puts ENTITY_MODEL_DATA (sitting, baby, head yaw and pitch) on the
            // state and lets the model add its own data first; this stub sets only TICK and
            // ENTITY.
            this.model.handleAnimations(animatable, getInstanceId(animatable), state, partialTick);
        }
        poseStack.translate(0, 0.01F, 0);
        GeoRenderer.super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, colour);
        poseStack.popPose();
    }

    @Override
    public int getPackedOverlay(T animatable, float u, float partialTick) {
        return animatable instanceof LivingEntity living ? LivingEntityRenderer.getOverlayCoords(living, u) : GeoRenderer.super.getPackedOverlay(animatable, u, partialTick);
    }

    /** Turns the model to the body yaw; a dying living entity tips over towards its death rotation. */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        // Unlike GeckoLib's applyRotations, this stub never skips the yaw turn for a sleeping
        // entity, adds no shake while freezing and never flips entities with the upside-down
        // names.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - rotationYaw));
        if (animatable instanceof LivingEntity living && living.deathTime > 0) {
            float f = (living.deathTime + partialTick - 1.0F) / 20.0F * 1.6F;
            poseStack.mulPose(Axis.ZP.rotationDegrees(Math.min(Mth.sqrt(f), 1.0F) * getDeathMaxRotation(animatable)));
        }
    }

    protected float getDeathMaxRotation(T animatable) {
        return 90.0F;
    }

    public float getMotionAnimThreshold(T animatable) {
        return 0.015F;
    }
}
