/*
 * Drives a controlled entity to pick and fight enemies of its owner on its own, and it never ends
 * by itself because isFinished always returns false. On each server tick, tick settles on a
 * target: it prefers the owner's last attacker, otherwise keeps the cached target while it stays
 * valid, and otherwise calls findTarget. engageTarget then acts on that target. The cached target
 * is the only state kept between ticks, and save writes its UUID under CurrentTarget.
 */
package net.prinovan.lotm.capabilities.manipulated_player_data.Commands.Types;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.ICommand;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.util.BeyonderUtil;

public class AttackAutoCommand implements ICommand {

    /**
     * Reach in blocks. isValidTarget compares straight-line distance against it, while the area
     * scans inflate the bounding box by it on every side, so the scans cover a box rather than a
     * sphere.
     */
    private static final double SCAN_RADIUS = 24.0;
    private LivingEntity target;

    @Override
    public CommandType getType() {
        return CommandType.ATTACK_AUTO;
    }

    /**
     * A target qualifies when it is alive, is not the controlled entity itself, is not friendly to
     * the owner according to OwnershipUtils, and is within 24 blocks of the controlled entity.
     */
    private boolean isValidTarget(LivingEntity target, LivingEntity manipulated, LivingEntity owner) {
        return target.isAlive() && target != manipulated &&
                !OwnershipUtils.isFriendlyTo(target, owner) &&
                target.distanceTo(manipulated) <= SCAN_RADIUS;
    }

    /**
     * Picks in three tiers: the owner's last attacker if it qualifies, else the nearest hostile
     * entity in the scan box, else a random qualifying entity. It returns null when all three come
     * up empty. For example, with hostiles at 5 and 9 blocks the one at 5 wins, and no random pick
     * is made.
     */
    private LivingEntity findTarget(LivingEntity manipulated, LivingEntity owner) {
        LivingEntity lastAttacker = owner.getLastHurtByMob();
        if (lastAttacker != null && isValidTarget(lastAttacker, manipulated, owner)) {
            return lastAttacker;
        }
        List<LivingEntity> hostileList = BeyonderUtil.getEntitiesInArea(manipulated, LivingEntity.class, manipulated.getBoundingBox().inflate(SCAN_RADIUS), (Predicate<LivingEntity>) e -> e != manipulated && !OwnershipUtils.isFriendlyTo(e, owner) && isHostile(e, owner));
        if (!hostileList.isEmpty()) {
            return hostileList.stream().min(Comparator.comparingDouble(e -> e.distanceTo(manipulated))).orElse(null);
        }
        List<LivingEntity> randomList = BeyonderUtil.getEntitiesInArea(manipulated, LivingEntity.class, manipulated.getBoundingBox().inflate(SCAN_RADIUS), (Predicate<LivingEntity>) e -> isValidTarget(e, manipulated, owner));
        if (!randomList.isEmpty()) {
            return randomList.get(manipulated.getRandom().nextInt(randomList.size()));
        }
        return null;
    }

    /**
     * Hostile means not friendly to the owner and either a mob in its aggressive state or a player
     * that can be seen as an enemy. Passive mobs therefore only reach the random tier.
     */
    private boolean isHostile(LivingEntity entity, LivingEntity owner) {
        return (!OwnershipUtils.isFriendlyTo(entity, owner)) && ((entity instanceof Mob mob && mob.isAggressive()) || (entity instanceof Player && entity.canBeSeenAsEnemy()));
    }

    @Override
    public void tick(Entity entity, Entity owner) {
        if (!(entity instanceof LivingEntity manipulatedEntity) || !(owner instanceof LivingEntity ownerEntity)){
            return;
        }
        if (entity.level().isClientSide()){
            return;
        }
        if (!owner.isAlive()) {
            return;
        }
        LivingEntity lastAttacker = ownerEntity.getLastHurtByMob();
        // The owner's attacker displaces the current target only when BeyonderUtil.isCloseSequence
        // also holds for it and the owner. Otherwise a valid cached target is kept, and findTarget
        // runs only when the target is missing or has become invalid.
        if (lastAttacker != null && isValidTarget(lastAttacker, manipulatedEntity, ownerEntity) && BeyonderUtil.isCloseSequence(lastAttacker, ownerEntity)) {
            target = lastAttacker;
        } else if (target == null || !isValidTarget(target, manipulatedEntity, ownerEntity)) {
            target = findTarget(manipulatedEntity, ownerEntity);
        }
        if (target == null) {
            return;
        }
        if (owner instanceof LivingEntity owner2){
            engageTarget(owner2, manipulatedEntity, target);
        }
    }

    /**
     * Mobs get the target set and path toward it at speed 1.2. Players are steered by hand: they
     * face the target, fire an ability every 20 ticks (tickCount 40 fires, 41 does not), and copy
     * the owner's destruction setting when it differs. They then either fly through BeyonderUtil
     * or walk until within 3 blocks, swinging only when the attack cooldown has fully recharged.
     */
    private void engageTarget(LivingEntity owner, LivingEntity attacker, LivingEntity target) {
        if (attacker instanceof Mob mob) {
            mob.setTarget(target);
            mob.getNavigation().moveTo(target, 1.2);
        } else if (attacker instanceof Player player) {
            player.lookAt(EntityAnchorArgument.Anchor.EYES, target.position());
            if (player.tickCount % 20 == 0){
                OwnershipUtils.selectAndUseAbilityAsPlayer(player, target);
            }
            if (owner instanceof Player pPlayer){
                if (BeyonderUtil.getDestruction(attacker) != BeyonderUtil.getDestruction(pPlayer)){
                    BeyonderUtil.switchDestruction(player);
                }
            }
            if (!BeyonderUtil.canFly(player)) {
                double distance = player.distanceTo(target);
                if (distance > 3.0) {
                    FollowCommand.walkToward(player, target);
                } else if (player.getAttackStrengthScale(0.0F) >= 1.0F) {
                    player.attack(target);
                    player.resetAttackStrengthTicker();
                }
            } else {
                BeyonderUtil.handleFlyingWithTarget(attacker, target);
            }
        }
    }

    @Override
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (target != null) {
            tag.putUUID("CurrentTarget", target.getUUID());
        }
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
    }

    @Override
    public boolean isFinished() {
        return false;
    }
}
