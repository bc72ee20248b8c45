package net.prinovan.lotm.capabilities.grazed_abilities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Depraved Dependants (Secrets Supplicant, sequence 1): a grazed soul is put back in a body that
 * stands and fights for its Dark Angel, while the soul stays grazed. A dependant that falls leaves
 * its soul too broken to stand again for a while.
 *
 * <p>The Dark Angel's persistent data lists the souls out ({@code depravedDependantsOut}: soul id
 * to body id) and the cooldowns ({@code depravedDependantCooldowns}: soul id to the game time it
 * may stand again); each body carries its owner and soul.
 */
public class DepravedDependants {
    public static final String OWNER_TAG = "depravedDependantOwner";
    public static final String SOUL_TAG = "depravedDependantSoul";
    public static final String OUT_TAG = "depravedDependantsOut";
    public static final String COOLDOWNS_TAG = "depravedDependantCooldowns";

    /** Ten minutes before a fallen dependant can stand again. */
    public static final int FALLEN_COOLDOWN_TICKS = 20 * 60 * 10;

    private static boolean canCommand(LivingEntity entity) {
        // This is checked again on every tick, so losing the pathway or sequence sends every
        // dependant back.
        return BeyonderUtil.currentPathwayAndSequenceMatchesNoException(entity, BeyonderClassInit.SECRETSSUPPLICANT.get(), 1);
    }

    public static boolean isOut(LivingEntity owner, UUID soulUUID) {
        // Keys are the soul id as a string, and each value is the body's id.
        return owner.getPersistentData().getCompound(OUT_TAG).hasUUID(soulUUID.toString());
    }

    /** Ticks until the soul may stand again; 0 when it may now. */
    public static long cooldownLeft(LivingEntity owner, UUID soulUUID) {
        CompoundTag cooldowns = owner.getPersistentData().getCompound(COOLDOWNS_TAG);
        String key = soulUUID.toString();
        if (!cooldowns.contains(key)) return 0;
        // The stored value is an absolute game time. For example, an end of 17000 at time 16500
        // leaves 500, and any time past the end gives 0, not a negative.
        return Math.max(0, cooldowns.getLong(key) - owner.level().getGameTime());
    }

    /**
     * Raises the soul's body next to the Dark Angel as a claimed dependant. Refused (false) unless
     * the player is a Secrets Supplicant of sequence 1 or stronger who still holds the soul, the
     * soul is not already out and not on cooldown, and its body can be made.
     */
    public static boolean release(ServerPlayer darkAngel, GrazedSoulHolder soul) {
        // The soul stays in the grazed list; releasing it does not take it out.
        if (soul == null || !canCommand(darkAngel) || !GrazedUtils.hasSoul(darkAngel, soul.getSoulUUID())) return false;
        // Only one body per soul at a time, and none while the soul's cooldown runs.
        if (isOut(darkAngel, soul.getSoulUUID()) || cooldownLeft(darkAngel, soul.getSoulUUID()) > 0) return false;
        ServerLevel level = darkAngel.serverLevel();
        LivingEntity body = makeBody(level, soul);
        if (body == null) return false;

        // Pitch 0, so the body faces the owner's direction and looks level.
        body.moveTo(darkAngel.getX(), darkAngel.getY(), darkAngel.getZ(), darkAngel.getYRot(), 0);
        body.getPersistentData().putUUID(OWNER_TAG, darkAngel.getUUID());
        body.getPersistentData().putUUID(SOUL_TAG, soul.getSoulUUID());
        body.getPersistentData().putUUID("dontTargetThem", darkAngel.getUUID());
        body.getPersistentData().putBoolean("lotmDontDropLoot", true);
        // A body never despawns, so one that cannot be found is unloaded, not gone (see tick).
        if (body instanceof Mob mob) mob.setPersistenceRequired();
        // The body is placed and tagged before it is added to the level.
        level.addFreshEntity(body);
        OwnershipUtils.claimEntity(body, darkAngel);

        CompoundTag data = darkAngel.getPersistentData();
        // The soul is listed as out only after its body is in the world, so a refused release
        // leaves no entry.
        CompoundTag out = data.getCompound(OUT_TAG);
        out.putUUID(soul.getSoulUUID().toString(), body.getUUID());
        // Put back because getCompound hands out a detached new tag when the key is absent.
        data.put(OUT_TAG, out);
        // Starts the regular check that ends fallen or unclaimable dependants. tick removes it
        // once none are out.
        EventManager.addToRegularLoop(darkAngel, EFunctions.DEPRAVED_DEPENDANT.get());
        return true;
    }

