/*
 * Server-side handling for a shadow saber request that carries no data. On the server thread, it
 * may first turn a held iron sword into a shadow saber for a qualifying player. Then,
 * independently, it may teleport a player flagged as shadow ascetic onto a dim block they are
 * looking at. Both can happen from one packet.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneTwists;

public class ShadowSaberC2S {
    public ShadowSaberC2S() {}

    /**
     * The packet has no fields, so all state comes from the server-side player.
     */
    public ShadowSaberC2S(final FriendlyByteBuf buf) {}

    public void toBytes(final FriendlyByteBuf buf) {
        // Empty packet, no data to write
    }

    public boolean handle(final Supplier<NetworkEvent.Context> supplier) {
        final NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            final ServerPlayer player = context.getSender();
            if (player != null && !player.level().isClientSide()) {
                handleServerSide(player);
            }
        });
        return true;
    }

    private void handleServerSide(final ServerPlayer player) {
        try {
            // Handle item conversion
            ItemStack heldItem = player.getMainHandItem();
            boolean isMainHand = true;
            // The off hand is checked only when the main hand is empty. If the main hand holds
            // anything else, an iron sword in the off hand is ignored.
            if (heldItem.isEmpty()) {
                heldItem = player.getOffhandItem();
                isMainHand = false;
            }
            // Only those the saber itself stays with (Secrets Supplicant, Sequence 7 or stronger) get it.
            if (heldItem.getItem() == Items.IRON_SWORD
                    && BeyonderUtil.currentPathwayAndSequenceMatchesNoException(player, BeyonderClassInit.SECRETSSUPPLICANT.get(), 7)) {
                // A single saber with default data goes back into the same hand the sword came
                // from.
                final ItemStack shadowSaber = new ItemStack(ItemInit.SHADOW_SABER.get());
                if (isMainHand) {
                    player.setItemInHand(InteractionHand.MAIN_HAND, shadowSaber);
                } else {
                    player.setItemInHand(InteractionHand.OFF_HAND, shadowSaber);
                }
            }
            CompoundTag tag = player.getPersistentData();
            // An absent key reads false, so teleporting stays off until something else sets the
            // flag.
            boolean aspect = tag.getBoolean("shadowAscetic");

            if (aspect && !ProfaneTwists.isTeleportLocked(player)) {
                // Handle shadow ascetic teleportation
                final Level level = player.level();
                final Vec3 eyePos = player.getEyePosition(1.0F);
                final Vec3 lookVec = player.getViewVector(1.0F);
                final double reachDistance = 100.0;
                final Vec3 endPos = eyePos.add(lookVec.x * reachDistance, lookVec.y * reachDistance, lookVec.z * reachDistance);
                // Casts a ray up to 100 blocks from the eyes along the look direction. Block
                // outlines stop it, and fluids are passed through.
                final BlockHitResult hitResult = level.clip(new ClipContext(eyePos, endPos, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
                if (hitResult.getType() == HitResult.Type.BLOCK) {
                    final BlockPos pos = hitResult.getBlockPos();
                    // The landing spot is the space directly above the struck block, so a hit on
                    // the side of a wall lands on top of that block.
                    final BlockPos targetPos = pos.above();
                    final int lightLevel = level.getMaxLocalRawBrightness(targetPos);
                    // Brightness at the landing space runs from 0 to 15. A value of 13 or darker
                    // allows the jump, while 14 or 15 refuses it.
                    if (lightLevel <= 13) {
                        // Adding 0.5 on X and Z centres the player on the block, with the feet at
                        // the block's floor.
                        player.teleportTo(targetPos.getX() + 0.5, targetPos.getY(), targetPos.getZ() + 0.5);
                        // The null player argument lets everyone nearby hear the sound, including
                        // the teleporter.
                        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
                    }
                }
            }

        } catch (final Exception exception) {
        }
    }
}
