package net.prinovan.lotm.entity;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.UnderworldBattlefield;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.CustomEntityDataSerializers;
import net.prinovan.lotm.world.worldgen.SpiritWorldChunkGenerator;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

/**
 * A door standing in the air, turned by its yaw and pitch, that lasts its max life.
 * <ul>
 *   <li>A door to the underworld (UNDERWORLD) draws in the living things around it, but its
 *       creator and the creator's allies, and sends whoever reaches it into the underworld, the
 *       part of the spirit world round its centre where the dead dwell. A door raised for the
 *       Undead Battlefield (persistent "undeadBattlefield") runs the battlefield instead, and
 *       ends it when it goes.</li>
 *   <li>A travelling door (TRAVEL) takes whoever steps into it to the place it leads to.</li>
 * </ul>
 * How the door shows itself (opening, or fading in) is its animation kind.
 */
public class ApprenticeDoorEntity extends LOTMEntity {
    /**
     * Mode and animation kind are synced so the client can draw the right door; both use the mod's
     * own serializers.
     */
    private static final EntityDataAccessor<DoorMode> MODE = SynchedEntityData.defineId(ApprenticeDoorEntity.class, CustomEntityDataSerializers.DOOR_MODE);
    private static final EntityDataAccessor<DoorAnimationKind> ANIMATION = SynchedEntityData.defineId(ApprenticeDoorEntity.class, CustomEntityDataSerializers.DOOR_ANIMATION_KIND);

    /** Reach of the underworld door's pull, and how close one must come to be taken. */
    private static final double PULL_RADIUS = 12.0;
    /**
     * The same radius decides who the travelling door picks up and whether someone already stands
     * at its destination.
     */
    private static final double ENTER_RADIUS = 1.5;
    /** How far from the underworld's centre the taken are set down. */
    private static final double UNDERWORLD_SPREAD = 200.0;
    /** The underworld lies below this height. */
    private static final double UNDERWORLD_TOP = 150.0;

    public enum DoorMode {
        UNDERWORLD, TRAVEL
    }

    public enum DoorAnimationKind {
        OPEN, FADE_IN
    }

    @Nullable
    private Vec3 destination;
    /**
     * Set only by the travelling door's constructor. It is null on other doors and on the client.
     */
    @Nullable
    private ResourceKey<Level> destinationLevel;

    public ApprenticeDoorEntity(EntityType<? extends ApprenticeDoorEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** A door to the underworld made by the creator, lasting life ticks. */
    public ApprenticeDoorEntity(Level level, LivingEntity creator, int life, float yaw, float pitch, int animationKind) {
        this(EntityInit.APPRENTICE_DOOR_ENTITY.get(), level);
        setOwner(creator);
        // Life is kept at one tick or more, so a zero or negative life still gives a door.
        setMaxLife(Math.max(1, life));
        setYRot(yaw);
        setXRot(pitch);
        entityData.set(MODE, DoorMode.UNDERWORLD);
        DoorAnimationKind[] kinds = DoorAnimationKind.values();
        // floorMod maps any int onto a kind. With two kinds, 0 is OPEN, 1 is FADE_IN, 2 is OPEN
        // and -1 is FADE_IN.
        entityData.set(ANIMATION, kinds[Math.floorMod(animationKind, kinds.length)]);
    }

    /** A travelling door made by a creator of the given sequence, leading to x, y, z in the destination. */
    public ApprenticeDoorEntity(Level level, LivingEntity creator, int sequence, int life, float yaw, float x, float y, float z,
                                Level destination, DoorAnimationKind animationKind) {
        this(EntityInit.APPRENTICE_DOOR_ENTITY.get(), level);
        setOwner(creator);
        setSequence(sequence);
        setMaxLife(Math.max(1, life));
        // This door takes only a yaw; its pitch stays at the default.
        setYRot(yaw);
        entityData.set(MODE, DoorMode.TRAVEL);
        entityData.set(ANIMATION, animationKind);
        this.destination = new Vec3(x, y, z);
        // Only the level's key is kept, and travel looks the level up again by key on each tick.
        this.destinationLevel = destination.dimension();
    }

    /** A door made without a life of its own stands for ten seconds. */
    @Override
    protected int defaultMaxLife() {
        return 200;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MODE, DoorMode.UNDERWORLD);
        builder.define(ANIMATION, DoorAnimationKind.OPEN);
    }

