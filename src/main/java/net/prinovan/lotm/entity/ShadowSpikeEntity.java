package net.prinovan.lotm.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ShadowSpikePathS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ShadowWorld;

/**
 * A spike of shadow that grows from an emergence point toward its target,
 * with a brief homing nudge while it grows, and impales living entities its
 * shaft runs through.  The owner, their allies, shadow rulers and entities
 * separated from the spike's shadow are never impaled.
 */
@SuppressWarnings("null")
public class ShadowSpikeEntity extends LOTMEntity {
    private static final EntityDataAccessor<Float> THICKNESS =
            SynchedEntityData.defineId(ShadowSpikeEntity.class, EntityDataSerializers.FLOAT);

    /** Lifespan in ticks. */
    public static final int LIFESPAN = 60; //3 seconds
    /** Fade out over the last ticks of the lifespan rather than popping. */
    private static final int FADE_TICKS = 20;
    /** Growth steps the spike takes to reach its aim point. */
    private static final int GROWTH_TICKS = 20;
    /** Maximum path length while a live target is being followed. */
    private static final int MAX_STEPS = 26;
    /** Fraction of the live direction carried by the homing nudge when it curves. */
    private static final double HOMING = 0.3;
    /**
     * Tail start as a fraction along the path.  Up to here the diameter widens
     * linearly with distance; from here it drops to a needle point at the tip.
     */
    private static final float POINT = 0.88F;
    /** Fraction of the width the shaft keeps at the base. */
    private static final float BACK = 0.25F;
    /** Ticks between path resends once the path has frozen. */
    private static final int RESEND_INTERVAL = 10;


    private final List<Vec3> path = new ArrayList<>();
    private final List<AABB> boxes = new ArrayList<>();
    private final Set<UUID> impaled = new HashSet<>();
    @Nullable
    private UUID quarry;
    private Vec3 heading = new Vec3(0, -1, 0);
    private double step = 1;
    private boolean growing = true;
    private float damage;

    public ShadowSpikeEntity(EntityType<?> type, Level level) {
        super(type, level);
        noPhysics = true;
        noCulling = true;
        setNoGravity(true);
    }

