package net.prinovan.lotm.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.pathway.warrior.SilverKnightBlessings;
import net.prinovan.lotm.util.BeyonderUtil;

import org.joml.Vector3f;

/**
 * A hurricane of light, {@link #getHurricaneRadius()} wide and {@link #getHurricaneHeight()}
 * tall. Every ten ticks it burns the living things inside it (but its owner and the owner's
 * allies) with holy fire and lets the owner's blessings reach them; a blessing may also steer it
 * toward a foe. In the age of twilight ({@link #isTwilightAge()}) it blows as a hurricane of twilight.
 */
public class HurricaneOfLightEntity extends LOTMProjectile {
    private static final EntityDataAccessor<Integer> RADIUS = SynchedEntityData.defineId(HurricaneOfLightEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> HEIGHT = SynchedEntityData.defineId(HurricaneOfLightEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> TWILIGHT_AGE = SynchedEntityData.defineId(HurricaneOfLightEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.defineId(HurricaneOfLightEntity.class, EntityDataSerializers.FLOAT);

    public HurricaneOfLightEntity(EntityType<? extends HurricaneOfLightEntity> type, Level level) {
        super(type, level);
        this.accelerationPower = 0;
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected int defaultMaxLife() {
        return 200;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RADIUS, 10);
        builder.define(HEIGHT, 30);
        builder.define(TWILIGHT_AGE, false);
        builder.define(DAMAGE, 10.0F);
    }

    public int getHurricaneRadius() {
        return entityData.get(RADIUS);
    }

    public int getHurricaneHeight() {
        return entityData.get(HEIGHT);
    }

    /** True in the age of twilight, when the hurricane is one of twilight. */
    public boolean isTwilightAge() {
        return entityData.get(TWILIGHT_AGE);
    }

    public void setTwilightAge(boolean twilight) {
        entityData.set(TWILIGHT_AGE, twilight);
    }

    public void setDamage(float damage) {
        entityData.set(DAMAGE, damage);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server steers and burns. isRemoved() is checked after super.tick(), which may
        // have removed it this tick.
        if (level().isClientSide() || isRemoved()) {
            return;
        }
        // The hurricane keeps drifting the way it was last steered.
        Vector3f steer = SilverKnightBlessings.hurricaneSteer(this);
        if (steer != null) {
            setDeltaMovement(new Vec3(steer));
        }
        // Steering runs every tick, the burning only every tenth: at most 20 pulses in its
        // 200-tick life.
        if (tickCount % 10 != 0) {
            return;
        }
        Entity ownerEntity = getOwner();
        // With no living owner nobody is spared as an ally, the fire is credited to the owner
        // entity or else the hurricane itself, and no blessing is applied.
        LivingEntity owner = ownerEntity instanceof LivingEntity living ? living : null;
        double radius = getHurricaneRadius();
        // A square box from the hurricane's feet up to its height; the distance check below trims
        // it to a cylinder. Radius 10 gives a 20 by 20 box, 30 tall.
        AABB inside = new AABB(getX() - radius, getY(), getZ() - radius, getX() + radius, getY() + getHurricaneHeight(), getZ() + radius);
        for (LivingEntity living : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, inside)) {
            if (living == owner || owner != null && BeyonderUtil.areAllies(owner, living)
                    || living.distanceToSqr(getX(), living.getY(), getZ()) > radius * radius) {
                continue;
            }
            living.hurt(BeyonderUtil.holyFireSource(ownerEntity == null ? this : ownerEntity, living), entityData.get(DAMAGE));
            if (owner != null) {
                SilverKnightBlessings.lightTouches(owner, living);
            }
        }
    }

    @Override
    protected void onHit(HitResult result) {
    }

    @Override
    protected float getInertia() {
        return 1.0F;
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
