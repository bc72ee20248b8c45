/*
 * Adds Spirit Vision passes to GeckoLib entity renderers. After each render() returns, two hooks
 * may draw the same model again: once with the silhouette render type and once with the glow type.
 * Each hook sets a flag in ClientSpiritVisionData around its pass, so getRenderColor tints that
 * pass with the entity's health color. lotm$renderExtraPass guards both passes with a static
 * re-entrancy flag and a per-class set of renderers that threw. getRenderType gives Ghastly
 * entities a translucent render type.
 */
package net.prinovan.lotm.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.LOTM;
import net.prinovan.lotm.util.ClientData.ClientDemonHuntingEyeData;
import net.prinovan.lotm.util.ClientData.ClientGhastlyData;
import net.prinovan.lotm.util.ClientData.ClientSpiritVisionData;
import net.prinovan.lotm.util.LOTMRenderTypes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.util.Color;

/**
 * In-world Spirit Vision and Ghastly rendering for GeckoLib entities.
 *
 * After the normal render, a silhouette pass and a health-colored glow pass are drawn as extra
 * passes of the model; {@code getRenderColor} supplies the health color for those passes and
 * {@code getRenderType} makes Ghastly entities render translucent.
 */
@Mixin(GeoEntityRenderer.class)
public abstract class GeoEntityRendererGhastlyMixin {

    //decides whether the entity renders translucent
    private static boolean lotm$isGhastly(GeoAnimatable animatable) {
        // Ghastly only counts while Spirit Vision is off, so with Spirit Vision on a Ghastly
        // entity gets the cutout type instead.
        return animatable instanceof Entity entity
                && (ClientGhastlyData.getGhastly(entity.getUUID()) && !ClientSpiritVisionData.getSpiritVision());
    }

    /**
     * Only living entities other than the camera entity get a silhouette, and only while Spirit
     * Vision is on.
     */
    private static boolean lotm$isSpiritVisionTarget(GeoAnimatable animatable) {
        return ClientSpiritVisionData.getSpiritVision()
                && animatable instanceof LivingEntity entity
                && entity != Minecraft.getInstance().getCameraEntity();
    }

    /**
     * Same test as the silhouette, except that Demon Hunting Eye alone also enables the glow.
     */
    private static boolean lotm$isHealthGlowTarget(GeoAnimatable animatable) {
        return (ClientSpiritVisionData.getSpiritVision() || ClientDemonHuntingEyeData.getDemonHuntingEye())
                && animatable instanceof LivingEntity entity
                && entity != Minecraft.getInstance().getCameraEntity();
    }

    /**
     * renderer classes that threw during an extra pass; they are skipped from then on.
     */
    private static final Set<Class<?>> lotm$brokenRenderers = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * re-entrancy flag so the second pass defaultRender() doesn't retrigger this hook.
     */
    private static boolean lotm$inExtraPass = false;

    /**
     * Health-colored silhouette pass after the main render.
     */
    @Inject(method = "render(Lnet/minecraft/world/entity/Entity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",at = @At("RETURN"))
    private void lotm$spiritVisionSilhouette(Entity entity, float entityYaw, float partialTick,PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        // Returns early while ClientSpiritVisionData reports an overlay render in progress, so
        // this hook adds no pass during it.
        if (ClientSpiritVisionData.isRenderingOverlay()) return;
        if (!(entity instanceof GeoAnimatable animatable) || !lotm$isSpiritVisionTarget(animatable)) return;

        // The flag must be set before the pass so getRenderColor returns the opaque health color.
        // The finally block clears it even if the pass throws; otherwise later normal renders
        // would stay tinted.
        ClientSpiritVisionData.setRenderingSilhouette(true);
        try {
            lotm$renderExtraPass(animatable, LOTMRenderTypes.spiritVisionSilhouette(),poseStack, bufferSource, entityYaw, partialTick, packedLight);
        } finally {
            ClientSpiritVisionData.setRenderingSilhouette(false);
        }
    }

    /**
     * Renders one extra, fully scripted second pass of the model, held so the re-entrancy flag is set
     * the whole time.
     */
    private void lotm$renderExtraPass(GeoAnimatable animatable, RenderType renderType,
                                      PoseStack poseStack, MultiBufferSource bufferSource,
                                      float entityYaw, float partialTick, int packedLight) {
        // A render call made from inside an extra pass returns here, so the extra passes never
        // recurse into further extra passes.
        if (lotm$inExtraPass) return;
        // Cast through Object because the mixin class is not statically a GeoEntityRenderer.
        GeoEntityRenderer renderer = (GeoEntityRenderer) (Object) this;
        Class<?> rendererClass = renderer.getClass();
        // A renderer class that failed once is skipped while it stays in the set. The weak keys
        // keep the set from holding that class in memory.
        if (lotm$brokenRenderers.contains(rendererClass)) return;

        lotm$inExtraPass = true;
        try {
            renderer.defaultRender(poseStack, animatable, bufferSource, renderType, null, entityYaw, partialTick, packedLight);
        } catch (Throwable failure) {
            // add returns true only the first time a class fails, so the warning is logged once
            // per class, while the exception itself goes no further.
            if (lotm$brokenRenderers.add(rendererClass)) {
                LOTM.LOGGER.warn("[LOTM] Spirit Vision overlay disabled for {} - it threw while rendering the extra pass", rendererClass.getName(), failure);
            }
        } finally {
            // Cleared in finally so that a throwing pass doesn't leave every later extra pass
            // blocked.
            lotm$inExtraPass = false;
        }
    }

    /**
     * Health-colored glow pass after the main render.
     */
    @Inject(method = "render(Lnet/minecraft/world/entity/Entity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",at = @At("RETURN"))
    private void lotm$spiritVisionGlow(Entity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        if (ClientSpiritVisionData.isRenderingOverlay()) return;
        if (!(entity instanceof GeoAnimatable animatable) || !lotm$isHealthGlowTarget(animatable)) return;

        // The glow flag makes getRenderColor use alpha 0.4 instead of the silhouette's 1.0.
        ClientSpiritVisionData.setRenderingGlow(true);
        try {
            lotm$renderExtraPass(animatable, LOTMRenderTypes.spiritVisionGlow(), poseStack, bufferSource, entityYaw, partialTick, packedLight);
        } finally {
            ClientSpiritVisionData.setRenderingGlow(false);
        }
    }

    public RenderType getRenderType(GeoAnimatable animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Ghastly entities get a translucent type; every other animatable gets the cutout type
        // without culling.
        if (lotm$isGhastly(animatable)) {
            return RenderType.entityTranslucent(texture);
        }
        return RenderType.entityCutoutNoCull(texture);
    }

    public Color getRenderColor(GeoAnimatable animatable, float partialTick, int packedLight) {
        // Non-living animatables, and passes with neither flag set, get plain white. The
        // silhouette flag is checked first, so it wins if both are set. For example, a health
        // color of {1, 0, 0} gives opaque red for the silhouette and red at 40% alpha for the
        // glow.
        if (animatable instanceof LivingEntity entity) {
            if (ClientSpiritVisionData.isRenderingSilhouette()) {
                float[] rgb = ClientSpiritVisionData.healthColor(entity);
                return Color.ofRGBA(rgb[0], rgb[1], rgb[2], 1.0f);
            }
            if (ClientSpiritVisionData.isRenderingGlow()) {
                float[] rgb = ClientSpiritVisionData.healthColor(entity);
                return Color.ofRGBA(rgb[0], rgb[1], rgb[2], 0.4f);
            }
        }
        return Color.WHITE;
    }
}
