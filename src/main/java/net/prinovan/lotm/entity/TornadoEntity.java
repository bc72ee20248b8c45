package net.prinovan.lotm.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.util.BeyonderUtil;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * A tornado {@link #getTornadoRadius()} wide and {@link #getTornadoHeight()} tall that travels by
 * its movement each tick (or wanders, when random) for its life count of ticks. Every tick-check
 * ticks it strikes what stands inside it, but its owner and the owner's allies: each living thing
 * takes as much damage as the tornado is wide and, when it picks up entities, is lifted and spun
 * round its eye; a tornado that picks up blocks tears away the ground under it. One that despawns
 * after one hit is gone once it has struck anything.
 */
public class TornadoEntity extends LOTMProjectile implements GeoEntity {
    /**
     * Synced so the client knows the tornado's size. The defaults are radius 4 and height 20.
     */
    private static final EntityDataAccessor<Integer> RADIUS = SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> HEIGHT = SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    private Vec3 movement = Vec3.ZERO;
    private int lifeCount = 100;
    private int tickCheck = 5;
    private boolean random;
    private boolean pickupEntities;
    private boolean pickupBlock;
    private boolean despawnAfterOneHit;

    public TornadoEntity(EntityType<? extends TornadoEntity> type, Level level) {
        super(type, level);
        // No acceleration from the projectile base. The tornado moves only by the setPos in tick.
        this.accelerationPower = 0;
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RADIUS, 4);
        builder.define(HEIGHT, 20);
    }

    public int getTornadoRadius() {
        return entityData.get(RADIUS);
    }

    public void setTornadoRadius(int radius) {
        entityData.set(RADIUS, radius);
    }

    public int getTornadoHeight() {
        return entityData.get(HEIGHT);
    }

    public void setTornadoHeight(int height) {
        entityData.set(HEIGHT, height);
    }

    /** Ticks the tornado lasts. */
    public void setTornadoLifecount(int lifeCount) {
        this.lifeCount = lifeCount;
    }

    /** How far the tornado travels each tick. */
    public void setTornadoMov(Vector3f movement) {
        this.movement = new Vec3(movement);
    }

    /** A random tornado wanders, turning its course a little every tick. */
    public void setTornadoRandom(boolean random) {
        this.random = random;
    }

    /** Ticks between two strikes. */
    public void setTickCheck(int tickCheck) {
        // Kept at least 1: tickCount % 0 would throw an ArithmeticException in tick.
        this.tickCheck = Math.max(1, tickCheck);
    }

    public void setPickupEntities(boolean pickupEntities) {
        this.pickupEntities = pickupEntities;
    }

    public void setPickupBlock(boolean pickupBlock) {
        this.pickupBlock = pickupBlock;
    }

    public void setDespawnAfterOneHit(boolean despawnAfterOneHit) {
        this.despawnAfterOneHit = despawnAfterOneHit;
    }

    @Override
    public void tick() {
        // Zeroed before super.tick, so the base projectile motion never moves the tornado.
        setDeltaMovement(Vec3.ZERO);
        super.tick();
        if (level().isClientSide() || isRemoved()) {
            return;
        }
        // Pre-decrement: a life count of 100 gives 100 ticks of travel, and the tornado is
        // discarded on the 101st.
        if (--lifeCount < 0) {
            discard();
            return;
        }
        if (random) {
            // A turn of up to 0.25 radians either way about the vertical axis each tick; the speed
            // is kept.
            float turn = (getRandom().nextFloat() - 0.5F) * 0.5F;
            movement = movement.yRot(turn);
        }
        setPos(position().add(movement));
        // Strikes only every tickCheck ticks, and despawnAfterOneHit matters only when strike hit
        // a living thing. The strike always runs before the despawn check.
        if (tickCount % tickCheck == 0 && strike() && despawnAfterOneHit) {
            discard();
        }
    }

    /** Strikes everything inside; returns whether anything was struck. */
    private boolean strike() {
        Entity owner = getOwner();
        LivingEntity ownerLiving = owner instanceof LivingEntity living ? living : null;
        int radius = getTornadoRadius();
        // A square box 2×radius wide, from the feet up to the given height. For example, radius 4
        // and height 20 give an 8×20×8 box, so its corners reach about 5.7 blocks from the eye.
        AABB inside = new AABB(getX() - radius, getY(), getZ() - radius, getX() + radius, getY() + getTornadoHeight(), getZ() + radius);
        boolean struck = false;
        for (LivingEntity living : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, inside)) {
            // The ally check needs a living owner. With no owner, only creative players are
            // spared.
            if (living == owner || ownerLiving != null && BeyonderUtil.areAllies(ownerLiving, living) || BeyonderUtil.isCreative(living)) {
                continue;
            }
            struck = true;
            // Damage equals the radius, e.g. 4 for radius 4. Without an owner, the tornado itself
            // is the source.
            living.hurt(BeyonderUtil.genericSource(owner == null ? this : owner, living), radius);
            if (pickupEntities) {
                // Up, and round the eye: the push is at right angles to the way out of the eye.
                Vec3 out = living.position().subtract(position()).multiply(1, 0, 1);
                // (-z, x) is the outward direction turned 90° in the horizontal plane. It is
                // scaled to 0.6 for the spin, on top of 0.6 of lift. An entity right at the eye
                // has no outward direction and is only lifted.
                Vec3 round = out.lengthSqr() < 1.0E-4 ? Vec3.ZERO : new Vec3(-out.z, 0, out.x).normalize().scale(0.6);
                living.setDeltaMovement(round.add(0, 0.6, 0));
                // Marks the velocity to be sent to the client; without it a player would not be
                // flung.
                living.hurtMarked = true;
            }
        }
        if (pickupBlock) {
            // Sphere radius is half the tornado radius, clamped to 1..8: radius 4 gives 2, radius
            // 1 gives 1, radius 20 gives 8. It is centred one block below the feet. Broken blocks
            // do not count as a strike.
            BeyonderUtil.destroyBlocksInSphereNotHittingOwner(owner == null ? this : owner, BlockPos.containing(getX(), getY() - 1, getZ()),
                    Mth.clamp(radius / 2.0, 1, 8), 0);
        }
        return struck;
    }

    /**
     * Left empty so contact never stops or removes the tornado; all hits go through strike.
     */
    @Override
    protected void onHit(HitResult result) {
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

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            state.getController().setAnimation(RawAnimation.begin().then("spin", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
