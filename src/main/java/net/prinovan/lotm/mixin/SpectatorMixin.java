/*
 * Blocks the spectator teleport-to-entity request on the server whenever the sending player is in
 * one of several mod states. Those states are being a doll, a running
 * "languageOfTheDeadSoulTimer", consciousness stroll, or a stored dream-walking target.
 */
package net.prinovan.lotm.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ServerboundTeleportToEntityPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.prinovan.lotm.capabilities.doll_data.DollUtils;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.ConsciousnessStroll;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public class SpectatorMixin {

    @Shadow
    public ServerPlayer player;

    @Inject(method = "handleTeleportToEntityPacket", at = @At("HEAD"), cancellable = true)
    private void onHandleTeleportToEntity(ServerboundTeleportToEntityPacket packet, CallbackInfo ci) {
        // These conditions are checked independently. Any one of them cancels the request, and
        // repeated cancels are harmless.
        CompoundTag tag = player.getPersistentData();
        if (DollUtils.isDoll(player)) {
            ci.cancel();
        }
        // Any timer value of 1 or more counts as active. A missing key reads as 0.
        if (tag.getInt("languageOfTheDeadSoulTimer") >= 1) {
            ci.cancel();
        }
        // Either the stored flag or the live isStrolling check is enough to block.
        if (tag.getInt("consciousnessStrollActivated") >= 1 || ConsciousnessStroll.isStrolling(player)) {
            ci.cancel();
        }
        // Only the key's presence matters, whatever UUID it holds.
        if (tag.contains("dreamWalkingTargetUUID")) {
            ci.cancel();
        }
    }
}
