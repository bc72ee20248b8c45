/*
 * Keeps Spirit Vision state in the player's persistent NBT and advances it through
 * tickSpirituality, which runs in a fixed order each call: it rechecks eligibility, counts down
 * the lockout and recharge timers, builds perception exposure, then either decays the elapsed ramp
 * when the sight is closed or advances it and charges spirituality when open. setActive is the
 * single writer of the active flag, and it always resends a SpiritVisionS2C packet so the client
 * follows the server. Two weak-keyed maps cache per-player eligibility signatures and age-reading
 * state in memory; everything else lives in the NBT keys below. toggle calls ensureInitialized
 * before reading any state, so missing keys are filled and the legacy key is migrated first.
 */
package net.prinovan.lotm.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.divination.DivinationConfig;
import net.prinovan.lotm.divination.task.DivinationTaskManager;
import net.prinovan.lotm.divination.task.DivinationThreadCache;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientAgeVisionS2C;
import net.prinovan.lotm.networking.packet.SpiritVisionS2C;
import net.prinovan.lotm.util.effect.ModEffects;

/**
 * Server-side state of Spirit Vision: the active toggle stored in the player's persistent data,
 * its spirituality drain, the eligibility check, and the corruption taken from perceiving
 * stronger beyonders while the sight is open.
 */
public final class SpiritVisionHelper {
    /**
     * Boolean active flag; a missing key reads as false through getBoolean, so an uninitialized
     * player counts as closed.
     */
    public static final String DATA_KEY = "spiritVision";
    /**
     * Read only by ensureInitialized, which moves its value into ELAPSED_SECONDS_KEY and then
     * deletes it.
     */
    private static final String LEGACY_DRAIN_TICK_KEY = "spiritVisionDrainTick";
    /**
     * Seconds the sight has been open, used as the drain ramp input; it grows by 0.05 per open
     * tick, is capped by config and decays while closed.
     */
    public static final String ELAPSED_SECONDS_KEY = "spiritVisionElapsedSeconds";
    /**
     * Fractional spirituality still owed; only whole points are charged, and the remainder carries
     * over to the next tick.
     */
    public static final String DRAIN_ACCUM_KEY = "spiritVisionDrainAccum";
    /**
     * Lockout length in ticks; toggle refuses to open the sight while it is above zero.
     */
    private static final String CORRUPTION_LOCKOUT_KEY = "spiritVisionCorruptionLockout";
    private static final String CORRUPTION_WARNED_KEY = "spiritVisionCorruptionWarned";
    /**
     * Prefix only; applyPerceptionCorruption appends a pathway id so each source pathway keeps its
     * own fractional remainder.
     */
    private static final String CORRUPTION_ACCUM_KEY = "spiritVisionCorruptionAccum";
    /** Build-up toward corruption while perceiving corrupting sources. */
    private static final String EXPOSURE_KEY = "spiritVisionExposure";
    /**
     * Ticks during which the corruption cutoff cannot fire again, counted down in
     * tickCorruptionState.
     */
    private static final String CUTOFF_RECHARGE_KEY = "spiritVisionCutoffRecharge";
    /**
     * Only ever removed, in ensureInitialized.
     */
    private static final String SUBSCRIPTION_KEY = "spiritVisionSubscribed";
    /**
     * While set, isDrainExempt skips the spirituality charge; setActive clears it whenever the
     * sight closes.
     */
    public static final String TEST_DRAIN_FREE_KEY = "spiritVisionTestDrainFree";

    private SpiritVisionHelper() {
    }

    public static boolean isActive(Entity entity) {
        return entity.getPersistentData().getBoolean(DATA_KEY);
    }

    /**
     * Closing is always allowed, but opening is refused during a lockout; the refusal still
     * resyncs false so a client that assumed the toggle went through is corrected.
     */
    public static void toggle(ServerPlayer player) {
        ensureInitialized(player);
        if (!isActive(player) && isLockedOut(player)) {
            sendLockoutMessage(player);
            syncState(player, false);
            return;
        }
        setActive(player, !isActive(player));
    }

