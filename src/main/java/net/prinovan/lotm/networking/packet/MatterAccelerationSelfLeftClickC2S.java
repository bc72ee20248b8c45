/*
 * Lets a player pick up to ten target positions by left-clicking while a countdown in their
 * persistent data is running. Each click casts a 250-block ray from the eyes. If the ray hits an
 * entity, that entity's block position is stored; otherwise, if it hits a block, a point three
 * blocks above that block is stored. Positions go into numbered X/Y/Z keys plus a running count
 * key. Once the count read at click time reaches nine, the timer is zeroed and the execution flag
 * is set to 1.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.networking.compat.NetworkEvent;

public class MatterAccelerationSelfLeftClickC2S {
    public MatterAccelerationSelfLeftClickC2S() {}

    public MatterAccelerationSelfLeftClickC2S(FriendlyByteBuf buf) {}

    public void toByte(FriendlyByteBuf buf) {}

    /**
     * The sender is read before the work is queued, and all tag reads and writes run on the server
     * thread. The packet is always reported as handled.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) return;
            if (player.level().isClientSide) return;

            CompoundTag tag = player.getPersistentData();
            int timer = tag.getInt("matterAccelerationTimer");
            int execution = tag.getInt("matterAccelerationExecution");
            int waypoints = tag.getInt("matterAccelerationWaypoints");

            // A timer below 1 means no selection window is open, so the click changes nothing and
            // sends no message.
            if (timer < 1) return;

            Vec3 eyePosition = player.getEyePosition();
            Vec3 lookVector = player.getLookAngle();
            Vec3 entityReachVector = eyePosition.add(lookVector.x * 250, lookVector.y * 250, lookVector.z * 250);
            // Growing the player's box by 250 in each direction makes the search box cover every
            // point the 250-block ray can reach.
            AABB searchBox = player.getBoundingBox().inflate(250.0);

            EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                    player.level(), player, eyePosition, entityReachVector, searchBox,
                    entity -> !entity.isSpectator() && entity.isPickable(), 0.0f
            );

            // Entities take priority: the block ray is cast only when no living entity was hit,
            // and a hit on a non-living entity also falls through to it.
            if (entityHit != null && entityHit.getEntity() instanceof LivingEntity livingEntity) {
                int nextWaypoint = waypoints + 1;
                // Numbering starts at 1 and is capped at 10. With 4 stored, this click writes
                // waypoint 5 and sets the count to 5; with 10 stored, nothing is written.
                if (nextWaypoint <= 10) {
                    BlockPos pos = livingEntity.blockPosition();
                    tag.putInt("matterAccelerationWaypoint" + nextWaypoint + "X", pos.getX());
                    tag.putInt("matterAccelerationWaypoint" + nextWaypoint + "Y", pos.getY());
                    tag.putInt("matterAccelerationWaypoint" + nextWaypoint + "Z", pos.getZ());
                    tag.putInt("matterAccelerationWaypoints", nextWaypoint);
                }
            } else {
                Vec3 blockReachVector = eyePosition.add(lookVector.x * 250, lookVector.y * 250, lookVector.z * 250);
                // The ray uses block outline shapes and ignores fluids, so it passes through water
                // and lava.
                BlockHitResult blockHit = player.level().clip(new ClipContext(
                        eyePosition, blockReachVector, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player
                ));

                if (blockHit.getType() != HitResult.Type.MISS) {
                    int nextWaypoint = waypoints + 1;
                    if (nextWaypoint <= 10) {
                        BlockPos pos = blockHit.getBlockPos();
                        tag.putInt("matterAccelerationWaypoint" + nextWaypoint + "X", pos.getX());
                        // The stored Y is raised by 3, so a block hit at y 64 stores 67.
                        tag.putInt("matterAccelerationWaypoint" + nextWaypoint + "Y", pos.getY() + 3);
                        tag.putInt("matterAccelerationWaypoint" + nextWaypoint + "Z", pos.getZ());
                        tag.putInt("matterAccelerationWaypoints", nextWaypoint);
                    }
                }
            }

            // This compares the count read before this click, so a click made with 9 already
            // stored closes the window even when it hits nothing. Zeroing the timer then makes the
            // check above stop any further clicks.
            if (waypoints >= 9) {
                tag.putInt("matterAccelerationTimer", 0);
                tag.putInt("matterAccelerationExecution", 1);
            }

            // The message shows in the action bar. timer / 20 gives whole seconds from ticks (130
            // gives 6), and the count is re-read so it includes this click's waypoint.
            player.displayClientMessage(Component.literal("You have selected " + tag.getInt("matterAccelerationWaypoints") + " targets and have " + timer / 20 + " seconds left").withStyle(ChatFormatting.BLUE), true);
        });
        return true;
    }
}