    public ShadowSpikeEntity(Level level) {
        this(EntityInit.SHADOW_SPIKE_ENTITY.get(), level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(THICKNESS, 1.0F);
    }

    @Override
    protected int defaultSequence() {
        return -1;
    }

    @Override
    protected int defaultMaxLife() {
        return LIFESPAN;
    }

    public float getThickness() {
        return entityData.get(THICKNESS);
    }

    public void setThickness(float thickness) {
        entityData.set(THICKNESS, thickness);
    }

    public List<Vec3> getPath() {
        return path;
    }

    public boolean isGrowing() {
        return growing;
    }

    /**
     * The shaft's width at {@code along} (0 = emergence point, 1 = tip), in
     * blocks — widening linearly from {@link #BACK} of the thickness to the full
     * thickness, then a needle point from {@link #POINT} onward.
     */
    public float thicknessAt(float along) {
        float thickness = getThickness();
        if (along >= POINT) {
            // Tail branch: the width falls from full at POINT to zero at the tip, so both branches
            // give the full thickness at 0.88 and the profile has no step. With thickness 1, along
            // 0.94 gives 0.5, and along 1 or more clamps to 0.
            return thickness * Math.max(0F, (1F - along) / (1F - POINT));
        }
        // Widening branch: with thickness 1, along 0 gives 0.25 (BACK) and along 0.44 gives 0.25 +
        // 0.75 * 0.5 = 0.625.
        return thickness * (BACK + (1F - BACK) * (along / POINT));
    }

    /**
     * Fade over the last {@link #FADE_TICKS} of its {@link #LIFESPAN}.
     */
    public float alpha(float partialTick) {
        // Uses the partial tick so the fade is smooth between ticks. At tickCount 50 with
        // partialTick 0, left is 10 and alpha is 0.5.
        float left = LIFESPAN - (tickCount + partialTick);
        if (left >= FADE_TICKS) {
            return 1F;
        }
        return Math.max(0F, left / FADE_TICKS);
    }

    /**
     * Replace the path with the given points and set whether it is still growing.
     */
    public void setPath(List<Vec3> points, boolean growing) {
        path.clear();
        path.addAll(points);
        this.growing = growing;
    }

    /**
     * Raise a spike at {@code target}: it emerges from a point offset from the
     * target's centre by {@code height} and a random spread, and grows toward it.
     */
    public static ShadowSpikeEntity strikeAt(ServerLevel level, @Nullable LivingEntity caster,
                                             LivingEntity target, double height, double spread,
                                             float thickness, float damage) {
        Vec3 aim = target.position().add(0, target.getBbHeight() / 2.0, 0);
        double angle = level.random.nextDouble() * Math.PI * 2;
        // The square root spreads emergence points evenly over the disc instead of bunching them
        // near its centre.
        double radius = spread * Math.sqrt(level.random.nextDouble());
        Vec3 emergence = aim.add(Math.cos(angle) * radius, height, Math.sin(angle) * radius);

        ShadowSpikeEntity spike = new ShadowSpikeEntity(level);
        spike.damage = damage;        // before addFreshEntity, so the first tick's run() reads it
        spike.quarry = target.getUUID();
        spike.setThickness(thickness);
        spike.heading = aim.subtract(emergence).normalize();
        // Sized so that a straight path reaches the aim in exactly GROWTH_TICKS steps. For
        // example, height 10 with spread 0 gives a step of 0.5.
        spike.step = emergence.distanceTo(aim) / GROWTH_TICKS;
        if (caster != null) {
            spike.setOwner(caster);
        }
        spike.setPos(emergence.x, emergence.y, emergence.z);
        // The path always holds at least the emergence point, so bend() can read its last element.
        spike.path.add(emergence);
        ShadowWorld.pin(spike, true);
        level.addFreshEntity(spike);
        return spike;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || isRemoved()) {
            return;
        }
        LivingEntity target = quarry == null ? null
                : (LivingEntity) BeyonderUtil.getLivingEntityFromUUID(level(), quarry);
        // Growth, boxes and per-tick sends happen only while growing. Once growth stops, the boxes
        // stay as last laid and only the frozen path is re-sent.
        if (growing) {
            bend(target);
            layBoxes();
            LOTMNetworkHandler.sendToTracking(this, new ShadowSpikePathS2C(this));
        } else if (tickCount % RESEND_INTERVAL == 0) {
            // The path is frozen now; re-send it a couple of times a second.
            LOTMNetworkHandler.sendToTracking(this, new ShadowSpikePathS2C(this));
        }
        // Runs every tick, so an entity that walks into the frozen shaft is still impaled.
        run();
    }

    /**
     * One growth tick: blend toward the target a little, extend the shaft, and
     * stop growing once it is level with or beyond it or too long.
     */
    private void bend(@Nullable LivingEntity target) {
        Vec3 tip = path.get(path.size() - 1);
        Vec3 aim = target != null && target.isAlive()
                ? target.position().add(0, target.getBbHeight() / 2.0, 0) : null;
        if (aim != null) {
            Vec3 toAim = aim.subtract(tip);
            // Skipped when the tip already sits on the aim, since normalizing a zero vector would
            // yield NaN.
            if (toAim.lengthSqr() > 1.0E-6) {
                Vec3 bent = heading.scale(1 - HOMING).add(toAim.normalize().scale(HOMING));
                // Opposite headings can cancel to zero; the old heading is kept in that case.
                if (bent.lengthSqr() > 1.0E-6) {
                    heading = bent.normalize();
                }
            }
        }
        Vec3 next = tip.add(heading.scale(step));
        path.add(next);
        // A non-positive dot product means the aim now lies behind the new tip along the heading,
        // so the spike has reached or overshot it.
        boolean passed = aim != null && aim.subtract(next).dot(heading) <= 0;
        // The path starts with one point, so a size above 20 means 20 steps when no target is
        // alive, and a size above 26 means 25 steps while homing.
        if (passed || path.size() > (aim == null ? GROWTH_TICKS : MAX_STEPS)) {
            growing = false;
        }
    }

