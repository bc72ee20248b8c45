/*
 * Throws a bottle of holy water that flies as a normal throwable until it hits something. After
 * the hit it stops, marks itself landed and lingers for 100 ticks. While lingering it draws a ring
 * of particles and, every 10 ticks, deals damage equal to a percentage of max health to
 * purifiable, non-allied living entities within a radius based on the owner's damage. As a
 * LOTMInteractable, on each server tick it resolves clashes with other interactables within 0.3
 * blocks. Its health counter starts at 0 and only goes down.
 */
package net.prinovan.lotm.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class HolyWaterEntity extends ThrowableItemProjectile implements LOTMInteractable {
    private boolean hasLanded = false;
    private int lingerTicks = 0;
    private static final int DEFAULT_SEQUENCE = 7;
    private static final int DEFAULT_MAX_HEALTH = 50;

    public HolyWaterEntity(EntityType<? extends HolyWaterEntity> type, Level level) {
        super(type, level);
    }

    private int lotmHealthValue = 0;
    @Override public int lotmSequence() { return DEFAULT_SEQUENCE; }
    @Override public int lotmHealth() { return lotmHealthValue; }
    @Override public int lotmMaxHealth() {
        int max = DEFAULT_MAX_HEALTH;
        if (getOwner() instanceof LivingEntity living) {
            int ownerSeq = BeyonderUtil.getSequence(living);
            // Owners at sequences 0–6 scale the cap by (7 − sequence); for example, sequence 3
            // gives 50 × 4 = 200. A negative sequence, or 7 and above, keeps 50.
            if (ownerSeq >= 0 && ownerSeq < DEFAULT_SEQUENCE) { max *= (DEFAULT_SEQUENCE - ownerSeq); }
        }
        return max;
    }
    @Override public net.minecraft.world.entity.Entity lotmOwner() { return getOwner(); }
    @Override public net.minecraft.world.entity.Entity lotmEntity() { return this; }
    /**
     * Because the health value starts at 0, the entity is discarded once the total damage taken
     * reaches lotmMaxHealth(); with a cap of 50, hits totalling 50 remove it.
     */
    @Override public void lotmHurt(int amount) { lotmHealthValue -= amount; if (lotmHealthValue + lotmMaxHealth() <= 0) { discard(); } }

    protected Item getDefaultItem() { return ItemInit.HOLY_WATER_BOTTLE.get(); }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        setDeltaMovement(0, 0, 0);
        hasLanded = true;
    }

    @Override
    public void tick() {
        super.tick();

        if (!level().isClientSide()) {

            for (var entity : BeyonderUtil.getEntitiesNearby(this, Entity.class, 0.3, e -> e != this && e instanceof LOTMInteractable)) {
                // A clash may discard this entity or decide the exchange, and either case ends the
                // whole tick.
                if (this.isRemoved()) { return; }
                if (LOTMInteractable.resolveClash(this, (LOTMInteractable) entity)) { return; }
            }
        }

        if (!hasLanded) { return; }

        // The linger timer only advances after onHit has set hasLanded, so in flight the entity
        // neither pulses nor draws the ring.
        lingerTicks++;
        if (lingerTicks >= 100) {
            discard();
            return;
        }

        spawnParticles();
        if (lingerTicks % 10 == 0) { damageNearby(); }
    }

    private double effectRadius() {
        LivingEntity owner = (LivingEntity) getOwner();
        // Without an owner, the damage term is 0 and the radius falls back to 3 blocks.
        float damage = owner != null ? BeyonderUtil.getDamage(owner, ItemInit.HOLY_WATER_BOTTLE.get()) : 0;
        // For example, an owner damage of 10 gives a radius of 3 + 4 = 7 blocks.
        return 3.0 + (damage * 0.4);
    }

    private void spawnParticles() {
        if (!(level() instanceof ServerLevel serverLevel)) { return; }

        // Reading HolyScale as an int yields 0 when the key was never written, so the defaults are
        // 20 particles and 10% damage.
        int scale = this.getPersistentData().getInt("HolyScale");
        double radius = effectRadius();
        int particleCount = 20 + scale * 10;

        for (int i = 0; i < particleCount; i++) {
            // The particles are spaced evenly around the full circle, so each one sits
            // 2π/particleCount radians from the next.
            double angle = 2 * Math.PI * i / particleCount;
            double x = getX() + Math.cos(angle) * radius;
            double z = getZ() + Math.sin(angle) * radius;

            serverLevel.sendParticles(ParticleTypes.END_ROD, x, getY() + 0.1, z,1, 0, 0, 0, 0.0);
        }
    }

    private void damageNearby() {
        LivingEntity owner = (LivingEntity) getOwner();
        if (owner == null) { return; }

        int scale = this.getPersistentData().getInt("HolyScale");
        double radius = effectRadius();
        // For example, a scale of 2 gives 0.1 + 0.1 = 0.2, so a target with 20 max health takes 4
        // damage per pulse.
        float percentDamage = 0.1f + (scale * 0.05f);

        // The vertical reach is only 1 block above and below the entity, so targets well above or
        // below the ring are missed.
        AABB box = new AABB(getX() - radius, getY() - 1, getZ() - radius,
                getX() + radius, getY() + 1, getZ() + radius);

        for (LivingEntity e : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, box)) {
            if (e == owner || BeyonderUtil.areAllies(e, owner)) { continue; }
            // Non-purifiable entities take no damage at all from the puddle.
            if (!BeyonderUtil.isPurifiable(e)) { continue; }

            float dmg = e.getMaxHealth() * percentDamage;
            BeyonderUtil.applyPurificationDamage(owner, e, dmg, 0);
        }
    }
}
