package net.prinovan.lotm.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.DivineKingdomThornParadise;
import net.prinovan.lotm.util.CustomEntityDataSerializers;

import org.jetbrains.annotations.NotNull;

/**
 * One thorn of the divine kingdom: a single entity carrying a whole spine of joints. The spine is
 * revealed at {@code GROW_SPEED * age} blocks, and the thorn lives out its lifetime.
 *
 * <p>The spine geometry is server-synced, so clients see the same geometry, and it is the source
 * for {@link #distanceTo} and {@link #spineBounds}.
 */
public class ThornEntity extends LOTMProjectile {
    public ThornEntity(EntityType<? extends ThornEntity> type, Level level) {
        super(type, level);
    }

    /** Spine joints relative to the entity position, root first, tip last. */
    private static final EntityDataAccessor<List<Vec3>> SPINE =
        SynchedEntityData.defineId(ThornEntity.class, CustomEntityDataSerializers.VEC3_LIST);
    private static final EntityDataAccessor<Integer> BORN =
        SynchedEntityData.defineId(ThornEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> GROW_SPEED =
        SynchedEntityData.defineId(ThornEntity.class, EntityDataSerializers.FLOAT);

    /** Server-only lifetime countdown (not synced). */
    private int life = 600;

    private AABB spineBounds;
    /** The {@link #position()} the cached {@link #spineBounds} was computed at. */
    private Vec3 spineBoundsBase;

    /** Opaque render cache handle set by the renderer; not synced, null until set. */
    private Object renderCache;

    public ThornEntity(Level level, LivingEntity archer, Vec3 origin, List<Vec3> spine) {
        super(EntityInit.THORN.get(), level);
        setOwner(archer);
        setPos(origin.x, origin.y, origin.z);
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);
        this.entityData.set(SPINE, spine);
        // Game time is truncated to int for the synced field.
        this.entityData.set(BORN, (int) level.getGameTime());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // One ZERO joint means no segments, so distanceTo reports MAX_VALUE until a real spine
        // arrives.
        List<Vec3> initial = new ArrayList<>();
        initial.add(Vec3.ZERO);
        builder.define(SPINE, initial);
        builder.define(BORN, 0);
        builder.define(GROW_SPEED, 5f);
    }

    public List<Vec3> getSpine() {
        return this.entityData.get(SPINE);
    }

    /** Render cache attached by the renderer; null until set. */
    public Object getRenderCache() {
        return renderCache;
    }

    public void setRenderCache(Object renderCache) {
        this.renderCache = renderCache;
    }

    @Override
    public void onSyncedDataUpdated(@NotNull EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // A new spine, including one received on a client, invalidates the cached bounds so
        // spineBounds rebuilds them on next use.
        if (SPINE.equals(key)) this.spineBounds = null;
    }

    /** Grow speed, blocks per tick. */
    public void setGrowSpeed(float blocksPerTick) {
        this.entityData.set(GROW_SPEED, blocksPerTick);
    }

    /** Total lifetime in ticks. */
    public void setLife(int life) {
        // Overwrites the remaining countdown; ticks already spent are not subtracted.
        this.life = life;
    }

    /** Blocks of spine revealed at {@code partialTicks}. */
    public double revealedLength(float partialTicks) {
        // Elapsed ticks since BORN times blocks per tick, floored at 0 so a thorn never reports
        // negative growth. Example: BORN 1000, game time 1004, partialTicks 0.5, speed 5 gives 4.5
        // * 5 = 22.5 blocks.
        return Math.max(0.0, (this.level().getGameTime() - this.entityData.get(BORN) + partialTicks)
            * this.entityData.get(GROW_SPEED));
    }

    /**
     * World-space AABB of the entity position and the whole spine. Cached until the spine changes
     * or the entity gets a new position.
     */
    public AABB spineBounds() {
        // Compares by reference, so any new Vec3 returned by position() forces a recompute, even
        // at the same coordinates.
        if (this.spineBounds == null || this.spineBoundsBase != this.position()) {
            Vec3 base = this.position();
            this.spineBoundsBase = base;
            // Seeding the box with the base keeps the entity position inside the bounds even if no
            // joint sits at ZERO.
            AABB box = new AABB(base, base);
            for (Vec3 joint : getSpine()) {
                Vec3 world = base.add(joint);
                box = box.minmax(new AABB(world, world));
            }
            this.spineBounds = box;
        }
        return this.spineBounds;
    }

    /**
     * Distance from {@code point} to the revealed part of the spine (zero partial ticks);
     * {@link Double#MAX_VALUE} if nothing is revealed yet.
     */
    public double distanceTo(Vec3 point) {
        List<Vec3> spine = getSpine();
        Vec3 origin = this.position();
        double drawn = revealedLength(0f);
        double best = Double.MAX_VALUE;
        // Walks segments root to tip and spends the revealed length on each. A spine with one
        // joint has no segments and yields MAX_VALUE. The loop stops once the budget runs out.
        for (int i = 0; i < spine.size() - 1 && drawn > 0; i++) {
            Vec3 from = origin.add(spine.get(i));
            Vec3 to = origin.add(spine.get(i + 1));
            double segmentLength = from.distanceTo(to);
            // Cuts the partially revealed segment at the budget. Example: 2.5 blocks left on a
            // 4-block segment moves the end to 0.625 of the way.
            if (segmentLength > drawn) {
                to = from.add(to.subtract(from).scale(drawn / segmentLength));
            }
            // Can go negative after a partial segment; that ends the loop.
            drawn -= segmentLength;
            best = Math.min(best, distanceToSegment(point, from, to));
        }
        return best;
    }

    private static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double lenSq = ab.lengthSqr();
        // t is clamped to [0, 1], so the nearest point stays on the segment, not the infinite
        // line. A near-zero segment is treated as the point a.
        double t = lenSq < 1e-6 ? 0 : Math.max(0, Math.min(1, p.subtract(a).dot(ab) / lenSq));
        return p.distanceTo(a.add(ab.scale(t)));
    }

    @Override
    public void tick() {
        // Clients only advance the tick count; all logic runs on the server.
        if (this.level().isClientSide()) {
            setOldPosAndRot();
            this.tickCount++;
            return;
        }
        super.tick();
        if (this.isRemoved()) return;
        // Clears motion every tick so the projectile base never moves the thorn.
        this.setDeltaMovement(Vec3.ZERO);
        // Decrements before testing, so a life of 600 discards on the 600th server tick.
        if (--this.life <= 0) {
            this.discard();
            return;
        }
        // Every 10 ticks: the thorn goes away once the owner is gone or the kingdom is no longer active.
        if (this.tickCount % 10 == 0) {
            // A missing or non-living owner also discards the thorn.
            if (!(this.getOwner() instanceof LivingEntity owner) || !owner.isAlive()
                || owner.isRemoved() || !DivineKingdomThornParadise.isActive(owner)) {
                this.discard();
            }
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    @Override
    public @NotNull ParticleOptions getTrailParticle() {
        return ParticleInit.NULL_PARTICLE.get();
    }

    @Override
    protected boolean canHitEntity(@NotNull Entity entity) {
        // Projectile collision never hits entities; distanceTo is the only spatial query offered.
        return false;
    }
}
