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
import net.minecraftforge.network.NetworkEvent;
import net.prinovan.lotm.init.ItemInit;

public class ShadowSaberC2S {
    public ShadowSaberC2S() {}

    public ShadowSaberC2S(final FriendlyByteBuf buf) {}

    public void toBytes(final FriendlyByteBuf buf) {
        // Empty packet, no data to write
    }

    public boolean handle(final Supplier<NetworkEvent.Context> supplier) {
        final NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            final ServerPlayer player = context.getSender();
            if (player != null && !player.m_9236_().m_5776_()) {
                handleServerSide(player);
            }
        });
        return true;
    }

    private void handleServerSide(final ServerPlayer player) {
        try {
            // Handle item conversion
            ItemStack heldItem = player.m_21205_();
            boolean isMainHand = true;
            if (heldItem.m_41619_()) {
                heldItem = player.m_21206_();
                isMainHand = false;
            }
            if (heldItem.m_41720_() == Items.f_42383_) {
                final ItemStack shadowSaber = new ItemStack(ItemInit.SHADOW_SABER.get());
                if (isMainHand) {
                    player.m_21008_(InteractionHand.MAIN_HAND, shadowSaber);
                } else {
                    player.m_21008_(InteractionHand.OFF_HAND, shadowSaber);
                }
            }
            CompoundTag tag = player.getPersistentData();
            boolean aspect = tag.m_128471_("shadowAscetic");

            if (aspect) {
                // Handle shadow ascetic teleportation
                final Level level = player.m_9236_();
                final Vec3 eyePos = player.m_20299_(1.0F);
                final Vec3 lookVec = player.m_20252_(1.0F);
                final double reachDistance = 100.0;
                final Vec3 endPos = eyePos.m_82520_(lookVec.f_82479_ * reachDistance, lookVec.f_82480_ * reachDistance, lookVec.f_82481_ * reachDistance);
                final BlockHitResult hitResult = level.m_45547_(new ClipContext(eyePos, endPos, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
                if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
                    final BlockPos pos = hitResult.m_82425_();
                    final BlockPos targetPos = pos.m_7494_();
                    final int lightLevel = level.m_46803_(targetPos);
                    if (lightLevel <= 13) {
                        player.m_6021_(targetPos.m_123341_() + 0.5, targetPos.m_123342_(), targetPos.m_123343_() + 0.5);
                        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.0F);
                    }
                }
            }

        } catch (final Exception exception) {
        }
    }
}
