// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingDamageEvent: Pre is posted after reductions, just before health is lowered (damage can be changed); Post after.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public abstract class LivingDamageEvent extends LivingEvent {
    protected LivingDamageEvent(LivingEntity entity) {
        super(entity);
    }

    public static class Pre extends LivingDamageEvent {
        private final DamageContainer container;

        public Pre(LivingEntity entity, DamageContainer container) {
            super(entity);
            this.container = container;
        }

        public DamageContainer getContainer() {
            return container;
        }

        public DamageSource getSource() {
            return container.getSource();
        }

        public float getNewDamage() {
            return container.getNewDamage();
        }

        public void setNewDamage(float newDamage) {
            container.setNewDamage(newDamage);
        }
    }

    /** Holds what the hit came to; the container may change afterwards, this does not. */
    public static class Post extends LivingDamageEvent {
        private final DamageSource source;
        private final float newDamage;

        public Post(LivingEntity entity, DamageContainer container) {
            super(entity);
            this.source = container.getSource();
            this.newDamage = container.getNewDamage();
        }

        public DamageSource getSource() {
            return source;
        }

        /** The damage actually dealt to health. */
        public float getNewDamage() {
            return newDamage;
        }
    }
}
