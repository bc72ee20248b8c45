package net.prinovan.lotm.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.util.ClientData.ClientDemonHuntingEyeData;
import net.prinovan.lotm.util.ClientData.ClientGhastlyData;
import net.prinovan.lotm.util.ClientData.ClientGigantificationData;
import net.prinovan.lotm.util.ClientData.ClientShadowConcealmentData;
import net.prinovan.lotm.util.ClientData.ClientShadowWorldData;
import net.prinovan.lotm.util.ClientData.ClientSpiritVisionData;
import net.prinovan.lotm.util.ClientData.ClientUndeadSpiritData;
import net.prinovan.lotm.util.ClientData.ClientWraithData;
import net.prinovan.lotm.util.LOTMRenderTypes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import virtuoel.pehkui.api.ScaleTypes;

/**
 * Draws the player transformation looks and the spirit vision, glow, shadow outline and
 * Gigantification passes by re-entering this renderer's render with state flags set.
 */
@Mixin(LivingEntityRenderer.class)
public class GhastlyTransformationRendererMixin {
    /** plain white texture, tinted for the after-image passes. */
    private static final ResourceLocation LOTM$WHITE =
            ResourceLocation.fromNamespaceAndPath("lotm", "textures/misc/white.png");
    /**
     * Only client players can be Ghastly; spirit vision turns the ghost look off so the health
     * passes show a solid body.
     */
    private static boolean lotm$isGhastly(LivingEntity entity) {
        return entity instanceof AbstractClientPlayer player && ClientGhastlyData.getGhastly(player.getUUID()) && !ClientSpiritVisionData.getSpiritVision();
    }

    /** Great Wraith form, not shown while spirit vision is on. */
    private static boolean lotm$isWraith(LivingEntity entity) {
        return entity instanceof AbstractClientPlayer player && ClientWraithData.getWraith(player.getUUID()) && !ClientSpiritVisionData.getSpiritVision();
    }

    /**
     * Undead Spirit days of the given player, 0 for other entities or while spirit vision is on.
     */
    private static int lotm$undeadSpiritDays(LivingEntity entity) {
        // Returning 0 turns every Undead Spirit branch off for non-players and while spirit vision
        // is on.
        if (!(entity instanceof AbstractClientPlayer player) || ClientSpiritVisionData.getSpiritVision()) return 0;
        return ClientUndeadSpiritData.getDays(player.getUUID());
    }

    /**
     * The shadow concealment alpha of the given player, according to {@link
     * ClientShadowConcealmentData}; 1 for other entities.
     */
    private static float lotm$shadowConcealmentAlpha(LivingEntity entity) {
        if (!(entity instanceof AbstractClientPlayer player)) return 1.0f;
        return ClientShadowConcealmentData.getAlpha(player.getUUID());
    }

    /** every entity but the camera entity gets the silhouette while spirit vision is on. */
    private static boolean lotm$isSpiritVisionTarget(LivingEntity entity) {
        // Unlike the GeckoLib check, any LivingEntity qualifies here, since this renderer only
        // handles living entities.
        return ClientSpiritVisionData.getSpiritVision() && entity != Minecraft.getInstance().getCameraEntity();
    }

    /** see {@link #lotm$isSpiritVisionTarget} - also enabled by {@link ClientDemonHuntingEyeData}. */
    private static boolean lotm$isHealthGlowTarget(LivingEntity entity) {
        return (ClientSpiritVisionData.getSpiritVision() || ClientDemonHuntingEyeData.getDemonHuntingEye()) && entity != Minecraft.getInstance().getCameraEntity();
    }

    /** other players get an outline while the viewer rules the shadows and spirit vision is off. */
    private static boolean lotm$isShadowOutlineTarget(LivingEntity entity) {
        // Spirit vision has priority; the outline appears only while it is off and the viewer
        // rules the shadows.
        return entity instanceof AbstractClientPlayer
                && entity != Minecraft.getInstance().getCameraEntity()
                && !ClientSpiritVisionData.getSpiritVision()
                && ClientShadowWorldData.rulesTheShadows();
    }

