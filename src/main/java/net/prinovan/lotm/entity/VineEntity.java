package net.prinovan.lotm.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.CustomEntityDataSerializers;

import org.jetbrains.annotations.NotNull;

/**
 * A vine that grows node by node from its base toward a target. The head moves toward the target
 * every tick, so the vine curves after a moving target. The first non-allied living entity that
 * comes within reach of the spine is grabbed and kept paralysed.
 */
public class VineEntity extends LOTMProjectile {
    public VineEntity(EntityType<? extends VineEntity> type, Level level) {
        super(type, level);
    }

    /** Rest length of one spine segment. */
    private static final float SEGMENT_LENGTH = 1f;

    /** How fast the head moves toward its goal, blocks per tick. */
    private static final float HEAD_SPEED = 0.55f;

    /** Grow one segment per this many ticks up to the target distance. */
    private static final int GROW_INTERVAL = 2;

    /** Hard cap on reach in blocks. */
    private static final float MAX_REACH = 40f;

    /** Relaxation passes per tick: more passes = stiffer vine. */
    private static final int RELAX_ITERATIONS = 6;

    /** Added to a target's width when grabbing; also pads the span bounds. */
    private static final float CONTACT_RADIUS = 0.9f;

    /** Joints relative to the entity position (index 0 = ZERO root), like SPINE on the thorn. */
    private static final EntityDataAccessor<List<Vec3>> SPINE =
        SynchedEntityData.defineId(VineEntity.class, CustomEntityDataSerializers.VEC3_LIST);
    private static final EntityDataAccessor<Float> MAX_LENGTH =
        SynchedEntityData.defineId(VineEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> TARGET_ID =
        SynchedEntityData.defineId(VineEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> GRABBED_ID =
        SynchedEntityData.defineId(VineEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MAX_TICKCOUNT =
        SynchedEntityData.defineId(VineEntity.class, EntityDataSerializers.INT);

    public VineEntity(Level level, LivingEntity owner, LivingEntity target, Vec3 start) {
        super(EntityInit.VINE_ENTITY.get(), level);
        this.setOwner(owner);
        this.setPos(start.x, start.y, start.z);
        if (target != null) {
            this.setTargetId(target.getId());
            // Initial reach: distance to the target's center, capped.
            double aim = target.position().add(0, target.getBbHeight() * 0.5, 0)
                .subtract(start).length();
            // Example: a target centre 12.3 blocks away gives 12.3, and 55 blocks away gives 40.
            // With no target the default MAX_REACH stays.
            this.setMaxLength((float) Math.min(aim, MAX_REACH));
        }
        List<Vec3> spine = new ArrayList<>();
        spine.add(Vec3.ZERO);
        this.setSpine(spine);
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        List<Vec3> initial = new ArrayList<>();
        initial.add(Vec3.ZERO);
        builder.define(SPINE, initial);
        builder.define(MAX_TICKCOUNT, 200);
        builder.define(MAX_LENGTH, MAX_REACH);
        builder.define(TARGET_ID, -1);
        builder.define(GRABBED_ID, -1);
    }

    @Override
    protected int defaultSequence() {
        return 6;
    }

    @Override
    protected int defaultMaxLife() {
        return 300;
    }

    public List<Vec3> getSpine() {
        return this.entityData.get(SPINE);
    }

    public void setSpine(List<Vec3> spine) {
        this.entityData.set(SPINE, spine);
    }

    public float getMaxLength() {
        return this.entityData.get(MAX_LENGTH);
    }

    public void setMaxLength(float maxLength) {
        this.entityData.set(MAX_LENGTH, maxLength);
    }

    public int getTargetId() {
        return this.entityData.get(TARGET_ID);
    }

    public void setTargetId(int targetId) {
        this.entityData.set(TARGET_ID, targetId);
    }

    public int getGrabbedId() {
        return this.entityData.get(GRABBED_ID);
    }

    public void setGrabbedId(int grabbedId) {
        this.entityData.set(GRABBED_ID, grabbedId);
    }

    public int getMaxTickcount() {
        return this.entityData.get(MAX_TICKCOUNT);
    }

    public void setMaxTickcount(int maxTickcount) {
        this.entityData.set(MAX_TICKCOUNT, maxTickcount);
    }

    /** World AABB of the whole spine, padded by the contact radius. */
    private AABB spanBounds() {
        Vec3 origin = this.position();
        List<Vec3> spine = getSpine();
        // Assumes at least one joint; reading saved data always restores one.
        Vec3 first = origin.add(spine.get(0));
        AABB box = new AABB(first.x, first.y, first.z, first.x, first.y, first.z);
        for (Vec3 joint : spine) {
            Vec3 world = origin.add(joint);
            box = box.minmax(new AABB(world.x, world.y, world.z, world.x, world.y, world.z));
        }
        // Padding lets entities whose centre lies just outside the joints still be found by
        // grabAlongSpine.
        return box.inflate(CONTACT_RADIUS);
    }

    @Override
    protected AABB interactionBounds() {
        return this.spanBounds();
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide() || this.isRemoved()) return;
        // The vine itself stays in place; only the spine moves.
        this.setDeltaMovement(Vec3.ZERO);
        this.setNoGravity(true);

        // Expiry uses MAX_TICKCOUNT (default 200), checked before the owner test so ownerless
        // vines still expire.
        if (this.tickCount >= this.getMaxTickcount()) {
            this.discard();
            return;
        }
        // Without a living owner the vine neither grows nor grabs.
        if (!(this.getOwner() instanceof LivingEntity owner)) return;

        // Once something is grabbed, keep it paralysed and stop growing.
        int grabbedId = this.getGrabbedId();
        // While holding something, paralysis is refreshed every tick and the spine freezes. If the
        // grabbed entity dies or unloads, the vine stays frozen until it expires.
        if (grabbedId != -1) {
            if (this.level().getEntity(grabbedId) instanceof LivingEntity grabbed && grabbed.isAlive()) {
                BeyonderUtil.applyParalysis(grabbed, 2);
            }
            return;
        }

        Vec3 headGoal;
        // TARGET_ID -1 or an unloaded target falls through to the else branch.
        if (this.level().getEntity(this.getTargetId()) instanceof LivingEntity target && target.isAlive()) {
            headGoal = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(this.position());
            // Keep the reach matched to the live target's distance.
            this.setMaxLength((float) Math.min(headGoal.length(), MAX_REACH));
        } else {
            // A lost target makes the current head the goal, so the head holds still while the
            // vine keeps growing.
            headGoal = this.getSpine().get(this.getSpine().size() - 1);
        }

        // Works on a copy and sets a new list. An in-place change to the stored list would still
        // equal itself and would not be sent to clients.
        List<Vec3> spine = new ArrayList<>(this.getSpine());
        advanceSpine(spine, headGoal);
        this.setSpine(spine);
        this.grabAlongSpine(owner, spine);
    }

    /** Grow a node toward the max length, move the head toward its goal, relax the chain rootward. */
    private void advanceSpine(List<Vec3> spine, Vec3 headGoal) {
        // Node count from reach. Example: max length 12.3 gives floor 12 + 1 = 13 nodes, or 12
        // segments. At least 2 so there is always one segment.
        int maxNodes = Math.max(2, Mth.floor(this.getMaxLength() / SEGMENT_LENGTH) + 1);
        if (spine.size() < maxNodes && this.tickCount % GROW_INTERVAL == 0) {
            // The new node starts on the head; relaxation then spreads it out. One node per 2
            // ticks, so 12 segments take about 24 ticks.
            spine.add(spine.get(spine.size() - 1));
        }

        // The head moves toward its goal at a fixed speed.
        int head = spine.size() - 1;
        Vec3 current = spine.get(head);
        Vec3 toGoal = headGoal.subtract(current);
        double distance = toGoal.length();
        if (distance > 1e-4) {
            // Steps by HEAD_SPEED or the remaining distance, whichever is less. At 0.3 blocks away
            // the head lands exactly on the goal.
            spine.set(head, current.add(toGoal.scale(Math.min(HEAD_SPEED, distance) / distance)));
        }

        // Distance relaxation: every node is pulled to rest length from the node ahead of it, root pinned at ZERO.
        for (int iteration = 0; iteration < RELAX_ITERATIONS; iteration++) {
            // Runs head to root, placing each node exactly SEGMENT_LENGTH from the node ahead. The
            // head itself is never moved by relaxation.
            for (int i = spine.size() - 2; i >= 0; i--) {
                Vec3 parent = spine.get(i + 1);
                Vec3 child = spine.get(i);
                Vec3 delta = child.subtract(parent);
                double length = delta.length();
                // Coincident nodes have no direction, so they hang straight down.
                Vec3 direction = length > 1e-4 ? delta.scale(1 / length) : new Vec3(0, -1, 0);
                spine.set(i, parent.add(direction.scale(SEGMENT_LENGTH)));
            }
            // Re-pinning the root after each pass can leave the first segment off rest length.
            // Further passes shrink that error.
            spine.set(0, Vec3.ZERO);
        }
    }

    /** Grabs the first non-allied living entity close enough to any spine segment. */
    private void grabAlongSpine(LivingEntity owner, List<Vec3> spine) {
        Vec3 origin = this.position();
        for (LivingEntity living : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, spanBounds())) {
            // The owner and allies are never grabbed.
            if (living == owner || BeyonderUtil.areAllies(living, owner)) continue;
            Vec3 center = living.position().add(0, living.getBbHeight() * 0.5, 0);
            // Threshold is 0.7 * (0.9 + width). A 0.6-wide entity is grabbed within 1.05 blocks of
            // a segment.
            double reach = CONTACT_RADIUS + living.getBbWidth();
            for (int i = 0; i < spine.size() - 1; i++) {
                Vec3 from = origin.add(spine.get(i));
                Vec3 to = origin.add(spine.get(i + 1));
                if (distanceToSegment(center, from, to) <= reach * 0.7) {
                    this.setGrabbedId(living.getId());
                    BeyonderUtil.applyParalysis(living, 2);
                    // Only the first match is grabbed; the rest of the scan is skipped.
                    return;
                }
            }
        }
    }

    private static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double lenSq = ab.lengthSqr();
        double t = lenSq < 1e-6 ? 0 : Math.max(0, Math.min(1, p.subtract(a).dot(ab) / lenSq));
        return p.distanceTo(a.add(ab.scale(t)));
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        ListTag list = new ListTag();
        for (Vec3 point : this.getSpine()) {
            CompoundTag entry = new CompoundTag();
            // Joints are saved as floats, so reloaded positions lose double precision.
            entry.putFloat("x", (float) point.x);
            entry.putFloat("y", (float) point.y);
            entry.putFloat("z", (float) point.z);
            list.add(entry);
        }
        compound.put("spine", list);
        compound.putFloat("maxLength", this.getMaxLength());
        compound.putInt("targetId", this.getTargetId());
        compound.putInt("grabbedId", this.getGrabbedId());
        compound.putInt("maxTickcount", this.getMaxTickcount());
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // 10 is the NBT compound tag type, so only compound entries are read back.
        ListTag list = compound.getList("spine", 10);
        List<Vec3> spine = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            spine.add(new Vec3(entry.getFloat("x"), entry.getFloat("y"), entry.getFloat("z")));
        }
        // An empty or missing list falls back to the single root joint.
        if (spine.isEmpty()) spine.add(Vec3.ZERO);
        this.setSpine(spine);
        // Missing keys read as 0. A max length of 0 still gives 2 nodes, and a max tick count of 0
        // discards the vine on its next tick.
        this.setMaxLength(compound.getFloat("maxLength"));
        this.setMaxTickcount(compound.getInt("maxTickcount"));
        // Runtime entity ids are not stable across loads, so target and grab are not restored.
        this.setTargetId(-1);
        this.setGrabbedId(-1);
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
        return false;
    }
}
