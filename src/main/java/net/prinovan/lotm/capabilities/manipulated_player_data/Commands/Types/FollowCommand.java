/*
 * Keeps a controlled entity moving toward a chosen entity indefinitely, since isFinished always
 * returns false. The target is stored as a persisted UUID plus a cached entity that tick
 * re-resolves in the server level when it is missing or dead. Mobs use their pathfinding at speed
 * 1.0, and other living entities either fly toward the target's block position or use walkToward.
 * walkToward is a static helper that both attack commands also call for ground movement.
 */
package net.prinovan.lotm.capabilities.manipulated_player_data.Commands.Types;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.ICommand;
import net.prinovan.lotm.util.BeyonderUtil;

public class FollowCommand implements ICommand {
    private UUID targetUUID;
    private LivingEntity target;

    public FollowCommand() {
    }

    public FollowCommand(LivingEntity target) {
        this.target = target;
        this.targetUUID = target.getUUID();
    }

    public FollowCommand(UUID targetUUID) {
        this.targetUUID = targetUUID;
        this.target = null;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
        this.targetUUID = target.getUUID();
    }

    public void setTarget(UUID targetUUID) {
        this.targetUUID = targetUUID;
        this.target = null;
    }

    @Override
    public CommandType getType() {
        return CommandType.FOLLOW;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public void tick(Entity manipulated, Entity owner) {
        if (manipulated.level().isClientSide()){
            return;
        }
        if ((target == null || !target.isAlive()) && targetUUID != null && manipulated.level() instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.getEntity(targetUUID);

            if (entity instanceof LivingEntity living && living.isAlive()) {
                target = living;
            }
        }

        if (target == null || !target.isAlive()) {
            return;
        }

        // Mob pathfinding routes around obstacles itself, so walkToward is used only for non-mob
        // living entities such as players.
        if (manipulated instanceof Mob mob) {
            mob.getNavigation().moveTo(target, 1.0);
        } else if (manipulated instanceof LivingEntity living) {
            if (!BeyonderUtil.canFly(living)){
                walkToward(living, target);
            } else {
                BeyonderUtil.handleFlyingToBlock(living, target.blockPosition(), 0.6f);
            }
        }
    }

    /**
     * Sets a horizontal velocity of 0.2 blocks per tick along the flat direction to the target,
     * ignoring height, and stops once within 0.5 blocks. For dx 3 and dz 4 the distance is 5,
     * giving motion 0.12 on x and 0.16 on z. Vertical speed is kept unless the jump applies.
     */
    public static void walkToward(LivingEntity living, net.minecraft.world.entity.Entity target) {
        double dx = target.getX() - living.getX();
        double dz = target.getZ() - living.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance <= 0.5) {
            return;
        }
        double step = 0.2;
        double vy = living.getDeltaMovement().y;
        // jump when blocked by a wall while standing
        if (living.horizontalCollision && living.onGround()) {
            vy = 0.42;
        }
        living.setDeltaMovement(
                (dx / distance) * step,
                vy,
                (dz / distance) * step
        );
        // A server player's position is driven by its client, so the new velocity is flagged with
        // hurtMarked and pushed to that client with a motion packet. Other entities are moved on
        // the server immediately.
        if (living instanceof ServerPlayer serverPlayer) {
            living.hurtMarked = true;
            serverPlayer.connection.send(new ClientboundSetEntityMotionPacket(serverPlayer));
        } else {
            living.move(MoverType.SELF, living.getDeltaMovement());
        }
    }

    @Override
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (targetUUID != null) {
            tag.putUUID("ManipulationFollowTarget", targetUUID);
        }
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        this.targetUUID = tag.hasUUID("ManipulationFollowTarget") ? tag.getUUID("ManipulationFollowTarget") : null;
        this.target = null;
    }
}
