/*
 * Drives an entity to fight on its own, on the server only, for as long as its persistent
 * "lotmAutoAttack" counter stays above zero. Each tick the counter drops by one and a target is
 * chosen: first the mob's own target, then its last attacker, then a scored scan of nearby
 * non-friendly entities. The entity is forced to move toward that target and attacks when within
 * reach. Players also cast one weighted-random ability whenever their shared ability cooldown has
 * run out, briefly swapping the ability item into the main hand. When the counter reaches zero,
 * the layer removes itself from the event manager's regular loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;
import net.prinovan.lotm.util.ShadowWorld;
import net.prinovan.lotm.world.worlddata.BeyonderEntityData;

public class AutoAttackLayer implements IFunction {


    @Override
    public void use(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        // Client-side ticks return before the counter is touched, so the countdown runs only on
        // the server.
        if (livingEntity.level().isClientSide()) return;
        CompoundTag tag = livingEntity.getPersistentData();
        // getInt reads a missing key as 0, so an entity without a counter is dropped on its first
        // tick. A counter of 3 gives three active ticks (3→2, 2→1, 1→0), and the fourth tick
        // removes the layer.
        int autoAttack = tag.getInt("lotmAutoAttack");
        if (autoAttack == 0) {
            // Before the layer unregisters, forced movement is pointed at the entity's own block
            // position instead of the last chase destination.
            OwnershipUtils.forceMoveToPosition(livingEntity, livingEntity.blockPosition(), 1);
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.AUTO_ATTACK.get());
            return;
        }
        tag.putInt("lotmAutoAttack", autoAttack - 1);

        LivingEntity target = null;
        // The owner is the reference for friendliness: any entity friendly to it is dropped as a
        // target at every stage below.
        LivingEntity commander = OwnershipUtils.getOwner(livingEntity);
        // Priority 1: Mob's natural target
        if (livingEntity instanceof Mob mob) {
            target = mob.getTarget();
            // A friendly target is also cleared from the mob itself, so its own AI stops pursuing
            // it.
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
                // This check keeps a mob from being told to target itself when its last hurt-by
                // entity is itself.
                if (target != null && target != livingEntity) {
                    mob.setTarget(target);
                }
            }
        } else {
            // Non-mobs have no stored target, so only their last attacker is considered.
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
            // Adding the entity id spreads the scan across ticks, so different entities search on
            // different ticks, each at most once every 10 ticks.
            if ((livingEntity.tickCount + livingEntity.getId()) % 10 == 0) {
                int entitySequence = BeyonderUtil.getSequence(livingEntity);
                LivingEntity self = BeyonderUtil.getCreator(livingEntity);
                // Candidates exclude the entity itself, its creator, dead entities and anything
                // friendly to the owner.
                List<LivingEntity> candidates = BeyonderUtil.getEntitiesNearby(livingEntity, LivingEntity.class, 100,
                        e -> e != livingEntity && e != self && e.isAlive() && !OwnershipUtils.isFriendlyTo(e, commander));

                LivingEntity bestTarget = null;
                // Any finite score beats the starting value, so a non-empty candidate list always
                // produces a best target.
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
                    // The multiplier grows linearly from 0.4 at equal sequences to 1.0 at a gap of
                    // 9, and keeps growing past that. For example, sequences 7 and 4 give a gap of
                    // 3 and a multiplier of 0.4 + 0.2 = 0.6.
                    double sequenceMultiplier = 0.4 + (sequenceDiff / 9.0) * 0.6;
                    score *= sequenceMultiplier;
                    // Candidates with others nearby are preferred
                    long nearbyAllies = candidates.stream().filter(other -> other != candidate && other.distanceTo(candidate) <= 20F).count();
                    // Worked example: a beyonder player 40 away scores 40 × 0.5 × 0.5 = 10, then ×
                    // 0.6 for a sequence gap of 3 gives 6, then × 0.8 for two nearby candidates
                    // gives 4.8. Six or more nearby candidates hit the 0.4 floor.
                    double groupMultiplier = Math.max(0.4, 1.0 - (nearbyAllies * 0.1)); // Ranges from 0.4 to 1.0
                    score *= groupMultiplier;

                    // Strict less-than means the earliest candidate in the list wins a tie.
                    if (score < bestScore) {
                        bestScore = score;
                        bestTarget = candidate;
                    }
                }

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
            // Movement toward the target is forced every tick while a target exists, whether or
            // not it is in reach.
            OwnershipUtils.forceMoveToPosition(livingEntity, target.blockPosition(), 100);
            // The attacker's box is grown by the reach on every side and tested for overlap with
            // the target's box, rather than comparing centre distance.
            if (livingEntity.getBoundingBox().inflate(getItemReach(livingEntity)).intersects(target.getBoundingBox())) {
                meleeAttack(livingEntity, target);
            }
            // Only players cast abilities here; other entities just move and melee.
            if (livingEntity instanceof Player) {
                int abilityCooldown = BeyonderUtil.getAbilityCooldown(livingEntity);
                if (abilityCooldown <= 0) {
                    int sequence = BeyonderUtil.getSequence(livingEntity);
                    // The shared cooldown is reset before any ability is picked, so it is spent
                    // even when no ability qualifies. Sequence 5 gives 30 + 15 = 45.
                    BeyonderUtil.setAbilityCooldown(livingEntity, 30 + sequence * 3);

                    // Get all available abilities
                    List<Item> availableAbilities = BeyonderUtil.getAbilities(livingEntity);
                    if (!availableAbilities.isEmpty()) {
                        // Filter abilities that meet the requirements
                        List<BeyonderEntityData.WeightedAbility> weightedAbilities = new ArrayList<>();
                        int currentSpirituality = BeyonderUtil.getSpirituality(livingEntity);
                        for (Item item : availableAbilities) {
                            if (item instanceof SimpleAbilityItem abilityItem) {
                                // Check cooldown
                                String cooldownKey = "abilityCooldownFor" + abilityItem.getDescription().getString();
                                int currentCooldown = tag.getInt(cooldownKey);
                                // Affordability is checked against getRequiredSpirituality, while
                                // the amount spent afterwards comes from getSpirituality.
                                if (currentCooldown == 0 && currentSpirituality >= abilityItem.getRequiredSpirituality()) {
                                    int priority = abilityItem.getPriority(livingEntity, target);
                                    // A priority of zero or less excludes the ability against this
                                    // target. Positive priorities become the weights for the
                                    // random pick.
                                    if (priority > 0) {
                                        weightedAbilities.add(new BeyonderEntityData.WeightedAbility(abilityItem, priority));
                                    }
                                }
                            }
                        }

                        if (!weightedAbilities.isEmpty()) {
                            // Use weighted selection
                            SimpleAbilityItem selectedAbility = BeyonderEntityData.selectWeightedAbility(weightedAbilities);
                            if (selectedAbility != null) {
                                // Store current main hand item
                                ItemStack originalMainHand = livingEntity.getMainHandItem().copy();
                                if (!originalMainHand.isEmpty()) {
                                    CompoundTag originalItemTag = new CompoundTag();
                                    originalItemTag.merge(ItemNbt.saveStack(originalMainHand));
                                    tag.put("originalMainHandItem", originalItemTag);
                                }
                                // Temporarily set the ability item to main hand
                                livingEntity.setItemInHand(InteractionHand.MAIN_HAND, selectedAbility.getDefaultInstance());
                                BeyonderUtil.forceLookAtEntity(livingEntity, target);
                                // The ability fires while its item is in the main hand and the
                                // entity faces the target, and spirituality is deducted only after
                                // the use.
                                BeyonderUtil.useAvailableAbilityAsMob(livingEntity, target);
                                BeyonderUtil.useSpirituality(livingEntity, selectedAbility.getSpirituality());

                                // Restore original main hand item
                                ItemStack originalItem = tag.contains("originalMainHandItem") ?
                                        ItemNbt.parseStack(tag.getCompound("originalMainHandItem")) :
                                        ItemStack.EMPTY;
                                // A restored stack also removes the saved tag. Without a saved
                                // stack the hand is emptied, so the ability item never stays held.
                                if (!originalItem.isEmpty()) {
                                    livingEntity.setItemInHand(InteractionHand.MAIN_HAND, originalItem);
                                    tag.remove("originalMainHandItem");
                                } else {
                                    livingEntity.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                                }

                            }
                        }
                    }
                }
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
     * Players strike only once attack strength is fully charged, then reset the ticker. Other
     * entities strike when tickCount is a multiple of 10, so at most once per 10 ticks while in
     * reach.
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
     * Reach comes from the interaction-range attribute when the entity has one, but never drops
     * below 3.0. An attribute of 2.5 still yields 3.0, and no attribute also yields 3.0.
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
        return "AutoAttackEventID";
    }
}
