/*
 * Server-side per-tick driver of the "sailorWrath" countdown in persistent data. While the counter
 * is at least 1, it decreases by one each tick. On an interval that depends on Sailor sequence, a
 * Mob is retargeted at the nearest living entity within 16 blocks, and a ServerPlayer is turned to
 * face it. When the counter reaches zero, the layer unregisters itself, restores a Mob's pre-wrath
 * target from "sailorWrathTarget", and deletes that key.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class WrathLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        if (livingEntity.level().isClientSide()) {return;}
        CompoundTag tag = livingEntity.getPersistentData();
        int sailorWrath = tag.getInt("sailorWrath");
        if (sailorWrath >= 1) {
            tag.putInt("sailorWrath", sailorWrath - 1);
        }
        else {
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.WRATH_TICK.get());
            LivingEntity living = null;
            // The saved target is looked up by UUID in the entity's current level. If it is not
            // found, or the entity is not a Mob, nothing is restored, but the key is still
            // removed.
            if (tag.contains("sailorWrathTarget")) {
                living = BeyonderUtil.getLivingEntityFromUUID(livingEntity.level(), tag.getUUID("sailorWrathTarget"));
            }
            if (living != null && livingEntity instanceof Mob mob) {
                mob.setTarget(living);
            }
            tag.remove("sailorWrathTarget");
            return;
        }

        // This is the tick interval between retargets, and it defaults to every tick. For entities
        // passing the Sailor check with 2, sequence 2 gives 40, sequence 1 gives 100, and sequence
        // 0 gives 100000000, which matches only at tickCount 0 or exact multiples of it. Any other
        // sequence keeps 1.
        int lookAtTargetCount = 1;

        if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(livingEntity, (BeyonderClass) BeyonderClassInit.SAILOR.get(), 2)) {
            int sequence = BeyonderUtil.getSequence(livingEntity);
            if (sequence == 2) {
                lookAtTargetCount = 40;
            }
            if (sequence == 1) {
                lookAtTargetCount = 100;
            }
            if (sequence == 0) {
                lookAtTargetCount = 100000000;
            }
        }

        if (livingEntity instanceof Mob mob) {
            CompoundTag mobTag = mob.getPersistentData();
            // The mob's original target is stored once, before wrath retargeting replaces it. The
            // contains check stops later ticks from overwriting it with a wrath-chosen target.
            if (!mobTag.contains("sailorWrathTarget") && mob.getTarget() != null) {
                mobTag.putUUID("sailorWrathTarget", mob.getTarget().getUUID());
            }
            if (mob.tickCount % lookAtTargetCount == 0) {
                // This finds the nearest living entity, by non-combat targeting rules within range
                // 16 of the mob's eye position, searched in a bounding box grown by 16. The mob
                // itself is excluded.
                LivingEntity nearestEntity = mob.level().getNearestEntity(LivingEntity.class, TargetingConditions.forNonCombat().range(16), mob, mob.getX(), mob.getEyeY(), mob.getZ(), mob.getBoundingBox().inflate(16));
                if (nearestEntity != null && nearestEntity != mob) {
                    mob.setTarget(nearestEntity);
                }
            }
        }

        // Players have no AI target, so on the same interval they are instead turned to face the
        // nearest entity.
        if (livingEntity.tickCount % lookAtTargetCount == 0 && livingEntity instanceof ServerPlayer serverPlayer) {
            LivingEntity nearestEntity = serverPlayer.level().getNearestEntity(LivingEntity.class, TargetingConditions.forNonCombat().range(16), serverPlayer, serverPlayer.getX(), serverPlayer.getEyeY(), serverPlayer.getZ(), serverPlayer.getBoundingBox().inflate(16));
            if (nearestEntity != null && nearestEntity != serverPlayer) {
                BeyonderUtil.forceLookAtEntity(serverPlayer, nearestEntity, true);
            }
        }
    }

    @Override
    public String getID() {
        return "WrathEventID";
    }
}
