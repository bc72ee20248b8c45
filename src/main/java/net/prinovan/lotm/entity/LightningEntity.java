package net.prinovan.lotm.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.CustomEntityDataSerializers;

/**
 * A bolt of lightning that forks through the air at {@link #getSpeed()} blocks a tick, jagging a
 * little at every step. It heads for its target entity or target point when it has one, else
 * along the motion it was given, and never climbs when it is told not to go up. It strikes where
 * it hits something, reaches its target point or has run its max length: everything living
 * within {@link #STRIKE_RADIUS} blocks of the strike but its owner and the owner's allies takes
 * its damage (and its mental damage, and loses its beneficial effects when the bolt strips
 * passives). The path it has drawn is synced for the renderer.
 */
public class LightningEntity extends LOTMProjectile {
    private static final EntityDataAccessor<List<Vec3>> PATH = SynchedEntityData.defineId(LightningEntity.class, CustomEntityDataSerializers.VEC3_LIST);

    private static final double STRIKE_RADIUS = 2.5;
    /** How far the bolt may jag off its course at each step. */
    private static final double JAG = 0.35;
    /** The bolt's path is drawn from its last this many points. */
    private static final int MAX_PATH_POINTS = 64;
    /** Ticks the struck bolt stays to be seen. */
    private static final int LINGER = 10;

    private float speed = 5.0F;
    private int maxLength = 60;
    private int damage = 10;
    private float mentalDamage;
    private boolean noUp;
    private boolean stripPassives;
    @Nullable
    private Vec3 startPos;
    @Nullable
    private Vec3 targetPos;
    @Nullable
    private UUID targetEntity;
    private double travelled;
    private boolean struck;

