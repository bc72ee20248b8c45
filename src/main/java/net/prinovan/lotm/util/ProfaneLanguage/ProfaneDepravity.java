/*
 * Tracks a degeneracy meter in each living entity's persistent NBT. add records incoming pressure
 * as pending and names a credited owner. Each tick call moves pending into settled depravity, or
 * slowly decays depravity when nothing is pending. At the limit it culminates in degeneration and
 * pathway corruption, then falls back to half the limit. tick also starts timed symptoms,
 * reapplies stage effects and sends the fraction to server players. The read methods turn the same
 * tags into multipliers and extra costs that ability code applies.
 */
package net.prinovan.lotm.util.ProfaneLanguage;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.SinBearing;
import net.prinovan.lotm.item.OtherItems.CullOfSpiritualFleshSword;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncDepravityS2C;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * The degeneracy accumulator. Pressure is added as pending and settles into depravity over time.
 *
 * Depravity moves through stages with degrading functionality; full depravity ends in Cull of
 * Spiritual Flesh Degeneration and added pathway corruption. Below full depravity, stage
 * symptoms cause direct functional degradation and periodic effects.
 */
public final class ProfaneDepravity {

    /** Settled depravity. */
    public static final String DEPRAVITY = "profaneDepravity";
    /** Pressure accumulated and not yet settled into depravity. */
    public static final String PENDING = "profaneDepravityPending";
    /** The entity credited as the source of a culminating degeneration. */
    public static final String OWNER = "profaneDepravityOwner";
    /**
     * Countdown in ticks: add raises it to at least 1200 and tick lowers it by one per call, so
     * while it is positive tick keeps running and hasDegenerateThoughts reports true.
     */
    public static final String THOUGHTS = "profaneDegenerateThoughts";
    /**
     * Holds one of the SYMPTOMS keys while SYMPTOM_TIMER counts down; tick removes it on the call
     * where the timer goes from 1 to 0.
     */
    public static final String SYMPTOM = "profaneDepravitySymptom";
    public static final String SYMPTOM_TIMER = "profaneDepravitySymptomTimer";

    // Symptoms - degenerate thoughts manifesting under pressure.
    public static final String WEAKENED = "weakened";
    public static final String FRENZY = "frenzy";
    public static final String SELF_HARM = "selfharm";
    public static final String SQUANDER = "squander";
    /**
     * beginSymptom picks an index uniformly, so each entry is equally likely whatever the order.
     */
    private static final String[] SYMPTOMS = {WEAKENED, FRENZY, SELF_HARM, SQUANDER};

    /** Depravity limit without a sequence in 0..9; each sequence below 9 raises it. */
    public static final int BASE_LIMIT = 100;
    /**
     * Worked limits: sequence 9 gives 100, sequence 5 gives 160 and sequence 0 gives 100 + 15 * 9
     * = 235.
     */
    private static final int LIMIT_PER_SEQUENCE = 15;

    /**
     * Thresholds rise in declaration order, and stage() depends on that: it keeps the last
     * constant whose threshold is met. The outer class reads abilityMultiplier directly.
     */
    public enum Stage {
        CLEAR,
        UNSETTLED(0.15f, "Unsettled", ChatFormatting.GRAY, 0.9f),
        TAINTED(0.30f, "Tainted", ChatFormatting.DARK_PURPLE, 0.9f),
        SINKING(0.45f, "Sinking", ChatFormatting.DARK_PURPLE, 0.8f),
        DROWNING(0.60f, "Drowning", ChatFormatting.RED, 0.8f),
        DEGENERATE(0.80f, "Degenerate", ChatFormatting.DARK_RED, 0.7f);

        private final float threshold;
        private final String displayName;
        private final ChatFormatting color;
        private final float abilityMultiplier;

        /**
         * CLEAR has threshold 0 and a neutral multiplier of 1.
         */
        Stage() {
            this.threshold = 0.0f;
            this.displayName = "";
            this.color = ChatFormatting.GRAY;
            this.abilityMultiplier = 1.0f;
        }

        Stage(float threshold, String displayName, ChatFormatting color, float abilityMultiplier) {
            this.threshold = threshold;
            this.displayName = displayName;
            this.color = color;
            this.abilityMultiplier = abilityMultiplier;
        }

        public float threshold() {
            return threshold;
        }

