/*
 * A beam that is fired by a living owner and stores its duration, size, charge and side offset
 * both in synced entity data and in save NBT. The two static factories build purifying rays with
 * block breaking turned off and 128 range. Damage is 0.2 times power for Mob owners and 0.4 times
 * for any other owner. shootPureWhiteRayOffset asks calculateSpawnPos for a start point shifted
 * sideways from the owner's view, copies the owner's rotation and lasts 200 ticks.
 * shootPureWhiteRay spawns at given coordinates one block up and lasts 120 ticks.
 */
package net.prinovan.lotm.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.RotationUtil;

import org.jetbrains.annotations.NotNull;

public class PureWhiteRayEntity extends BeamEntity {
    private static final EntityDataAccessor<Integer> DURATION =
            SynchedEntityData.defineId(PureWhiteRayEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SIZE =
            SynchedEntityData.defineId(PureWhiteRayEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> CHARGE =
            SynchedEntityData.defineId(PureWhiteRayEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> SIDE_OFFSET =
            SynchedEntityData.defineId(PureWhiteRayEntity.class, EntityDataSerializers.FLOAT);

    public PureWhiteRayEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    public PureWhiteRayEntity(LivingEntity owner, float power) {
        super(EntityInit.PURE_WHITE_RAY_ENTITY.get(), owner, power);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults: 120 ticks duration, no charge, size 1 and no side offset. The zero offset
        // makes calculateSpawnPos take its centred branch.
        builder.define(DURATION, 120);
        builder.define(CHARGE, 0);
        builder.define(SIZE, 1);
        builder.define(SIDE_OFFSET, 0.0f);
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        if (compound.contains("duration")) {
            setDuration(compound.getInt("duration"));
        }
        if (compound.contains("charge")) {
            setCharge(compound.getInt("charge"));
        }
        if (compound.contains("size")) {
            setSize(compound.getInt("size"));
        }
        if (compound.contains("sideOffset")) {
            setSideOffset(compound.getFloat("sideOffset"));
        }
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("duration", getDuration());
        compound.putInt("charge", getCharge());
        compound.putInt("size", getSize());
        compound.putFloat("sideOffset", getSideOffset());
    }

    @Override
    public int getFrames() {
        // Fixed frame count reported to the base beam class.
        return 16;
    }

    @Override
    public int getCharge() {
        return entityData.get(CHARGE);
    }

    public void setCharge(int charge) {
        entityData.set(CHARGE, charge);
    }

    @Override
    public int getSize() {
        return entityData.get(SIZE);
    }

    @Override
    public void setSize(int size) {
        entityData.set(SIZE, size);
    }

    @Override
    public int getDuration() {
        return entityData.get(DURATION);
    }

    public void setDuration(int duration) {
        entityData.set(DURATION, duration);
    }

    public float getSideOffset() {
        return entityData.get(SIDE_OFFSET);
    }

    public void setSideOffset(float sideOffset) {
        entityData.set(SIDE_OFFSET, sideOffset);
    }

    @Override
    protected boolean breaksBlocks() {
        // Follows the destroy-blocks flag; both factories set it to false.
        return getDestroyBlocks();
    }

    @Override
    protected Vec3 calculateSpawnPos(LivingEntity owner) {
        float sideOffset = getSideOffset();

        if (sideOffset == 0.0f) {
            return new Vec3(
                owner.getX(),
                owner.getY() + (owner.getBbHeight() * 0.75f) - (getBbHeight() / 2),
                owner.getZ()
            ).add(RotationUtil.getTargetAdjustedLookAngle(owner));
        }

        Vec3 pos = new Vec3(
            owner.getX(),
            owner.getEyeY() - (getBbHeight() / 2) + 0.5,
            owner.getZ()
        ).add(RotationUtil.getTargetAdjustedLookAngle(owner));

        Vec3 look = owner.getLookAngle();
        Vec3 right = look.cross(new Vec3(0, 1, 0));

        // Looking straight up or down gives no sideways axis, so fall back to the X axis
        if (right.lengthSqr() < 0.0001) {
            right = look.cross(new Vec3(1, 0, 0));
        }
        // The cross product's length depends on pitch, so it is normalised before scaling; this
        // makes the shift exactly sideOffset blocks at any pitch.
        return pos.add(right.normalize().scale(sideOffset));
    }

    public static PureWhiteRayEntity shootPureWhiteRayOffset(LivingEntity owner, int power, float sideOffset) {
        PureWhiteRayEntity ray = new PureWhiteRayEntity(owner, power);
        ray.setDestroyBlocks(false);
        ray.setPurification(true);
        // Must be set before calculateSpawnPos, which reads the offset to choose its branch and
        // distance.
        ray.setSideOffset(sideOffset);

        Vec3 spawn = ray.calculateSpawnPos(owner);
        ray.teleportTo(spawn.x, spawn.y, spawn.z);
        ray.setYRot(owner.getYRot());
        ray.setXRot(owner.getXRot());

        if (owner instanceof Mob) {
            // Power 50 gives 10 damage for a Mob owner and 20 for any other owner.
            ray.setDamage((float) (power * .2f));
        } else {
            ray.setDamage((float) (power * .4f));
        }

        ray.setSize(1);
        ray.setIsLivingOwner(true);
        ray.setCharge(0);
        ray.setDuration(200);
        ray.setRange(128);
        owner.level().addFreshEntity(ray);
        return ray;
    }

    public static void shootPureWhiteRay(LivingEntity player, int power, double x, double y, double z) {
        PureWhiteRayEntity ray = new PureWhiteRayEntity(player, power);
        ray.setDestroyBlocks(false);
        ray.setPurification(true);
        // Unlike the offset variant, this ignores the owner's position and rotation and places the
        // ray one block above the given point.
        ray.teleportTo(x, y + 1, z);
        if (player instanceof Mob) {
            ray.setDamage((float) (power * .2f));
        } else {
            ray.setDamage((float) (power * .4f));
        }
        ray.setSize(1);
        ray.setIsLivingOwner(true);
        ray.setCharge(0);
        ray.setDuration(120);
        ray.setRange(128);
        player.level().addFreshEntity(ray);
    }
}
