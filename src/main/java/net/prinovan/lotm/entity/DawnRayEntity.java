/*
 * Draws a beam from the entity's own position down to a foot point that wanders over a disc around
 * its spawn point, bouncing off the edge, and damages purifiable living things the beam passes
 * through. All moving state lives in synced entity data so both sides can draw the same beam: the
 * foot's offset from the origin, its velocity, the disc radius and divisor, the foot's depth below
 * the entity, and the colour. Each tick, tick() stores the previous offset for render
 * interpolation, keeps nearby chunks loaded on the server, advances the foot through
 * updateMovement(), rerolls the depth when due, and on the server either discards the entity or
 * applies damage. The offsets, timers and colour are saved and loaded under named keys.
 */
package net.prinovan.lotm.entity;

import java.util.List;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class DawnRayEntity extends Entity {

    /**
     * Age in ticks, compared against tickCount, at which the server discards the ray; defaults to
     * 500.
     */
    private static final EntityDataAccessor<Integer> MAX_LIFETIME =
            SynchedEntityData.defineId(DawnRayEntity.class, EntityDataSerializers.INT);
    /**
     * Foot offset from originX/originZ in blocks, not a world coordinate.
     */
    private static final EntityDataAccessor<Float> CURRENT_X =
            SynchedEntityData.defineId(DawnRayEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> CURRENT_Z =
            SynchedEntityData.defineId(DawnRayEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Per-tick step of the foot; after initializeMovement or a bounce its length is exactly SPEED.
     */
    private static final EntityDataAccessor<Float> VELOCITY_X =
            SynchedEntityData.defineId(DawnRayEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> VELOCITY_Z =
            SynchedEntityData.defineId(DawnRayEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Disc radius the foot moves within; the bounce test divides it by DIVISION_AMOUNT.
     */
    private static final EntityDataAccessor<Float> MAX_RADIUS =
            SynchedEntityData.defineId(DawnRayEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Foot height relative to the entity's Y, always negative once rolled, in [-50, -10).
     */
    private static final EntityDataAccessor<Float> BOTTOM_Y_OFFSET =
            SynchedEntityData.defineId(DawnRayEntity.class, EntityDataSerializers.FLOAT);
    /**
     * tickCount value at or after which the foot depth is rerolled.
     */
    private static final EntityDataAccessor<Integer> NEXT_Y_UPDATE =
            SynchedEntityData.defineId(DawnRayEntity.class, EntityDataSerializers.INT);
    /**
     * Divisor of MAX_RADIUS for the bounce limit, e.g. 50 / 2 gives a 25-block limit; 0 makes the
     * limit infinite, so the foot never turns.
     */
    private static final EntityDataAccessor<Integer> DIVISION_AMOUNT =
            SynchedEntityData.defineId(DawnRayEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> BEAM_COLOR =
            SynchedEntityData.defineId(DawnRayEntity.class, EntityDataSerializers.INT);

    /**
     * The numeric ids are what get synced and saved, so changing an id changes how existing saves
     * load.
     */
    public enum BeamColor {
        YELLOW(0), BLUE(1), PURPLE(2);

        private final int id;

        BeamColor(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Unknown ids fall back to YELLOW rather than failing.
         */
        public static BeamColor fromId(int id) {
            for (BeamColor color : values()) {
                if (color.id == id) {
                    return color;
                }
            }
            return YELLOW;
        }
    }

    /**
     * One generator shared by every instance, also used from defineSynchedData while the base
     * constructor is still running.
     */
    private static final Random random = new Random();
    /**
     * Foot speed in blocks per tick; it also serves as the look-ahead margin in the bounce test.
     */
    private static final float SPEED = 0.5f;
    private static final float MIN_Y_OFFSET = -50f;
    private static final float MAX_Y_OFFSET = -10f;
    /**
     * Half-width of the square the foot starts in, so each start coordinate lies in [-5, 5).
     */
    private static final float INITIAL_RADIUS = 5f;

    /**
     * World X/Z of the spawn point; set only by the spawning constructor or save data, otherwise
     * zero.
     */
    private double originX;
    private double originZ;
    /** The moving point as it was at the start of this tick, for interpolating between ticks. */
    private float prevCurrentX;
    private float prevCurrentZ;

    /**
     * Used by the entity type factory; noPhysics stops the base class from applying collisions.
     */
    public DawnRayEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
    }

    /**
     * Order matters: origin and radius are set first, then initializeMovement replaces the offsets
     * rolled in defineSynchedData and sets a velocity, and the depth is rolled with tickCount 0,
     * so the first reroll lands 20 to 119 ticks in.
     */
    public DawnRayEntity(Level level, double x, double y, double z, float maxRadius) {
        this(EntityInit.DAWN_RAY_ENTITY.get(), level);
        this.setPos(x, y, z);
        this.originX = x;
        this.originZ = z;
        this.entityData.set(MAX_RADIUS, maxRadius);
        initializeMovement();
        updateBottomYOffset();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Runs inside the Entity constructor, before any field of this class is assigned, so only
        // constants and the static generator are usable here.
        builder.define(MAX_LIFETIME, 500);
        // Rolled here too so an entity built by the type factory still starts inside the square;
        // save data or the spawning constructor overwrite it.
        float initialX = (random.nextFloat() * 2 - 1f) * INITIAL_RADIUS;
        float initialZ = (random.nextFloat() * 2 - 1f) * INITIAL_RADIUS;
        builder.define(CURRENT_X, initialX);
        builder.define(CURRENT_Z, initialZ);
        builder.define(VELOCITY_X, 0f);
        builder.define(VELOCITY_Z, 0f);
        builder.define(MAX_RADIUS, 50f);  // Default radius
        builder.define(BOTTOM_Y_OFFSET, MIN_Y_OFFSET);
        builder.define(NEXT_Y_UPDATE, 20);
        builder.define(DIVISION_AMOUNT, 1);
        builder.define(BEAM_COLOR, BeamColor.YELLOW.getId());
    }

    private void initializeMovement() {
        // Start near the center
        float initialX = (random.nextFloat() * 2 - 1f) * INITIAL_RADIUS;
        float initialZ = (random.nextFloat() * 2 - 1f) * INITIAL_RADIUS;
        setCurrentPosition(initialX, initialZ);

        // Give it a random direction at constant speed
        double angle = random.nextDouble() * 2 * Math.PI;
        float velocityX = (float) (SPEED * Math.cos(angle));
        float velocityZ = (float) (SPEED * Math.sin(angle));

        this.entityData.set(VELOCITY_X, velocityX);
        this.entityData.set(VELOCITY_Z, velocityZ);
    }

    public BeamColor getBeamColor() {
        return BeamColor.fromId(this.entityData.get(BEAM_COLOR));
    }

    public void setBeamColor(BeamColor color) {
        this.entityData.set(BEAM_COLOR, color.getId());
    }

    private void updateBottomYOffset() {
        // E.g. nextFloat 0.25 gives -50 + 0.25 * 40 = -40.
        float newOffset = MIN_Y_OFFSET + (random.nextFloat() * (MAX_Y_OFFSET - MIN_Y_OFFSET));
        this.entityData.set(BOTTOM_Y_OFFSET, newOffset);
        // nextInt(100) adds 0 to 99, so the next reroll comes 20 to 119 ticks later.
        int nextUpdate = this.tickCount + (20 + random.nextInt(100));
        this.entityData.set(NEXT_Y_UPDATE, nextUpdate);
    }

    @Override
    public void onAddedToLevel() {
        // Only the server re-applies its position and sets hasImpulse; the client goes straight to
        // the base handling.
        if (!this.level().isClientSide()) {
            this.setPos(this.getX(), this.getY(), this.getZ());
            this.hasImpulse = true;
        }
        super.onAddedToLevel();
    }

    private void updateMovement() {
        float currentX = getCurrentX();
        float currentZ = getCurrentZ();
        float velocityX = getVelocityX();
        float velocityZ = getVelocityZ();
        float maxRadius = getMaxRadius();

        // Calculate current distance from origin
        double distanceFromCenter = Math.sqrt(currentX * currentX + currentZ * currentZ);

        // If getting close to the boundary while heading outward, perform bounce
        if (distanceFromCenter + SPEED > maxRadius / getDivisionAmount()
                && currentX * velocityX + currentZ * velocityZ > 0) {
            // Angle of the outward normal at the current position
            double normalAngle = Math.atan2(currentZ, currentX);
            // Length of the probe step used to test a new direction, e.g. 17.5 blocks for radius
            // 50.
            float minDistance = maxRadius * 0.35f;
            // The loop runs at most 10 times; if every probe lands outside the radius, the last
            // angle is kept anyway.
            int attempts = 0;
            double newAngle;
            float newX;
            float newZ;

            // Mirror the velocity off the boundary with a small random angle,
            // retrying while the projected point would land outside the radius
            do {
                // Reflects the heading across the tangent: with a normal of 0 and a heading of 45
                // degrees the result is 135 degrees, flipping only X, and a straight outward
                // heading turns straight back. Each retry adds fresh jitter of up to 0.25 radians
                // either way.
                double currentAngle = Math.atan2(velocityZ, velocityX);
                newAngle = 2 * normalAngle - currentAngle + Math.PI;
                newAngle += (random.nextFloat() - 0.5f) * 0.5f;
                newX = currentX + (float) (Math.cos(newAngle) * minDistance);
                newZ = currentZ + (float) (Math.sin(newAngle) * minDistance);
            } while (++attempts < 10 && Math.sqrt(newX * newX + newZ * newZ) > maxRadius);

            // Maintain exact speed while changing direction
            velocityX = (float) (SPEED * Math.cos(newAngle));
            velocityZ = (float) (SPEED * Math.sin(newAngle));

            // Velocity is written back only when a bounce happened; otherwise the stored value is
            // reused.
            this.entityData.set(VELOCITY_X, velocityX);
            this.entityData.set(VELOCITY_Z, velocityZ);
        }

        // Apply constant speed in the current velocity direction
        setCurrentPosition(
                currentX + velocityX,
                currentZ + velocityZ
        );
    }

    @Override
    public void tick() {
        // Captured before updateMovement so getFootX/getFootZ interpolate from the start of this
        // tick.
        prevCurrentX = getCurrentX();
        prevCurrentZ = getCurrentZ();

        if (tickCount == 1) {
            this.setPos(this.getX(), this.getY(), this.getZ());
        }
        if (level() instanceof ServerLevel serverLevel) {
            // Keep all chunks within the radius around the ray loaded
            int chunkRadius = 5;
            ChunkPos centerChunk = new ChunkPos(blockPosition()); // Chunk containing the ray's current position

            for (int x = -chunkRadius; x <= chunkRadius; x++) {
                for (int z = -chunkRadius; z <= chunkRadius; z++) {
                    ChunkPos chunkPos = new ChunkPos(centerChunk.x + x, centerChunk.z + z);
                    // The chunk position itself is the ticket key, at level 3.
                    serverLevel.getChunkSource().addRegionTicket(
                            TicketType.UNKNOWN,
                            chunkPos,
                            3,
                            chunkPos
                    );
                }
            }
        }
        super.tick();
        // Movement and the depth reroll run on client and server alike, not only on the server.
        updateMovement();

        if (tickCount >= entityData.get(NEXT_Y_UPDATE)) {
            updateBottomYOffset();
        }

        if (!level().isClientSide) {
            // Checked after movement, so on the final tick the foot still moves but deals no
            // damage.
            if (tickCount >= getMaxLifetime()) {
                this.discard();
                return;
            }

            // Half-width padding of the search box; the hit test below allows twice this, 0.5
            // blocks, from the beam line.
            double hitboxSize = 0.25d;
            float bottomYOffset = entityData.get(BOTTOM_Y_OFFSET);

            // Min/max are needed because offsets can be negative. E.g. origin (0, 0) and foot
            // offset (10, -4) give X from -0.25 to 10.25 and Z from -4.25 to 0.25, spanning from Y
            // plus the offset up to Y.
            AABB hitbox = new AABB(
                    Math.min(originX - hitboxSize, originX + getCurrentX() - hitboxSize),
                    this.getY() + bottomYOffset,
                    Math.min(originZ - hitboxSize, originZ + getCurrentZ() - hitboxSize),
                    Math.max(originX + hitboxSize, originX + getCurrentX() + hitboxSize),
                    this.getY(),
                    Math.max(originZ + hitboxSize, originZ + getCurrentZ() + hitboxSize)
            );

            // Coarse filter only: a box around a diagonal beam holds much space off the line,
            // which the distance test below removes.
            List<LivingEntity> entities = level().getEntitiesOfClass(LivingEntity.class, hitbox);

            Vec3 beamStart = this.position();
            Vec3 beamEnd = new Vec3(originX + getCurrentX(), this.getY() + bottomYOffset, originZ + getCurrentZ());
            Vec3 beamDirection = beamEnd.subtract(beamStart).normalize();

            for (LivingEntity entity : entities) {
                if (BeyonderUtil.isPurifiable(entity)) {
                    Vec3 entityPos = entity.position();
                    Vec3 entityToStart = entityPos.subtract(beamStart);
                    // Projection of the entity's position onto the beam; only points past the
                    // start and under 250 blocks along it are tested.
                    double alongBeam = entityToStart.dot(beamDirection);

                    if (alongBeam > 0 && alongBeam < 250) {
                        Vec3 beamPoint = beamStart.add(beamDirection.scale(alongBeam));
                        // Perpendicular distance from the entity's position to the beam; 2 damage
                        // is applied on every server tick it stays under 0.5.
                        if (beamPoint.distanceTo(entity.position()) < hitboxSize * 2) {
                            entity.hurt(BeyonderUtil.magicSource(this, entity), 2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so this allows about 632 blocks.
        return distance < 400000;
    }

    @NotNull
    @Override
    public AABB getBoundingBoxForCulling() {
        // A fixed 300-block box in every direction keeps the beam, which reaches below and beside
        // the entity, from being culled when the entity itself is off screen.
        return new AABB(
                this.getX() - 300,
                this.getY() - 300,
                this.getZ() - 300,
                this.getX() + 300,
                this.getY() + 300,
                this.getZ() + 300
        );
    }

    public float getMaxRadius() {
        return this.entityData.get(MAX_RADIUS);
    }

    public void setMaxRadius(float radius) {
        this.entityData.set(MAX_RADIUS, radius);
    }

    public float getCurrentX() {
        return this.entityData.get(CURRENT_X);
    }

    public float getCurrentZ() {
        return this.entityData.get(CURRENT_Z);
    }

    /**
     * The beam's lower end (its foot) relative to the ray's own position, interpolated between the
     * last tick and this one. The ray stays at its origin, so this is the moving point itself.
     */
    public float getFootX(float partialTick) {
        // Linear blend, e.g. previous 10, current 10.5 and partialTick 0.5 give 10.25.
        return prevCurrentX + partialTick * (getCurrentX() - prevCurrentX);
    }

    public float getFootZ(float partialTick) {
        return prevCurrentZ + partialTick * (getCurrentZ() - prevCurrentZ);
    }

    public float getVelocityX() {
        return this.entityData.get(VELOCITY_X);
    }

    public float getVelocityZ() {
        return this.entityData.get(VELOCITY_Z);
    }

    private void setCurrentPosition(float x, float z) {
        this.entityData.set(CURRENT_X, x);
        this.entityData.set(CURRENT_Z, z);
    }

    public int getMaxLifetime() {
        return this.entityData.get(MAX_LIFETIME);
    }

    public void setMaxLifetime(int ticks) {
        this.entityData.set(MAX_LIFETIME, ticks);
    }

    public int getDivisionAmount() {
        return this.entityData.get(DIVISION_AMOUNT);
    }

    public void setDivisionAmount(int divisionAmount) {
        this.entityData.set(DIVISION_AMOUNT, divisionAmount);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        // Every key is optional; a missing key keeps the default or randomly rolled value. The
        // colour id is stored as read and mapped to YELLOW by getBeamColor if unknown.
        if (compound.contains("maxLifetime")) setMaxLifetime(compound.getInt("maxLifetime"));
        if (compound.contains("currentX")) this.entityData.set(CURRENT_X, compound.getFloat("currentX"));
        if (compound.contains("currentZ")) this.entityData.set(CURRENT_Z, compound.getFloat("currentZ"));
        if (compound.contains("velocityX")) this.entityData.set(VELOCITY_X, compound.getFloat("velocityX"));
        if (compound.contains("velocityZ")) this.entityData.set(VELOCITY_Z, compound.getFloat("velocityZ"));
        if (compound.contains("originX")) originX = compound.getDouble("originX");
        if (compound.contains("originZ")) originZ = compound.getDouble("originZ");
        if (compound.contains("bottomYOffset")) this.entityData.set(BOTTOM_Y_OFFSET, compound.getFloat("bottomYOffset"));
        if (compound.contains("nextYUpdate")) this.entityData.set(NEXT_Y_UPDATE, compound.getInt("nextYUpdate"));
        if (compound.contains("divisionAmount")) this.entityData.set(DIVISION_AMOUNT, compound.getInt("divisionAmount"));
        if (compound.contains("beamColor")) this.entityData.set(BEAM_COLOR, compound.getInt("beamColor"));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        // Key names must match those read in readAdditionalSaveData, or the value is silently
        // dropped on load.
        compound.putInt("beamColor", getBeamColor().getId());
        compound.putInt("maxLifetime", getMaxLifetime());
        compound.putFloat("currentX", getCurrentX());
        compound.putFloat("currentZ", getCurrentZ());
        compound.putFloat("velocityX", getVelocityX());
        compound.putFloat("velocityZ", getVelocityZ());
        compound.putDouble("originX", originX);
        compound.putDouble("originZ", originZ);
        compound.putFloat("bottomYOffset", entityData.get(BOTTOM_Y_OFFSET));
        compound.putInt("nextYUpdate", entityData.get(NEXT_Y_UPDATE));
        compound.putInt("divisionAmount", entityData.get(DIVISION_AMOUNT));
    }
}
