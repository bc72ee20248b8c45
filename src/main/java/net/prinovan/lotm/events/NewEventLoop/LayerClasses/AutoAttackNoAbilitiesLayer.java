/*
 * Runs the same counter-driven auto-fight as AutoAttackLayer but with melee only: no abilities are
 * cast and no items are swapped. Each server tick while "lotmAutoAttack" is positive, it
 * decrements the counter and takes the mob's target, else its last attacker, else a scored scan of
 * non-friendly entities every 10 ticks. It then forces movement toward the target and attacks
 * inside reach. At zero the layer unregisters itself.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ShadowWorld;

public class AutoAttackNoAbilitiesLayer implements IFunction {


    @Override
    public void use(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        if (livingEntity.level().isClientSide()) return;
        CompoundTag tag = livingEntity.getPersistentData();
        // A missing counter reads as 0 and ends the layer at once; a counter of n gives n active
        // ticks.
        int autoAttack = tag.getInt("lotmAutoAttack");
        // Unlike AutoAttackLayer, no forced move to the entity's own position is made before
        // removal.
        if (autoAttack == 0) {
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.AUTO_ATTACK_NO_ABILITIES.get());
            return;
        }
        tag.putInt("lotmAutoAttack", autoAttack - 1);
        LivingEntity target = null;
        LivingEntity commander = OwnershipUtils.getOwner(livingEntity);
        // Priority 1: Mob's natural target
        if (livingEntity instanceof Mob mob) {
            target = mob.getTarget();
            if (OwnershipUtils.isFriendlyTo(target, commander)) {
                mob.setTarget(null);
                target = null;
            }
            // Priority 2: Last hurt by mob
            if (target == null) {
                target = livingEntity.getLastHurtByMob();
                if (target != null && OwnershipUtils.isFriendlyTo(target, commander)) {
                    target = null;
                }
                // There is no self check here. A mob whose last attacker is itself gets itself as
                // target, and the validation below clears it because isValidTarget rejects the
                // attacker.
                if (target != null) {
                    mob.setTarget(target);
                }
            }
        } else {
            target = livingEntity.getLastHurtByMob();
            if (OwnershipUtils.isFriendlyTo(target, commander)) target = null;
        }
        // Validate target
        if (target != null && !isValidTarget(livingEntity, target)) {
            if (livingEntity instanceof Mob mob && mob.getTarget() == target) {
                mob.setTarget(null);
            }
            target = null;
        }

        // Try to acquire new target every 10 ticks if no valid target or it is too far away
        if (target == null || target.distanceTo(livingEntity) > 100) {
            // The entity id offsets the scan tick, so entities search on different ticks, at most
            // once every 10 ticks each.
            if ((livingEntity.tickCount + livingEntity.getId()) % 10 == 0) {
                int entitySequence = BeyonderUtil.getSequence(livingEntity);
                LivingEntity self = BeyonderUtil.getCreator(livingEntity);
                List<LivingEntity> candidates = BeyonderUtil.getEntitiesNearby(livingEntity, LivingEntity.class, 100,
                        e -> e != livingEntity && e != self && e.isAlive() && !OwnershipUtils.isFriendlyTo(e, commander));

                LivingEntity bestTarget = null;
                double bestScore = Double.MAX_VALUE;

                for (LivingEntity candidate : candidates) {
                    // Lower score is preferred; start from distance
                    double score = candidate.distanceTo(livingEntity);
                    // Players and beyonders are preferred
                    if (candidate instanceof Player) {
                        score *= 0.5;
                    }
                    if (BeyonderUtil.getPathway(candidate) != null) {
                        score *= 0.5;
                    }
                    // Closer sequences are preferred
                    int candidateSequence = BeyonderUtil.getSequence(candidate);
                    int sequenceDiff = Math.abs(entitySequence - candidateSequence);
                    // Equal sequences give 0.4 and a gap of 9 gives 1.0; a gap of 3 gives 0.6.
                    double sequenceMultiplier = 0.4 + (sequenceDiff / 9.0) * 0.6;
                    score *= sequenceMultiplier;
                    // Candidates with others nearby are preferred
                    long nearbyAllies = candidates.stream().filter(other -> other != candidate && other.distanceTo(candidate) <= 20F).count();
                    // Four other candidates within 20 give 1.0 − 0.4 = 0.6; six or more give the
                    // 0.4 floor.
                    double groupMultiplier = Math.max(0.4, 1.0 - (nearbyAllies * 0.1)); // Ranges from 0.4 to 1.0
                    score *= groupMultiplier;

                    if (score < bestScore) {
                        bestScore = score;
                        bestTarget = candidate;
                    }
                }

                // With no candidates, any distant target already held is kept and still chased.
                if (bestTarget != null) {
                    target = bestTarget;
                    if (livingEntity instanceof Mob mob) {
                        mob.setTarget(target);
                    }
                }
            }
        }

        // Attack if target found
        if (target != null) {
            OwnershipUtils.forceMoveToPosition(livingEntity, target.blockPosition(), 100);
            // Reach is tested as overlap between the inflated attacker box and the target's box.
            if (livingEntity.getBoundingBox().inflate(getItemReach(livingEntity)).intersects(target.getBoundingBox())) {
                meleeAttack(livingEntity, target);
            }
        }
    }


    private static boolean isValidTarget(LivingEntity attacker, LivingEntity target) {
        return target != attacker
                && target.isAlive()
                && !target.isRemoved()
                && target.level() == attacker.level()
                && !ShadowWorld.separated(attacker, target);
    }

    /**
     * Players wait for a full attack charge; other entities hit only on ticks that are multiples
     * of 10.
     */
    private static void meleeAttack(LivingEntity attacker, LivingEntity target) {
        if (attacker instanceof Player player) {
            if (player.getAttackStrengthScale(0.5F) >= 1.0F) {
                player.swing(InteractionHand.MAIN_HAND);
                player.attack(target);
                player.resetAttackStrengthTicker();
            }
        } else {
            if (attacker.tickCount % 10 == 0) {
                attacker.swing(InteractionHand.MAIN_HAND);
                attacker.doHurtTarget(target);
            }
        }
    }

    /**
     * Interaction range is used when present, with 3.0 as the minimum and the fallback.
     */
    private static double getItemReach(LivingEntity livingEntity) {
        double reach = 3.0;
        AttributeInstance reachAttribute = livingEntity.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        if (reachAttribute != null) {
            reach = reachAttribute.getValue();
        }
        return Math.max(reach, 3.0);
    }

    @Override
    public String getID() {
        return "AutoAttackNoAbilitiesEventID";
    }
}
