package net.prinovan.lotm.util.Morph.Util;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.util.CapabilitySyncer.network.SimpleEntityCapabilityStatusPacket;
import net.prinovan.lotm.util.Morph.Capabilities.IMorphCapability;
import net.prinovan.lotm.util.Morph.Capabilities.MorphCapabilities;
import net.prinovan.lotm.util.Morph.Capabilities.MorphCapability;

/**
 * Puts shapes on entities and takes them off. Morphs are set on the server and sent to the players
 * that see the entity; reads work on either side.
 */
public class MorphUtil {

    /** A persistent morph: it stays on a player through death and respawn. */
    public static boolean morph(LivingEntity entity, EntityType<?> type) {
        // Always persistent.
        return morph(entity, type, true);
    }

    /**
     * Shows the entity as the type. Fails (false) on the client, for a dead entity, and for a type
     * the game cannot make an entity of. Replaces any morph the entity already wears.
     */
    public static boolean morph(LivingEntity entity, EntityType<?> type, boolean persistent) {
        // Morphs are only set on the server; the client gets them through the status packet sent
        // below.
        if (entity == null || type == null || entity.level().isClientSide() || !entity.isAlive()) {
            return false;
        }
        // This entity is only made to prove the type can be made, and it is not kept.
        if (type.create(entity.level()) == null) {
            return false;
        }
        // Replaces any earlier type. The shape entity is only made later, on first read.
        MorphCapabilities.MORPH.getFrom(entity).ifPresent(morph -> morph.setMorph(type, persistent));
        // Sent after the change, so the tracking players and the entity itself get the new state.
        sendToTracking(entity);
        return true;
    }

    /** Takes off whatever shape the entity wears; nothing happens when it wears none. */
    public static void unmorph(Entity entity) {
        // Checking hasMorph first means an entity that wears nothing sends no packet.
        if (entity == null || entity.level().isClientSide() || !hasMorph(entity)) return;
        MorphCapabilities.MORPH.getFrom(entity).ifPresent(morph -> morph.setMorph(null, false));
        sendToTracking(entity);
    }

    /** The same as {@link #unmorph(Entity)}. */
    public static void removeMorph(Entity entity) {
        unmorph(entity);
    }

    public static boolean hasMorph(Entity entity) {
        return getMorphType(entity) != null;
    }

    public static boolean isMorphActive(Entity entity) {
        return hasMorph(entity);
    }

    /** True when no entity wears a shape, so callers can skip looking. */
    public static boolean noMorphsActive() {
        return !MorphCapability.anyActive();
    }

    public static boolean isMorphedAs(Entity entity, EntityType<?> type) {
        EntityType<?> worn = getMorphType(entity);
        // A null worn type never matches, even when the type asked for is null.
        return worn != null && worn == type;
    }

    /** Whether the worn shape is persistent; false when there is none. */
    public static boolean isPersistent(Entity entity) {
        return getMorph(entity).map(IMorphCapability::isPersistent).orElse(false);
    }

    @Nullable
    public static EntityType<?> getMorphType(Entity entity) {
        return getMorph(entity).map(IMorphCapability::getMorphType).orElse(null);
    }

    /** The entity shown in place of this one, or null when it wears no shape. */
    @Nullable
    public static Entity getMorphEntity(Entity entity) {
        return getMorph(entity).map(IMorphCapability::getMorph).orElse(null);
    }

    /** An entity never morphed has no morph data, and none is made for it here. */
    private static java.util.Optional<IMorphCapability> getMorph(Entity entity) {
        if (entity == null) return java.util.Optional.empty();
        return MorphCapabilities.MORPH.getExisting(entity).resolve();
    }

    /** The loaded entity with that UUID in the level, or null. */
    @Nullable
    public static Entity getEntityByUUID(Level level, UUID uuid) {
        if (level == null || uuid == null) return null;
        // The server finds the entity by UUID directly.
        if (level instanceof ServerLevel serverLevel) {
            return serverLevel.getEntity(uuid);
        }
        if (level instanceof ClientLevel clientLevel) {
            // The client walks every entity it renders, so only entities loaded there are found,
            // and each call is a full pass.
            for (Entity entity : clientLevel.entitiesForRendering()) {
                if (uuid.equals(entity.getUUID())) return entity;
            }
        }
        // Any other kind of level gives null.
        return null;
    }

    /** Puts the shape where the real entity stands, facing and posed as it is. */
    public static void sync(LivingEntity shape, LivingEntity entity) {
        syncNonLiving(shape, entity);
        // Previous-tick yaws are copied too, so the shape is interpolated between frames the same
        // way as the real entity.
        shape.yBodyRot = entity.yBodyRot;
        shape.yBodyRotO = entity.yBodyRotO;
        shape.yHeadRot = entity.yHeadRot;
        shape.yHeadRotO = entity.yHeadRotO;
    }

    /** Position, previous position, rotations and age, for a shape that is not a living entity. */
    public static void syncNonLiving(Entity shape, Entity entity) {
        // Previous and old positions are copied after setPos, so interpolation starts from the
        // real entity's last spot instead of jumping.
        shape.setPos(entity.getX(), entity.getY(), entity.getZ());
        shape.xo = entity.xo;
        shape.yo = entity.yo;
        shape.zo = entity.zo;
        shape.xOld = entity.xOld;
        shape.yOld = entity.yOld;
        shape.zOld = entity.zOld;
        shape.setYRot(entity.getYRot());
        shape.setXRot(entity.getXRot());
        shape.yRotO = entity.yRotO;
        shape.xRotO = entity.xRotO;
        // The age is copied so that tick-driven animation stays in step with the real entity.
        shape.tickCount = entity.tickCount;
        shape.setOnGround(entity.onGround());
    }

    private static void sendToTracking(Entity entity) {
        // The full tag is sent even when it is empty, so an unmorph also clears the morph on the
        // client.
        MorphCapabilities.MORPH.getFrom(entity).ifPresent(morph -> LOTMNetworkHandler.sendToTrackingEntityAndSelf(entity,
                new SimpleEntityCapabilityStatusPacket(entity.getId(), MorphCapability.ID, morph.serializeNBT(true))));
    }
}