        public String displayName() {
            return displayName;
        }

        public ChatFormatting color() {
            return color;
        }

        /**
         * Compares declaration order, so reordering the constants changes which stage effects
         * apply.
         */
        public boolean atLeast(Stage other) {
            return ordinal() >= other.ordinal();
        }
    }

    private ProfaneDepravity() {
    }

    // ---------- Gain ----------

    /**
     * Pressure arrives instantly and is settled into depravity over the following seconds.
     */
    public static void add(LivingEntity entity, @Nullable LivingEntity owner, int amount) {
        // Client-side calls and non-positive amounts do nothing.
        if (entity.level().isClientSide() || amount <= 0) {
            return;
        }
        // Pressure goes to whoever bears this entity's sins.
        entity = SinBearing.substitute(entity);
        CompoundTag tag = entity.getPersistentData();
        // Pending is capped at twice the limit: with limit 100, pending 190 plus 30 stores 200.
        tag.putInt(PENDING, Math.min(limit(entity) * 2, tag.getInt(PENDING) + amount));
        // Only ever extends the countdown; 1500 remaining ticks stay 1500.
        tag.putInt(THOUGHTS, Math.max(tag.getInt(THOUGHTS), 1200));
        if (owner != null) {
            // The latest non-null owner replaces the earlier one; a null owner keeps whatever was
            // stored.
            tag.putUUID(OWNER, owner.getUUID());
        }
        ProfaneTwists.ensureAfflictionLoop(entity);
    }

    // ---------- Reads ----------

    public static int depravity(LivingEntity entity) {
        return entity.getPersistentData().getInt(DEPRAVITY);
    }

    public static int limit(LivingEntity entity) {
        int sequence = BeyonderUtil.getSequence(entity);
        // Negative or out-of-range sequences fall back to the base limit.
        if (sequence < 0 || sequence > 9) {
            return BASE_LIMIT;
        }
        return BASE_LIMIT + LIMIT_PER_SEQUENCE * (9 - sequence);
    }

    public static float fraction(LivingEntity entity) {
        int depravity = depravity(entity);
        if (depravity <= 0) {
            return 0;
        }
        // Example: depravity 80 with limit 160 gives 0.5. The result is clamped to 1 in case
        // stored depravity is above the current limit.
        return Math.min(1f, (float) depravity / limit(entity));
    }

    public static Stage stage(LivingEntity entity) {
        float fraction = fraction(entity);
        Stage current = Stage.CLEAR;
        // Example: fraction 0.5 passes UNSETTLED, TAINTED and SINKING (0.45) but not DROWNING, so
        // the result is SINKING. A fraction above 0 but below 0.15 stays CLEAR.
        for (Stage stage : Stage.values()) {
            if (fraction >= stage.threshold() && fraction > 0) {
                current = stage;
            }
        }
        return current;
    }

