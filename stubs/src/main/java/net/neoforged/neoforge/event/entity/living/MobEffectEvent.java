// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.MobEffectEvent: posted when an effect may be applied (Applicable), is added, removed or runs out.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.EffectCure;

public abstract class MobEffectEvent extends LivingEvent {
    protected final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity living, MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** An effect is being removed (by command, milk, cure...); cancelling keeps it. */
    public static class Remove extends MobEffectEvent implements ICancellableEvent {
        private final Holder<MobEffect> effect;
        private final EffectCure cure;

        public Remove(LivingEntity living, MobEffectInstance effectInstance, EffectCure cure) {
            super(living, effectInstance);
            // Needs a non-null instance, whereas NeoForge also has a constructor taking just the
            // effect.
            this.effect = effectInstance.getEffect();
            this.cure = cure;
        }
    }

    /** Asks whether an effect may be applied; handlers set the result. */
    public static class Applicable extends MobEffectEvent {
        private final Entity source;
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity living, MobEffectInstance effectInstance, Entity source) {
            super(living, effectInstance);
            this.source = source;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public Result getResult() {
            return result;
        }

        public enum Result {
            /** Applied even if the entity would refuse it. */
            APPLY,
            /** Not applied. */
            DO_NOT_APPLY,
            /** The entity's own check decides. */
            DEFAULT
        }
    }

    /** An effect was added, or an existing one updated (old instance given then). */
    public static class Added extends MobEffectEvent {
        /**
         * The old instance and source are stored but, unlike NeoForge, have no getters here.
         */
        private final MobEffectInstance oldEffectInstance;
        private final Entity source;

        public Added(LivingEntity living, MobEffectInstance oldEffectInstance, MobEffectInstance newEffectInstance, Entity source) {
            super(living, newEffectInstance);
            this.oldEffectInstance = oldEffectInstance;
            this.source = source;
        }
    }

    /** An effect ran out. */
    public static class Expired extends MobEffectEvent {
        public Expired(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }
    }
}
