/*
 * Makes a controlled entity attack one specific entity until that entity is gone. The target is
 * held both as a UUID, which save and load persist, and as a cached entity reference that tick
 * re-resolves from the server level whenever it is missing or dead. The combat steps match the
 * automatic attack command: mobs set their target and path to it, while players aim, use
 * abilities, walk or fly, and melee.
 */
package net.prinovan.lotm.capabilities.manipulated_player_data.Commands.Types;

import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.ICommand;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.util.BeyonderUtil;

public class AttackCertainCommand implements ICommand {

    /**
     * Persistent identity of the target. The LivingEntity setter keeps it in step with the cached
     * reference, and the UUID setter clears that reference so tick looks it up afresh.
     */
    private UUID attackTargetUUID;
    private LivingEntity target;

    public AttackCertainCommand() {
    }

    public AttackCertainCommand(UUID attackTargetUUID) {
        this.attackTargetUUID = attackTargetUUID;
    }

    public AttackCertainCommand(LivingEntity target) {
        this.target = target;
        this.attackTargetUUID = target.getUUID();
    }

    public void setAttackTarget(UUID targetUUID) {
        this.attackTargetUUID = targetUUID;
        this.target = null;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
        this.attackTargetUUID = target.getUUID();
    }

    @Override
    public CommandType getType() {
        return CommandType.ATTACK_CERTAIN;
    }

    @Override
    public void tick(Entity manipulated, Entity owner) {
        if (manipulated.level().isClientSide()){
            return;
        }
        // Looks the UUID up only in the manipulated entity's own ServerLevel, so a target in
        // another level is not found and the tick does nothing.
        if ((target == null || !target.isAlive()) && attackTargetUUID != null && manipulated.level() instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.getEntity(attackTargetUUID);
            if (entity instanceof LivingEntity living && living.isAlive()) {
                target = living;
            }
        }
        if (target == null || !target.isAlive()) {
            return;
        }
        if (manipulated instanceof Mob mob) {
            mob.setTarget(target);
            mob.getNavigation().moveTo(
                    target,
                    1.2
            );
        } else if (manipulated instanceof Player player) {
            player.lookAt(EntityAnchorArgument.Anchor.EYES, target.position());
            // Abilities fire once every 20 ticks of the player's own counter, for example at
            // tickCount 60 but not at 61.
            if (player.tickCount % 20 == 0){
                OwnershipUtils.selectAndUseAbilityAsPlayer(player, target);
            }
            if (owner instanceof Player pPlayer){
                if (BeyonderUtil.getDestruction(player) != BeyonderUtil.getDestruction(pPlayer)){
                    BeyonderUtil.switchDestruction(player);
                }
            }
            if (!BeyonderUtil.canFly(player)){
                double distance = player.distanceTo(target);
                if (distance > 3.0) {
                    FollowCommand.walkToward(player, target);
                } else if (player.getAttackStrengthScale(0.0F) >= 1.0F) {
                    player.attack(target);
                    player.resetAttackStrengthTicker();
                }
            } else {
                BeyonderUtil.handleFlyingWithTarget(player, target);
            }
        }
    }

    @Override
    public boolean isFinished() {
        return target == null || !target.isAlive();
    }

    @Override
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (attackTargetUUID != null) {
            tag.putUUID("ManipulationAttackTarget", attackTargetUUID);
        }
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        this.attackTargetUUID = tag.hasUUID("ManipulationAttackTarget") ? tag.getUUID("ManipulationAttackTarget") : null;
        this.target = null;
    }

}
