/*
 * Defines an abstract base for flying spirit mobs that have no gravity and do not collide with
 * entities, built on LOTMob. Their wander parameters and a bind countdown live in synced entity
 * data and are saved to and loaded from NBT under matching keys. registerGoals passes the float
 * parameters to SpiritRandomFloatGoal using the values read at the moment it runs. While a target
 * is held, handleFlyingWithTarget sets the velocity directly on each call. The server tick counts
 * the bind time down, and while it is running it paralyses a nearby target and shrinks the hover
 * distance that getIdealDistanceFromTarget reports.
 */
package net.prinovan.lotm.entity.Mobs.MobTypes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.capabilities.spirit_data.LOTMSpiritDefinition;
import net.prinovan.lotm.entity.EntityGoals.PeriodicNearestTargetGoal;
import net.prinovan.lotm.entity.EntityGoals.SpiritRandomFloatGoal;
import net.prinovan.lotm.entity.EntityGoals.TrackTargetGoal;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LOTMSpirit extends LOTMob {
    /**
     * Despite its name, this holds a countdown in ticks rather than an entity id: tick lowers it
     * by one on each server tick, and it is saved under "BindTarget".
     */
    private static final EntityDataAccessor<Integer> BIND_TARGET =
            SynchedEntityData.defineId(LOTMSpirit.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> SPIRIT_FLOAT_SPEED =
            SynchedEntityData.defineId(LOTMSpirit.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> SPIRIT_MIN_HEIGHT =
            SynchedEntityData.defineId(LOTMSpirit.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SPIRIT_MAX_HEIGHT =
            SynchedEntityData.defineId(LOTMSpirit.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SPIRIT_HORIZONTAL_RANGE =
            SynchedEntityData.defineId(LOTMSpirit.class, EntityDataSerializers.INT);

    /**
     * Set once in the constructor and exposed through getDefinition.
     */
    public final LOTMSpiritDefinition definition;

    protected LOTMSpirit(EntityType<? extends LOTMob> pEntityType, Level pLevel, LOTMSpiritDefinition definition) {
        super(pEntityType, pLevel);
        // With gravity off, vertical motion comes only from velocities set by the goals and by
        // handleFlyingWithTarget.
        this.setNoGravity(true);
        this.definition = definition;
    }

    /**
     * Public and not final, so subclasses can replace this default summoning cost of one gold
     * ingot.
     */
    public Item getSpiritSummoningItem(){
        return Items.GOLD_INGOT;
    }

    public int getSpiritSummoningAmount(){
        return 1;
    }

    /**
     * List.of makes this name list immutable.
     */
    public static final List<String> SPIRITS =
            List.of("Black Dream Tapir","Earth Spirit","Flame Spirit", "Flapjack Octopus Spirit","Frost Spirit", "Scouting Spirit", "Spirit Eater", "Spirit");

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults are a float speed of 0.212, a height band of 5 to 20, a horizontal range of 20,
        // and a bind time of 0, which means not bound.
        builder.define(SPIRIT_FLOAT_SPEED, 0.212F);
        builder.define(SPIRIT_MIN_HEIGHT, 5);
        builder.define(SPIRIT_MAX_HEIGHT, 20);
        builder.define(SPIRIT_HORIZONTAL_RANGE, 20);
        builder.define(BIND_TARGET, 0);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The goal receives copies of the synced values as they stand now, so later setter calls
        // or loaded NBT do not reach this goal instance.
        this.goalSelector.addGoal(1, new SpiritRandomFloatGoal(this, getSpiritFloatSpeed(), getSpiritMinHeight(), getSpiritMaxHeight(), getSpiritHorizontalRange()));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
        // Target goals by priority: retaliate against whoever hurt it first, then keep tracking,
        // then periodically pick the nearest target.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new TrackTargetGoal(this));
        this.targetSelector.addGoal(3, new PeriodicNearestTargetGoal(this));

    }

    @Override
    protected boolean flyingWhenTargeting() {
        return true;
    }

    @Override
    public boolean getIsFlying() {
        return true;
    }

    /**
     * Always null, so spirits produce no offspring.
     */
    @Override
    @Nullable
    public LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob mate) {
        return null;
    }


    public float getSpiritFloatSpeed() {
        return this.entityData.get(SPIRIT_FLOAT_SPEED);
    }
    public void setSpiritFloatSpeed(float speed) {
        this.entityData.set(SPIRIT_FLOAT_SPEED, speed);
    }
    public int getSpiritMinHeight() {
        return this.entityData.get(SPIRIT_MIN_HEIGHT);
    }
    public void setSpiritMinHeight(int height) {
        this.entityData.set(SPIRIT_MIN_HEIGHT, height);
    }
    public int getSpiritMaxHeight() {
        return this.entityData.get(SPIRIT_MAX_HEIGHT);
    }
    public void setSpiritMaxHeight(int height) {
        this.entityData.set(SPIRIT_MAX_HEIGHT, height);
    }
    public int getSpiritHorizontalRange() {
        return this.entityData.get(SPIRIT_HORIZONTAL_RANGE);
    }
    public void setSpiritHorizontalRange(int range) {
        this.entityData.set(SPIRIT_HORIZONTAL_RANGE, range);
    }
    /**
     * Any value of 1 or more counts as bound, both in tick and in getIdealDistanceFromTarget.
     */
    public int getBindTime(){
        return this.entityData.get(BIND_TARGET);
    }
    public void setBindTime(int i){
        this.entityData.set(BIND_TARGET, i);
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // The key names here must match the contains checks in readAdditionalSaveData.
        compound.putFloat("SpiritFloatSpeed", getSpiritFloatSpeed());
        compound.putInt("SpiritMinHeight", getSpiritMinHeight());
        compound.putInt("SpiritMaxHeight", getSpiritMaxHeight());
        compound.putInt("SpiritHorizontalRange", getSpiritHorizontalRange());
        compound.putInt("BindTarget", getBindTime());
    }

    @Override
    public boolean canBeCollidedWith() { return false; }

    public boolean isColliding(BlockPos pPos, BlockState pState) { return false; }

    public boolean canCollideWith(Entity pEntity) { return false; }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Each key is read only if present, so a tag without it keeps the default defined in
        // defineSynchedData.
        if (compound.contains("SpiritFloatSpeed")) setSpiritFloatSpeed(compound.getFloat("SpiritFloatSpeed"));
        if (compound.contains("SpiritMinHeight")) setSpiritMinHeight(compound.getInt("SpiritMinHeight"));
        if (compound.contains("SpiritMaxHeight")) setSpiritMaxHeight(compound.getInt("SpiritMaxHeight"));
        if (compound.contains("SpiritHorizontalRange")) setSpiritHorizontalRange(compound.getInt("SpiritHorizontalRange"));
        if (compound.contains("BindTarget")) setBindTime(compound.getInt("BindTarget"));
    }

    /**
     * Steps down one block at a time, starting below the entity's own block, until a non-air block
     * is found. For example, at Y 70.4 with the first solid block at 64 it returns 6.4. If nothing
     * is found down to the minimum build height, it returns 100.
     */
    protected double getDistanceToGround() {
        BlockPos.MutableBlockPos searchPos = new BlockPos.MutableBlockPos(this.getBlockX(), this.getBlockY(), this.getBlockZ());
        int minHeight = this.level().getMinBuildHeight();

        while (searchPos.getY() > minHeight) {
            searchPos.move(0, -1, 0);
            if (!this.level().getBlockState(searchPos).isAir()) {
                return this.getY() - searchPos.getY();
            }
        }
        return 100;
    }

    /**
     * Returns null when pos is already air, and the caller then keeps its height. Otherwise it
     * climbs up to 20 blocks looking for two stacked air blocks and returns the lower one. For
     * example, if 64 and 65 are solid and 66 and 67 are air, it returns 66. If no gap is found, it
     * falls back to five blocks above the target's feet.
     */
    protected BlockPos findSuitableAirPosition(BlockPos pos, LivingEntity target) {
        if (level().getBlockState(pos).isAir()) {
            return null;
        }
        BlockPos searchPos = pos;
        int maxSearchHeight = 20;

        for (int i = 0; i < maxSearchHeight; i++) {
            searchPos = searchPos.above();
            if (level().getBlockState(searchPos).isAir() &&
                    level().getBlockState(searchPos.above()).isAir()) {
                return searchPos;
            }
        }
        return new BlockPos(pos.getX(), Mth.floor(target.getY()) + 5, pos.getZ());
    }

    @Override
    public void handleFlyingWithTarget(LivingEntity target) {
        // Path navigation is stopped because movement here is set through setDeltaMovement
        // instead.
        this.getNavigation().stop();
        double idealDistance = getIdealDistanceFromTarget();
        float speed = getFlySpeed();
        Vec3 current = this.getDeltaMovement();
        double dx = getX() - target.getX();
        double dz = getZ() - target.getZ();
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);
        // When almost directly above the target, there is no horizontal bearing, so the +X
        // direction is used.
        double normX = horizontalDist > 0.01 ? dx / horizontalDist : 1.0;
        double normZ = horizontalDist > 0.01 ? dz / horizontalDist : 0.0;
        // The hover point lies on the line from the target toward this entity, at idealDistance.
        // For example, with the target at x 0, self at x 10 and an ideal distance of 4, the hover
        // x is 4.
        double hoverX = target.getX() + normX * idealDistance;
        double hoverZ = target.getZ() + normZ * idealDistance;
        double hoverY = target.getEyeY() + 2.0;
        double surfaceY = BeyonderUtil.findSurfaceY(this, this.getX(), this.getZ(), this.level().dimension());
        // Hover at least two blocks above the surface beneath this entity. If the target can fly,
        // also cap the height at 30 above the surface beneath the target.
        hoverY = Math.max(hoverY, surfaceY + 2.0);
        if (BeyonderUtil.canFly(target)) {
            double targetSurface = BeyonderUtil.findSurfaceY(this, target.getX(), target.getZ(), this.level().dimension());
            hoverY = Math.min(hoverY, targetSurface + 30.0);
        }
        BlockPos airPos = findSuitableAirPosition(new BlockPos(Mth.floor(this.getX()), Mth.floor(hoverY), Mth.floor(this.getZ())), target);
        if (airPos != null) {
            hoverY = airPos.getY();
        }
        float distX = (float) (hoverX - this.getX());
        float distZ = (float) (hoverZ - this.getZ());
        // The vertical gap is measured from the top of the bounding box, that is the feet plus the
        // height.
        double selfCenterY = this.getY() + this.getBbHeight();
        float distY = (float) (hoverY - selfCenterY);
        double hDist = Math.sqrt(distX * distX + distZ * distZ);
        // Vertical speed is 0.3 of the gap, clamped to plus or minus speed. For example, a gap of
        // 2 at speed 0.5 gives 0.6, clamped to 0.5.
        double desiredVY = Mth.clamp(distY * 0.3, -speed, speed);
        double newVX, newVZ;
        if (hDist > 0.5) {
            // Steering strength grows with distance and is capped at 1. For example, hDist 1 with
            // idealDistance 4 gives 1/2 + 0.1 = 0.6.
            double hScale = Math.min(1.0, (hDist / (idealDistance * 0.5)) + 0.1);
            // Keeps 85% of the current velocity and adds a push toward the hover point, with each
            // axis clamped to plus or minus speed.
            newVX = Mth.clamp(current.x * 0.85 + (distX / hDist) * speed * hScale * 0.2, -speed, speed);
            newVZ = Mth.clamp(current.z * 0.85 + (distZ / hDist) * speed * hScale * 0.2, -speed, speed);
            // When wedged in blocks, horizontal motion is cut to 20% and it rises at full speed.
            // When only the way ahead is blocked, it slows to 40% and climbs at no less than half
            // speed.
            if (isStuckInGround()) {
                newVX *= 0.2;
                newVZ *= 0.2;
                desiredVY = speed;
            } else if (isPathBlocked(newVX, desiredVY, newVZ)) {
                newVX *= 0.4;
                newVZ *= 0.4;
                desiredVY = Math.max(desiredVY, speed * 0.5F);
            }
        } else {
            // Within half a block of the hover point, horizontal velocity decays by 0.6 per call
            // so the entity settles.
            newVX = current.x * 0.6;
            newVZ = current.z * 0.6;
        }
        this.setDeltaMovement(newVX, desiredVY, newVZ);
        // Marks the velocity change so it is sent to clients.
        this.hurtMarked = true;
        // The entity only turns to face the target when it is at least 3 blocks away.
        if (distanceTo(target) >= 3) {
            this.forceLookAtEntity(target);
        }
    }

    /**
     * Reports a block as blocked if it, or the block above it, is not air at the offset position.
     */
    private boolean isBlockedInDirection(double offsetX, double offsetY, double offsetZ) {
        BlockPos checkPos = new BlockPos(
                (int)(this.getX() + offsetX),
                (int)(this.getY() + offsetY),
                (int)(this.getZ() + offsetZ)
        );
        return !this.level().getBlockState(checkPos).isAir() ||
                !this.level().getBlockState(checkPos.above()).isAir();
    }

    /**
     * Scales the movement direction to 3 blocks and samples the points at 1, 2 and 3 blocks along
     * it. At each point it checks the block there and the two above. A near-zero movement never
     * counts as blocked.
     */
    protected boolean isPathBlocked(double moveX, double moveY, double moveZ) {
        double checkDistance = 3.0;
        double length = Math.sqrt(moveX * moveX + moveY * moveY + moveZ * moveZ);
        if (length < 0.001) return false;
        double normX = (moveX / length) * checkDistance;
        double normY = (moveY / length) * checkDistance;
        double normZ = (moveZ / length) * checkDistance;
        for (int i = 1; i <= 3; i++) {
            double fraction = i / 3.0;
            BlockPos checkPos = new BlockPos(
                    Mth.floor(this.getX() + normX * fraction),
                    Mth.floor(this.getY() + normY * fraction),
                    Mth.floor(this.getZ() + normZ * fraction)
            );
            for (int yOffset = 0; yOffset <= 2; yOffset++) {
                if (!this.level().getBlockState(checkPos.above(yOffset)).isAir()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stuck means a solid block at the feet or in one of the two blocks above, combined with
     * squared horizontal speed under 0.001.
     */
    protected boolean isStuckInGround() {
        BlockPos currentPos = this.blockPosition();
        boolean blockedAbove = !this.level().getBlockState(currentPos.above()).isAir() ||
                !this.level().getBlockState(currentPos.above(2)).isAir();
        boolean blockedCurrent = !this.level().getBlockState(currentPos).isAir();
        boolean lowVelocity = this.getDeltaMovement().horizontalDistanceSqr() < 0.001;
        return (blockedAbove || blockedCurrent) && lowVelocity;
    }

    /**
     * Fall damage is fully disabled, both here and in causeFallDamage.
     */
    @Override
    protected void checkFallDamage(double y, boolean onGround, @NotNull BlockState state, @NotNull BlockPos pos) {}

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, @NotNull DamageSource source) {
        return false;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource damageSource) {
        // Immune to suffocation damage from being inside blocks.
        if (damageSource.is(DamageTypes.IN_WALL)) {
            return true;
        }
        return super.isInvulnerableTo(damageSource);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            // Resetting fall distance every tick keeps a fall from building up.
            this.fallDistance = 0;
            // During combat, switches to the last attacker if it is another entity within 40
            // blocks.
            if (BeyonderUtil.inCombat(this)) {
                LivingEntity attacker = this.getLastAttacker();
                if (attacker != null && attacker.distanceTo(this) < 40 && attacker != this) {
                    this.setTarget(attacker);
                }
            }
            // The countdown stops at 0.
            if (getBindTime() >= 1) {
                setBindTime(getBindTime() - 1);
            }
            // While bound, a target within 2.75 blocks is paralysed on every tick.
            if (getTarget() != null && getBindTime() >= 1 && distanceTo(getTarget()) <= 2.75f) {
                BeyonderUtil.applyParalysis(getTarget(), 2);
            }
        }
    }

    @Override
    public int getIdealDistanceFromTarget() {
        // While bound, the hover distance is 2 plus the target's width truncated to an int. For
        // example, a width of 0.6 gives 2 and a width of 1.4 gives 3.
        if (getBindTime() >= 1) {
            LivingEntity target = getTarget();
            return 2 + (target == null ? 0 : (int) target.getBbWidth());
        }
        return super.getIdealDistanceFromTarget();
    }
    public boolean shouldRenderAtSqrDistance(double pDistance) {
        // A squared distance of 1,000,000 corresponds to 1000 blocks.
        return pDistance < 1000000.0D;
    }

    public boolean shouldRender(double pX, double pY, double pZ) {
        return true;
    }

    @Override
    public @NotNull AABB getBoundingBoxForCulling() {
        // A culling box of plus or minus 3000 blocks keeps the entity from being culled at any
        // normal view distance.
        return new AABB(getX() - 3000, getY() - 3000, getZ() - 3000, getX() + 3000, getY() + 3000, getZ() + 3000);
    }

    @Override
    protected void actuallyHurt(DamageSource pDamageSource, float pDamageAmount) {
        // Retargeting runs before the owner check, so it applies to any living attacker that is
        // neither the current target nor this entity.
        if (pDamageSource.getEntity() instanceof LivingEntity living
                && this.getTarget() != living && living != this) {
            this.setTarget(living);
        }
        // Damage from the owner is dropped after the retargeting step, so it never reaches
        // super.actuallyHurt.
        if (this.getOwner() != null && pDamageSource.getEntity() == this.getOwner()) {
            return; // Don't process damage from owner
        }
        super.actuallyHurt(pDamageSource, pDamageAmount);
    }

    public LOTMSpiritDefinition getDefinition() {
        return definition;
    }

}
