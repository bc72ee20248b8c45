/*
 * Removes underwater fog and the underwater fog colour on the client when the camera is in water
 * and the local player's pathway matches, with a current sequence of 6 or lower. Both methods read
 * the pathway and sequence from ClientSequenceData and cancel the vanilla setup at HEAD.
 */
package net.prinovan.lotm.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.world.level.material.FogType;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FogRenderer.class)
public class WaterFogMixin {

    @Inject(
        method = "setupFog",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void disableWaterFog(Camera camera, FogRenderer.FogMode fogMode, float farPlane, boolean isFoggy, float partialTick, CallbackInfo ci) {
        // Only water is handled. Lava, powder snow and other fog types keep vanilla fog.
        FogType fogType = camera.getFluidInCamera();
        BeyonderClass pathway = ClientSequenceData.getPathway();

        if (fogType == FogType.WATER) {
            // The pathway is identified by its entry at index 9 of sequenceIds, compared
            // case-insensitively, so the list must hold at least ten entries.
            if (pathway != null && pathway.sequenceIds().get(9).equalsIgnoreCase("sailor")) {
                int currentSequence = ClientSequenceData.getCurrentSequence();
                // Lower numbers qualify. Sequence 6 removes the fog, while 7 keeps it.
                if (currentSequence <= 6) {
                    // Cancelling skips the whole fog setup for this call, so vanilla water fog is
                    // not applied.
                    ci.cancel();
                }
            }
        }
    }

    @Inject(
        method = "setupColor",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void disableWaterFogColor(Camera camera, float partialTick, ClientLevel level, int renderDistance, float darkenWorldAmount, CallbackInfo ci) {
        // Like setupFog, this cancels the underwater colour only for the "sailor" pathway at
        // sequence 6 or lower.
        FogType fogType = camera.getFluidInCamera();
        BeyonderClass pathway = ClientSequenceData.getPathway();

        if (fogType == FogType.WATER) {
            // Same pathway and sequence test as in setupFog, combined into one condition.
            if (pathway != null && pathway.sequenceIds().get(9).equalsIgnoreCase("sailor")
                    && ClientSequenceData.getCurrentSequence() <= 6) {
                ci.cancel();
            }
        }
    }
}