    /**
     * The silhouette pass: an extra render of the model, emitting {@link
     * LOTMRenderTypes#spiritVisionSilhouette} in one health-based color for the entire model, done
     * with a recursive call of this renderer's render.
     */
    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("HEAD"))
    private void lotm$spiritVisionSilhouette(LivingEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        // The recursive render below re-enters this HEAD hook; these flag checks stop it from
        // recursing again.
        if (ClientSpiritVisionData.isRenderingOverlay()) return;
        // Also returns during the outline pass, so the outline's recursive render does not add a
        // silhouette.
        if (ClientShadowWorldData.isRenderingOutline()) return;
        // Runs at HEAD, so the silhouette is drawn before the normal body, which is then drawn
        // over it.
        if (!lotm$isSpiritVisionTarget(entity)) return;
        ClientSpiritVisionData.setRenderingSilhouette(true);
        try {
            ((LivingEntityRenderer) (Object) this).render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        } finally {
            ClientSpiritVisionData.setRenderingSilhouette(false);
        }
    }

    /**
     * The health-colored glow pass, rendered after the main render.
     */
    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("RETURN"))
    private void lotm$spiritVisionGlow(LivingEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        // Runs at RETURN, so the glow covers the already drawn body.
        if (ClientSpiritVisionData.isRenderingOverlay()) return;
        if (ClientShadowWorldData.isRenderingOutline()) return;
        if (!lotm$isHealthGlowTarget(entity)) return;
        ClientSpiritVisionData.setRenderingGlow(true);
        try {
            //see lotm$spiritVisionSilhouette for why a recursive render() call.
            ((LivingEntityRenderer) (Object) this).render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        } finally {
            ClientSpiritVisionData.setRenderingGlow(false);
        }
    }

    /**
     * The shadow outline pass for other players, a recursive render with the outline flag set.
     */
    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("HEAD"))
    private void lotm$shadowWorldOutline(LivingEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        // Both this and the silhouette hook run at HEAD; while spirit vision is on the outline
        // target check fails, so at most one of them adds a pass.
        if (ClientSpiritVisionData.isRenderingOverlay()) return;
        if (ClientShadowWorldData.isRenderingOutline()) return;
        if (!lotm$isShadowOutlineTarget(entity)) return;
        ClientShadowWorldData.setRenderingOutline(true);
        try {
            ((LivingEntityRenderer) (Object) this).render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        } finally {
            ClientShadowWorldData.setRenderingOutline(false);
        }
    }

    /**
     * Picks the render type for the silhouette/outline and glow passes, shadow concealment, and the
     * translucent Ghastly, Great Wraith and Undead Spirit bodies.
     */
    @Inject(method = "getRenderType(Lnet/minecraft/world/entity/LivingEntity;ZZZ)Lnet/minecraft/client/renderer/RenderType;", at = @At("HEAD"), cancellable = true)
    private void lotm$ghastlyRenderType(LivingEntity entity, boolean bodyVisible, boolean translucent, boolean glowing, CallbackInfoReturnable<RenderType> cir) {
        // The outline reuses the silhouette render type; only the color set in lotm$ghastlyTint
        // tells them apart.
        if (ClientSpiritVisionData.isRenderingSilhouette() || ClientShadowWorldData.isRenderingOutline()) {
            cir.setReturnValue(LOTMRenderTypes.spiritVisionSilhouette());
        } else if (ClientSpiritVisionData.isRenderingGlow()) {
            cir.setReturnValue(LOTMRenderTypes.spiritVisionGlow());
        } else if (lotm$shadowConcealmentAlpha(entity) < 1.0f) {
            cir.setReturnValue(LOTMRenderTypes.nonOccludingEntityTranslucent(((AbstractClientPlayer) (Object) entity).getSkin().texture()));
        } else if (lotm$isGhastly(entity) || lotm$isWraith(entity) || lotm$undeadSpiritDays(entity) > 0) {
            cir.setReturnValue(RenderType.entityTranslucent(((AbstractClientPlayer) (Object) entity).getSkin().texture()));
        }
    }

    /**
     * Renders the actual entity with the Ghastly/Wraith/Undead Spirit tint and transparency, the
     * shadow outline, the spirit-vision silhouette and glow colors, then {@link #lotm$giantGhost}'s
     * Gigantification after-images.
     */
    @Redirect(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V"))
    private void lotm$ghastlyTint(EntityModel<?> model, PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int overlay, int color, LivingEntity entity, float entityYaw, float partialTicks, PoseStack renderPose, MultiBufferSource bufferSource) {
        // The incoming ARGB color is split into 0..1 floats so each branch can replace or scale
        // single channels.
        float red   = FastColor.ARGB32.red(color)   / 255.0f;
        float green = FastColor.ARGB32.green(color) / 255.0f;
        float blue  = FastColor.ARGB32.blue(color)  / 255.0f;
        float alpha = FastColor.ARGB32.alpha(color) / 255.0f;

        // Branch order sets priority: outline, then Ghastly, Wraith, silhouette, glow, and only
        // then Undead Spirit or concealment.
        if (ClientShadowWorldData.isRenderingOutline()) {
            //shadow outline: one flat cold-blue fill for the whole model.
            red = 0.78f; green = 0.78f; blue = 0.85f; alpha = 1.0f;
        } else if (lotm$isGhastly(entity)) {
            red = 0.7f; green = 0.7f; blue = 0.7f; alpha = 0.2f; //faint grey see-through ghost
        } else if (lotm$isWraith(entity)) {
            //Great Wraith: denser than Ghastly but still see-through, pure white.
            red = 1.0f; green = 1.0f; blue = 1.0f; alpha = 0.45f;
        } else if (ClientSpiritVisionData.isRenderingSilhouette()) {
            float[] rgb = ClientSpiritVisionData.healthColor(entity);
            red = rgb[0]; green = rgb[1]; blue = rgb[2]; alpha = 1.0f;
        } else if (ClientSpiritVisionData.isRenderingGlow()) {
            //low opacity since this fills the entire model, not just a rim.
            float[] rgb = ClientSpiritVisionData.healthColor(entity);
            red = rgb[0]; green = rgb[1]; blue = rgb[2]; alpha = 0.4f;
        } else {
            //Undead Spirit: darker and more transparent with each day.
            int days = lotm$undeadSpiritDays(entity);
            if (days > 0) {
                // Days are capped at 100; e.g. 50 days gives p = 0.5, so RGB scale by 0.85 and
                // alpha by 0.6.
                float p = Math.min(100, days) / 100.0f; //full effect at 100 days
                red *= 1.0f - 0.3f * p; //darker
                green *= 1.0f - 0.3f * p;
                blue *= 1.0f - 0.3f * p;
                alpha *= 1.0f - 0.8f * p; //more and more transparent
            } else {
                //shadow concealment: only this model pass's alpha, render layers (armor, held
                //items) stay untouched.
                float concealmentAlpha = lotm$shadowConcealmentAlpha(entity);
                // Concealment is applied only when there are no Undead Spirit days, and it
                // replaces alpha rather than multiplying it.
                if (concealmentAlpha < 1.0f) alpha = concealmentAlpha;
            }
        }

        model.renderToBuffer(poseStack, vertexConsumer, packedLight, overlay, FastColor.ARGB32.colorFromFloat(alpha, red, green, blue));

        // After-images are drawn only for the normal body pass, never again during the overlay or
        // outline re-renders.
        if (!ClientSpiritVisionData.isRenderingOverlay() && !ClientShadowWorldData.isRenderingOutline()) {
            lotm$giantGhost(model, poseStack, packedLight, overlay, entity, partialTicks, bufferSource);
        }
    }

    /**
     * Gigantification's echo: up to three faint after-images of the model, timed by {@link
     * ClientGigantificationData}'s pulses and tinted in its color. Each echo is the entity model
     * scaled around its feet and drawn see-through.
     */
    private static void lotm$giantGhost(EntityModel<?> model, PoseStack poseStack, int packedLight, int overlay, LivingEntity entity, float partialTicks, MultiBufferSource bufferSource) {
        if (!ClientGigantificationData.isActive(entity)) return;

        //the echo reaches out to ClientGigantificationData#reach, based on the entity's base scale.
        float body = ScaleTypes.BASE.getScaleData(entity).getScale(partialTicks);
        // reach is the largest scale an echo grows to; reach at or below 1 gives no visible echo.
        float reach = ClientGigantificationData.reach(entity, body);
        int rgb = ClientGigantificationData.color(entity);
        for (int i = 0; i < 3; i++) {
            float run = ClientGigantificationData.pulse(entity, partialTicks, i);
            // A negative pulse value marks an echo that is not running.
            if (run < 0.0f) continue; //this echo is not running
            //ease the growth out, so the after-image spreads quickly and then slows down.
            float eased = 1.0f - (1.0f - run) * (1.0f - run);
            // E.g. reach 3 and eased 0.75 give scale 2.5; it always stays between 1 and max(reach,
            // 1).
            float pulse = 1.0f + (Math.max(reach, 1.0f) - 1.0f) * eased;
            // Echoes still within 1% of body size are skipped; alpha fades from 0.30 at the start
            // of a run to 0 at its end.
            if (pulse > 1.01f) lotm$ghostPass(model, poseStack, packedLight, overlay, bufferSource, pulse, 0.30f * (1.0f - run), rgb);
        }
    }

    /**
     * One after-image: a scaled, solid-tinted re-render of the model. It scales around the model's
     * ground line (Y = 1.501 in model space), so the feet stay planted.
     */
    private static void lotm$ghostPass(EntityModel<?> model, PoseStack poseStack, int packedLight, int overlay, MultiBufferSource bufferSource, float k, float alpha, int rgb) {
        poseStack.pushPose();
        // Translate, scale and translate back so the scale pivots at Y = 1.501 instead of the
        // origin.
        poseStack.translate(0.0f, 1.501f, 0.0f);
        poseStack.scale(k, k, k);
        poseStack.translate(0.0f, -1.501f, 0.0f);
        // rgb is unpacked as 0xRRGGBB; any bits above 24 are ignored.
        model.renderToBuffer(poseStack, bufferSource.getBuffer(RenderType.entityTranslucentEmissive(LOTM$WHITE)), packedLight, overlay, FastColor.ARGB32.colorFromFloat(alpha, ((rgb >> 16) & 255) / 255.0f, ((rgb >> 8) & 255) / 255.0f, (rgb & 255) / 255.0f));
        // The pop matches the push, so the scale never leaks into the renders that follow.
        poseStack.popPose();
    }
}
