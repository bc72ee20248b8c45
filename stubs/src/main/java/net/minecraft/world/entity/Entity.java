// Stand-in for the host's net.minecraft.world.entity.Entity: keeps id, UUID, level, position, rotation, motion, tags, name, flags, persistent data, attachments and removal; ticks, saves and loads.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.attachment.AttachmentInternals;

public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    public static final String ID_TAG = "id";
    public static final String PERSISTENT_DATA_TAG = "NeoForgeData";

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected String stringUUID = uuid.toString();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private AABB bb;
    protected boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    public boolean noCulling;
    public boolean blocksBuilding;
    public float fallDistance;
    public float walkDist;
    public float walkDistO;
    public float moveDist;
    public int tickCount;
    public int invulnerableTime;
    protected boolean firstTick = true;
    protected boolean wasTouchingWater;
    protected boolean wasEyeInWater;
    public boolean wasOnFire;
    public boolean isInPowderSnow;
    public boolean wasInPowderSnow;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply;
    private int portalCooldown;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private final Set<String> tags = new HashSet<>();
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    private boolean silent;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean glowingTag;
    private boolean invisible;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean swimming;
    private boolean fallFlying;
    private Pose pose = Pose.STANDING;
    private EntityDimensions dimensions;
    private float eyeHeight;
    @Nullable
    private RemovalReason removalReason;
    private boolean addedToLevel;
    @Nullable
    private Collection<ItemEntity> capturedDrops;
    @Nullable
    private CompoundTag persistentData;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    protected Vec3 stuckSpeedMultiplier = Vec3.ZERO;

    /**
     * Unlike NeoForge, whose constructor posts EntityEvent.EntityConstructing, this stub posts no
     * event while it builds the entity.
     */
    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        this.airSupply = getMaxAirSupply();
        this.setPos(0.0, 0.0, 0.0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
        this.stringUUID = uuid.toString();
    }

    public String getStringUUID() {
        return stringUUID;
    }

    public String getScoreboardName() {
        return stringUUID;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    /** NeoForge: free-form data kept with the entity and saved with it. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // ---- synced data ----

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    // ---- position ----

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getY(double scale) {
        return position.y + getBbHeight() * scale;
    }

    public double getEyeY() {
        return position.y + eyeHeight;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        double x = Mth.lerp(partialTick, xo, getX());
        double y = Mth.lerp(partialTick, yo, getY()) + eyeHeight;
        double z = Mth.lerp(partialTick, zo, getZ());
        return new Vec3(x, y, z);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public int getBlockX() {
        return blockPosition.getX();
    }

    public int getBlockY() {
        return blockPosition.getY();
    }

    public int getBlockZ() {
        return blockPosition.getZ();
    }

    /**
     * The game uses the block that supports the entity when it has one; this stub always takes the
     * block 0.2 below the feet.
     */
    public BlockPos getOnPos() {
        return BlockPos.containing(getX(), getY() - 0.2, getZ());
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition);
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    public final void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
        }
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
        setBoundingBox(makeBoundingBox());
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        absMoveTo(x, y, z);
        setYRot(yRot % 360.0F);
        setXRot(Mth.clamp(xRot, -90.0F, 90.0F) % 360.0F);
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public void absMoveTo(double x, double y, double z) {
        double cx = Mth.clamp(x, -3.0E7, 3.0E7);
        double cz = Mth.clamp(z, -3.0E7, 3.0E7);
        xo = cx;
        yo = y;
        zo = cz;
        setPos(cx, y, cz);
    }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public void teleportTo(double x, double y, double z) {
        if (level instanceof ServerLevel) {
            moveTo(x, y, z, getYRot(), getXRot());
            for (Entity passenger : passengers) {
                passenger.moveTo(x, y + getBbHeight(), z);
            }
        }
    }

    /**
     * Moves to the given level and position. Into another level, EntityTravelToDimensionEvent is
     * posted first (cancelling keeps the entity where it is; false is returned); then the entity is
     * added there and leaves this one.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        // In the game these coordinates arrive already absolute, and the set only shapes the
        // packet sent to a player. This stub instead adds each listed axis to the current
        // position, so absolute values passed with a non-empty set land somewhere else.
        double tx = relative.contains(RelativeMovement.X) ? getX() + x : x;
        double ty = relative.contains(RelativeMovement.Y) ? getY() + y : y;
        double tz = relative.contains(RelativeMovement.Z) ? getZ() + z : z;
        float ry = relative.contains(RelativeMovement.Y_ROT) ? getYRot() + yRot : yRot;
        float rx = relative.contains(RelativeMovement.X_ROT) ? getXRot() + xRot : xRot;
        if (level == this.level) {
            moveTo(tx, ty, tz, ry, rx);
            return true;
        }
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent(this, level.dimension())).isCanceled()) {
            return false;
        }
        moveTo(tx, ty, tz, ry, rx);
        changeLevel(level);
        return true;
    }

    /**
     * Puts this entity into another level: it is re-added there (which posts EntityJoinLevelEvent)
     * and the old level drops it, since its level() no longer is that level.
     */
    protected void changeLevel(ServerLevel destination) {
        stopRiding();
        ejectPassengers();
        // The game builds a new entity in the destination and removes this one with
        // CHANGED_DIMENSION. This stub moves the same object and never sets a removal reason.
        this.level = destination;
        destination.addFreshEntity(this);
    }

    public void setPortalCooldown(int ticks) {
        portalCooldown = ticks;
    }

    public int getPortalCooldown() {
        return portalCooldown;
    }

    // ---- size and box ----

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        EntityDimensions next = getDimensions(getPose());
        this.dimensions = next;
        this.eyeHeight = next.eyeHeight();
        setBoundingBox(makeBoundingBox());
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    protected AABB makeBoundingBox() {
        return dimensions.makeBoundingBox(position);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    public boolean shouldRender(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return shouldRenderAtSqrDistance(dx * dx + dy * dy + dz * dz);
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        double size = getBoundingBox().getSize();
        if (Double.isNaN(size)) {
            size = 1.0;
        }
        // The game also multiplies this limit by the entity's view scale; this stub uses 64 times
        // the box size alone.
        size *= 64.0;
        return distance < size * size;
    }

    public float getPickRadius() {
        return 0.0F;
    }

    // ---- rotation ----

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = xRot;
        }
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? getYRot() : Mth.lerp(partialTick, yRotO, getYRot());
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? getXRot() : Mth.lerp(partialTick, xRotO, getXRot());
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180.0F);
        float yaw = -yRot * ((float) Math.PI / 180.0F);
        float cy = Mth.cos(yaw);
        float sy = Mth.sin(yaw);
        float cp = Mth.cos(pitch);
        float sp = Mth.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    /** Turns to face the target point (from the eyes or the feet). */
    public void lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        double dx = target.x - from.x;
        double dy = target.y - from.y;
        double dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot(Mth.wrapDegrees((float) (-(Mth.atan2(dy, horizontal) * 180.0F / (float) Math.PI))));
        setYRot(Mth.wrapDegrees((float) (Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F));
        setYHeadRot(getYRot());
        xRotO = getXRot();
        yRotO = getYRot();
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 add) {
        setDeltaMovement(getDeltaMovement().add(add));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(getDeltaMovement().add(x, y, z));
        hasImpulse = true;
    }

    /** Two overlapping entities push each other apart horizontally. */
    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || noPhysics) {
            return;
        }
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double max = Mth.absMax(dx, dz);
        if (max >= 0.01) {
            max = Math.sqrt(max);
            dx /= max;
            dz /= max;
            double scale = Math.min(1.0, 1.0 / max) * 0.05;
            dx *= scale;
            dz *= scale;
            if (!isVehicle() && isPushable()) {
                push(-dx, 0.0, -dz);
            }
            if (!other.isVehicle() && other.isPushable()) {
                other.push(dx, 0.0, dz);
            }
        }
    }

    /**
     * Moves by the given amount. There is no block collision beyond this: a downward move stops on
     * top of the collision shape of the block it ends in (or of the one just below when standing),
     * which sets onGround. Air, water and plants do not stop it.
     */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            return;
        }
        if (stuckSpeedMultiplier.lengthSqr() > 1.0E-7) {
            movement = movement.multiply(stuckSpeedMultiplier);
            stuckSpeedMultiplier = Vec3.ZERO;
            setDeltaMovement(Vec3.ZERO);
        }
        double nx = getX() + movement.x;
        double ny = getY() + movement.y;
        double nz = getZ() + movement.z;
        boolean landed = false;
        if (movement.y <= 0.0) {
            double top = collisionTopAt(nx, ny, nz);
            if (Double.isNaN(top) && movement.y == 0.0 && onGround) {
                top = collisionTopAt(nx, ny - 0.01, nz);
            }
            if (!Double.isNaN(top) && ny <= top && top - ny <= Math.max(1.0, -movement.y + 1.0)) {
                ny = top;
                landed = true;
            }
        }
        verticalCollision = landed && movement.y < 0.0;
        verticalCollisionBelow = verticalCollision;
        horizontalCollision = false;
        double moved = Math.sqrt((nx - getX()) * (nx - getX()) + (nz - getZ()) * (nz - getZ()));
        walkDist += (float) moved * 0.6F;
        moveDist += (float) moved * 0.6F;
        setPos(nx, ny, nz);
        boolean wasOnGround = onGround;
        setOnGround(landed);
        if (landed) {
            if (isWaterAt(blockPosition)) {
                // Landing in water breaks the fall.
                resetFallDistance();
            }
            if (!wasOnGround && fallDistance > 0.0F) {
                causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            }
            resetFallDistance();
            if (getDeltaMovement().y < 0.0) {
                setDeltaMovement(getDeltaMovement().x, 0.0, getDeltaMovement().z);
            }
        } else if (movement.y < 0.0) {
            fallDistance -= (float) movement.y;
        }
    }

    /** The top of the collision shape of the block at the point, or NaN when it has none. */
    private double collisionTopAt(double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return Double.NaN;
        }
        net.minecraft.world.phys.shapes.VoxelShape shape = state.getCollisionShape(level, pos);
        return shape.isEmpty() ? Double.NaN : pos.getY() + shape.max(Direction.Axis.Y);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    /**
     * The game's base version also skips fall-immune types and passes the fall on to each
     * passenger; this one does neither and always returns false.
     */
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            if (fallDistance > 0.0F) {
                causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            }
            resetFallDistance();
        } else if (y < 0.0) {
            fallDistance -= (float) y;
        }
    }

    public float maxUpStep() {
        return 0.0F;
    }

    public int getMaxFallDistance() {
        return 3;
    }

    public void makeStuckInBlock(BlockState state, Vec3 multiplier) {
        resetFallDistance();
        stuckSpeedMultiplier = multiplier;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) {
            setDeltaMovement(getDeltaMovement().add(0.0, -g, 0.0));
        }
    }

    // ---- ticking ----

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        if (portalCooldown > 0) {
            portalCooldown--;
        }
        walkDistO = walkDist;
        xRotO = getXRot();
        yRotO = getYRot();
        setOldPosAndRot();
        wasInPowderSnow = isInPowderSnow;
        isInPowderSnow = false;
        handlePortal();
        updateInWaterStateAndDoFluidPushing();
        updateSwimming();
        // Unlike the game, lava here neither sets the entity alight nor hurts it, and it does not
        // halve the fall distance.
        if (!level.isClientSide()) {
            if (remainingFireTicks > 0) {
                if (fireImmune()) {
                    setRemainingFireTicks(Math.max(0, remainingFireTicks - 4));
                } else {
                    if (remainingFireTicks % 20 == 0) {
                        hurt(damageSources().onFire(), 1.0F);
                    }
                    setRemainingFireTicks(remainingFireTicks - 1);
                }
                if (ticksFrozen > 0) {
                    ticksFrozen = 0;
                }
            }
        }
        if (getY() < level.getMinBuildHeight() - 64) {
            onBelowWorld();
        }
        firstTick = false;
        wasOnFire = isOnFire();
        tickCount++;
    }

    protected void onBelowWorld() {
        discard();
    }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) {
            vehicle.positionRider(this);
        }
    }

    public void checkDespawn() {
    }

    public boolean isAlwaysTicking() {
        return false;
    }

    /** Reads the water at the feet and at the eyes from the level (there is no fluid pushing). */
    protected boolean updateInWaterStateAndDoFluidPushing() {
        wasTouchingWater = updateFluidHeightAndDoFluidPushing(FluidTags.WATER, 0.014);
        wasEyeInWater = isWaterAt(BlockPos.containing(getX(), getEyeY(), getZ()));
        if (wasTouchingWater) {
            resetFallDistance();
            if (remainingFireTicks > 0) {
                clearFire();
            }
        }
        return wasTouchingWater;
    }

    public void updateSwimming() {
    }

    /** Whether the entity stands in the tagged fluid (water or lava); nothing is pushed. */
    public boolean updateFluidHeightAndDoFluidPushing(TagKey<Fluid> fluidTag, double scale) {
        return fluidTag == FluidTags.LAVA ? isInLava() : isWaterAt(blockPosition);
    }

    /** Portals are not stood in: an entity never has one to go through. */
    protected void handlePortal() {
    }

    /** Whether the entity sets off pressure plates and tripwires it stands on. */
    public boolean isIgnoringBlockTriggers() {
        return false;
    }

    // ---- flags ----

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvisibleTo(Player player) {
        return isInvisible() && !player.isSpectator();
    }

    public void setGlowingTag(boolean glowing) {
        this.glowingTag = glowing;
    }

    public boolean isCurrentlyGlowing() {
        return glowingTag;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isDiscrete() {
        return isShiftKeyDown();
    }

    public boolean isCrouching() {
        return hasPose(Pose.CROUCHING);
    }

    public boolean isSwimming() {
        return swimming;
    }

    protected void setSharedFlag(int flag, boolean set) {
        // The game keeps these flags as bits of one synced byte; here each sets its own field.
        // Index 0 raises the fire ticks to at least 1 or clears them, and any index not listed,
        // such as 2, is ignored.
        switch (flag) {
            case 0 -> setRemainingFireTicks(set ? Math.max(remainingFireTicks, 1) : 0);
            case 1 -> shiftKeyDown = set;
            case 3 -> sprinting = set;
            case 4 -> swimming = set;
            case 5 -> invisible = set;
            case 6 -> glowingTag = set;
            case 7 -> fallFlying = set;
            default -> {
            }
        }
    }

    public void setSharedFlagOnFire(boolean onFire) {
        setSharedFlag(0, onFire);
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public boolean isInWaterOrRain() {
        // Rain is not checked here, unlike the game, which also counts rain and bubble columns.
        return isInWater();
    }

    public boolean isInWaterOrBubble() {
        // Bubble columns are not checked here, unlike the game.
        return isInWater();
    }

    public boolean isUnderWater() {
        return wasEyeInWater;
    }

    public boolean isInLava() {
        FluidState fluid = level.getFluidState(blockPosition);
        return fluid.is(FluidTags.LAVA) || fluid.is(Fluids.LAVA) || fluid.is(Fluids.FLOWING_LAVA);
    }

    // The vanilla fluids count even where the fluid tags are not filled.
    private boolean isWaterAt(BlockPos pos) {
        FluidState fluid = level.getFluidState(pos);
        return fluid.is(FluidTags.WATER) || fluid.is(Fluids.WATER) || fluid.is(Fluids.FLOWING_WATER);
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean isPushedByFluid() {
        return true;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean canCollideWith(Entity other) {
        return other.canBeCollidedWith() && !isPassengerOfSameVehicle(other);
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    public boolean isEffectiveAi() {
        return !level.isClientSide();
    }

    public boolean canSpawnSprintParticle() {
        // The game also requires that the entity is not crouching, not in lava and alive; this
        // stub checks only these three conditions.
        return isSprinting() && !isInWater() && !isSpectator();
    }

    public boolean displayFireAnimation() {
        return isOnFire() && !isSpectator();
    }

    // ---- fire, freezing, air ----

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public boolean isOnFire() {
        return !fireImmune() && remainingFireTicks > 0;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) {
            setRemainingFireTicks(ticks);
        }
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public boolean isFullyFrozen() {
        return ticksFrozen >= getTicksRequiredToFreeze();
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    // ---- pose ----

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    public boolean hasPose(Pose pose) {
        return this.pose == pose;
    }

    // ---- names and tags ----

    public Component getName() {
        Component name = getCustomName();
        return name != null ? name : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        // The game adds team formatting, a hover event and an insertion to this name; here it is
        // the plain name.
        return getName();
    }

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    /** A plain entity hears no messages; a server player passes them to the host. */
    public void sendSystemMessage(Component message) {
    }

    /** A command source at this entity; what the command says goes to sendSystemMessage. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(this::sendSystemMessage, position(),
                new net.minecraft.world.phys.Vec2(getXRot(), getYRot()),
                level instanceof net.minecraft.server.level.ServerLevel server ? server : null, getPermissionLevel(),
                getName().getString(), getDisplayName(), level.getServer(), this);
    }

    protected int getPermissionLevel() {
        return 0;
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    /** Allies are teammates; the stand-in keeps no scoreboard, so a plain entity has none. */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    // ---- damage and removal ----

    public boolean isInvulnerableTo(DamageSource source) {
        // The game also makes fall damage miss types tagged as fall-damage immune; this stub lacks
        // that check.
        return isRemoved()
                || invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !source.isCreativePlayer()
                || source.is(DamageTypeTags.IS_FIRE) && fireImmune();
    }

    /** A plain entity takes no damage; it is only marked as hurt (subclasses put their damage here). */
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        markHurt();
        return false;
    }

    protected void markHurt() {
        hurtMarked = true;
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    @Nullable
    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public final void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        // The game tests the stored reason here and then tells the level through its callback.
        // This stub tests the passed reason and tells nothing else, so a later call with a
        // destroying reason still dismounts the entity.
        if (reason.shouldDestroy()) {
            stopRiding();
        }
        new ArrayList<>(passengers).forEach(Entity::stopRiding);
    }

    /** NeoForge: called when the entity is added to a level. */
    public void onAddedToLevel() {
        addedToLevel = true;
    }

    public void onRemovedFromLevel() {
        addedToLevel = false;
    }

    public boolean isAddedToLevel() {
        return addedToLevel;
    }

    public void startSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
    }

    public void stopSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
    }

    /** What the entity looks at within the distance: the first block hit from its eyes along its view. */
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTick, boolean fluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        return level.clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                fluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    // ---- interaction ----

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void playerTouch(Player player) {
    }

    /** Called on the killer when it kills a living entity. */
    public boolean killedEntity(ServerLevel level, LivingEntity killed) {
        return true;
    }

    public ItemStack getWeaponItem() {
        return ItemStack.EMPTY;
    }

    public Iterable<ItemStack> getArmorSlots() {
        return Collections.emptyList();
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemLike item, int yOffset) {
        return spawnAtLocation(new ItemStack(item), yOffset);
    }

    public ItemEntity spawnAtLocation(ItemLike item) {
        return spawnAtLocation(new ItemStack(item), 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        addDrop(item);
        return item;
    }

    /** Starts (with a list) or ends (with null) capturing; returns the list captured so far. */
    @Nullable
    public Collection<ItemEntity> captureDrops(@Nullable Collection<ItemEntity> value) {
        Collection<ItemEntity> old = capturedDrops;
        capturedDrops = value;
        return old;
    }

    /** Puts a dropped item into the level, or into the capture list while drops are captured. */
    protected void addDrop(ItemEntity item) {
        if (capturedDrops != null) {
            capturedDrops.add(item);
        } else {
            level.addFreshEntity(item);
        }
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Sounds play nothing in the stand-in.
    }

    public void playSound(SoundEvent sound) {
        playSound(sound, 1.0F, 1.0F);
    }

    protected MovementEmission getMovementEmission() {
        return MovementEmission.ALL;
    }

    public void updateDynamicGameEventListener(BiConsumer<DynamicGameEventListener<?>, ServerLevel> consumer) {
    }

    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        setRemainingFireTicks(remainingFireTicks + 1);
        if (remainingFireTicks == 0) {
            igniteForSeconds(8.0F);
        }
        hurt(damageSources().lightningBolt(), bolt.getDamage());
    }

    // ---- distance ----

    public float distanceTo(Entity other) {
        float dx = (float) (getX() - other.getX());
        float dy = (float) (getY() - other.getY());
        float dz = (float) (getZ() - other.getZ());
        return Mth.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    // ---- riding ----

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return Collections.unmodifiableList(passengers);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.isPassenger()) {
            root = root.getVehicle();
        }
        return root;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(passengers)) {
            passenger.stopRiding();
        }
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    public void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) {
            // The rider sits on top of the box here; the game places it at the vehicle's passenger
            // attachment point instead.
            passenger.setPos(getX(), getY() + getBbHeight(), getZ());
        }
    }

    // ---- save and load ----

    @Nullable
    public final String getEncodeId() {
        ResourceLocation key = EntityType.getKey(type);
        return type.canSerialize() && key != null ? key.toString() : null;
    }

    public boolean shouldBeSaved() {
        // The game also refuses to save a vehicle whose only passenger is a player; this stub does
        // not check passengers.
        return (removalReason == null || removalReason.shouldSave()) && !isPassenger();
    }

    public boolean saveAsPassenger(CompoundTag tag) {
        if (removalReason != null && !removalReason.shouldSave()) {
            return false;
        }
        String id = getEncodeId();
        if (id == null) {
            return false;
        }
        tag.putString(ID_TAG, id);
        saveWithoutId(tag);
        return true;
    }

    public boolean save(CompoundTag tag) {
        return !isPassenger() && saveAsPassenger(tag);
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(getX()));
        pos.add(DoubleTag.valueOf(getY()));
        pos.add(DoubleTag.valueOf(getZ()));
        tag.put("Pos", pos);
        Vec3 motion = getDeltaMovement();
        ListTag mot = new ListTag();
        mot.add(DoubleTag.valueOf(motion.x));
        mot.add(DoubleTag.valueOf(motion.y));
        mot.add(DoubleTag.valueOf(motion.z));
        tag.put("Motion", mot);
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(getYRot()));
        rot.add(FloatTag.valueOf(getXRot()));
        tag.put("Rotation", rot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) getAirSupply());
        tag.putBoolean("OnGround", onGround());
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putInt("PortalCooldown", portalCooldown);
        tag.putUUID("UUID", getUUID());
        if (customName != null) {
            // The game stores the name as serialized component JSON; this stub stores only its
            // plain text, so colours and other styling are lost.
            tag.putString("CustomName", customName.getString());
        }
        if (customNameVisible) {
            tag.putBoolean("CustomNameVisible", true);
        }
        if (silent) {
            tag.putBoolean("Silent", true);
        }
        if (noGravity) {
            tag.putBoolean("NoGravity", true);
        }
        if (glowingTag) {
            tag.putBoolean("Glowing", true);
        }
        if (ticksFrozen > 0) {
            tag.putInt("TicksFrozen", ticksFrozen);
        }
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) {
                list.add(StringTag.valueOf(t));
            }
            tag.put("Tags", list);
        }
        if (persistentData != null) {
            tag.put(PERSISTENT_DATA_TAG, persistentData.copy());
        }
        CompoundTag attachments = serializeAttachments(level.registryAccess());
        if (attachments != null) {
            tag.put(AttachmentInternals.ATTACHMENTS_NBT_KEY, attachments);
        }
        addAdditionalSaveData(tag);
        if (isVehicle()) {
            ListTag list = new ListTag();
            for (Entity passenger : passengers) {
                CompoundTag p = new CompoundTag();
                if (passenger.saveAsPassenger(p)) {
                    list.add(p);
                }
            }
            if (!list.isEmpty()) {
                tag.put("Passengers", list);
            }
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.contains("Pos", Tag.TAG_LIST)) {
            ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
            setPosRaw(Mth.clamp(pos.getDouble(0), -3.0E7, 3.0E7), Mth.clamp(pos.getDouble(1), -2.0E7, 2.0E7), Mth.clamp(pos.getDouble(2), -3.0E7, 3.0E7));
        }
        if (tag.contains("Motion", Tag.TAG_LIST)) {
            ListTag mot = tag.getList("Motion", Tag.TAG_DOUBLE);
            // The game sets any motion component larger than 10 in size to zero on load; this stub
            // takes the values as they are.
            setDeltaMovement(mot.getDouble(0), mot.getDouble(1), mot.getDouble(2));
        }
        if (tag.contains("Rotation", Tag.TAG_LIST)) {
            ListTag rot = tag.getList("Rotation", Tag.TAG_FLOAT);
            setYRot(rot.getFloat(0));
            setXRot(rot.getFloat(1));
        }
        // The game throws when the loaded position or rotation is not finite. This stub throws
        // nothing; setYRot and setXRot quietly skip non-finite rotations.
        setOldPosAndRot();
        setYHeadRot(getYRot());
        setYBodyRot(getYRot());
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) {
            setAirSupply(tag.getShort("Air"));
        }
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        portalCooldown = tag.getInt("PortalCooldown");
        if (tag.hasUUID("UUID")) {
            setUUID(tag.getUUID("UUID"));
        }
        if (tag.contains("CustomName", Tag.TAG_STRING)) {
            // The game parses this string as component JSON; this stub takes it as literal text.
            customName = Component.literal(tag.getString("CustomName"));
        }
        customNameVisible = tag.getBoolean("CustomNameVisible");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        glowingTag = tag.getBoolean("Glowing");
        ticksFrozen = tag.getInt("TicksFrozen");
        if (tag.contains("Tags", Tag.TAG_LIST)) {
            tags.clear();
            ListTag list = tag.getList("Tags", Tag.TAG_STRING);
            for (int i = 0; i < Math.min(list.size(), 1024); i++) {
                tags.add(list.getString(i));
            }
        }
        if (tag.contains(PERSISTENT_DATA_TAG, Tag.TAG_COMPOUND)) {
            persistentData = tag.getCompound(PERSISTENT_DATA_TAG).copy();
        }
        if (tag.contains(AttachmentInternals.ATTACHMENTS_NBT_KEY, Tag.TAG_COMPOUND)) {
            deserializeAttachments(level.registryAccess(), tag.getCompound(AttachmentInternals.ATTACHMENTS_NBT_KEY));
        }
        readAdditionalSaveData(tag);
        setBoundingBox(makeBoundingBox());
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /** Takes the state of another entity of the same kind (position, rotation, data and attachments) through save and load. */
    public void restoreFrom(Entity other) {
        CompoundTag tag = other.saveWithoutId(new CompoundTag());
        tag.remove("Dimension");
        load(tag);
        portalCooldown = other.portalCooldown;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    public void fillCrashReportCategory(net.minecraft.CrashReportCategory category) {
        category.setDetail("Entity Type", EntityType.getKey(type) + " (" + getClass().getCanonicalName() + ")");
        category.setDetail("Entity ID", id);
        category.setDetail("Entity Name", getName().getString());
        category.setDetail("Entity's Exact location", getX() + ", " + getY() + ", " + getZ());
        category.setDetail("Entity's Momentum", getDeltaMovement());
    }

    /** Takes id, UUID, position, rotation and motion from an add-entity packet (the client side of spawning). */
    public void recreateFromPacket(net.minecraft.network.protocol.game.ClientboundAddEntityPacket packet) {
        setId(packet.getId());
        setUUID(packet.getUUID());
        absMoveTo(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
        setDeltaMovement(packet.getMovement());
    }


    public enum MovementEmission {
        NONE(false, false),
        SOUNDS(true, false),
        EVENTS(false, true),
        ALL(true, true);

        final boolean sounds;
        final boolean events;

        MovementEmission(boolean sounds, boolean events) {
            this.sounds = sounds;
            this.events = events;
        }
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
