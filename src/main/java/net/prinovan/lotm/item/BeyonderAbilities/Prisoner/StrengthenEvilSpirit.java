/*
 * Lets a Prisoner caster at sequence 2 who is in the spirit world mark a wounded living entity
 * with no pathway as a spare body, then cancel the caster's next qualifying death and move the
 * caster to that body. The mark is a pair of UUID tags, one on the caster and one on the body,
 * plus a recorded location on the caster. bodyUpkeep refreshes that location, so an unloaded body
 * can still be reached at its last position and discarded later by consumeOnLoad. After the swap
 * the caster drops to sequence 9, and reclaimTick, run from the event loop, steps the sequence
 * number back toward the stored one until endReclaim clears the counters.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SplitSoulResurrection;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.EvilSpiritReclaimS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.world.worlddata.SpiritWorldChunkMapper;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

public final class StrengthenEvilSpirit {

    /**
     * on the caster, the UUID of the marked body.
     */
    private static final String BODY_TAG = "evilSpiritBodyUUID";
    /**
     * on the body, the UUID of the caster that marked it.
     */
    private static final String OWNER_TAG = "evilSpiritBodyOwner";
    /**
     * compound with Dim, X, Y and Z holding the body's last known position, used when the body is
     * not loaded at the caster's death.
     */
    private static final String LOC_TAG = "evilSpiritBodyLoc";
    /**
     * set on a caster that woke at the recorded spot of an unloaded body, so consumeOnLoad can
     * discard that body once it loads.
     */
    private static final String PENDING_CONSUME_TAG = "evilSpiritPendingConsume";

    private StrengthenEvilSpirit() {
    }

    // marking

    public static void markOnInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || !(player instanceof ServerPlayer)) {
            return;
        }
        // only a living non-player entity other than the caster can be marked.
        if (!(event.getTarget() instanceof LivingEntity target) || target == player || target instanceof Player) {
            // players cannot be marked as a body
            return;
        }
        if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(player,
                (BeyonderClass) BeyonderClassInit.PRISONER.get(), 2)) {
            return;
        }
        if (!player.level().dimension().equals(DimensionInit.SPIRIT_WORLD_LEVEL_KEY)) {
            return;
        }
        if (WraithTransformation.isWraithForm(player)) {
            return;
        }
        // the right click is consumed here
        event.setCanceled(true);
        // the click was already canceled above for either hand, so the off-hand event is swallowed
        // too but only the main hand goes on to mark.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        CompoundTag persistentData = player.getPersistentData();
        // any cooldown value of 1 or more blocks marking; a successful mark sets it to 6000 below.
        if (persistentData.getInt("evilSpiritMarkCooldown") >= 1) {
            player.displayClientMessage(Component.literal("There is not enough of you loose to press into anything yet.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (BeyonderUtil.getSpirituality(player) < 1000) {
            player.displayClientMessage(Component.literal("You have not the spirituality to spare a piece of yourself.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (BeyonderUtil.getPathway(target) != null) {
            player.displayClientMessage(Component.literal("Something that carries a pathway of its own leaves no room for yours.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // the target must be alive and at or below half its maximum health, e.g. a mob with 20
        // maximum health must be down to 10 or less.
        if (!target.isAlive() || target.getHealth() > target.getMaxHealth() / 2f) {
            player.displayClientMessage(Component.literal("This body still has too much of its own life in it. Wound it first.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // spirituality and cooldown are only charged once every check has passed and the mark is
        // made.
        markBody(player, target);
        BeyonderUtil.useSpirituality(player, 1000);
        persistentData.putInt("evilSpiritMarkCooldown", 6000);
    }

    /**
     * presses the caster into the given body, replacing any earlier one
     */
    public static void markBody(LivingEntity caster, LivingEntity body) {
        // drops the previous mark first, so the earlier body does not keep a stale owner tag.
        releaseBody(caster);
        caster.getPersistentData().putUUID(BODY_TAG, body.getUUID());
        body.getPersistentData().putUUID(OWNER_TAG, caster.getUUID());
        if (body instanceof Mob mob) {
            // the marked body must not despawn
            mob.setPersistenceRequired();
        }
        // records a position at once, so a death before the next bodyUpkeep still has a fallback
        // location.
        recordBodyLocation(caster, body);
        if (caster instanceof Player p) {
            p.displayClientMessage(Component.literal("You press part of yourself into "
                    + body.getName().getString() + ". Should you fall, you will wake as it.")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        }
        if (body.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SOUL, body.getX(), body.getEyeY(), body.getZ(),
                    40, 0.4, 0.6, 0.4, 0.02);
            serverLevel.playSound(null, body.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                    SoundSource.PLAYERS, 1.2f, 0.5f);
        }
    }

    /**
     * lets go of the held body, clearing the mark on the caster and, if it can be found, on the body
     */
    public static void releaseBody(LivingEntity caster) {
        CompoundTag casterData = caster.getPersistentData();
        if (!casterData.hasUUID(BODY_TAG)) {
            return;
        }
        // the body is only found if it is loaded in some level; an unloaded body keeps its owner
        // tag.
        LivingEntity body = livingAcrossLevels(caster.getServer(), casterData.getUUID(BODY_TAG));
        if (body != null) {
            body.getPersistentData().remove(OWNER_TAG);
        }
        casterData.remove(BODY_TAG);
        casterData.remove(LOC_TAG);
    }

    public static boolean isReclaiming(LivingEntity caster) {
        // getInt gives 0 for a missing key, and endReclaim removes the counter, so this is true
        // only while a reclaim runs.
        return caster.getPersistentData().getInt("evilSpiritReclaimCounter") >= 1;
    }

    // the second death

    public static void takeSecondBody(LivingDeathEvent event) {
        LivingEntity caster = event.getEntity();
        if (event.isCanceled() || !(caster.level() instanceof ServerLevel)) {
            return;
        }
        // deaths from the generic kill damage type are never intercepted.
        if (event.getSource().is(DamageTypes.GENERIC_KILL)) {
            return;
        }
        if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(caster,
                (BeyonderClass) BeyonderClassInit.PRISONER.get(), 2)) {
            return;
        }
        CompoundTag casterData = caster.getPersistentData();
        if (!casterData.hasUUID(BODY_TAG)) {
            return;
        }
        MinecraftServer server = caster.getServer();
        if (server == null) {
            return;
        }

        // the body to wake in; a dead body, or an unloaded one with no recorded location, ends the mark
        UUID bodyUUID = casterData.getUUID(BODY_TAG);
        LivingEntity body = livingAcrossLevels(server, bodyUUID);
        // a body that is found but dead ends the mark and lets the caster's death go ahead.
        if (body != null && (!body.isAlive() || body.isDeadOrDying())) {
            releaseBody(caster);
            return;
        }
        // getCompound yields an empty tag when nothing was recorded, so a missing Dim means there
        // is nowhere to wake.
        if (body == null && !casterData.getCompound(LOC_TAG).contains("Dim")) {
            releaseBody(caster);
            return;
        }
        // the death is canceled only after both failure cases above have been ruled out.
        event.setCanceled(true);

        ServerLevel returnLevel;
        Vec3 returnPos;
        if (body != null) {
            returnLevel = (ServerLevel) body.level();
            returnPos = body.position();
        } else {
            // the body is not loaded; wake at its last recorded location and remember it
            // so it can be consumed once it loads
            CompoundTag loc = casterData.getCompound(LOC_TAG);
            returnLevel = resolveLevel(server, loc.getString("Dim"));
            returnPos = new Vec3(loc.getDouble("X"), loc.getDouble("Y"), loc.getDouble("Z"));
            casterData.putUUID(PENDING_CONSUME_TAG, bodyUUID);
        }

        // the arrival point is dropped onto the surface below it where one is known, so the caster
        // does not land mid-air at a recorded height.
        returnPos = groundedArrival(caster, returnLevel, returnPos);

        // the sequence is read before it is forced to 9 and is stored below as the target the
        // reclaim climbs back to.
        int startSequence = BeyonderUtil.getSequence(caster);
        releaseBody(caster);
        if (body != null) {
            // a loaded body is discarded now; an unloaded one is left for consumeOnLoad through
            // the pending tag.
            SplitSoulResurrection.discardVessel(body);
        }

        casterData.putInt("evilSpiritReclaimSequence", startSequence);
        // reclaimTick lowers this counter once every 20 ticks, so a full reclaim lasts 1800 steps,
        // about 36000 ticks.
        casterData.putInt("evilSpiritReclaimCounter", 1800);
        BeyonderUtil.setSequence(caster, 9);
        EventManager.addToRegularLoop(caster, EFunctions.EVIL_SPIRIT_RECLAIM.get());
        syncReclaiming(caster, true);

        // restore the body fully
        caster.setHealth(caster.getMaxHealth());
        caster.clearFire();
        caster.removeAllEffects();
        BeyonderUtil.cleanse(caster);
        caster.fallDistance = 0;
        caster.hurtTime = 0;
        // 40 ticks of invulnerability cover the teleport and arrival.
        caster.invulnerableTime = 40;
        if (caster instanceof ServerPlayer serverPlayer) {
            serverPlayer.getFoodData().setFoodLevel(20);
            serverPlayer.getFoodData().setSaturation(5f);
        }

        // returnLevel is null when the stored dimension id does not parse or no such level exists;
        // the caster is then restored where it stands.
        if (returnLevel != null) {
            EnvisionLocation.envisionLocationTeleport(caster, returnLevel, returnPos.x, returnPos.y, returnPos.z);
        }
        BeyonderUtil.applyMobEffect(caster, MobEffects.BLINDNESS,
                100, 0, true, true);
        caster.sendSystemMessage(Component.literal("Your body fails - and the one you made ready opens to take you. You wake in it hollowed out.")
                .withStyle(ChatFormatting.DARK_PURPLE));
    }

    /** steps the sequence back toward the one held before the reclaim, run from the event loop */
    public static void reclaimTick(LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        // runs its logic once every 20 ticks and only on the server.
        if (caster.level().isClientSide() || caster.tickCount % 20 != 0) {
            return;
        }
        CompoundTag data = caster.getPersistentData();
        int remaining = data.getInt("evilSpiritReclaimCounter");
        int target = data.getInt("evilSpiritReclaimSequence");
        // a spent or missing counter ends the reclaim.
        if (remaining <= 0) {
            endReclaim(caster);
            return;
        }
        data.putInt("evilSpiritReclaimCounter", remaining - 1);
        // e.g. a caster who was sequence 2 gets a span of 7 sequences to regain.
        int span = 9 - target;
        if (span <= 0) {
            endReclaim(caster);
            return;
        }
        // with span 7, remaining 1800 gives progress about 0.0006, sqrt about 0.024, truncated
        // gain 0, so sequence stays 9; remaining 1350 gives progress about 0.25, sqrt about 0.5,
        // gain 3, sequence 6; remaining 1 gives progress 1 and sequence 2, so the early steps come
        // fastest.
        double progress = 1 - ((double) (remaining - 1)) / 1800.0;
        int newSequence = Math.max(target, 9 - (int) (span * Math.sqrt(progress)));
        // the sequence number is only ever lowered here; if it is already at or below the computed
        // value nothing changes.
        if (BeyonderUtil.getSequence(caster) <= newSequence) {
            return;
        }
        BeyonderUtil.setSequence(caster, newSequence);
        // an intermediate step only reports progress; reaching the target ends the reclaim at
        // once.
        if (newSequence > target) {
            caster.sendSystemMessage(Component.literal("Something of what you were settles back into place.")
                    .withStyle(ChatFormatting.GRAY));
        } else {
            caster.sendSystemMessage(Component.literal("The last of you comes back. You are whole again.")
                    .withStyle(ChatFormatting.DARK_PURPLE));
            endReclaim(caster);
        }
    }

    /**
     * removes both reclaim tags, the loop entry and the client flag, so isReclaiming turns false.
     */
    private static void endReclaim(LivingEntity caster) {
        CompoundTag data = caster.getPersistentData();
        data.remove("evilSpiritReclaimCounter");
        data.remove("evilSpiritReclaimSequence");
        EventManager.removeFromRegularLoop(caster, EFunctions.EVIL_SPIRIT_RECLAIM.get());
        syncReclaiming(caster, false);
    }

    /**
     * resends the current reclaim state to the player's client
     */
    public static void resyncReclaiming(ServerPlayer player) {
        // the flag sent is derived from the stored counter rather than from any cached state.
        syncReclaiming(player, isReclaiming(player));
    }

    private static void syncReclaiming(LivingEntity caster, boolean reclaiming) {
        if (caster instanceof ServerPlayer serverPlayer) {
            LOTMNetworkHandler.sendToPlayer(new EvilSpiritReclaimS2C(reclaiming), serverPlayer);
        }
    }

    // body-side bookkeeping

    /** keeps a running reclaim in the loop and records where the marked body is */
    public static void bodyUpkeep(LivingEntity caster) {
        if (caster.level().isClientSide()) {
            return;
        }
        // while the counter runs, the loop membership is restored if missing and the client flag
        // is resent on each call.
        if (isReclaiming(caster)) {
            // re-add the reclaim to the loop if its membership was lost
            if (!EventManager.isInRegularLoop(caster, EFunctions.EVIL_SPIRIT_RECLAIM.get())) {
                EventManager.addToRegularLoop(caster, EFunctions.EVIL_SPIRIT_RECLAIM.get());
            }
            syncReclaiming(caster, true);
        }
        CompoundTag casterData = caster.getPersistentData();
        if (!casterData.hasUUID(BODY_TAG)) {
            return;
        }
        LivingEntity body = livingAcrossLevels(caster.getServer(), casterData.getUUID(BODY_TAG));
        // the location is refreshed only while the body is loaded and alive, so the last good
        // position survives an unload.
        if (body != null && body.isAlive()) {
            recordBodyLocation(caster, body);
        }
    }

    /** clears the mark on the owner when the prepared body dies */
    public static void onBodyDeath(LivingDeathEvent event) {
        LivingEntity bodyEntity = event.getEntity();
        if (bodyEntity.level().isClientSide()) {
            return;
        }
        CompoundTag bodyData = bodyEntity.getPersistentData();
        if (!bodyData.hasUUID(OWNER_TAG)) {
            return;
        }
        UUID ownerUUID = bodyData.getUUID(OWNER_TAG);
        // the body's owner tag is removed whether or not the owner can be found.
        bodyData.remove(OWNER_TAG);
        LivingEntity owner = livingAcrossLevels(bodyEntity.getServer(), ownerUUID);
        // the owner's mark is cleared only if it still points at this body and the owner is
        // loaded; otherwise the owner keeps its tags.
        if (owner == null || !owner.getPersistentData().hasUUID(BODY_TAG)
                || !owner.getPersistentData().getUUID(BODY_TAG).equals(bodyEntity.getUUID())) {
            return;
        }
        owner.getPersistentData().remove(BODY_TAG);
        owner.getPersistentData().remove(LOC_TAG);
        owner.sendSystemMessage(Component.literal("The body you made ready has been destroyed. Nothing waits for you now.")
                .withStyle(ChatFormatting.DARK_RED));
    }

    /** discards a body the owner already woke in while it was not loaded */
    public static void consumeOnLoad(LivingEntity bodyEntity) {
        if (bodyEntity.level().isClientSide()) {
            return;
        }
        CompoundTag bodyData = bodyEntity.getPersistentData();
        if (!bodyData.hasUUID(OWNER_TAG)) {
            return;
        }
        LivingEntity owner = livingAcrossLevels(bodyEntity.getServer(), bodyData.getUUID(OWNER_TAG));
        // an unloaded owner leaves the tags in place, so a later load of the body checks again.
        if (owner == null) {
            return;
        }
        CompoundTag ownerData = owner.getPersistentData();
        // only the body the owner actually woke at while it was unloaded is discarded; other
        // marked bodies are left alone.
        if (!ownerData.hasUUID(PENDING_CONSUME_TAG)
                || !ownerData.getUUID(PENDING_CONSUME_TAG).equals(bodyEntity.getUUID())) {
            return;
        }
        ownerData.remove(PENDING_CONSUME_TAG);
        bodyData.remove(OWNER_TAG);
        SplitSoulResurrection.discardVessel(bodyEntity);
    }

    public static void copyOnDeath(Player original, Player dynamicPlayerClone) {
        CompoundTag from = original.getPersistentData();
        // only the two reclaim tags are copied to the respawned player, so a reclaim keeps running
        // across respawn while the body tags do not carry over.
        if (from.getInt("evilSpiritReclaimCounter") < 1) {
            // only a running reclaim carries over
            return;
        }
        CompoundTag to = dynamicPlayerClone.getPersistentData();
        to.putInt("evilSpiritReclaimCounter", from.getInt("evilSpiritReclaimCounter"));
        to.putInt("evilSpiritReclaimSequence", from.getInt("evilSpiritReclaimSequence"));
    }

    // helpers

    /** drops a recorded position onto the surface below it, if one is known */
    private static Vec3 groundedArrival(LivingEntity anyLivingEntity, ServerLevel level, Vec3 pos) {
        if (level == null) {
            return pos;
        }
        double surface = SpiritWorldChunkMapper.findSurfaceY(anyLivingEntity, pos.x, pos.z, level.dimension());
        // a negative result is treated as no surface known, and a surface at or above the recorded
        // height would lift the caster, so the position is kept.
        if (surface < 0 || surface >= pos.y) {
            // no surface found, or it lies at or above the position: keep the recorded one
            return pos;
        }
        return new Vec3(pos.x, surface, pos.z);
    }

    private static void recordBodyLocation(LivingEntity caster, LivingEntity body) {
        CompoundTag loc = new CompoundTag();
        // the dimension is stored as its id string and turned back into a level by resolveLevel.
        loc.putString("Dim", body.level().dimension().location().toString());
        loc.putDouble("X", body.getX());
        loc.putDouble("Y", body.getY());
        loc.putDouble("Z", body.getZ());
        caster.getPersistentData().put(LOC_TAG, loc);
    }

    private static ServerLevel resolveLevel(MinecraftServer server, String dimensionId) {
        ResourceLocation dimension = ResourceLocation.tryParse(dimensionId);
        // tryParse yields null for a malformed id, and the resulting null level is handled by the
        // callers.
        return dimension == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
    }

    private static LivingEntity livingAcrossLevels(MinecraftServer server, UUID uuid) {
        if (server == null) {
            return null;
        }
        // every level is searched in turn and the first living entity with the UUID is returned;
        // an unloaded entity gives null.
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(uuid) instanceof LivingEntity living) {
                return living;
            }
        }
        return null;
    }
}