    /** Any sign the degeneracy has reached this vessel. */
    public static boolean hasDegenerateThoughts(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        if (tag.getInt(THOUGHTS) > 0 || tag.getInt(DEPRAVITY) > 0) {
            return true;
        }
        // Cull degeneration, malice and pathway corruption also count.
        if (tag.getInt("cullOfSpiritualFleshDegeneration") > 0) {
            return true;
        }
        if (ProfaneUtterances.has(entity, ProfaneMeaning.MALICE)) {
            return true;
        }
        // Returns on the first pathway with positive corruption.
        for (BeyonderClass pathway : BeyonderClassInit.getAllPathways()) {
            if (BeyonderUtil.getCorruption(entity, pathway) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stage degradation + weakness symptom, as one multiplier. Increases are divided by it
     * (inverse scaling).
     */
    public static float abilityMultiplier(LivingEntity entity, boolean increases) {
        CompoundTag tag = entity.getPersistentData();
        // Any stored depravity or any running symptom enables the scaling; otherwise the result is
        // exactly 1.
        boolean weakened = tag.getInt(DEPRAVITY) > 0 || tag.getInt(SYMPTOM_TIMER) > 0;
        if (!weakened) {
            return 1f;
        }
        float multiplier = stage(entity).abilityMultiplier;
        // The weakened symptom stacks multiplicatively: DEGENERATE gives 0.7 * 0.6 = 0.42, and an
        // increase becomes 1 / 0.42, about 2.38.
        if (tag.getInt(SYMPTOM_TIMER) > 0 && WEAKENED.equals(tag.getString(SYMPTOM))) {
            multiplier *= 0.6f;
        }
        // Reached when the stage is CLEAR and the running symptom is not weakened.
        if (multiplier == 1f) {
            return 1f;
        }
        // Example: SINKING scales decreases by 0.8 and increases by 1.25.
        return increases ? 1f / multiplier : multiplier;
    }

    /** Mental strength falls with depravity, down to 60%. */
    public static float mentalStrengthMultiplier(LivingEntity entity) {
        if (entity.getPersistentData().getInt(DEPRAVITY) <= 0) {
            return 1f;
        }
        // Example: fraction 0.5 gives 0.8 and full fraction gives 0.6; the max keeps the floor at
        // 0.6.
        return Math.max(0.6f, 1f - 0.4f * fraction(entity));
    }

    /** Extra spirituality drain owed this cast while the squander symptom is active. */
    public static int extraSpiritualityCost(LivingEntity entity, int baseCost) {
        CompoundTag tag = entity.getPersistentData();
        if (tag.getInt(SYMPTOM_TIMER) > 0 && SQUANDER.equals(tag.getString(SYMPTOM))) {
            // Integer division: a base cost of 5 owes 2 extra, and a base cost of 1 owes nothing.
            return baseCost / 2;
        }
        return 0;
    }

    // ---------- Tick ----------

    public static boolean tick(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        int depravity = tag.getInt(DEPRAVITY);
        int pending = tag.getInt(PENDING);
        int thoughts = tag.getInt(THOUGHTS);
        int symptomTimer = tag.getInt(SYMPTOM_TIMER);

        // When every counter is empty it still syncs, so the client sees 0, and returns false.
        if (depravity <= 0 && pending <= 0 && thoughts <= 0 && symptomTimer <= 0) {
            sync(entity);
            return false;
        }

        int limit = limit(entity);
        long tick = entity.tickCount;

        if (thoughts > 0) {
            tag.putInt(THOUGHTS, thoughts - 1);
        }

        // Pending pressure settles over several seconds, faster when a lot is pending.
        if (pending > 0) {
            if (tick % 10 == 0) {
                // Every 10 ticks. With limit 100, pending 70 exceeds 60 and settles 3 at a time,
                // while pending 40 settles 1. The min stops pending from going below zero.
                int step = Math.min(pending, pending > limit * 0.6f ? 3 : 1);
                tag.putInt(PENDING, pending - step);
                // Depravity never settles above the limit; surplus pending stays queued.
                depravity = Math.min(limit, depravity + step);
                tag.putInt(DEPRAVITY, depravity);
            }
        } else if (depravity > 0 && tick % 100 == 0) {
            // Without pending pressure, depravity decays slowly.
            depravity--;
            tag.putInt(DEPRAVITY, depravity);
        }

        // culminate rewrites DEPRAVITY, so the local value is reloaded.
        if (depravity >= limit) {
            culminate(entity);
            depravity = tag.getInt(DEPRAVITY);
        }

        // Computed after culmination so symptoms and effects use the halved value.
        Stage stage = stage(entity);

        // Symptoms: weakened and squander act through the multipliers, the others are bursts.
        if (symptomTimer > 0) {
            tag.putInt(SYMPTOM_TIMER, symptomTimer - 1);
            // symptomTimer holds the value from before the decrement, so 1 means the timer hits 0
            // now and the symptom name is cleared with it.
            if (symptomTimer == 1) {
                tag.remove(SYMPTOM);
            }
        } else if (stage.atLeast(Stage.TAINTED) && tick % 100 == 0
                && entity.getRandom().nextFloat() < fraction(entity) * 0.8f) {
            beginSymptom(entity, SYMPTOMS[entity.getRandom().nextInt(SYMPTOMS.length)]);
        }

        // Each effect lasts 60 ticks and is reapplied every 40, so they overlap and stay active
        // without gaps.
        if (tick % 40 == 0) {
            stageEffects(entity, stage);
        }

        if (tick % 5 == 0) {
            sync(entity);
        }
        return true;
    }

    private static void stageEffects(LivingEntity entity, Stage stage) {
        if (stage.atLeast(Stage.TAINTED)) {
            BeyonderUtil.applyMobEffect(entity, MobEffects.WEAKNESS, 60, 0, false, false);
        }
        if (stage.atLeast(Stage.SINKING)) {
            BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, 60, 0, false, false);
        }
        if (stage.atLeast(Stage.DROWNING)) {
            ProfaneTwists.hobble(entity, 60);
            BeyonderUtil.applyMobEffect(entity, MobEffects.DIG_SLOWDOWN, 60, 0, false, false);
            BeyonderUtil.applyMobEffect(entity, MobEffects.HUNGER, 60, 0, false, false);
        }
        // Called only on multiples of 40, so this check passes every 200 ticks.
        if (stage.atLeast(Stage.DEGENERATE) && entity.tickCount % 200 == 0) {
            BeyonderUtil.applyMobEffect(entity, MobEffects.CONFUSION, 100, 0, false, false);
        }
    }

    private static void beginSymptom(LivingEntity entity, String symptom) {
        CompoundTag tag = entity.getPersistentData();
        // Duration ranges from 100 to 200 ticks inclusive.
        int duration = 100 + entity.getRandom().nextInt(101);
        tag.putString(SYMPTOM, symptom);
        tag.putInt(SYMPTOM_TIMER, duration);
        switch (symptom) {
            case FRENZY -> BeyonderUtil.forceAutoAttack(entity, duration, true);
            // Deals 5% of max health, at least 1: max health 20 gives 1, and 100 gives 5.
            case SELF_HARM -> entity.hurt(entity.damageSources().magic(),
                    Math.max(1f, entity.getMaxHealth() * 0.05f));
            default -> {
                // WEAKENED and SQUANDER act through the multipliers while the timer runs.
            }
        }
        // Particles and sound only play on a server level.
        if (entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, entity.getX(), entity.getEyeY(),
                    entity.getZ(), 12, 0.3, 0.3, 0.3, 0.02);
            serverLevel.playSound(null, entity.blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK,
                    SoundSource.HOSTILE, 0.5f, 0.6f);
        }
    }

    /** Full depravity: ends in Degeneration and pathway corruption, then drops to half. */
    private static void culminate(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        // If no owner is stored or the UUID no longer resolves, the entity is credited as its own
        // source.
        LivingEntity owner = tag.hasUUID(OWNER)
                ? BeyonderUtil.getLivingEntityFromUUID(entity.level(), tag.getUUID(OWNER))
                : null;
        CullOfSpiritualFleshSword.applyDegeneration(owner != null ? owner : entity, entity);
        BeyonderClass pathway = BeyonderUtil.getPathway(entity);
        if (pathway != null) {
            // A quarter of max corruption, at least 1: a max of 10 adds 2 after integer division.
            BeyonderUtil.addCorruption(entity, pathway, Math.max(1, BeyonderUtil.getMaxCorruption(entity) / 4));
        }
        // Halving depravity and clearing pending stop the next tick from culminating again at
        // once.
        tag.putInt(DEPRAVITY, limit(entity) / 2);
        tag.putInt(PENDING, 0);
        if (entity.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SQUID_INK, entity.getX(), entity.getY() + entity.getBbHeight() / 2,
                    entity.getZ(), 60, 0.5, 0.8, 0.5, 0.05);
            serverLevel.playSound(null, entity.blockPosition(), SoundEvents.WARDEN_HEARTBEAT,
                    SoundSource.HOSTILE, 1.5f, 0.5f);
        }
    }

    // ---------- Housekeeping ----------

    /** Removes all depravity state, syncing if any was present. */
    public static void clear(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        // Checks whether the keys exist rather than their values, so even zero-valued keys trigger
        // a sync.
        boolean had = tag.contains(DEPRAVITY) || tag.contains(PENDING) || tag.contains(THOUGHTS)
                || tag.contains(SYMPTOM) || tag.contains(SYMPTOM_TIMER) || tag.contains(OWNER);
        tag.remove(DEPRAVITY);
        tag.remove(PENDING);
        tag.remove(OWNER);
        tag.remove(THOUGHTS);
        tag.remove(SYMPTOM);
        tag.remove(SYMPTOM_TIMER);
        if (had) {
            sync(entity);
        }
    }

    private static void sync(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            // Only server players are sent the state, and only as the clamped fraction.
            LOTMNetworkHandler.sendToPlayer(new SyncDepravityS2C(fraction(entity)), player);
        }
    }
}