    public LightningEntity(EntityType<? extends LightningEntity> type, Level level) {
        super(type, level);
        this.accelerationPower = 0;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PATH, new ArrayList<>());
    }

    public List<Vec3> getPath() {
        return entityData.get(PATH);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    public void setMentalDamage(float mentalDamage) {
        this.mentalDamage = mentalDamage;
    }

    /** The mental damage a bolt of this strength does: half its damage. */
    public float mentalDamageAmount() {
        return damage * 0.5F;
    }

    public void setNoUp(boolean noUp) {
        this.noUp = noUp;
    }

    public void setStripPassives(boolean stripPassives) {
        this.stripPassives = stripPassives;
    }

    /** Where the drawn path begins. */
    public void setNewStartPos(Vec3 startPos) {
        this.startPos = startPos;
    }

    public void setTargetPos(Vec3 targetPos) {
        this.targetPos = targetPos;
    }

    public void setTargetEntity(LivingEntity target) {
        this.targetEntity = target.getUUID();
    }

    @Override
    public void tick() {
        // Motion is set before super.tick(), so the move this tick follows the fresh step. Once
        // struck, the motion stays zero.
        if (!level().isClientSide() && !struck) {
            // The first point goes in before the bolt has moved. It is the start pos when one is
            // set.
            if (tickCount == 0) {
                addPathPoint(startPos != null ? startPos : position());
            }
            // nextStep() is a unit vector, so speed is the step length: 5 blocks a tick by
            // default.
            setDeltaMovement(nextStep().scale(speed));
        }
        super.tick();
        if (level().isClientSide() || isRemoved() || struck) {
            return;
        }
        // One path point per tick, added after the move.
        addPathPoint(position());
        // Counts the nominal step, not the distance actually moved. With maxLength 60 at speed 5,
        // the bolt strikes on its 12th step at the latest.
        travelled += speed;
        Vec3 aim = aimPoint();
        // Reaching the aim ends the bolt only when a target point is set. The distance is to
        // aimPoint(), which prefers a living target entity, and being within one step counts as
        // reached.
        if (travelled >= maxLength || targetPos != null && aim != null && position().distanceTo(aim) <= speed) {
            strike(position());
        }
    }

    /** The direction of this tick's step: toward the target, or on along the course, jagged. */
    private Vec3 nextStep() {
        Vec3 aim = aimPoint();
        Vec3 course = aim != null ? aim.subtract(position()) : getDeltaMovement();
        // With no course (no aim and no motion, or standing on the aim), the step falls back to
        // straight down.
        if (course.lengthSqr() < 1.0E-6) {
            course = new Vec3(0, -1, 0);
        }
        // Each axis shifts by up to ±JAG before the step is normalized again.
        Vec3 jagged = course.normalize().add((random.nextDouble() - 0.5) * 2 * JAG,
                (random.nextDouble() - 0.5) * 2 * JAG, (random.nextDouble() - 0.5) * 2 * JAG);
        // With noUp, an upward step is flattened, never turned downward.
        if (noUp && jagged.y > 0) {
            jagged = new Vec3(jagged.x, 0, jagged.z);
        }
        // A step jagged or flattened to almost nothing falls back to straight down.
        return jagged.lengthSqr() < 1.0E-6 ? new Vec3(0, -1, 0) : jagged.normalize();
    }

    @Nullable
    private Vec3 aimPoint() {
        // The target is looked up by UUID on every call. Once it is gone or dead, the bolt falls
        // back to the target point, or to its own motion when there is none.
        if (targetEntity != null && level() instanceof ServerLevel server && server.getEntity(targetEntity) instanceof LivingEntity living
                && living.isAlive()) {
            // Aims at the middle of the target's body.
            return living.position().add(0, living.getBbHeight() / 2, 0);
        }
        return targetPos;
    }

    private void addPathPoint(Vec3 point) {
        // A fresh list is needed: set() only sends a value unequal to the one held, so adding to
        // the held list in place would never reach clients.
        List<Vec3> path = new ArrayList<>(getPath());
        path.add(point);
        // Only the newest 64 points are kept; the oldest drop off.
        if (path.size() > MAX_PATH_POINTS) {
            path.remove(0);
        }
        entityData.set(PATH, path);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity hit = result.getEntity();
        Entity owner = getOwner();
        // The owner and allies are passed through, and a bolt that has struck takes no more hits.
        if (struck || hit == owner || owner instanceof LivingEntity living && hit instanceof LivingEntity other
                && BeyonderUtil.areAllies(living, other)) {
            return;
        }
        super.onHitEntity(result);
        if (!level().isClientSide()) {
            strike(result.getLocation());
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (struck) {
            return;
        }
        super.onHitBlock(result);
        if (!level().isClientSide()) {
            strike(result.getLocation());
        }
    }

    private void strike(Vec3 at) {
        // Flagged first, so any later hit and the rest of tick() skip a bolt that has struck.
        struck = true;
        setDeltaMovement(Vec3.ZERO);
        // The bolt halts at the strike point, and its last path point is drawn there.
        setPos(at.x, at.y, at.z);
        addPathPoint(at);
        Entity owner = getOwner();
        LivingEntity attacker = owner instanceof LivingEntity living ? living : null;
        for (LivingEntity living : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, new AABB(at, at).inflate(STRIKE_RADIUS))) {
            if (living == owner || attacker != null && BeyonderUtil.areAllies(attacker, living) || BeyonderUtil.isCreative(living)) {
                continue;
            }
            living.hurt(BeyonderUtil.lightningSource(owner == null ? this : owner, living), damage);
            if (mentalDamage > 0) {
                // attacker is null when the owner is not living.
                BeyonderUtil.applyMentalDamage(attacker, living, mentalDamage);
            }
            if (stripPassives) {
                BeyonderUtil.applyBeneficialEffectBlocker(living, 100);
            }
        }
        // The bolt lingers LINGER (10) ticks past the strike, so its path can still be drawn.
        setMaxLife(tickCount + LINGER);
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
    protected void onHit(HitResult result) {
        // After the strike, collisions no longer reach the hit handlers.
        if (!struck) {
            super.onHit(result);
        }
    }
}