    /** The soul's own body: a player mob for a player soul, otherwise its entity type. */
    @Nullable
    private static LivingEntity makeBody(ServerLevel level, GrazedSoulHolder soul) {
        BeyonderClass pathway = BeyonderUtil.getPathwayByName(soul.getPathway());
        // An unparsable or unregistered id gives no type. Unless the soul was a player, no body is
        // then made.
        ResourceLocation typeId = ResourceLocation.tryParse(soul.getEntityTypeId());
        EntityType<?> type = typeId != null && BuiltInRegistries.ENTITY_TYPE.containsKey(typeId)
                ? BuiltInRegistries.ENTITY_TYPE.get(typeId) : null;
        LivingEntity body;
        // A player soul stands again as a player mob carrying its name, pathway and sequence.
        if ("minecraft:player".equals(soul.getEntityTypeId()) || type == EntityInit.PLAYER_MOB_ENTITY.get()) {
            PlayerMobEntity mob = new PlayerMobEntity(EntityInit.PLAYER_MOB_ENTITY.get(), level);
            mob.setUsername(soul.getSoulName());
            mob.setPathway(pathway);
            mob.setSequence(soul.getSequence());
            mob.setIsClone(false);
            body = mob;
        } else if (type != null && type.create(level) instanceof LivingEntity living) {
            if (living instanceof LOTMob lotMob) {
                lotMob.setPathway(pathway);
                lotMob.setSequence(soul.getSequence());
            }
            body = living;
        } else {
            return null;
        }
        // The snapshot goes on first and the pathway modifiers after it, so the modifiers apply on
        // top of the saved state.
        GrazedSoulHolder.applySnapshot(soul.getEntitySnapshot(), body);
        if (pathway != null) pathway.applyAllModifiers(body, soul.getSequence());
        // Set last, after the modifiers may have changed max health, so the body starts full.
        body.setHealth(body.getMaxHealth());
        return body;
    }

    /**
     * Run for a Dark Angel with dependants out: a body that is not loaded stays listed until it
     * loads again; a body that is dead has fallen and its
     * soul goes on cooldown; a body whose soul is no longer grazed, or whose owner can no longer
     * command it, goes back to nothing. Stops running once no dependant is out.
     */
    public static void tick(LivingEntity owner) {
        // Does nothing on the client side.
        if (!(owner.level() instanceof ServerLevel level)) return;
        CompoundTag data = owner.getPersistentData();
        CompoundTag out = data.getCompound(OUT_TAG);
        // Worked out once for the whole pass. A dead owner also loses command, sending every live
        // body back.
        boolean commanding = canCommand(owner) && owner.isAlive();
        // The keys are copied to an array because entries are removed while looping.
        for (String soulKey : out.getAllKeys().toArray(new String[0])) {
            UUID soulUUID = UUID.fromString(soulKey);
            UUID bodyUUID = out.getUUID(soulKey);
            // Every dimension is searched, since the body need not be in the owner's level.
            Entity body = findEntity(level.getServer(), bodyUUID);
            // The entry stays listed and is checked again once the body loads.
            if (body == null) continue;
            // A dead body has fallen. Bodies sent back are discarded, not killed, and get no
            // cooldown.
            if (!body.isAlive()) {
                out.remove(soulKey);
                OwnershipUtils.getSpiritHolderData(owner).ifPresent(cap -> cap.removeClaimed(bodyUUID));
                CompoundTag cooldowns = data.getCompound(COOLDOWNS_TAG);
                // For example, falling at game time 5000 gives 5000 + 12000 = 17000.
                cooldowns.putLong(soulKey, level.getGameTime() + FALLEN_COOLDOWN_TICKS);
                data.put(COOLDOWNS_TAG, cooldowns);
            } else if (!commanding || !GrazedUtils.hasSoul(owner, soulUUID)) {
                out.remove(soulKey);
                if (body instanceof LivingEntity living) OwnershipUtils.unclaimEntity(living);
                body.discard();
            }
        }
        // Put back every pass for the same reason as in release: the tag may be a detached new
        // one.
        data.put(OUT_TAG, out);
        removeEndedCooldowns(data, level.getGameTime());
        if (out.isEmpty()) {
            EventManager.removeFromRegularLoop(owner, EFunctions.DEPRAVED_DEPENDANT.get());
        }
    }

    private static void removeEndedCooldowns(CompoundTag data, long gameTime) {
        CompoundTag cooldowns = data.getCompound(COOLDOWNS_TAG);
        for (String key : cooldowns.getAllKeys().toArray(new String[0])) {
            // An end time at or before now has passed; cooldownLeft already reads such entries as
            // 0.
            if (cooldowns.getLong(key) <= gameTime) cooldowns.remove(key);
        }
        if (cooldowns.isEmpty()) {
            data.remove(COOLDOWNS_TAG);
        } else {
            data.put(COOLDOWNS_TAG, cooldowns);
        }
    }

    @Nullable
    private static Entity findEntity(MinecraftServer server, UUID uuid) {
        // With no server nothing is found, and every body is treated as unloaded.
        if (server == null) return null;
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) return entity;
        }
        return null;
    }
}