    /** Players currently shown age readings, remembered so the all-clear goes out once when readings end. */
    private static final Set<ServerPlayer> AGE_READINGS_SHOWN = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Pushes age-vision readings for players at sequence 2 or higher: an age percentage for every
     * nearby living entity with a tracked age. Sent while readings exist, plus one empty set to
     * clear them afterwards.
     */
    private static void syncAgeReadings(ServerPlayer player) {
        int sequence = BeyonderUtil.getSequence(player);
        Map<Integer, Integer> percents = new HashMap<>();
        // Readings are gathered only for players with a pathway and a sequence from 0 to 2
        // inclusive; anyone else produces an empty map.
        if (BeyonderUtil.getPathway(player) != null && sequence >= 0 && sequence <= 2) {
            for (LivingEntity entity : BeyonderUtil.getEntitiesNearby(player, LivingEntity.class, 32.0)) {
                if (entity == player || !entity.isAlive() || entity.isSpectator()) {
                    continue;
                }
                int age = BeyonderUtil.getAge(entity);
                // Entities with no tracked age (zero or negative) get no reading.
                if (age <= 0) {
                    continue;
                }
                // Max age is floored at 1 so the division cannot be by zero, and the result is
                // clamped to 1..100 with integer division; for example age 30 of 120 gives 25, and
                // age 1 of 1000 gives 0, which is raised to 1.
                int maxAge = Math.max(1, BeyonderUtil.getMaxAge(entity));
                percents.put(entity.getId(), Math.max(1, Math.min(100, age * 100 / maxAge)));
            }
        }
        // With nothing to show, a packet goes out only if the player was in the set (remove
        // returns true), so exactly one empty map clears the client and later empty ticks send
        // nothing.
        if (percents.isEmpty()) {
            if (!AGE_READINGS_SHOWN.remove(player)) {
                return;
            }
        } else {
            AGE_READINGS_SHOWN.add(player);
        }
        LOTMNetworkHandler.sendToPlayer(new ClientAgeVisionS2C(percents), player);
    }

    public static boolean isLockedOut(ServerPlayer player) {
        return player.getPersistentData().getInt(CORRUPTION_LOCKOUT_KEY) > 0;
    }

    public static void sendLockoutMessage(ServerPlayer player) {
        // Converts ticks to seconds rounding up, e.g. 21 ticks gives (21 + 19) / 20 = 2, and never
        // shows less than 1.
        int seconds = Math.max(1, (player.getPersistentData().getInt(CORRUPTION_LOCKOUT_KEY) + 19) / 20);
        actionBar(player, Component.translatable("message.lotm.spirit_vision.cooldown", seconds), ChatFormatting.GRAY);
    }

    /** Shows a colored Spirit Vision message on the action bar instead of in chat. */
    private static void actionBar(ServerPlayer player, Component message, ChatFormatting color) {
        // copy() gives a MutableComponent to restyle, and the true flag sends the text to the
        // action bar rather than chat.
        player.displayClientMessage(message.copy().withStyle(color), true);
    }

    /**
     * Updates the server-side active flag and always resyncs the client; the toggle
     * message is only shown when the state actually changes.
     */
    public static void setActive(ServerPlayer player, boolean active) {
        CompoundTag tag = player.getPersistentData();
        boolean current = tag.getBoolean(DATA_KEY);
        // When nothing changes the client is still resynced but no toggle message is shown.
        if (current == active) {
            syncState(player, active);
            return;
        }
        tag.putBoolean(DATA_KEY, active);
        // Closing drops the test drain-free flag, so the next opening pays drain unless something
        // sets it again.
        if (!active) {
            tag.remove(TEST_DRAIN_FREE_KEY);
        }
        syncState(player, active);
        sendToggleMessage(player, active);
    }