    /**
     * Rebuild the shaft's bounding boxes — small boxes threaded along every
     * segment, sized by {@link #boxRadius}.  Stored in world space.
     */
    private void layBoxes() {
        boxes.clear();
        int segments = path.size() - 1;
        if (segments < 1) {
            return;
        }
        // Box spacing scales with thickness but never drops below half a block. Thickness 2 gives
        // a gap of 1.5.
        double gap = Math.max(0.5, getThickness() * 0.75);
        for (int i = 1; i <= segments; i++) {
            Vec3 from = path.get(i - 1);
            Vec3 to = path.get(i);
            double length = from.distanceTo(to);
            // Zero-length segments are skipped to avoid dividing by length.
            if (length < 1.0E-4) {
                continue;
            }
            Vec3 along = to.subtract(from).scale(1 / length);
            for (double d = 0; d <= length; d += gap) {
                // frac is the position along the whole path, not just this segment, so the taper
                // spans every segment.
                float frac = (float) ((i - 1 + d / length) / segments);
                Vec3 c = from.add(along.scale(d));
                boxes.add(new AABB(c.x, c.y, c.z, c.x, c.y, c.z).inflate(boxRadius(frac)));
            }
        }
    }

    /**
     * The shaft's collision radius at {@code along}: the larger of 40% of the
     * thickness and the width at that point, plus half a block.
     */
    private double boxRadius(float along) {
        // The 40% floor and the extra half block keep the needle tip, where thicknessAt is 0, able
        // to hit. At the tip, thickness 1 gives a radius of 0.9.
        return Math.max(getThickness() * 0.4F, thicknessAt(along))+0.5;
    }

    /**
     * Impale every eligible living entity the shaft runs through.
     */
    private void run() {
        if (boxes.isEmpty()) {
            return;
        }
        List<LivingEntity> nearby = BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, shaftBounds());
        if (nearby.isEmpty()) {
            return;
        }
        LivingEntity owner = getOwner();
        for (LivingEntity entity : nearby) {
            // The impaled set limits each entity to one hit for the spike's whole life.
            if (entity == owner || !entity.isAlive() || impaled.contains(entity.getUUID())
                    || ShadowWorld.separated(this, entity)    // can't reach into the caster's shadow
                    || SecretsSupplicantClass.isShadowRuler(entity)//shadow ruler can never be speared by the spikes
                    || owner != null && BeyonderUtil.areAllies(owner, entity)) {
                continue;
            }
            if (runsThrough(entity)) {
                impale(owner, entity);
            }
        }
    }

    /**
     * Whether {@code entity}'s bounding box intersects any of the shaft's boxes.
     */
    private boolean runsThrough(LivingEntity entity) {
        AABB body = entity.getBoundingBox();
        for (AABB box : boxes) {
            if (box.intersects(body)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The strike: mark the entity as impaled, then hurt it and deprave it with
     * darkness inside the shadow-ability window.
     */
    private void impale(@Nullable LivingEntity owner, LivingEntity entity) {
        // Recorded before hurting, so the entity is never struck again even if the strike below
        // throws.
        impaled.add(entity.getUUID());
        SecretsSupplicantClass.enterShadowAbility();
        // The finally block always closes the shadow-ability window opened above, even if hurt or
        // depraving throws.
        try {
            entity.hurt(BeyonderUtil.genericSource(this, entity), damage);
            SecretsSupplicantClass.depraveWithDarkness(owner, entity, damage);
        } finally {
            SecretsSupplicantClass.exitShadowAbility();
        }
    }

    private AABB shaftBounds() {
        AABB bounds = null;
        for (Vec3 p : path) {
            AABB point = new AABB(p.x, p.y, p.z, p.x, p.y, p.z);
            bounds = bounds == null ? point : bounds.minmax(point);
        }
        // Inflating by thickness + 1 covers the largest box radius (thickness + 0.5), so the area
        // query misses nothing the boxes could touch. An empty path falls back to the entity's own
        // box.
        return bounds == null ? getBoundingBox() : bounds.inflate(getThickness() + 1.0);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }

    /**
     * The emergence point and the tip can sit on opposite sides of anything and
     * bend past it; cull on the whole live shaft so no bend can vanish.
     */
    @Override
    public AABB getBoundingBoxForCulling() {
        // The extra 4 blocks of margin cover the rendered width beyond the path points.
        return shaftBounds().inflate(4.0);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("spikeDamage", damage);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        damage = tag.getFloat("spikeDamage");
        // The path is not saved, so a reloaded spike has nothing to grow from.
        growing = !path.isEmpty();
    }
}