    public DoorMode getDoorMode() {
        return entityData.get(MODE);
    }

    /** The one who made the door; on the client, null. */
    @Nullable
    public LivingEntity getCreator() {
        return getOwner();
    }

    @Override
    public void tick() {
        super.tick();
        // Runs on the server only, and only if super.tick did not remove the door this tick.
        if (!(level() instanceof ServerLevel level) || isRemoved()) {
            return;
        }
        // The battlefield flag takes priority over the door's mode.
        if (getPersistentData().getBoolean("undeadBattlefield")) {
            UnderworldBattlefield.tickBattlefield(this);
        } else if (getDoorMode() == DoorMode.UNDERWORLD) {
            drawIn(level);
        } else {
            travel(level);
        }
    }

    private void drawIn(ServerLevel level) {
        LivingEntity creator = getCreator();
        for (LivingEntity living : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, PULL_RADIUS)) {
            // Skips the creator, the creator's allies and creative players. With no creator, no
            // one is skipped as an ally.
            if (living == creator || creator != null && BeyonderUtil.areAllies(creator, living) || BeyonderUtil.isCreative(living)) {
                continue;
            }
            Vec3 toDoor = position().subtract(living.position());
            // Anyone within ENTER_RADIUS is taken. Anyone else gains 0.15 of speed toward the door
            // each tick, and this builds up over ticks.
            if (toDoor.length() <= ENTER_RADIUS) {
                sendToUnderworld(level, living);
            } else {
                living.setDeltaMovement(living.getDeltaMovement().add(toDoor.normalize().scale(0.15)));
                // Marks the motion so the server sends the new velocity to the client.
                living.hurtMarked = true;
            }
        }
    }

    /** Sets the living thing down somewhere round the underworld's centre, on the ground there. */
    private void sendToUnderworld(ServerLevel level, LivingEntity living) {
        MinecraftServer server = level.getServer();
        ServerLevel spiritWorld = server == null ? null : server.getLevel(DimensionInit.SPIRIT_WORLD_LEVEL_KEY);
        // If there is no server or no spirit world, nobody is taken. The pull still goes on, and
        // the move is tried again next tick.
        if (spiritWorld == null) {
            return;
        }
        // Picks a point in a square 400 blocks wide around the centre. For example, a random value
        // of 0.75 gives centre plus 100.
        double x = SpiritWorldChunkGenerator.UNDERWORLD_CENTER_X + (random.nextDouble() * 2 - 1) * UNDERWORLD_SPREAD;
        double z = SpiritWorldChunkGenerator.UNDERWORLD_CENTER_Z + (random.nextDouble() * 2 - 1) * UNDERWORLD_SPREAD;
        double ground = BeyonderUtil.findSurfaceY(living, x, z, DimensionInit.SPIRIT_WORLD_LEVEL_KEY);
        // A surface height below 0, or at or above UNDERWORLD_TOP, is not used; y 64 is used
        // instead.
        double y = ground >= 0 && ground < UNDERWORLD_TOP ? ground : 64;
        moveTo(living, spiritWorld, x, y, z);
    }

    private void travel(ServerLevel level) {
        if (destination == null || destinationLevel == null || level.getServer() == null) {
            return;
        }
        ServerLevel to = level.getServer().getLevel(destinationLevel);
        if (to == null) {
            return;
        }
        for (LivingEntity living : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, ENTER_RADIUS)) {
            // Someone already at the destination is left alone in the same level, so a door near
            // its own destination does not keep moving them.
            if (to == level && living.position().distanceTo(destination) <= ENTER_RADIUS) {
                continue;
            }
            moveTo(living, to, destination.x, destination.y, destination.z);
        }
    }

    private static void moveTo(Entity entity, ServerLevel level, double x, double y, double z) {
        // An empty set means x, y and z are absolute. The entity keeps its own facing.
        entity.teleportTo(level, x, y, z, Set.of(), entity.getYRot(), entity.getXRot());
        // Fall distance is cleared so the move itself causes no fall damage.
        entity.fallDistance = 0;
    }

    @Override
    public void remove(RemovalReason reason) {
        // The battlefield is ended on the server for any removal reason.
        if (!level().isClientSide() && getPersistentData().getBoolean("undeadBattlefield")) {
            UnderworldBattlefield.onBattlefieldRemoved(this);
        }
        super.remove(reason);
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