    public static void ensureInitialized(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.contains(DATA_KEY)) {
            tag.putBoolean(DATA_KEY, false);
        }
        // Migrates the legacy drain value into the elapsed-seconds key, overwriting any value
        // already there.
        if (tag.contains(LEGACY_DRAIN_TICK_KEY)) {
            double legacy = tag.getDouble(LEGACY_DRAIN_TICK_KEY);
            tag.remove(LEGACY_DRAIN_TICK_KEY);
            tag.putDouble(ELAPSED_SECONDS_KEY, legacy);
        }
        if (!tag.contains(ELAPSED_SECONDS_KEY)) {
            tag.putDouble(ELAPSED_SECONDS_KEY, 0.0);
        }
        if (!tag.contains(DRAIN_ACCUM_KEY)) {
            tag.putDouble(DRAIN_ACCUM_KEY, 0.0);
        }
        // The subscription key is removed unconditionally on every initialization.
        tag.remove(SUBSCRIPTION_KEY);
        if (!tag.contains(CORRUPTION_LOCKOUT_KEY)) {
            tag.putInt(CORRUPTION_LOCKOUT_KEY, 0);
        }
        if (!tag.contains(CORRUPTION_WARNED_KEY)) {
            tag.putBoolean(CORRUPTION_WARNED_KEY, false);
        }
        // Sends the stored state, so a freshly initialized player starts with a client view
        // matching the server flag.
        syncState(player, tag.getBoolean(DATA_KEY));
    }

    /**
     * Last pathway/sequence signature per active player; eligibility is rechecked when it
     * changes or every 200 ticks, and Spirit Vision is forced off for anyone no longer eligible.
     */
    private static final Map<ServerPlayer, Integer> ELIGIBILITY_SIGNATURE = new WeakHashMap<>();

    /**
     * Closed players drop their cached signature, so reopening always forces a fresh eligibility
     * check.
     */
    private static void tickEligibility(ServerPlayer player) {
        if (!isActive(player)) {
            ELIGIBILITY_SIGNATURE.remove(player);
            return;
        }
        BeyonderClass pathway = BeyonderUtil.getPathway(player);
        // Folds pathway and sequence into one int; a pathway or sequence change normally changes
        // it and triggers an immediate recheck.
        int signature = 31 * Objects.hashCode(pathway) + BeyonderUtil.getSequence(player);
        Integer last = ELIGIBILITY_SIGNATURE.put(player, signature);
        // Skips the check only when a prior signature exists, it is unchanged, and the tick is not
        // a multiple of 200; the first active tick always checks.
        if (last != null && last == signature && player.tickCount % 200 != 0) {
            return;
        }
        // Ineligible players are closed through setActive, which also sends the disabled message.
        if (!BeyonderUtil.canUseSpiritVision(player)) {
            setActive(player, false);
            ELIGIBILITY_SIGNATURE.remove(player);
        }
    }

    public static void tickSpirituality(ServerPlayer player) {
        tickEligibility(player);
        CompoundTag tag = player.getPersistentData();
        // Both values are read before the corruption and perception steps, which do not write
        // these keys, so they stay current for the rest of the tick.
        double elapsed = tag.getDouble(ELAPSED_SECONDS_KEY);
        double accumulator = tag.getDouble(DRAIN_ACCUM_KEY);
        tickCorruptionState(player, tag);
        // Runs even when the sight is closed so exposure can drain; the isActive check below is
        // read again afterwards, so a cutoff fired this tick sends control into the closed branch.
        tickPerception(player, tag, isActive(player));
        if (!isActive(player)) {
            if (elapsed > 0) {
                // Gradually cool off the ramp while Spirit Vision is closed.
                double decayPerTick = DivinationConfig.SPIRIT_VISION_ELAPSED_DECAY_PER_SECOND / 20.0;
                // E.g. a decay of 1.0 per second removes 0.05 per tick, floored at 0; the tag is
                // written only when the value actually moves.
                if (decayPerTick > 0) {
                    double newElapsed = Math.max(0.0, elapsed - decayPerTick);
                    if (newElapsed != elapsed) {
                        tag.putDouble(ELAPSED_SECONDS_KEY, newElapsed);
                    }
                }
            }
            return;
        }

        // Age vision reads whenever Spirit Vision is open; the drain below skips exempt players.
        if (player.tickCount % 20 == 0) {
            syncAgeReadings(player);
        }

        // One tick is 1/20 s; the clamp keeps elapsed between 0 and the configured maximum, with a
        // negative maximum treated as 0.
        elapsed += 1.0 / 20.0;
        elapsed = Math.min(Math.max(0.0, DivinationConfig.SPIRIT_VISION_MAX_ELAPSED_SECONDS), elapsed);
        tag.putDouble(ELAPSED_SECONDS_KEY, elapsed);

        // Exempt players still advance the ramp but pay nothing and leave the accumulator
        // untouched.
        if (isDrainExempt(player)) {
            return;
        }

        // A divisor of 0 disables the ramp; e.g. base 1, divisor 10 and 30 s elapsed give 4 per
        // second, 0.2 per tick, so one point is charged every fifth tick.
        double rampComponent = DivinationConfig.SPIRIT_VISION_DRAIN_RAMP_DIVISOR == 0 ? 0.0 : elapsed / DivinationConfig.SPIRIT_VISION_DRAIN_RAMP_DIVISOR;
        double drainPerSecond = Math.max(0.0, DivinationConfig.SPIRIT_VISION_BASE_DRAIN_PER_SECOND + rampComponent);
        double drainPerTick = drainPerSecond / 20.0;
        accumulator += drainPerTick;
        int drainWhole = (int) Math.floor(accumulator);
        if (drainWhole > 0) {
            BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
            // A missing holder counts as a failed payment; the owed fraction is reset to 0 and the
            // sight is forced closed.
            boolean paid = holder != null && holder.useSpirituality(drainWhole);
            if (!paid) {
                tag.putDouble(DRAIN_ACCUM_KEY, 0.0);
                forceDisableDueToExhaustion(player);
                return;
            }
            accumulator -= drainWhole;
        }
        tag.putDouble(DRAIN_ACCUM_KEY, accumulator);
    }

    private static void forceDisableDueToExhaustion(ServerPlayer player) {
        // If the sight is already closed, only the client is resynced; the exhausted message is
        // shown either way.
        if (isActive(player)) {
            setActive(player, false);
        } else {
            syncState(player, false);
        }
        actionBar(player, Component.translatable("message.lotm.spirit_vision.exhausted"), ChatFormatting.RED);
    }

    private static void tickCorruptionState(ServerPlayer player, CompoundTag tag) {
        // With corruption disabled, neither the lockout nor the recharge counter moves.
        if (!DivinationConfig.SPIRIT_VISION_CORRUPTION_ENABLED) {
            return;
        }
        int lockout = tag.getInt(CORRUPTION_LOCKOUT_KEY);
        if (lockout > 0) {
            --lockout;
            tag.putInt(CORRUPTION_LOCKOUT_KEY, Math.max(0, lockout));
            // The cooldown-over message fires only on the tick the lockout reaches exactly 0.
            if (lockout == 0) {
                actionBar(player, Component.translatable("message.lotm.spirit_vision.cooldown_over"), ChatFormatting.GREEN);
            }
        }
        int recharge = tag.getInt(CUTOFF_RECHARGE_KEY);
        if (recharge > 0) {
            tag.putInt(CUTOFF_RECHARGE_KEY, recharge - 1);
        }
    }

    private static boolean isDrainExempt(ServerPlayer player) {
        if (player.getPersistentData().getBoolean(TEST_DRAIN_FREE_KEY)) {
            return true;
        }
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
        // A missing holder gives -1, which fails the sequence test below.
        int sequence = holder != null ? holder.getSequence() : -1;
        // Sequences from 0 up to but excluding the configured threshold are exempt.
        if (sequence >= 0 && sequence < DivinationConfig.SPIRIT_VISION_SEQUENCE_EXEMPT_THRESHOLD) {
            return true;
        }
        // Divination must strictly exceed the configured level to exempt.
        return BeyonderUtil.getDivination(player) > DivinationConfig.SPIRIT_VISION_DIVINATION_EXEMPT_LEVEL;
    }

    // ---- POV-bound perception corruption ----------------------------------------------------
    //
    // While Spirit Vision is open, perceiving a stronger, non-allied pathway entity — staring at
    // it or having another player's divination thread in view — builds exposure. Past the grace
    // period the seer takes corruption from the source's pathway, scaled by the sequence gap
    // squared, the source's max corruption and the distance. Sources separated by the shadow
    // world are out of reach.

    private static void tickPerception(ServerPlayer player, CompoundTag tag, boolean active) {
        if (!DivinationConfig.SPIRIT_VISION_CORRUPTION_ENABLED) {
            return;
        }
        // The interval is floored at 1 tick; seconds is the time one check covers, e.g. 10 ticks
        // count as 0.5 s.
        int interval = Math.max(1, DivinationConfig.LOOK_AT_CHECK_INTERVAL_TICKS);
        if (player.tickCount % interval != 0) {
            return;
        }
        double seconds = interval / 20.0;
        // A closed sight perceives nothing, so its exposure only drains.
        Map<LivingEntity, Double> sources = active ? findPerceivedSources(player) : Map.of();
        double exposure = tag.getDouble(EXPOSURE_KEY);
        if (sources.isEmpty()) {
            if (exposure > 0) {
                // Exposure falls by the drain rate per second covered, floored at 0, and is
                // written only while positive.
                tag.putDouble(EXPOSURE_KEY, Math.max(0.0, exposure - seconds * DivinationConfig.PERCEPTION_EXPOSURE_DRAIN_RATE));
            }
            return;
        }
        // Corruption starts only once exposure exceeds the grace period; with 3 s grace and 0.5 s
        // checks the seventh consecutive check (3.5 s) is the first to apply it. Exposure has no
        // upper cap.
        exposure += seconds;
        tag.putDouble(EXPOSURE_KEY, exposure);
        if (exposure <= DivinationConfig.PERCEPTION_GRACE_SECONDS) {
            return;
        }
        // Each source is applied in turn, but the loop stops once a cutoff has closed the sight.
        for (Map.Entry<LivingEntity, Double> source : sources.entrySet()) {
            applyPerceptionCorruption(player, source.getKey(), source.getValue(), seconds);
            if (!isActive(player)) {
                return; // the cutoff fired and disabled the sight
            }
        }
    }

    /**
     * Everything the seer is actively perceiving, mapped to the closest distance: owners of
     * other players' divination threads in view, and the entity being looked at.
     */
    private static Map<LivingEntity, Double> findPerceivedSources(ServerPlayer player) {
        Map<LivingEntity, Double> sources = new HashMap<>();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        double shareRadius = DivinationConfig.RIBBON_SHARE_RADIUS;
        for (DivinationThreadCache.ThreadEntry thread : DivinationTaskManager.instance().threadCache().threadsNear(player.serverLevel(), eye, shareRadius)) {
            // The seer's own threads are never a source.
            if (thread.ownerId.equals(player.getUUID())) {
                continue;
            }
            ServerPlayer owner = player.server.getPlayerList().getPlayer(thread.ownerId);
            // Thread owners must be online and pass canCorrupt.
            if (owner == null || !canCorrupt(owner, player)) {
                continue;
            }
            if (thread.isInView(eye, look, DivinationConfig.PERCEPTION_FOV_HALF_ANGLE_DEGREES, shareRadius)) {
                // An owner seen through several threads keeps the shortest distance.
                sources.merge(owner, thread.distanceTo(eye), Math::min);
            }
        }
        LivingEntity stared = findLookAtEntity(player);
        if (stared != null && canCorrupt(stared, player)) {
            // The stared entity's distance is measured from the eye; if it is also a thread owner,
            // the smaller distance wins.
            sources.merge(stared, Math.sqrt(stared.distanceToSqr(eye)), Math::min);
        }
        return sources;
    }

    private static boolean canCorrupt(LivingEntity source, ServerPlayer watcher) {
        // Self, shadow-world separation and allies are excluded before any pathway checks.
        if (source == watcher || ShadowWorld.separated(source, watcher) || BeyonderUtil.areAllies(watcher, source)) {
            return false;
        }
        if (BeyonderUtil.getPathway(source) == null) {
            return false; // mundane — nothing to perceive against
        }
        int sequence = BeyonderUtil.getSequence(source);
        // The source's sequence must lie from 0 to the configured maximum inclusive.
        if (sequence < 0 || sequence > DivinationConfig.PERCEPTION_CORRUPTION_MAX_SOURCE_SEQUENCE) {
            return false;
        }
        // The sequence gap from source to watcher must reach the configured minimum.
        return BeyonderUtil.sequenceGap(source, watcher) >= DivinationConfig.PERCEPTION_CORRUPTION_MIN_GAP;
    }

    @Nullable
    private static LivingEntity findLookAtEntity(ServerPlayer player) {
        // Range is floored at 1 block.
        double range = Math.max(1.0, DivinationConfig.SPIRIT_VISION_CORRUPTION_LOOK_RANGE);
        Vec3 eyePos = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 reach = eyePos.add(look.x * range, look.y * range, look.z * range);
        AABB searchBox = player.getBoundingBox().inflate(range);
        // Traces the eye-to-reach segment against pickable, non-spectator living entities inside
        // the inflated box, excluding the player.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player.level(), player, eyePos, reach, searchBox,
                e -> e instanceof LivingEntity living && e != player && !living.isSpectator() && living.isPickable(), 0.0F);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /**
     * {@code perSecond = RATE * gap^2 * sourceMaxCorruptionFraction * distanceFalloff}. Corruption
     * accumulates per source pathway and is applied a whole point at a time, then the warning and
     * cutoff thresholds are checked.
     */
    private static void applyPerceptionCorruption(ServerPlayer watcher, LivingEntity source, double distance, double seconds) {
        BeyonderClass pathway = BeyonderUtil.getPathway(source);
        if (pathway == null) {
            return;
        }
        int gap = BeyonderUtil.sequenceGap(source, watcher);
        // E.g. rate 0.5, gap 2, max corruption 50 and falloff 1 give 0.5 * 4 * 0.5 = 1 per second;
        // at 0.5 s per check that adds one whole point every second check.
        double perSecond = DivinationConfig.PERCEPTION_CORRUPTION_RATE * gap * gap
                * (BeyonderUtil.getMaxCorruption(source) / 100.0)
                * DivinationConfig.perceptionFalloff(distance);
        CompoundTag tag = watcher.getPersistentData();
        // The suffix is the entry at index 9 of the pathway's sequenceIds, giving each pathway its
        // own remainder key.
        String accumKey = CORRUPTION_ACCUM_KEY + pathway.sequenceIds().get(9);
        double accum = tag.getDouble(accumKey) + perSecond * seconds;
        int whole = (int) Math.floor(accum);
        if (whole > 0) {
            BeyonderUtil.addCorruption(watcher, pathway, whole);
            accum -= whole;
        }
        tag.putDouble(accumKey, accum);
        // Thresholds are checked every call, even when no whole point was added this time.
        checkCorruptionThresholds(watcher, pathway);
    }

    /** Warns at the threshold (re-arming below half of it) and cuts the sight at the disable threshold. */
    private static void checkCorruptionThresholds(ServerPlayer watcher, BeyonderClass pathway) {
        CompoundTag tag = watcher.getPersistentData();
        int currentPercent = BeyonderUtil.getCorruptionPercent(watcher, pathway);
        // Warns once on reaching the threshold and re-arms only below half of it; with a threshold
        // of 60, the warning fires at 60 and re-arms below 30.
        if (!tag.getBoolean(CORRUPTION_WARNED_KEY) && currentPercent >= DivinationConfig.SPIRIT_VISION_CORRUPTION_WARNING_THRESHOLD) {
            tag.putBoolean(CORRUPTION_WARNED_KEY, true);
            actionBar(watcher, Component.translatable("message.lotm.spirit_vision.strain_warning"), ChatFormatting.YELLOW);
        } else if (currentPercent < DivinationConfig.SPIRIT_VISION_CORRUPTION_WARNING_THRESHOLD * 0.5) {
            tag.putBoolean(CORRUPTION_WARNED_KEY, false);
        }

        // The cutoff needs auto-disable on, the disable threshold reached, and no recharge still
        // running.
        if (!DivinationConfig.SPIRIT_VISION_CORRUPTION_AUTO_DISABLE
                || currentPercent < DivinationConfig.SPIRIT_VISION_CORRUPTION_DISABLE_THRESHOLD
                || tag.getInt(CUTOFF_RECHARGE_KEY) > 0) {
            return;
        }
        forceDisableDueToCorruption(watcher);
    }

    /**
     * Applies a lockout and a cutoff recharge window, turns Spirit Vision off, adds a flash
     * effect and stops the player's running divination task.
     */
    private static void forceDisableDueToCorruption(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        // Taking the max means a new cutoff never shortens a lockout that is already longer.
        int lockout = Math.max(tag.getInt(CORRUPTION_LOCKOUT_KEY), DivinationConfig.SPIRIT_VISION_CORRUPTION_LOCKOUT_TICKS);
        tag.putInt(CORRUPTION_LOCKOUT_KEY, lockout);
        tag.putInt(CUTOFF_RECHARGE_KEY, DivinationConfig.SPIRIT_VISION_CORRUPTION_CUTOFF_RECHARGE_TICKS);
        // Resetting the warned flag lets the warning fire again on the next exposure.
        tag.putBoolean(CORRUPTION_WARNED_KEY, false);
        if (isActive(player)) {
            setActive(player, false);
        } else {
            syncState(player, false);
        }
        actionBar(player, Component.translatable("message.lotm.spirit_vision.overwhelmed"), ChatFormatting.RED);
        // Flash lasts 40 ticks at amplifier 0, flagged ambient and visible.
        player.addEffect(new MobEffectInstance(ModEffects.FLASH, 40, 0, true, true));
        // Any running divination task of the player is stopped along with the sight.
        DivinationTaskManager.instance().stopTask(player);
    }

    /** Pushes the current active state to the client. */
    public static void syncState(ServerPlayer player) {
        syncState(player, isActive(player));
    }

    private static void syncState(ServerPlayer player, boolean active) {
        LOTMNetworkHandler.sendToPlayer(new SpiritVisionS2C(active), player);
    }

    private static void sendToggleMessage(ServerPlayer player, boolean active) {
        Component message = Component.translatable(active
                ? "message.lotm.spirit_vision.enabled"
                : "message.lotm.spirit_vision.disabled")
                .withStyle(active ? ChatFormatting.GREEN : ChatFormatting.GRAY);
        player.displayClientMessage(message, true);
    }

    /**
     * The cast selects the Entity overload; without it this call would resolve to itself and
     * recurse.
     */
    public static boolean isActive(LivingEntity living) {
        return isActive((Entity) living);
    }
}
