// Stand-in for the host's net.minecraft.client.renderer.entity.LivingEntityRenderer: draws a living entity's
// model: turns it to the body yaw, flips it upright, poses the model from the walk and look angles, puts the
// model's vertices into the buffer of its render type, then runs each layer; last, NeoForge posts RenderLivingEvent.Post.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return super.getTextureLocation(entity);
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The game first posts RenderLivingEvent.Pre and returns if a listener cancels it; this
        // stub posts only the Post event.
        poseStack.pushPose();
        model.attackTime = Mth.lerp(partialTick, entity.oAttackAnim, entity.attackAnim);
        model.riding = entity.isPassenger();
        // The game sets this from LivingEntity.isBaby for every living entity, so babies that are
        // not an AgeableMob are drawn as adults here.
        model.young = entity instanceof net.minecraft.world.entity.AgeableMob ageable && ageable.isBaby();
        float bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        float netHeadYaw = headRot - bodyRot;
        float headPitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        float scale = entity.getScale();
        poseStack.scale(scale, scale, scale);
        float bob = getBob(entity, partialTick);
        setupRotations(entity, poseStack, bob, bodyRot, partialTick, scale);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(entity, poseStack, partialTick);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        float limbSpeed = 0.0F;
        float limbPos = 0.0F;
        if (!entity.isPassenger() && entity.isAlive()) {
            limbSpeed = Math.min(entity.walkAnimation.speed(partialTick), 1.0F);
            limbPos = entity.walkAnimation.position(partialTick);
        }
        model.prepareMobModel(entity, limbPos, limbSpeed, partialTick);
        model.setupAnim(entity, limbPos, limbSpeed, bob, netHeadYaw, headPitch);
        Minecraft minecraft = Minecraft.getInstance();
        boolean bodyVisible = isBodyVisible(entity);
        boolean translucent = !bodyVisible && minecraft.player != null && !entity.isInvisibleTo(minecraft.player);
        boolean glowing = entity.isCurrentlyGlowing();
        RenderType renderType = getRenderType(entity, bodyVisible, translucent, glowing);
        if (renderType != null) {
            VertexConsumer consumer = buffer.getBuffer(renderType);
            int overlay = getOverlayCoords(entity, getWhiteOverlayProgress(entity, partialTick));
            model.renderToBuffer(poseStack, consumer, packedLight, overlay, translucent ? 0x26FFFFFF : -1);
        }
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(poseStack, buffer, packedLight, entity, limbPos, limbSpeed, partialTick, bob, netHeadYaw, headPitch);
            }
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<T, M>(entity, poseStack, buffer));
    }

    protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        ResourceLocation texture = getTextureLocation(entity);
        if (translucent) return RenderType.itemEntityTranslucentCull(texture);
        if (bodyVisible) return model.renderType(texture);
        // For a glowing body that is not visible, the game uses RenderType.outline, not a
        // translucent entity type.
        return glowing ? RenderType.entityTranslucent(texture, false) : null;
    }

    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(entity.hurtTime > 0 || entity.deathTime > 0));
    }

    protected boolean isBodyVisible(T entity) {
        return !entity.isInvisible();
    }

    protected float getFlipDegrees(T entity) {
        return 90.0F;
    }

    protected float getWhiteOverlayProgress(T entity, float partialTick) {
        return 0.0F;
    }

    protected boolean isShaking(T entity) {
        return entity.isFullyFrozen();
    }

    /** Turns the body to its yaw, and tips it over while dying. */
    protected void setupRotations(T entity, PoseStack poseStack, float bob, float yBodyRot, float partialTick, float scale) {
        // The game also turns sleeping, spin-attacking and upside-down-named entities here; this
        // stub applies only the freezing shake and the death tip.
        if (isShaking(entity)) yBodyRot += (float) (Math.cos(entity.tickCount * 3.25) * Math.PI * 0.4F);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yBodyRot));
        if (entity.deathTime > 0) {
            float f = (entity.deathTime + partialTick - 1.0F) / 20.0F * 1.6F;
            f = Math.min(1.0F, Mth.sqrt(f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(f * getFlipDegrees(entity)));
        }
    }

    protected float getBob(T entity, float partialTick) {
        return entity.tickCount + partialTick;
    }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {
    }

    @Override
    protected boolean shouldShowName(T entity) {
        Minecraft minecraft = Minecraft.getInstance();
        // Unlike the game, this needs a custom name, and it does not check team visibility, the
        // hide-GUI setting or invisibility to the local player.
        return entity != minecraft.getCameraEntity() && entity.hasCustomName() && (entity.isCustomNameVisible() || entity == entityRenderDispatcher.crosshairPickEntity);
    }
}
