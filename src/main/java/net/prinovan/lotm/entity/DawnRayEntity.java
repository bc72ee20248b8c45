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

    private static final EntityDataAccessor<Integer> MAX_LIFETIME =
            SynchedEntityData.m_135353_(DawnRayEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> CURRENT_X =
            SynchedEntityData.m_135353_(DawnRayEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> CURRENT_Z =
            SynchedEntityData.m_135353_(DawnRayEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> VELOCITY_X =
            SynchedEntityData.m_135353_(DawnRayEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> VELOCITY_Z =
            SynchedEntityData.m_135353_(DawnRayEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> MAX_RADIUS =
            SynchedEntityData.m_135353_(DawnRayEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> BOTTOM_Y_OFFSET =
            SynchedEntityData.m_135353_(DawnRayEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> NEXT_Y_UPDATE =
            SynchedEntityData.m_135353_(DawnRayEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DIVISION_AMOUNT =
            SynchedEntityData.m_135353_(DawnRayEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> BEAM_COLOR =
            SynchedEntityData.m_135353_(DawnRayEntity.class, EntityDataSerializers.f_135028_);

    public enum BeamColor {
        YELLOW(0), BLUE(1), PURPLE(2);

        private final int id;

        BeamColor(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static BeamColor fromId(int id) {
            for (BeamColor color : values()) {
                if (color.id == id) {
                    return color;
                }
            }
            // Unknown ids, such as from older saves, fall back to YELLOW.
            return YELLOW;
        }
    }

    private static final Random random = new Random();
    private static final float SPEED = 0.5f;
    private static final float MIN_Y_OFFSET = -50f;
    private static final float MAX_Y_OFFSET = -10f;
    private static final float INITIAL_RADIUS = 5f;

    private double originX;
    private double originZ;

    public DawnRayEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
    }

    public DawnRayEntity(Level level, double x, double y, double z, float maxRadius) {
        // originX/originZ are fixed here and saved; the moving point is stored relative to them.
        this(EntityInit.DAWN_RAY_ENTITY.get(), level);
        this.m_6034_(x, y, z);
        this.originX = x;
        this.originZ = z;
        this.f_19804_.m_135381_(MAX_RADIUS, maxRadius);
        initializeMovement();
        updateBottomYOffset();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(MAX_LIFETIME, 500);
        // Synced defaults are set here because this runs inside the base constructor. The
        // constructor with a radius then overwrites them with a fresh random start and velocity.
        float initialX = (random.nextFloat() * 2 - 1f) * INITIAL_RADIUS;
        float initialZ = (random.nextFloat() * 2 - 1f) * INITIAL_RADIUS;
        this.f_19804_.m_135372_(CURRENT_X, initialX);
        this.f_19804_.m_135372_(CURRENT_Z, initialZ);
        this.f_19804_.m_135372_(VELOCITY_X, 0f);
        this.f_19804_.m_135372_(VELOCITY_Z, 0f);
        // Applies only when the constructor without a radius is used, for example during spawn or
        // load.
        this.f_19804_.m_135372_(MAX_RADIUS, 50f);  // Default radius
        this.f_19804_.m_135372_(BOTTOM_Y_OFFSET, MIN_Y_OFFSET);
        this.f_19804_.m_135372_(NEXT_Y_UPDATE, 20);
        this.f_19804_.m_135372_(DIVISION_AMOUNT, 1);
        this.f_19804_.m_135372_(BEAM_COLOR, BeamColor.YELLOW.getId());
    }

    private void initializeMovement() {
        // Start near the center
        float initialX = (random.nextFloat() * 2 - 1f) * INITIAL_RADIUS;
        float initialZ = (random.nextFloat() * 2 - 1f) * INITIAL_RADIUS;
        setCurrentPosition(initialX, initialZ);

        // Give it a random direction at constant speed
        double angle = random.nextDouble() * 2 * Math.PI;
        // The velocity magnitude is always SPEED (0.5 blocks per tick); only the direction varies.
        float velocityX = (float) (SPEED * Math.cos(angle));
        float velocityZ = (float) (SPEED * Math.sin(angle));

        this.f_19804_.m_135381_(VELOCITY_X, velocityX);
        this.f_19804_.m_135381_(VELOCITY_Z, velocityZ);
    }

    public BeamColor getBeamColor() {
        return BeamColor.fromId(this.f_19804_.m_135370_(BEAM_COLOR));
    }

    public void setBeamColor(BeamColor color) {
        this.f_19804_.m_135381_(BEAM_COLOR, color.getId());
    }

    private void updateBottomYOffset() {
        // Picks a uniform value in [-50, -10): how far below the entity the beam's lower end sits.
        float newOffset = MIN_Y_OFFSET + (random.nextFloat() * (MAX_Y_OFFSET - MIN_Y_OFFSET));
        this.f_19804_.m_135381_(BOTTOM_Y_OFFSET, newOffset);
        // Reschedules 20 to 119 ticks ahead, counted from the current tick count.
        int nextUpdate = this.f_19797_ + (20 + random.nextInt(100));
        this.f_19804_.m_135381_(NEXT_Y_UPDATE, nextUpdate);
    }

    /**
     * Re-applying the position on the server and flagging a position update pushes the spawn
     * location to clients.
     */
    @Override
    public void onAddedToWorld() {
        if (!this.m_9236_().m_5776_()) {
            this.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
            this.f_19812_ = true;
        }
        super.onAddedToWorld();
    }

    private void updateMovement() {
        float currentX = getCurrentX();
        float currentZ = getCurrentZ();
        float velocityX = getVelocityX();
        float velocityZ = getVelocityZ();
        float maxRadius = getMaxRadius();

        // Calculate current distance from origin
        double distanceFromCenter = Math.sqrt(currentX * currentX + currentZ * currentZ);

        // If getting close to the boundary, perform bounce
        if (distanceFromCenter + SPEED > maxRadius / getDivisionAmount()) {
            // Angle of the outward normal at the current position
            double normalAngle = Math.atan2(currentZ, currentX);
            // This is only a look-ahead distance used to test whether the new heading stays inside
            // the circle, 35% of the radius (17.5 blocks at the default 50). It does not move the
            // ray.
            float minDistance = maxRadius * 0.35f;
            int attempts = 0;
            double newAngle;
            float newX;
            float newZ;

            // Mirror the velocity off the boundary with a small random angle,
            // retrying while the projected point would land outside the radius
            do {
                double currentAngle = Math.atan2(velocityZ, velocityX);
                // Mirror the heading off the outward normal: reflecting across the normal gives
                // 2*normal - current, and adding PI reverses it to point back inward. Example: at
                // the +X edge (normal 0) moving along +X (angle 0) gives a new angle of PI,
                // straight back toward the centre.
                newAngle = 2 * normalAngle - currentAngle + Math.PI;
                // Jitter of up to ±0.25 radians so successive bounces don't retrace the same
                // chord.
                newAngle += (random.nextFloat() - 0.5f) * 0.5f;
                newX = currentX + (float) (Math.cos(newAngle) * minDistance);
                newZ = currentZ + (float) (Math.sin(newAngle) * minDistance);
            } while (++attempts < 10 && Math.sqrt(newX * newX + newZ * newZ) > maxRadius);

            // Maintain exact speed while changing direction
            velocityX = (float) (SPEED * Math.cos(newAngle));
            velocityZ = (float) (SPEED * Math.sin(newAngle));

            this.f_19804_.m_135381_(VELOCITY_X, velocityX);
            this.f_19804_.m_135381_(VELOCITY_Z, velocityZ);
        }

        // Apply constant speed in the current velocity direction
        setCurrentPosition(
                currentX + velocityX,
                currentZ + velocityZ
        );
    }

    @Override
    public void m_8119_() {

        // The position is re-sent on the second tick so clients that spawned the entity pick up
        // the exact position.
        if (f_19797_ == 1) {
            this.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
        }
        if (m_9236_() instanceof ServerLevel serverLevel) {
            // Keep all chunks within the radius around the ray loaded
            int chunkRadius = 5;
            ChunkPos centerChunk = new ChunkPos(m_20183_()); // Chunk containing the ray's current position

            for (int x = -chunkRadius; x <= chunkRadius; x++) {
                for (int z = -chunkRadius; z <= chunkRadius; z++) {
                    ChunkPos chunkPos = new ChunkPos(centerChunk.f_45578_ + x, centerChunk.f_45579_ + z);
                    serverLevel.m_7726_().m_8387_(
                            TicketType.f_9444_,
                            chunkPos,
                            3,
                            chunkPos
                    );
                }
            }
        }
        super.m_8119_();
        updateMovement();

        // Both sides run this with their own random, so the bottom offset can differ until the
        // synced value arrives.
        if (f_19797_ >= f_19804_.m_135370_(NEXT_Y_UPDATE)) {
            updateBottomYOffset();
        }

        if (!m_9236_().f_46443_) {
            // Removal and damage happen only on the server. A lifetime of 500 ticks is 25 seconds
            // at 20 ticks per second.
            if (f_19797_ >= getMaxLifetime()) {
                this.m_146870_();
                return;
            }

            double hitboxSize = 0.25d;
            float bottomYOffset = f_19804_.m_135370_(BOTTOM_Y_OFFSET);

            // The box spans from the top point above the origin to the moving lower end, padded by
            // 0.25 on each side. Its Y range runs from the bottom offset (negative, 10 to 50
            // below) up to the entity's own Y.
            AABB hitbox = new AABB(
                    Math.min(originX - hitboxSize, originX + getCurrentX() - hitboxSize),
                    this.m_20186_() + bottomYOffset,
                    Math.min(originZ - hitboxSize, originZ + getCurrentZ() - hitboxSize),
                    Math.max(originX + hitboxSize, originX + getCurrentX() + hitboxSize),
                    this.m_20186_(),
                    Math.max(originZ + hitboxSize, originZ + getCurrentZ() + hitboxSize)
            );

            List<LivingEntity> entities = m_9236_().m_45976_(LivingEntity.class, hitbox);

            Vec3 beamStart = this.m_20182_();
            Vec3 beamEnd = new Vec3(originX + getCurrentX(), this.m_20186_() + bottomYOffset, originZ + getCurrentZ());
            // The beam slants from the entity's position down to the moving point. If the current
            // X/Z and the bottom offset were all zero, normalize would yield a zero vector and
            // nothing would be hit.
            Vec3 beamDirection = beamEnd.m_82546_(beamStart).m_82541_();

            for (LivingEntity entity : entities) {
                if (BeyonderUtil.isPurifiable(entity)) {
                    Vec3 entityPos = entity.m_20182_();
                    Vec3 entityToStart = entityPos.m_82546_(beamStart);
                    double alongBeam = entityToStart.m_82526_(beamDirection);

                    // Only entities lying between the start and the end, in the beam's direction,
                    // count. The upper bound of 250 is larger than any beam the offsets and radius
                    // here produce.
                    if (alongBeam > 0 && alongBeam < 250) {
                        Vec3 beamPoint = beamStart.m_82549_(beamDirection.m_82490_(alongBeam));
                        // Perpendicular distance to the beam line must be under 0.5, which is
                        // twice the box padding.
                        if (beamPoint.m_82554_(entity.m_20182_()) < hitboxSize * 2) {
                            entity.m_6469_(BeyonderUtil.magicSource(this, entity), 2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean m_6783_(double distance) {
        // Very large squared-distance threshold, about 632 blocks, so the beam stays rendered from
        // far away.
        return distance < 400000;
    }

    @NotNull
    @Override
    public AABB m_6921_() {
        // The render box extends 300 blocks on every axis so frustum culling doesn't hide a beam
        // whose end is far from the entity.
        return new AABB(
                this.m_20185_() - 300,
                this.m_20186_() - 300,
                this.m_20189_() - 300,
                this.m_20185_() + 300,
                this.m_20186_() + 300,
                this.m_20189_() + 300
        );
    }

    public float getMaxRadius() {
        return this.f_19804_.m_135370_(MAX_RADIUS);
    }

    public void setMaxRadius(float radius) {
        this.f_19804_.m_135381_(MAX_RADIUS, radius);
    }

    public float getCurrentX() {
        return this.f_19804_.m_135370_(CURRENT_X);
    }

    public float getCurrentZ() {
        return this.f_19804_.m_135370_(CURRENT_Z);
    }

    public float getVelocityX() {
        return this.f_19804_.m_135370_(VELOCITY_X);
    }

    public float getVelocityZ() {
        return this.f_19804_.m_135370_(VELOCITY_Z);
    }

    private void setCurrentPosition(float x, float z) {
        this.f_19804_.m_135381_(CURRENT_X, x);
        this.f_19804_.m_135381_(CURRENT_Z, z);
    }

    public int getMaxLifetime() {
        return this.f_19804_.m_135370_(MAX_LIFETIME);
    }

    public void setMaxLifetime(int ticks) {
        this.f_19804_.m_135381_(MAX_LIFETIME, ticks);
    }

    public int getDivisionAmount() {
        return this.f_19804_.m_135370_(DIVISION_AMOUNT);
    }

    public void setDivisionAmount(int divisionAmount) {
        this.f_19804_.m_135381_(DIVISION_AMOUNT, divisionAmount);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        // Each key is optional; missing keys keep the synced defaults from construction.
        if (compound.m_128441_("maxLifetime")) setMaxLifetime(compound.m_128451_("maxLifetime"));
        if (compound.m_128441_("currentX")) this.f_19804_.m_135381_(CURRENT_X, compound.m_128457_("currentX"));
        if (compound.m_128441_("currentZ")) this.f_19804_.m_135381_(CURRENT_Z, compound.m_128457_("currentZ"));
        if (compound.m_128441_("velocityX")) this.f_19804_.m_135381_(VELOCITY_X, compound.m_128457_("velocityX"));
        if (compound.m_128441_("velocityZ")) this.f_19804_.m_135381_(VELOCITY_Z, compound.m_128457_("velocityZ"));
        if (compound.m_128441_("originX")) originX = compound.m_128459_("originX");
        if (compound.m_128441_("originZ")) originZ = compound.m_128459_("originZ");
        if (compound.m_128441_("bottomYOffset")) this.f_19804_.m_135381_(BOTTOM_Y_OFFSET, compound.m_128457_("bottomYOffset"));
        if (compound.m_128441_("nextYUpdate")) this.f_19804_.m_135381_(NEXT_Y_UPDATE, compound.m_128451_("nextYUpdate"));
        if (compound.m_128441_("divisionAmount")) this.f_19804_.m_135381_(DIVISION_AMOUNT, compound.m_128451_("divisionAmount"));
        if (compound.m_128441_("beamColor")) this.f_19804_.m_135381_(BEAM_COLOR, compound.m_128451_("beamColor"));
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        compound.m_128405_("beamColor", getBeamColor().getId());
        compound.m_128405_("maxLifetime", getMaxLifetime());
        compound.m_128350_("currentX", getCurrentX());
        compound.m_128350_("currentZ", getCurrentZ());
        compound.m_128350_("velocityX", getVelocityX());
        compound.m_128350_("velocityZ", getVelocityZ());
        compound.m_128347_("originX", originX);
        compound.m_128347_("originZ", originZ);
        compound.m_128350_("bottomYOffset", f_19804_.m_135370_(BOTTOM_Y_OFFSET));
        compound.m_128405_("nextYUpdate", f_19804_.m_135370_(NEXT_Y_UPDATE));
        compound.m_128405_("divisionAmount", f_19804_.m_135370_(DIVISION_AMOUNT));
    }
}
