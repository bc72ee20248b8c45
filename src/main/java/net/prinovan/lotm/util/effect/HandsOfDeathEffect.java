/*
 * A harmful effect that squeezes a living entity's health toward zero over its duration and then
 * kills it. On each server tick it compares the remaining ticks with a total read from persistent
 * data under "handsOfDeathDuration". It caps health at a shrinking ceiling kept in
 * "handsOfDeathCeiling", and once per second it deals damage. onEffectEnded clears those keys and
 * the caster UUID, which casterSource reads to credit the lethal damage. fillEffectCures adds
 * nothing to the cure set.
 */
package net.prinovan.lotm.util.effect;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.EffectCure;
import net.prinovan.lotm.util.BeyonderUtil;

public class HandsOfDeathEffect extends MobEffect {
    private static final float DAMAGE_PER_SECOND_PERCENT = 0.05f;

    public HandsOfDeathEffect(MobEffectCategory mobEffectCategory, int color) {
        super(mobEffectCategory, color);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Returning true runs applyEffectTick on every tick, which the ceiling tracking and the
        // 20-tick damage cadence rely on.
        return true;
    }

    public static void onEffectEnded(LivingEntity living) {
        CompoundTag tag = living.getPersistentData();
        tag.remove("handsOfDeathDuration");
        tag.remove("handsOfDeathCeiling");
        tag.remove("handsOfDeathCaster");
    }

    @Override
    public boolean applyEffectTick(LivingEntity living, int amplifier) {
        if (living.level().isClientSide()) return true;

        MobEffectInstance instance = living.getEffect(ModEffects.HANDS_OF_DEATH);
        if (instance == null) return true;

        int remaining = instance.getDuration();
        // getInt gives 0 for a missing key, so total becomes 1; progress then clamps to 0 and
        // nothing tightens until the final tick. With total 400 and 100 ticks remaining, progress
        // is 0.75, so a 20-health entity is capped at 5.
        int total = Math.max(1, living.getPersistentData().getInt("handsOfDeathDuration"));
        float progress = Mth.clamp(1.0f - ((float) remaining / (float) total), 0.0f, 1.0f);

        BeyonderUtil.applyNoRegeneration(living, 5);
        float maxHealth = living.getMaxHealth();
        float targetCeiling = maxHealth * (1.0f - progress);

        // Ratchet: the ceiling only ever tightens as the debuff runs out.
        CompoundTag tag = living.getPersistentData();
        float ratchet = tag.contains("handsOfDeathCeiling") ? tag.getFloat("handsOfDeathCeiling") : maxHealth;
        if (targetCeiling < ratchet) {
            ratchet = targetCeiling;
            tag.putFloat("handsOfDeathCeiling", ratchet);
        }

        // Finished on the last tick or once the ceiling reaches zero; health is then not set and
        // the entity is killed instead.
        boolean finished = remaining <= 1 || ratchet <= 0.0f;
        if (!finished && living.getHealth() > ratchet) {
            living.setHealth(ratchet);
        }

        if (finished) {
            BeyonderUtil.killIgnoringAttackEvents(living, casterSource(living));
            return true;
        }
        if (remaining % 20 == 0) {
            float damage = Math.max(1.0f, maxHealth * DAMAGE_PER_SECOND_PERCENT);
            // The caster is credited only when this hit would be lethal, meaning the damage covers
            // health plus absorption; otherwise plain wither damage is used. A 20-health maximum
            // gives max(1, 1.0) = 1 damage per second.
            DamageSource source = damage >= living.getHealth() + living.getAbsorptionAmount() ? casterSource(living) : null;
            living.hurt(source == null ? living.damageSources().wither() : source, damage);
            // Zeroing the invulnerability and hurt timers keeps this hit from opening a window
            // that would ignore the next damage.
            living.invulnerableTime = 0;
            living.hurtTime = 0;
            living.hurtDuration = 0;
        }
        return true;
    }

    @Nullable
    private static DamageSource casterSource(LivingEntity living) {
        CompoundTag tag = living.getPersistentData();
        if (!tag.hasUUID("handsOfDeathCaster")) return null;
        LivingEntity caster = BeyonderUtil.getLivingEntityFromUUID(living.level(), tag.getUUID("handsOfDeathCaster"));
        // Null when no UUID is stored, the caster is not found, or the caster is the entity
        // itself; the damage path then falls back to plain wither damage.
        return caster != null && caster != living ? new DamageSource(living.damageSources().wither().typeHolder(), caster) : null;
    }

    @Override
    public boolean isBeneficial() {
        return false;
    }

    @Override
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effectInstance) {
    }
}
