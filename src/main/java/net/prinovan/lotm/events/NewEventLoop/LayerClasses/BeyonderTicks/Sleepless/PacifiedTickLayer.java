/*
 * Counts down a pacify-poem weakness timer on each server tick and computes how strongly a caster
 * pacifies a target. use decrements pacifyPoemWeakness in the entity's persistent data; once it is
 * no longer positive, it clears the timer and strength and takes the PACIFY_TICK layer off the
 * regular loop. calculatePacifiedStrength is a static helper that turns sequences, poem damage and
 * mental strength into a value from 0 to 0.5.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Sleepless;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.BeyonderUtil;

public class PacifiedTickLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        Level level = entity.level();

        if (level.isClientSide) return;
        CompoundTag tag = entity.getPersistentData();

        int pacifyWeakness = tag.getInt("pacifyPoemWeakness");
        if (pacifyWeakness > 0) {
            tag.putInt("pacifyPoemWeakness", pacifyWeakness - 1);
        } else {
            tag.putInt("pacifyPoemWeakness", 0);
            tag.putFloat("pacifyPoemStrength", 0.0f);
            EventManager.removeFromRegularLoop(entity, EFunctions.PACIFY_TICK.get());
        }
        // Runs after the reset branch as well, so pacifyPoemStrength is at least 0.1 whenever this
        // method returns.
        if (tag.getFloat("pacifyPoemStrength") <= 0.1f) {
            tag.putFloat("pacifyPoemStrength", 0.1f);
        }
    }

    @Override
    public String getID() {
        return "SleeplessPacifiedTickEventID";
    }

    public static float calculatePacifiedStrength(LivingEntity user, LivingEntity target) {
        int casterSequence = BeyonderUtil.getSequence(user);
        int targetSequence = BeyonderUtil.getSequence(target);

        // An entity with no pathway counts as sequence 10, one step weaker than sequence 9.
        if (BeyonderUtil.getPathway(target) == null) {
            targetSequence = 10;
        }
        float targetMentalStrength = BeyonderUtil.getMentalStrength(target);
        float abilityMultiplier = BeyonderUtil.getPoemDamage(user);

        float baseSleepPower = 30.0f * (float) Math.pow(1.45, 9 - casterSequence);
        float totalSleepPower = baseSleepPower * abilityMultiplier;
        int sequenceDiff = targetSequence - casterSequence;
        float sequenceMultiplier = 1.0f + (sequenceDiff * 0.35f);
        float rawPercentage = (totalSleepPower * sequenceMultiplier) / targetMentalStrength;
        // Example: caster sequence 9 with poem damage 1 against a pathway-less target of mental
        // strength 100 gives 30 * 1.35 / 100 = 0.405, which stays inside 0..1 and is halved to
        // 0.2025.
        return Math.max(0.0f, Math.min(1.0f, rawPercentage)) * 0.5f;
    }
}
