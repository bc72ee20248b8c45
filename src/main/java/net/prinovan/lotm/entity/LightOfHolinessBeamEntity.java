package net.prinovan.lotm.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * The Light of Holiness: magic circles open over the entity, then at {@link #DESCENT_END} a beam
 * of holy light stands below it, {@link #getBeamWidth()} wide and {@link #getBeamHeight()} tall.
 * Every ten ticks from then on it purifies every living thing in it but its owner and the
 * owner's allies.
 */
public class LightOfHolinessBeamEntity extends LOTMEntity {
    private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.defineId(LightOfHolinessBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.defineId(LightOfHolinessBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.defineId(LightOfHolinessBeamEntity.class, EntityDataSerializers.FLOAT);

    /** The tick the descending beam reaches the ground, as the renderer draws it. */
    public static final int DESCENT_END = 28;

    public LightOfHolinessBeamEntity(EntityType<? extends LightOfHolinessBeamEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected int defaultMaxLife() {
        return 100;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(WIDTH, 4.0F);
        builder.define(HEIGHT, 40.0F);
        builder.define(DAMAGE, 10.0F);
    }

    public float getBeamWidth() {
        return entityData.get(WIDTH);
    }

    public float getBeamHeight() {
        return entityData.get(HEIGHT);
    }

    public void setDamage(float damage) {
        entityData.set(DAMAGE, damage);
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing is purified until the beam has come down at tick 28. The first pulse falls at
        // tick 30, then one every ten ticks within the 100-tick life.
        if (level().isClientSide() || isRemoved() || tickCount < DESCENT_END || tickCount % 10 != 0) {
            return;
        }
        // The owner may be null. Then nobody is spared as an ally, and null is passed on as the
        // purifier.
        LivingEntity owner = getOwner();
        double half = getBeamWidth() / 2.0;
        // The column hangs below the entity: its top is at the entity's Y, its bottom the beam
        // height lower. By default it is 4 by 4 wide and 40 deep.
        AABB column = new AABB(getX() - half, getY() - getBeamHeight(), getZ() - half, getX() + half, getY(), getZ() + half);
        for (LivingEntity living : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, column)) {
            if (living == owner || owner != null && BeyonderUtil.areAllies(owner, living)) {
                continue;
            }
            BeyonderUtil.applyPurificationDamage(owner, living, entityData.get(DAMAGE), 2.0F);
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
