/*
 * Runs every divination search on the server, one per owner, and turns a found target into a
 * guiding thread with decoys. It also shares threads with nearby watchers who have spirit vision,
 * lets other players seize and sever them, and punishes casters whose search touches a hostile
 * anti-divination bubble or player. tickAll is called with a ServerLevel and drives, in order, the
 * retaliation damage-over-time entries, the late-entry bubble checks and every task (movement
 * rules, upkeep, the cast spiral, the strategy step, bubble checks and the result), then guidance,
 * cut holds and debug ribbons. All state sits in per-UUID maps on the single instance;
 * clearTaskState is the shared teardown, and broadcastRibbonCleanup both empties the thread cache
 * for a task and tells every client to drop its ribbons. A task's id is also its ribbon id from
 * casting through guidance, which lets a successful search hand its thread to guidance without a
 * cleanup in between.
 */
package net.prinovan.lotm.divination.task;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.prinovan.lotm.LOTM;
import net.prinovan.lotm.beyonder.pathway.apprentice.AstrologerSequence;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.divination.DivinationConfig;
import net.prinovan.lotm.divination.DivinationFocus;
import net.prinovan.lotm.divination.DivinationQueryHandler;
import net.prinovan.lotm.divination.strategy.BiomeSearchStrategy;
import net.prinovan.lotm.divination.strategy.BlockSearchStrategy;
import net.prinovan.lotm.divination.strategy.EntitySearchStrategy;
import net.prinovan.lotm.divination.strategy.POISearchStrategy;
import net.prinovan.lotm.divination.strategy.PlayerSearchStrategy;
import net.prinovan.lotm.divination.strategy.SearchStrategy;
import net.prinovan.lotm.divination.strategy.StructureSearchStrategy;
import net.prinovan.lotm.entity.testing.TestingPlayerRegistry;
import net.prinovan.lotm.init.DamageTypeInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.divination.DivinationQuery;
import net.prinovan.lotm.item.divination.DivinationTargetType;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.DivinationPathUpdateS2C;
import net.prinovan.lotm.networking.packet.DivinationResultS2C;
import net.prinovan.lotm.networking.packet.DivinationRibbonCleanupS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.SpiritVisionHelper;
import net.prinovan.lotm.util.effect.ModEffects;

public class DivinationTaskManager {
    /**
     * The one instance holding every per-owner map below; the constructor is private, so
     * instance() and get() are the only ways to reach it.
     */
    private static final DivinationTaskManager INSTANCE = new DivinationTaskManager();
    /**
     * Used as the divisor for interference noise in sendResult, with a floor of 1 there.
     */
    public static final int DIVINATION_MAX = DivinationConfig.MAX_DIVINATION_LEVEL;
    /**
     * Fixed color for debug marker ribbons in sendDebugRibbon, used there instead of
     * ribbonColorFor.
     */
    private static final int DEBUG_DIVINATION_COLOR = 0x5AD5FF;

    /** Pool of ribbon colors; each channeler gets one by the hash of their owner UUID. */
    private static final int[] GUIDANCE_RIBBON_COLOR_POOL = {
            0xFF2222, 0x2276FF, 0x33CC66, 0xE0A62B,
            0xB833E0, 0x2BC8C8, 0xE0562B, 0xE02B8E
    };

    /** Deterministic color for a channeler's ribbon, unless the owner has an override. */
    public static int ribbonColorFor(@Nullable UUID ownerId) {
        // A null owner gets the first pool color. The per-player override is honoured only when
        // the owner is online on the current server; otherwise the color comes from the hash
        // below.
        if (ownerId == null) return GUIDANCE_RIBBON_COLOR_POOL[0];
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            ServerPlayer owner = server.getPlayerList().getPlayer(ownerId);
            if (owner != null) {
                BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(owner);
                if (holder != null && holder.hasRibbonColorOverride()) {
                    return holder.getRibbonColorOverride(); // debug per-player override
                }
            }
        }
        // floorMod keeps the index in 0..7 even for a negative hash code: a hash of -3 gives 5,
        // where % would give -3. The hash depends only on the UUID, so a channeler's ribbon keeps
        // one color for every viewer and across sessions.
        int idx = Math.floorMod(ownerId.hashCode(), GUIDANCE_RIBBON_COLOR_POOL.length);
        return GUIDANCE_RIBBON_COLOR_POOL[idx];
    }
    /**
     * Window of 40 ticks in which shouldEmitDefenseMessage suppresses a repeat of the same
     * defender, medium and gate line to a caster.
     */
    private static final int DEFENSE_MESSAGE_COOLDOWN_TICKS = 40;
    /**
     * How long after a bubble encounter a caster who walks into that bubble
     * still triggers its retaliation.
     */
    private static final int LATE_ENTRY_RETALIATION_TTL_TICKS = 20 * 60;

    /**
     * Pairs a non-allied player with the bubble snapshot read this tick. collectBubbleThreats
     * builds the list, and the interference, target and post-success checks each pick the deepest
     * bubble from it.
     */
    private static final class BubbleThreat {
        final ServerPlayer defender;
        final AntiDivinationBubbleManager.BubbleSnapshot snapshot;

        BubbleThreat(ServerPlayer defender, AntiDivinationBubbleManager.BubbleSnapshot snapshot) {
            this.defender = defender;
            this.snapshot = snapshot;
        }
    }

    /**
     * Depth of the deepest point found inside a bubble, as a 0..1 fraction of its radius, plus
     * where that point is; contact stays null when nothing penetrated.
     */
    private record PenetrationSample(double ratio, @Nullable Vec3 contact) {}

    /**
     * Selects the payload rules in applyDivinationDefense. BUBBLE scales severity by penetration
     * depth and uses the bubble potentials times the defender's sequence scale. DIRECT_PLAYER
     * floors severity at 0.85, uses the direct potentials and also adds mining fatigue.
     */
    private enum DefenseMedium {
        BUBBLE,
        DIRECT_PLAYER
    }

    /**
     * Outcome tiers from evaluateSkillGate, worst first. damageFactor multiplies every payload, so
     * the two zero-factor successes deal no damage, corruption, damage-over-time or status effects
     * and differ only in the caster's message; only the two failures stop the task and alert the
     * defender.
     */
    private enum DefenseGate {
        TOTAL_FAILURE(1.0, true, true),
        PARTIAL_FAILURE(0.5, true, true),
        SUCCESS_BLOODY(0.5, false, false),
        SUCCESS_NOTICE(0.0, false, false),
        SUCCESS_REVEAL(0.0, false, false);

        final double damageFactor;
        final boolean cancelTask;
        final boolean notifyDefender;

        DefenseGate(double damageFactor, boolean cancelTask, boolean notifyDefender) {
            this.damageFactor = damageFactor;
            this.cancelTask = cancelTask;
            this.notifyDefender = notifyDefender;
        }
    }

    /**
     * Multiplier from the caster-to-defender sequence gap. It multiplies the gate factor, so a
     * zero here cancels the whole payload just as a zero gate does.
     */
    private record SequenceMitigation(double damageFactor) {}

    /**
     * Ongoing backlash on one caster, stored in retaliationDots under the caster's UUID, so each
     * caster carries at most one. ticksRemaining counts down only on ticks where the caster is in
     * the level being ticked. lastEffectPulseTick starts at Long.MIN_VALUE, so the first tick
     * always applies the status pulse.
     */
    private static final class RetaliationDoT {
        final UUID defenderId;
        final UUID attackerId;
        final float damagePerTick;
        final int effectInterval;
        int ticksRemaining;
        long lastEffectPulseTick = Long.MIN_VALUE;

        RetaliationDoT(UUID defenderId, UUID attackerId, float damagePerTick, int ticksRemaining, int effectInterval) {
            this.defenderId = defenderId;
            this.attackerId = attackerId;
            this.damagePerTick = damagePerTick;
            this.ticksRemaining = ticksRemaining;
            this.effectInterval = effectInterval;
        }
    }

    /**
     * Last defense message sent to a caster, one per caster in lastDefenseMessages. A new line is
     * suppressed only when defender, medium and gate all match this stamp and fewer than
     * DEFENSE_MESSAGE_COOLDOWN_TICKS have passed.
     */
    private static final class DefenseMessageStamp {
        final UUID defenderId;
        final DefenseMedium medium;
        final DefenseGate gate;
        final long tick;

        DefenseMessageStamp(UUID defenderId, DefenseMedium medium, DefenseGate gate, long tick) {
            this.defenderId = defenderId;
            this.medium = medium;
            this.gate = gate;
            this.tick = tick;
        }
    }

    /**
     * Remembers a bubble that the caster's found target or body was inside at success. Center and
     * radius are frozen at that moment rather than following the defender. Until expiresTick,
     * walking into that sphere retaliates once per entry, and wasInsideLastTick turns continuous
     * presence into a single trigger.
     */
    private static final class LateEntryBubbleContext {
        final UUID defenderId;
        final Vec3 center;
        final double radius;
        final ResourceKey<Level> dimension;
        final long expiresTick;
        boolean wasInsideLastTick = false;
        long lastTriggerTick = Long.MIN_VALUE;

        LateEntryBubbleContext(UUID defenderId, Vec3 center, double radius, ResourceKey<Level> dimension, long expiresTick) {
            this.defenderId = defenderId;
            this.center = center;
            this.radius = radius;
            this.dimension = dimension;
            this.expiresTick = expiresTick;
        }
    }

    /**
     * Record equality on both UUIDs lets a freshly built key match the stored one. A key in
     * activeBubbleContacts means that defender has already retaliated for the current unbroken
     * contact, so the same penetration does not punish the caster every tick.
     */
    private record BubbleContactKey(UUID casterId, UUID defenderId) {}

    /**
     * Per-marker throttle for debug ribbons: the last send tick and anchor, plus the dimension, so
     * cleanup only judges markers belonging to the level being ticked.
     */
    private static final class DebugDivinationState {
        long lastSentTick = Long.MIN_VALUE;
        Vec3 lastAnchor = null;
        ResourceKey<Level> dimension = Level.OVERWORLD;
    }

    /**
     * Both accessors return the same instance.
     */
    public static DivinationTaskManager instance() {
        return INSTANCE;
    }

    public static DivinationTaskManager get() {
        return INSTANCE;
    }

    /** Deterministic pseudo-identity for a decoy ribbon -- no per-decoy state storage. */
    private static UUID deriveDecoyId(UUID baseId, int index) {
        // XORs the base id's halves with index-dependent products, so the same base id and index
        // always yield the same UUID while different indices give different ones.
        // generateGuidanceDecoys passes 200 + i, and computeFuzzOffset seeded from the result
        // gives each decoy its own stable offset.
        long msb = baseId.getMostSignificantBits() ^ 0x5EC0DEC0A15E00L ^ (index * -7046029254386353131L);
        long lsb = baseId.getLeastSignificantBits() ^ 0xC0FEBABEF00DL ^ ((index + 1) * 7146057691284786197L);
        return new UUID(msb, lsb);
    }

    /**
     * Single emission gate for every divination thread packet.
     * Records the thread in the cache, sends it to its owner if they have
     * spirit vision active, and fans it out to nearby watchers with spirit
     * vision: with the owner's name if the watcher's sequence gap over the
     * owner reaches the identify gap, anonymous otherwise.
     */
    private void shareThread(ServerPlayer owner, DivinationPathUpdateS2C packet, UUID threadId,
            UUID taskId, DivinationThreadCache.Kind kind, boolean decoy, List<Vec3> points) {
        // The thread is recorded before anything is sent, so startCut can find it even when nobody
        // can see it. When record yields no entry, only the owner may receive the packet and the
        // watcher fan-out is skipped.
        DivinationThreadCache.ThreadEntry entry =
                threadCache.record(owner, threadId, taskId, kind, decoy, points);

        // The owner sees their own thread only while spirit vision is active, but the cache entry
        // above is kept either way.
        if (SpiritVisionHelper.isActive(owner)) LOTMNetworkHandler.sendToPlayer(packet, owner);
        if (entry == null) return;

        double shareRadius = DivinationConfig.RIBBON_SHARE_RADIUS;
        DivinationPathUpdateS2C anonymous = null;
        DivinationPathUpdateS2C named = null;
        // Watchers come only from the owner's level. The owner is excluded because they were
        // handled above.
        for (ServerPlayer watcher : owner.serverLevel().players()) {
            if (watcher == owner || !SpiritVisionHelper.isActive(watcher)) continue;
            Vec3 eye = watcher.getEyePosition();
            // A cheap test against the inflated bounding box runs first, then the exact distance
            // from the watcher's eye to the thread.
            if (!entry.bounds.inflate(shareRadius).contains(eye)) continue;
            if (entry.distanceTo(eye) > shareRadius) continue;
            // The named and anonymous packets are each built on the first watcher that needs them
            // and reused for the rest, so a busy area builds at most two variants per send.
            if (BeyonderUtil.sequenceGap(watcher, owner)
                    >= DivinationConfig.RIBBON_IDENTIFY_MIN_GAP) {
                if (named == null) named = packet.forWatcher(owner.getName().getString());
                LOTMNetworkHandler.sendToPlayer(named, watcher);
            } else {
                if (anonymous == null) anonymous = packet.forWatcher(null);
                LOTMNetworkHandler.sendToPlayer(anonymous, watcher);
            }
        }
    }

    // ==================== THREAD CUTTING ====================

    /**
     * An in-progress hold to snap a nearby thread, one per cutter. Range and
     * alliance are checked once at start; ticks check that the cutter stays
     * still, keeps spirit vision and can pay the upkeep.
     */
    private static final class CutHold {
        final UUID cutterId;
        final UUID ownerId;
        final UUID taskId;
        final UUID threadId;
        final boolean decoy;
        final Vec3 anchor; // cutter position when the hold began
        int ticksLeft;
        int secondTicksLeft = 20; // countdown to the next per-second upkeep payment

        CutHold(UUID cutterId, UUID ownerId, UUID taskId, UUID threadId, boolean decoy,
                Vec3 anchor, int ticksLeft) {
            this.cutterId = cutterId;
            this.ownerId = ownerId;
            this.taskId = taskId;
            this.threadId = threadId;
            this.decoy = decoy;
            this.anchor = anchor;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * Silent refusals cover a cutter without spirit vision, one holding an item in the main hand,
     * and one already holding a cut. Only the ally and spirituality refusals explain themselves to
     * the cutter.
     */
    public void startCut(ServerPlayer cutter, UUID threadId) {
        if (!SpiritVisionHelper.isActive(cutter) || !cutter.getMainHandItem().isEmpty()
                || activeCuts.containsKey(cutter.getUUID())) {
            return;
        }
        // Threads are looked up in the cutter's own level, so only threads recorded there can be
        // seized.
        DivinationThreadCache.ThreadEntry thread = threadCache.get(cutter.serverLevel(), threadId);
        if (thread == null) {
            return;
        }
        // The owner must be online somewhere on the server and must not be the cutter.
        ServerPlayer owner = cutter.server.getPlayerList().getPlayer(thread.ownerId);
        if (owner == null || owner == cutter) {
            return;
        }
        // Distance is measured from the cutter's eye to the thread; the slack widens the
        // configured reach.
        if (thread.distanceTo(cutter.getEyePosition())
                > DivinationConfig.RIBBON_CUT_REACH_BLOCKS + DivinationConfig.RIBBON_CUT_REACH_SLACK) {
            return;
        }
        if (BeyonderUtil.areAllies(cutter, owner)) {
            cutter.displayClientMessage(Component.literal("You can't cut an ally's thread.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Seizing needs the same sequence gap that lets a watcher see the owner's name on the
        // thread. Below it, the attempt is ignored without a message.
        if (BeyonderUtil.sequenceGap(cutter, owner) < DivinationConfig.RIBBON_IDENTIFY_MIN_GAP) {
            return;
        }
        // The price of seizing is the owner's own cast cost. A thread whose task and guidance have
        // both moved on returns -1 and cannot be seized.
        int castCost = castCostOf(owner.getUUID(), thread.taskId);
        if (castCost < 0) {
            return;
        }
        if (BeyonderUtil.getSpirituality(cutter) < castCost) {
            cutter.displayClientMessage(Component.literal("You don't have enough spirituality to take hold of this thread.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Cost and sanity are paid before the hold starts, and tickCuts never refunds them if the
        // hold later fails.
        BeyonderUtil.useSpirituality(cutter, castCost);
        SanityUtil.decreaseSanity(cutter, DivinationConfig.RIBBON_CUT_SANITY_COST);
        // One hold per cutter, keyed by the cutter's UUID and lasting RIBBON_CUT_HOLD_SECONDS * 20
        // ticks. The cutter's current position becomes the anchor they must not leave.
        activeCuts.put(cutter.getUUID(), new CutHold(cutter.getUUID(), owner.getUUID(), thread.taskId, threadId,
                thread.decoy, cutter.position(), DivinationConfig.RIBBON_CUT_HOLD_SECONDS * 20));
        // The owner's screen shakes from the moment the thread is seized, signalling that someone
        // holds it.
        shakeCaster(owner);
        cutter.displayClientMessage(Component.literal("You seize the thread. Hold still...")
                .withStyle(ChatFormatting.AQUA), true);
    }

    /**
     * Holds advance only on the level where their cutter stands. A cutter elsewhere is skipped,
     * and the hold is dropped only once that cutter is offline.
     */
    private void tickCuts(ServerLevel level) {
        if (activeCuts.isEmpty()) {
            return;
        }
        Iterator<CutHold> it = activeCuts.values().iterator();
        while (it.hasNext()) {
            CutHold hold = it.next();
            ServerPlayer cutter = level.getPlayerByUUID(hold.cutterId) instanceof ServerPlayer sp ? sp : null;
            // The owner is looked up server-wide, so an owner on another level still counts as
            // present.
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(hold.ownerId);
            if (cutter == null) {
                // Cutter on another level: only drop the hold once they logged out.
                if (level.getServer().getPlayerList().getPlayer(hold.cutterId) == null) {
                    it.remove();
                    stopShake(owner);
                }
                continue;
            }
            String failure = null;
            // Failure checks run in priority order, and only the first matching reason is shown:
            // the thread is no longer live, the cutter is dead or lost spirit vision, the cutter
            // moved, or the cutter cannot pay the per-second upkeep.
            if (owner == null || !isThreadLive(hold)) {
                failure = "The thread fades before you can sever it.";
            } else if (!cutter.isAlive() || !SpiritVisionHelper.isActive(cutter)) {
                failure = "You lose sight of the thread, and it slips away.";
            } else if (cutter.position().distanceToSqr(hold.anchor) > 0.25) {
                failure = "You move, and the thread slips from your grasp.";
            } else if (--hold.secondTicksLeft <= 0) {
                hold.secondTicksLeft = 20;
                // The cutter pays the owner's current per-second upkeep times
                // RIBBON_CUT_UPKEEP_MULTIPLIER, rounded up. For example, an upkeep of 3.2 with a
                // multiplier of 1.5 gives 4.8, so the cutter pays 5 spirituality.
                int payment = (int) Math.ceil(Math.max(0.0, currentUpkeepOf(owner, hold.taskId))
                        * DivinationConfig.RIBBON_CUT_UPKEEP_MULTIPLIER);
                if (BeyonderUtil.getSpirituality(cutter) < payment) {
                    failure = "Your spirituality gives out, and the thread slips away.";
                } else {
                    if (payment > 0) {
                        BeyonderUtil.useSpirituality(cutter, payment);
                    }
                    // Each payment re-applies the 25-tick shake, which outlasts the 20-tick
                    // payment interval, so the owner keeps shaking for the whole hold.
                    shakeCaster(owner);
                }
            }
            // Any failure drops the hold and stops the shake, but leaves the owner's thread and
            // task untouched.
            if (failure != null) {
                cutter.displayClientMessage(Component.literal(failure).withStyle(ChatFormatting.RED), true);
                it.remove();
                stopShake(owner);
                continue;
            }
            // The hold completes when its countdown reaches zero. It is removed and the shake
            // stopped before completeCut, so a finished hold is never processed again.
            if (--hold.ticksLeft <= 0) {
                it.remove();
                stopShake(owner);
                completeCut(cutter, owner, hold);
            }
        }
    }

    /**
     * Completing a cut on a decoy removes only that decoy. On the real thread it ends the owner's
     * task and guidance and punishes the owner.
     */
    private void completeCut(ServerPlayer cutter, ServerPlayer owner, CutHold hold) {
        cutter.displayClientMessage(Component.literal("You sever the thread.").withStyle(ChatFormatting.AQUA), true);
        if (hold.decoy) {
            // A cut decoy only vanishes; the real thread stays.
            GuidanceState guidance = activeGuidance.get(owner.getUUID());
            if (guidance != null) {
                // Dropping the DecoyLine stops sendGuidanceRibbon from redrawing it. The cleanup
                // packet below names both the task and this one thread id.
                guidance.decoyLines.removeIf(line -> line.ribbonId.equals(hold.threadId));
            }
            threadCache.remove(hold.threadId);
            LOTMNetworkHandler.sendToAllPlayers(new DivinationRibbonCleanupS2C(hold.taskId, hold.threadId));
            return;
        }
        // The task may already be gone when only guidance remains. clearTaskState removes guidance
        // and the stored result either way and broadcasts the ribbon cleanup.
        DivinationSearchTask task = tasksByOwner.get(owner.getUUID());
        if (task != null) {
            task.cancel();
        }
        clearTaskState(owner.getUUID(), task, true, true);
        // The backlash hits without knockback, then the owner gets confusion and a chat line so
        // they know the thread was cut rather than expired.
        hurtWithoutKnockback(owner, DamageTypeInit.source(owner.level(), DamageTypeInit.DIVINATION_BACKLASH),
                DivinationConfig.RIBBON_CUT_BACKLASH_DAMAGE);
        BeyonderUtil.applyMobEffect(owner, MobEffects.CONFUSION, DivinationConfig.RIBBON_CUT_CONFUSION_TICKS, 0, false,
                false);
        owner.sendSystemMessage(Component.literal("Your thread was severed.").withStyle(ChatFormatting.RED));
    }

    /**
     * A real thread stays live while the owner's matching task is still channeling or searching,
     * or while the owner's guidance carries the same task id. A decoy stays live only while that
     * guidance still lists it, so cut decoys and ended guidance both count as gone.
     */
    private boolean isThreadLive(CutHold hold) {
        DivinationSearchTask task = tasksByOwner.get(hold.ownerId);
        boolean searching = task != null && task.taskId.equals(hold.taskId)
                && (task.state == DivinationSearchTask.State.CHANNELING
                || task.state == DivinationSearchTask.State.SEARCHING);
        GuidanceState guidance = activeGuidance.get(hold.ownerId);
        boolean guiding = guidance != null && guidance.taskId.equals(hold.taskId);
        if (hold.decoy) {
            return guiding && guidance.decoyLines.stream().anyMatch(line -> line.ribbonId.equals(hold.threadId));
        }
        return searching || guiding;
    }

    /** Cast cost of the owner's matching task or guidance, or -1 if neither matches. */
    private int castCostOf(UUID ownerId, UUID taskId) {
        // The running task is checked before guidance. Both are matched by task id, so a hold
        // against an older task finds nothing.
        DivinationSearchTask task = tasksByOwner.get(ownerId);
        if (task != null && task.taskId.equals(taskId)) {
            return task.submitCost;
        }
        GuidanceState guidance = activeGuidance.get(ownerId);
        if (guidance != null && guidance.taskId.equals(taskId)) {
            return guidance.submitCost;
        }
        return -1;
    }

    /**
     * Uses the same lookup order as castCostOf. Search upkeep is computed with the owner's current
     * focus tier, and 0.0 is returned when neither the task nor the guidance matches.
     */
    private double currentUpkeepOf(ServerPlayer owner, UUID taskId) {
        DivinationSearchTask task = tasksByOwner.get(owner.getUUID());
        if (task != null && task.taskId.equals(taskId)) {
            return computeSearchUpkeepPerSecond(owner, task, DivinationFocus.resolve(owner));
        }
        GuidanceState guidance = activeGuidance.get(owner.getUUID());
        if (guidance != null && guidance.taskId.equals(taskId)) {
            return computeGuidanceUpkeepPerSecond(owner, guidance);
        }
        return 0.0;
    }

    private static void shakeCaster(ServerPlayer owner) {
        // 25 ticks outlasts the 20-tick upkeep interval in tickCuts, which keeps the shake
        // continuous while a hold is being paid for.
        BeyonderUtil.applyMobEffect(owner, ModEffects.SCREEN_SHAKE, 25, 0, false, false);
    }

    private static void stopShake(@Nullable ServerPlayer owner) {
        // Null is tolerated because the owner may have logged out while the hold was running.
        if (owner != null) {
            owner.removeEffect(ModEffects.SCREEN_SHAKE);
        }
    }

    /**
     * A null id is ignored. The cache loses every thread of the task, real and decoy. The cleanup
     * goes to every player on the server, not only nearby watchers, since any client may still be
     * drawing it.
     */
    private void broadcastRibbonCleanup(@Nullable UUID taskId) {
        if (taskId == null) {
            return;
        }
        threadCache.removeTask(taskId);
        LOTMNetworkHandler.sendToAllPlayers(new DivinationRibbonCleanupS2C(taskId));
    }

    /**
     * Returns false without a message when the player has neither a task nor guidance. Otherwise
     * the task is cancelled and all ribbons, guidance and the stored result are dropped at once.
     */
    public boolean stopTask(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        UUID ownerId = player.getUUID();
        DivinationSearchTask task = tasksByOwner.get(ownerId);
        if (task == null && !activeGuidance.containsKey(ownerId)) {
            return false;
        }
        if (task != null) {
            task.cancel();
        }
        player.sendSystemMessage(Component.literal("You release your grip on the augury, and the guiding threads unravel.")
                .withStyle(ChatFormatting.GRAY));
        clearTaskState(ownerId, task, true, true);
        return true;
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot in debug logs; for example, (1.25, 64, -3)
     * prints as 1.3,64.0,-3.0.
     */
    private static String formatVec3(@Nullable Vec3 vec) {
        if (vec == null) {
            return "null";
        }
        return String.format(Locale.ROOT, "%.1f,%.1f,%.1f", vec.x, vec.y, vec.z);
    }

    public DivinationThreadCache threadCache() {
        return threadCache;
    }

    /**
     * Private, so INSTANCE stays the only instance.
     */
    private DivinationTaskManager() {}

    public OptionalInt getScanBoxOverride(UUID playerId) {
        // Empty when no override is stored for the player.
        Integer size = scanBoxOverrides.get(playerId);
        return size == null ? OptionalInt.empty() : OptionalInt.of(size.intValue());
    }

    public void setScanBoxOverride(UUID playerId, int sideLength) {
        // A side length of zero or less clears the override instead of storing it.
        if (sideLength <= 0) {
            scanBoxOverrides.remove(playerId);
            return;
        }
        scanBoxOverrides.put(playerId, sideLength);
    }

    public void clearScanBoxOverride(UUID playerId) {
        scanBoxOverrides.remove(playerId);
    }

    /**
     * Only message stamps, defense flags and scan-box overrides are dropped here. A logged-out
     * owner's task is removed by tickAll once the owner is offline, and guidance and cut holds are
     * removed by their own tick loops.
     */
    public void handleLogout(ServerPlayer player) {
        if (player == null) {
            return;
        }
        UUID playerId = player.getUUID();
        lastDefenseMessages.remove(playerId);
        defenseReported.remove(playerId);
        scanBoxOverrides.remove(playerId);
    }

    /**
     * Only search tasks count; active guidance on its own gives false.
     */
    public boolean hasActiveTask(UUID ownerId) {
        return ownerId != null && tasksByOwner.containsKey(ownerId);
    }

    public static boolean checkCanDivinate(ServerPlayer player) {
        // Sends the locked reason in red and returns false, or returns true without a message.
        String reason = lockedReason(player);
        if (reason == null) {
            return true;
        }
        player.sendSystemMessage(Component.literal(reason).withStyle(ChatFormatting.RED));
        return false;
    }

    /** Null when divination is unlocked for this player. */
    @Nullable
    public static String lockedReason(ServerPlayer player) {
        // Fake players always pass. A player who can use spirit vision but cannot yet divinate
        // gets a different reason from one who can do neither.
        if (player instanceof FakePlayer || BeyonderUtil.canDivinate(player)) {
            return null;
        }
        if (BeyonderUtil.canUseSpiritVision(player)) {
            return "You can perceive the spirit world, but your divination is still too weak to draw anything from it.";
        }
        return "Your spirituality is not yet strong enough to reach the spirit world.";
    }

    @Nullable
    public DivinationSearchTask start(ServerPlayer player, DivinationQuery query) {
        // Both arguments must be non-null. A locked player gets the reason message and null, and a
        // target type without a strategy throws.
        Objects.requireNonNull(player);
        Objects.requireNonNull(query);
        if (!checkCanDivinate(player)) {
            return null;
        }
        DivinationTargetType type = query.type();
        // A fresh strategy instance is created for each task, chosen by the query's target type.
        SearchStrategy strategy = switch (type) {
            case POI -> new POISearchStrategy();
            case PLAYER -> new PlayerSearchStrategy();
            case ENTITY -> new EntitySearchStrategy();
            case BIOME -> new BiomeSearchStrategy();
            case BLOCK -> new BlockSearchStrategy();
            case STRUCTURE -> new StructureSearchStrategy();
            default -> null;
        };
        if (strategy == null) {
            throw new IllegalArgumentException("Unsupported divination type: " + type);
        }
        UUID ownerId = player.getUUID();
        UUID taskId = UUID.randomUUID();
        // Budgets are clamped: search points to at least 0, the per-tick budget to at least 1 so
        // it is never zero, and channel ticks to at least 0.
        int remainingBudget = Math.max(0, query.searchPoints());
        int perTickBudget = Math.max(1, query.perTickBudget());
        int channelTicks = Math.max(0, query.minChannelTicks());
        // Search duration follows the player's divination level through DivinationConfig.
        int durationTicks = DivinationConfig.searchDurationTicks(BeyonderUtil.getDivination(player));
        Vec3 anchorPos = player.position();
        Vec3 initialLook = player.getViewVector(1.0F);
        // A non-finite or near-zero look vector is replaced with +Z, so the normalize below never
        // works on a zero vector.
        if (!Double.isFinite(initialLook.lengthSqr()) || initialLook.lengthSqr() < 1.0e-4) {
            initialLook = new Vec3(0.0, 0.0, 1.0);
        }
        initialLook = initialLook.normalize();
        // Recorded once at start. enforceChannelMovement cancels a task begun with a true focus if
        // the focus tier later drops.
        boolean startedWithFocus = DivinationFocus.resolve(player) == DivinationFocus.FOCUS;
        DivinationSearchTask task = new DivinationSearchTask(ownerId, taskId, query, anchorPos, initialLook, remainingBudget,
                perTickBudget, channelTicks, durationTicks, strategy, startedWithFocus);
        // One task per owner: putting the new task returns the task it replaces.
        DivinationSearchTask previous = tasksByOwner.put(ownerId, task);
        if (previous != null) {
            previous.cancel();
            broadcastRibbonCleanup(previous.taskId); // stale client ribbon from the replaced task
        }
        // Starting a new search ends any guidance left from an earlier success.
        GuidanceState previousGuidance = activeGuidance.remove(ownerId);
        if (previousGuidance != null) broadcastRibbonCleanup(previousGuidance.taskId); // guidance that doesn't carry over
        // Per-channel flags are reset, so the new task announces itself, sends its first spiral at
        // once, and can report defenses and results afresh.
        channelingAnnounced.remove(ownerId);
        channelingRibbonHeartbeat.remove(ownerId);
        defenseReported.remove(ownerId);
        recentResults.remove(ownerId);
        return task;
    }

    /**
     * Handles one ServerLevel per call. Task-independent systems run first, and when no task
     * exists, the guidance, cut and debug loops still run.
     */
    public void tickAll(ServerLevel level) {
        tickRetaliationDots(level);
        tickLateEntryBubbleContexts(level);
        if (tasksByOwner.isEmpty()) {
            tickGuidance(level);
            tickCuts(level);
            tickDebugDivination(level);
            return;
        }
        // Finished or orphaned owners are collected and removed after the loop, because
        // clearTaskState changes tasksByOwner.
        List<UUID> toRemove = new ArrayList<>();
        for (Object2ObjectMap.Entry<UUID, DivinationSearchTask> entry : tasksByOwner.object2ObjectEntrySet()) {
            UUID ownerId = entry.getKey();
            DivinationSearchTask task = entry.getValue();
            // An owner not resolvable on this level is skipped here. The task is dropped only when
            // the owner is neither a testing proxy nor online anywhere.
            ServerPlayer owner = resolveOwner(level, ownerId);
            if (owner == null) {
                ServerPlayer proxy = TestingPlayerRegistry.get(ownerId);
                if (proxy != null && proxy.serverLevel() != level) continue; // wrong tick level
                ServerPlayer anyLevelOwner = level.getServer().getPlayerList().getPlayer(ownerId);
                if (proxy == null && anyLevelOwner == null) toRemove.add(ownerId);
                continue;
            }
            // The focus tier is resolved once and shared by the movement check, the upkeep and the
            // spiral for this tick.
            DivinationFocus focusTier = DivinationFocus.resolve(owner);
            if (task.state == DivinationSearchTask.State.CHANNELING || task.state == DivinationSearchTask.State.SEARCHING) {
                enforceChannelMovement(owner, task, focusTier);
            }
            boolean activeFocus = task.state == DivinationSearchTask.State.CHANNELING || task.state == DivinationSearchTask.State.SEARCHING;
            if (activeFocus && task.state != DivinationSearchTask.State.CANCELLED) {
                // Channeling and searching tasks pay upkeep and refresh the cast spiral here,
                // before the strategy advances.
                handleActiveFocusTick(level, owner, task, focusTier);
            }
            DivinationSearchTask.State transition = null;
            if (task.state != DivinationSearchTask.State.CANCELLED) {
                // The state returned by the step drives the outcome checks below; cancelled tasks
                // are not stepped.
                transition = task.tick(level);
            }
            // While the task is searching, the waypoints so far and any found position are tested
            // against hostile bubbles every tick. A cancelling defense overrides whatever the step
            // returned.
            if (task.state == DivinationSearchTask.State.SEARCHING) {
                List<Vec3> points = snapshotPathSamples(task, owner);
                if (handleBubbleInterference(level, owner, task, points)) {
                    transition = DivinationSearchTask.State.STOPPED_BY_INTERFERENCE;
                }
            }
            // A found non-player target sitting inside a hostile bubble can still turn success
            // into interference; player targets are excluded from this check.
            if (transition == DivinationSearchTask.State.SUCCESS && task.foundPos != null && task.query.type() != DivinationTargetType.PLAYER) {
                Vec3 targetCenter = Vec3.atCenterOf(task.foundPos);
                boolean allowed = handleTargetBubbleOccupation(level, owner, task, targetCenter);
                if (!allowed) {
                    transition = DivinationSearchTask.State.STOPPED_BY_INTERFERENCE;
                }
            }
            // After a success that survived the checks, a caster standing in a hostile bubble is
            // punished and the bubble is remembered for late entry, but the success stands.
            if (transition == DivinationSearchTask.State.SUCCESS) {
                handleOwnerBubbleEntryAfterSuccess(level, owner, task);
            }
            // Any end state, including a cancel made earlier this tick by the movement or upkeep
            // checks, sends the result and schedules removal.
            if (transition == DivinationSearchTask.State.SUCCESS
                    || transition == DivinationSearchTask.State.FAIL
                    || transition == DivinationSearchTask.State.STOPPED_BY_INTERFERENCE
                    || task.state == DivinationSearchTask.State.CANCELLED) {
                sendResult(level, ownerId, task);
                toRemove.add(ownerId);
            }
        }
        // removeGuidance and dropRecentResult are false, so guidance started by sendResult and the
        // summary for consumeResult both survive. clearTaskState also skips the ribbon cleanup
        // when that guidance reuses the task id.
        for (UUID uuid : toRemove) {
            DivinationSearchTask removed = tasksByOwner.get(uuid);
            clearTaskState(uuid, removed, false, false);
        }
        tickGuidance(level);
        tickCuts(level);
        tickDebugDivination(level);
    }

    /**
     * Applies each running backlash entry once per tick while its caster is on this level.
     */
    private void tickRetaliationDots(ServerLevel level) {
        if (retaliationDots.isEmpty()) {
            return;
        }
        long gameTime = level.getGameTime();
        Iterator<Map.Entry<UUID, RetaliationDoT>> iterator = retaliationDots.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, RetaliationDoT> entry = iterator.next();
            RetaliationDoT dot = entry.getValue();
            ServerPlayer caster = level.getServer().getPlayerList().getPlayer(entry.getKey());
            // An entry ends when its caster is offline or dead.
            if (caster == null || !caster.isAlive()) {
                iterator.remove();
                continue;
            }
            // Casters on other levels are skipped without counting down, so the remaining duration
            // only runs where the caster is.
            if (!caster.serverLevel().dimension().equals(level.dimension())) {
                continue;
            }
            // Damage lands every tick. The defender is credited when resolvable on the caster's
            // level.
            if (dot.damagePerTick > 0.0F) {
                hurtWithoutKnockback(caster, createBacklashDamageSource(caster, dot.defenderId), dot.damagePerTick);
            }
            // Confusion and slowness are reapplied every interval with a duration of exactly one
            // interval, so they stay on without building up. With an interval of 40, pulses at
            // ticks 0, 40 and 80 each last 40 ticks.
            int interval = Math.max(1, dot.effectInterval);
            if (dot.lastEffectPulseTick == Long.MIN_VALUE || gameTime - dot.lastEffectPulseTick >= interval) {
                dot.lastEffectPulseTick = gameTime;
                BeyonderUtil.applyMobEffect(caster, MobEffects.CONFUSION, interval, 0, false, false);
                BeyonderUtil.applyMobEffect(caster, MobEffects.MOVEMENT_SLOWDOWN, interval, 0, false, false);
            }
            dot.ticksRemaining--;
            if (dot.ticksRemaining <= 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Edge-triggered late-entry retaliation: each context fires once each time its caster goes
     * from outside to inside the remembered sphere.
     */
    private void tickLateEntryBubbleContexts(ServerLevel level) {
        if (pendingLateEntryBubbles.isEmpty()) {
            return;
        }
        long gameTime = level.getGameTime();
        List<UUID> toRemove = null;
        for (Map.Entry<UUID, LateEntryBubbleContext> entry : pendingLateEntryBubbles.entrySet()) {
            UUID casterId = entry.getKey();
            LateEntryBubbleContext context = entry.getValue();
            // Each level ticks every context. Contexts for other dimensions are left as they are
            // and are never removed here.
            if (!context.dimension.equals(level.dimension())) {
                continue;
            }
            // An expired context, a caster who is offline or dead, a defender who is gone or
            // unprotected, and a zero radius all drop the context and release the contact.
            // Removals are collected and applied after the loop.
            if (context.expiresTick <= gameTime) {
                if (toRemove == null) {
                    toRemove = new ArrayList<>();
                }
                toRemove.add(casterId);
                releaseBubbleContact(casterId, context.defenderId);
                continue;
            }
            ServerPlayer caster = resolveOwner(level, casterId);
            if (caster == null || !caster.isAlive()) {
                if (toRemove == null) {
                    toRemove = new ArrayList<>();
                }
                toRemove.add(casterId);
                releaseBubbleContact(casterId, context.defenderId);
                continue;
            }
            ServerPlayer defender = level.getServer().getPlayerList().getPlayer(context.defenderId);
            if (defender == null || !defender.isAlive()) {
                if (toRemove == null) {
                    toRemove = new ArrayList<>();
                }
                toRemove.add(casterId);
                releaseBubbleContact(casterId, context.defenderId);
                continue;
            }
            // The defender's bubble must still be active, but the sphere tested is the remembered
            // one, not the bubble's current position.
            if (!AntiDivinationBubbleManager.get().getProtectiveBubble(defender).active()) {
                if (toRemove == null) {
                    toRemove = new ArrayList<>();
                }
                toRemove.add(casterId);
                releaseBubbleContact(casterId, context.defenderId);
                continue;
            }
            double radius = Math.max(0.0, context.radius);
            if (radius <= 0.0) {
                if (toRemove == null) {
                    toRemove = new ArrayList<>();
                }
                toRemove.add(casterId);
                releaseBubbleContact(casterId, context.defenderId);
                continue;
            }
            double distSq = caster.position().distanceToSqr(context.center);
            double radiusSq = radius * radius;
            boolean inside = distSq <= radiusSq;
            // Leaving resets the edge and releases the contact, so the next entry can retaliate
            // again.
            if (!inside) {
                context.wasInsideLastTick = false;
                releaseBubbleContact(casterId, context.defenderId);
                continue;
            }
            // A caster still inside since the last trigger causes no repeat.
            if (context.wasInsideLastTick) {
                continue;
            }
            // Depth is measured at the caster's position: radius 8 with the caster 6 blocks from
            // center gives 0.25. A caster exactly on the surface gives 0 and waits for a deeper
            // step.
            double penetrationRatio = computeBubblePenetrationRatio(radius, distSq);
            if (penetrationRatio <= 0.0) {
                continue;
            }
            // The contact is marked active, so handleBubbleInterference won't also retaliate for
            // the same caster and defender.
            activateBubbleContact(casterId, context.defenderId);
            applyDivinationDefense(caster, defender, caster.position(), DefenseMedium.BUBBLE, penetrationRatio);
            context.wasInsideLastTick = true;
            context.lastTriggerTick = gameTime;
        }
        if (toRemove != null) {
            for (UUID casterId : toRemove) {
                pendingLateEntryBubbles.remove(casterId);
            }
        }
    }

    /**
     * Runs on each tick the task channels or searches. The last position is stored before any
     * check, so speed is always measured over one tick.
     */
    private void enforceChannelMovement(ServerPlayer owner, DivinationSearchTask task, DivinationFocus focusTier) {
        Vec3 currentPos = owner.position();
        Vec3 lastPos = lastFocusMovePos.put(owner.getUUID(), currentPos);
        // A task begun with a true focus is cancelled as soon as the focus tier drops.
        if (task.startedWithFocus && focusTier != DivinationFocus.FOCUS) {
            owner.sendSystemMessage(Component.literal("Your grip loosens, and the vision slips from your grasp.")
                    .withStyle(ChatFormatting.RED));
            task.cancel();
            return;
        }
        float divination = BeyonderUtil.getDivination(owner);
        // At FREE_MOVEMENT_LEVEL or above, no movement rule applies.
        if (divination >= DivinationConfig.FREE_MOVEMENT_LEVEL) {
            return;
        }
        // With a focus, or at BARE_HANDS_WALK_LEVEL, walking is allowed under a horizontal speed
        // cap per tick, and vertical motion is ignored. The first tick has no previous position
        // and passes.
        if (focusTier == DivinationFocus.FOCUS || divination >= DivinationConfig.BARE_HANDS_WALK_LEVEL) {
            if (lastPos == null) {
                return;
            }
            double dx = currentPos.x - lastPos.x;
            double dz = currentPos.z - lastPos.z;
            double maxSpeed = DivinationConfig.CHANNEL_FOCUS_MAX_SPEED_BLOCKS_PER_TICK;
            // Squared comparison: a cap of 0.2 blocks per tick rejects a step of dx 0.15 and dz
            // 0.15, because 0.045 > 0.04.
            if ((dx * dx + dz * dz) > maxSpeed * maxSpeed) {
                owner.sendSystemMessage(Component.literal("You move too quickly, and the vision is torn away.")
                        .withStyle(ChatFormatting.RED));
                task.cancel();
            }
            return;
        }
        // Otherwise the caster must stay within 0.2 blocks (squared 0.04) of where the task
        // started, in all three axes.
        if (currentPos.distanceToSqr(task.anchorPos) > 0.04) {
            owner.sendSystemMessage(Component.literal("You shift your footing and the vision slips away.")
                    .withStyle(ChatFormatting.RED));
            task.cancel();
        }
    }

    /**
     * Announces the channel once per task, charges search upkeep, and resends the cast spiral
     * every fifth tick.
     */
    private void handleActiveFocusTick(ServerLevel level, ServerPlayer owner, DivinationSearchTask task, DivinationFocus focusTier) {
        UUID ownerId = owner.getUUID();
        if (BeyonderUtil.hasDivinationFocus(owner)) {
            // Set.add returns true only the first time, so the message appears once until the
            // owner's flags are reset.
            if (channelingAnnounced.add(ownerId)) {
                owner.sendSystemMessage(Component.literal("You steady your focus and begin channeling the guiding thread.")
                        .withStyle(ChatFormatting.AQUA));
            }
        }
        // Fractional upkeep builds up per tick and only whole points are spent. At 7.5 per second,
        // each tick adds 0.375, so the first point is taken on the third tick and 0.125 carries
        // over.
        task.upkeepBuffer += computeSearchUpkeepPerSecond(owner, task, focusTier) / 20.0;
        int spend = (int) task.upkeepBuffer;
        if (spend > 0) {
            // If the caster can't pay the whole amount, nothing is spent, the task is cancelled
            // and the per-channel flags are cleared.
            if (BeyonderUtil.getSpirituality(owner) < spend) {
                owner.sendSystemMessage(Component.literal("Your spirituality runs dry, and the vision fades.")
                        .withStyle(ChatFormatting.RED));
                task.cancel();
                channelingRibbonHeartbeat.remove(ownerId);
                channelingAnnounced.remove(ownerId);
                return;
            }
            task.upkeepBuffer -= spend;
            BeyonderUtil.useSpirituality(owner, spend);
        }
        int refreshEvery = 5;
        // A missing counter defaults to 5, so the first tick of a channel sends at once. After
        // that the counter runs 1..5, and a spiral goes out every 5 ticks.
        int ticks = channelingRibbonHeartbeat.getOrDefault(ownerId, refreshEvery);
        if (ticks >= refreshEvery) {
            channelingRibbonHeartbeat.put(ownerId, 1);
            sendSearchSpiral(level, owner, task, focusTier);
        } else {
            channelingRibbonHeartbeat.put(ownerId, ticks + 1);
        }
    }

    /**
     * Copies the list, so later changes to the task's waypoints don't affect the caller. With no
     * waypoints and no found position, the owner's position is the only point.
     */
    private List<Vec3> snapshotPathSamples(DivinationSearchTask task, ServerPlayer owner) {
        List<Vec3> samples = new ArrayList<>(task.waypoints);
        if (task.foundPos != null) {
            samples.add(Vec3.atCenterOf(task.foundPos));
        }
        if (samples.isEmpty() && owner != null) {
            samples.add(owner.position());
        }
        return samples;
    }

    /**
     * Owner lookup for a level goes through TestingPlayerRegistry.
     */
    private ServerPlayer resolveOwner(ServerLevel level, UUID ownerId) {
        return TestingPlayerRegistry.resolve(level, ownerId);
    }

    /**
     * Cache key for the list below: it is valid only for activePlayersCacheLevel at this game
     * time.
     */
    private long activePlayersCacheGameTime = Long.MIN_VALUE;
    private List<ServerPlayer> activePlayersCache;

    /**
     * Per-tick player snapshot including test proxies, cached per level and
     * game tick. Callers must not modify the returned list.
     */
    private List<ServerPlayer> gatherActivePlayers(ServerLevel level) {
        // A null level yields an empty list.
        if (level == null) {
            return Collections.emptyList();
        }
        long gameTime = level.getGameTime();
        // Several callers in one tick share the list; a different level or tick rebuilds it.
        if (activePlayersCache != null
                && activePlayersCacheLevel == level
                && activePlayersCacheGameTime == gameTime) {
            return activePlayersCache;
        }
        List<ServerPlayer> players = new ArrayList<>(level.players());
        // Test proxies are not in the level's player list; add the ones on this level.
        Collection<? extends ServerPlayer> proxies = TestingPlayerRegistry.players(level);
        if (proxies != null && !proxies.isEmpty()) {
            players.addAll(proxies);
        }
        activePlayersCacheLevel = level;
        activePlayersCacheGameTime = gameTime;
        activePlayersCache = players;
        return players;
    }

    /**
     * Skips the owner, allies, inactive or zero-radius bubbles, and bubbles in another dimension,
     * so every threat returned is live on this level.
     */
    private List<BubbleThreat> collectBubbleThreats(ServerLevel level, ServerPlayer owner) {
        List<BubbleThreat> threats = new ArrayList<>();
        for (ServerPlayer other : gatherActivePlayers(level)) {
            if (other == owner || BeyonderUtil.areAllies(owner, other)) {
                continue;
            }
            AntiDivinationBubbleManager.BubbleSnapshot snapshot = AntiDivinationBubbleManager.get().getProtectiveBubble(other);
            if (!snapshot.active() || snapshot.radius() <= 0.0 || !snapshot.dimension().equals(level.dimension())) {
                continue;
            }
            threats.add(new BubbleThreat(other, snapshot));
        }
        return threats;
    }

    /**
     * Treats the search as a path of anchor, waypoints, found point and owner, and finds for each
     * hostile bubble the deepest point of that path inside it.
     */
    private boolean handleBubbleInterference(ServerLevel level, ServerPlayer owner, DivinationSearchTask task, List<Vec3> samples) {
        List<BubbleThreat> threats = collectBubbleThreats(level, owner);
        if (threats.isEmpty()) {
            return false;
        }
        List<Vec3> evaluationNodes = new ArrayList<>();
        if (task.anchorPos != null) {
            evaluationNodes.add(task.anchorPos);
        }
        if (samples != null && !samples.isEmpty()) {
            evaluationNodes.addAll(samples);
        }
        // The owner's current position closes the path, so the last segment runs from the newest
        // sample back to the caster.
        evaluationNodes.add(owner.position());
        UUID ownerId = owner.getUUID();
        BubbleThreat chosenThreat = null;
        PenetrationSample chosenSample = new PenetrationSample(0.0, null);
        BubbleContactKey chosenKey = null;
        // Bubbles no longer penetrated release their contact. Bubbles already in contact are
        // skipped, so a continuous contact retaliates only once. Among the rest, the deepest
        // penetration wins.
        for (BubbleThreat threat : threats) {
            double radius = Math.max(0.0, threat.snapshot.radius());
            UUID defenderId = threat.defender.getUUID();
            if (radius <= 0.0) {
                releaseBubbleContact(ownerId, defenderId);
                continue;
            }
            PenetrationSample sample = findDeepestPenetration(threat.snapshot.center(), radius, evaluationNodes);
            if (sample.ratio() <= 0.0) {
                releaseBubbleContact(ownerId, defenderId);
                continue;
            }
            if (isBubbleContactActive(ownerId, defenderId)) {
                continue;
            }
            if (sample.ratio() > chosenSample.ratio()) {
                chosenSample = sample;
                chosenThreat = threat;
                chosenKey = new BubbleContactKey(ownerId, defenderId);
            }
        }
        // Only one defense is applied per tick, at the contact point, or at the bubble center when
        // none was recorded. A cancelling gate stops the task and returns true.
        if (chosenThreat != null && chosenSample.ratio() > 0.0) {
            Vec3 impact = chosenSample.contact() != null ? chosenSample.contact() : chosenThreat.snapshot.center();
            if (chosenKey != null) {
                activateBubbleContact(chosenKey.casterId(), chosenKey.defenderId());
            }
            DefenseGate gate = applyDivinationDefense(owner, chosenThreat.defender, impact, DefenseMedium.BUBBLE, chosenSample.ratio());
            if (gate.cancelTask) {
                task.stoppedByInterference();
                return true;
            }
        }
        return false;
    }

    /**
     * Null inputs and an empty threat list let the success stand.
     */
    private boolean handleTargetBubbleOccupation(ServerLevel level, ServerPlayer owner, DivinationSearchTask task, Vec3 targetPoint) {
        if (level == null || owner == null || targetPoint == null) {
            return true;
        }
        List<BubbleThreat> threats = collectBubbleThreats(level, owner);
        if (threats.isEmpty()) {
            return true;
        }
        BubbleThreat chosenThreat = null;
        double bestRatio = 0.0;
        // Picks the deepest bubble around the found point: radius 10 with the target 2 blocks from
        // center gives 0.8.
        for (BubbleThreat threat : threats) {
            double radius = Math.max(0.0, threat.snapshot.radius());
            if (radius <= 0.0) {
                continue;
            }
            double ratio = computeBubblePenetrationRatio(radius, threat.snapshot.center().distanceToSqr(targetPoint));
            if (ratio > bestRatio) {
                bestRatio = ratio;
                chosenThreat = threat;
            }
        }
        // A non-cancelling defense still punishes the caster and registers the bubble for late
        // entry. A cancelling one stops the task and returns false without registering.
        if (chosenThreat != null && bestRatio > 0.0) {
            DefenseGate gate = applyDivinationDefense(owner, chosenThreat.defender, targetPoint, DefenseMedium.BUBBLE, bestRatio);
            if (gate.cancelTask && task != null) {
                task.stoppedByInterference();
                return false;
            }
            registerLateEntryBubble(owner, chosenThreat, level.getGameTime());
            return true;
        }
        return true;
    }

    /**
     * One context per caster: a new registration replaces any earlier one and expires
     * LATE_ENTRY_RETALIATION_TTL_TICKS (1200 ticks) after the given game time.
     */
    private void registerLateEntryBubble(ServerPlayer owner, BubbleThreat threat, long gameTime) {
        if (owner == null || threat == null) {
            return;
        }
        double radius = Math.max(0.0, threat.snapshot.radius());
        if (radius <= 0.0) {
            return;
        }
        Vec3 center = threat.snapshot.center();
        if (center == null) {
            return;
        }
        pendingLateEntryBubbles.put(owner.getUUID(), new LateEntryBubbleContext(threat.defender.getUUID(), center, radius, threat.snapshot.dimension(), gameTime + LATE_ENTRY_RETALIATION_TTL_TICKS));
    }

    /**
     * All three contact helpers ignore null ids.
     */
    private void activateBubbleContact(UUID casterId, UUID defenderId) {
        if (casterId == null || defenderId == null) {
            return;
        }
        activeBubbleContacts.add(new BubbleContactKey(casterId, defenderId));
    }

    private void releaseBubbleContact(UUID casterId, UUID defenderId) {
        if (casterId == null || defenderId == null) {
            return;
        }
        activeBubbleContacts.remove(new BubbleContactKey(casterId, defenderId));
    }

    private boolean isBubbleContactActive(UUID casterId, UUID defenderId) {
        if (casterId == null || defenderId == null) {
            return false;
        }
        return activeBubbleContacts.contains(new BubbleContactKey(casterId, defenderId));
    }

    /**
     * Drops every contact this caster holds, with any defender, when the caster's task state is
     * cleared.
     */
    private void clearBubbleContactsFor(UUID casterId) {
        if (casterId == null) {
            return;
        }
        activeBubbleContacts.removeIf(key -> key.casterId().equals(casterId));
    }

    /**
     * Central teardown for an owner. A given knownTask is removed only while it is still the
     * mapped value, so a newer task put there by start survives. With null, whatever task is
     * mapped is removed.
     */
    private void clearTaskState(UUID ownerId, @Nullable DivinationSearchTask knownTask, boolean removeGuidance, boolean dropRecentResult) {
        if (ownerId == null) {
            return;
        }
        DivinationSearchTask removed = knownTask;
        if (removed == null) {
            removed = tasksByOwner.remove(ownerId);
        } else {
            tasksByOwner.remove(ownerId, removed);
        }
        // A task's end kills its cast ribbon -- but a successful full channel
        // hands straight into guidance under the SAME ribbon id; erasing it
        // there would zap the thread the player is now watching.
        if (removed != null) {
            GuidanceState handoff = activeGuidance.get(ownerId);
            if (handoff == null || !removed.taskId.equals(handoff.taskId)) {
                broadcastRibbonCleanup(removed.taskId);
            }
        }
        // Per-channel bookkeeping is always cleared; guidance and the stored result are cleared
        // only when the flags ask for it.
        lastFocusMovePos.remove(ownerId);
        channelingAnnounced.remove(ownerId);
        channelingRibbonHeartbeat.remove(ownerId);
        defenseReported.remove(ownerId);
        clearBubbleContactsFor(ownerId);
        if (removeGuidance) {
            GuidanceState removedGuidance = activeGuidance.remove(ownerId);
            if (removedGuidance != null) broadcastRibbonCleanup(removedGuidance.taskId);
        }
        if (dropRecentResult) {
            recentResults.remove(ownerId);
        }
    }

    /**
     * Punishes only the deepest hostile bubble around the caster's own position, without
     * cancelling anything. Its registration may replace a late-entry context made by the target
     * check in the same tick.
     */
    private void handleOwnerBubbleEntryAfterSuccess(ServerLevel level, ServerPlayer owner, DivinationSearchTask task) {
        if (level == null || owner == null) {
            return;
        }
        List<BubbleThreat> threats = collectBubbleThreats(level, owner);
        if (threats.isEmpty()) {
            return;
        }
        Vec3 ownerPos = owner.position();
        BubbleThreat chosenThreat = null;
        double bestRatio = 0.0;
        for (BubbleThreat threat : threats) {
            double radius = Math.max(0.0, threat.snapshot.radius());
            if (radius <= 0.0) {
                continue;
            }
            double ratio = computeBubblePenetrationRatio(radius, threat.snapshot.center().distanceToSqr(ownerPos));
            if (ratio > bestRatio) {
                bestRatio = ratio;
                chosenThreat = threat;
            }
        }
        if (chosenThreat != null && bestRatio > 0.0) {
            applyDivinationDefense(owner, chosenThreat.defender, ownerPos, DefenseMedium.BUBBLE, bestRatio);
            registerLateEntryBubble(owner, chosenThreat, level.getGameTime());
        }
    }

    /**
     * Checks every node, then every consecutive segment, and keeps the deepest. An empty list
     * gives ratio 0 with no contact.
     */
    private PenetrationSample findDeepestPenetration(Vec3 center, double radius, List<Vec3> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return new PenetrationSample(0.0, null);
        }
        double bestRatio = 0.0;
        Vec3 bestPoint = null;
        for (Vec3 node : nodes) {
            double ratio = computeBubblePenetrationRatio(radius, center.distanceToSqr(node));
            if (ratio > bestRatio) {
                bestRatio = ratio;
                bestPoint = node;
            }
        }
        for (int i = 0; i < nodes.size() - 1; i++) {
            PenetrationSample segment = evaluateSegmentPenetration(center, nodes.get(i), nodes.get(i + 1), radius);
            if (segment.ratio() > bestRatio) {
                bestRatio = segment.ratio();
                bestPoint = segment.contact();
            }
        }
        return new PenetrationSample(bestRatio, bestPoint);
    }

    /**
     * Projects the center onto the segment and clamps to its ends. For start (0,0,0), end (10,0,0)
     * and center (4,3,0), t is 0.4 and the closest point is (4,0,0), 3 blocks away, so radius 5
     * gives 0.4. A segment shorter than 0.001 blocks uses its start.
     */
    private PenetrationSample evaluateSegmentPenetration(Vec3 center, Vec3 start, Vec3 end, double radius) {
        Vec3 delta = end.subtract(start);
        double lengthSq = delta.lengthSqr();
        if (lengthSq <= 1.0e-6) {
            return new PenetrationSample(computeBubblePenetrationRatio(radius, center.distanceToSqr(start)), start);
        }
        Vec3 startToCenter = center.subtract(start);
        double t = startToCenter.dot(delta) / lengthSq;
        t = Mth.clamp(t, 0.0, 1.0);
        Vec3 closest = start.add(delta.scale(t));
        double ratio = computeBubblePenetrationRatio(radius, center.distanceToSqr(closest));
        return new PenetrationSample(ratio, closest);
    }

    /**
     * Null players let the search continue. A failed gate stops the given task and returns false.
     */
    public boolean handleDirectPlayerDivination(DivinationSearchTask task, ServerPlayer caster, ServerPlayer defender, Vec3 contactPoint) {
        if (caster == null || defender == null) {
            return true;
        }
        if (!passesPlayerGate(caster, defender, contactPoint)) {
            if (task != null) task.stoppedByInterference();
            return false;
        }
        return true;
    }

    /**
     * Just the bulwark gate pass/fail, without consequences for any task.
     */
    public boolean passesPlayerGate(ServerPlayer caster, ServerPlayer defender, Vec3 contactPoint) {
        if (BeyonderUtil.areAllies(caster, defender)) {
            return true;
        }
        // Penetration 1.0 is passed, so direct severity is at its maximum; allies never reach this
        // line and suffer no consequences.
        return !applyDivinationDefense(caster, defender, contactPoint, DefenseMedium.DIRECT_PLAYER, 1.0).cancelTask;
    }

    /**
     * Whether a guiding thread to {@code target} can be drawn AT ALL.
     * Targets with anti-divination above 1 block it when the caster's
     * divination-to-anti ratio falls into total failure.
     */
    public boolean canLocateEntity(ServerPlayer caster, LivingEntity target) {
        if (caster == null || target == null) {
            return true;
        }
        // Anti-divination of 1 or less never blocks. Above it, the caster's divination divided by
        // the target's anti must clear the total-failure threshold; for example, 3 against 6 gives
        // 0.5. Nothing is damaged or messaged here.
        double anti = Math.max(0.0, BeyonderUtil.getAntiDivination(target));
        if (anti <= 1.0) {
            return true;
        }
        double div = Math.max(0.0, BeyonderUtil.getDivination(caster));
        double ratio = div / Math.max(0.0001, anti);
        return evaluateSkillGate(ratio) != DefenseGate.TOTAL_FAILURE;
    }

    /**
     * Resolves the gate and pays every consequence to the caster in one call; the returned gate
     * tells the caller whether to stop.
     */
    private DefenseGate applyDivinationDefense(ServerPlayer caster, ServerPlayer defender, @Nullable Vec3 impactPoint,
            DefenseMedium medium, double penetrationRatio) {
        if (caster == null || defender == null) {
            return DefenseGate.SUCCESS_NOTICE;
        }
        // A missing impact point falls back to the defender's body center; the block position is
        // what the messages show.
        Vec3 resolvedImpact = impactPoint != null ? impactPoint : defender.getBoundingBox().getCenter();
        BlockPos impactPos = BlockPos.containing(resolvedImpact);
        double anti = Math.max(0.0, BeyonderUtil.getAntiDivination(defender));
        double div = Math.max(0.0, BeyonderUtil.getDivination(caster));
        // Zero anti-divination gives an infinite ratio, which lands in the top gate. The 0.0001
        // floor only guards the division.
        double ratio = anti <= 0.0 ? Double.POSITIVE_INFINITY : div / Math.max(0.0001, anti);
        DefenseGate gate = evaluateSkillGate(ratio);
        // Coordinates appear in the caster's line only when the ratio reaches
        // DIVINATION_COORD_ANNOUNCE_RATIO.
        boolean revealDetails = ratio >= DivinationConfig.DIVINATION_COORD_ANNOUNCE_RATIO;
        // Negative sequences map to Integer.MAX_VALUE, which computeBubbleSequenceDamageScale
        // treats as scale 1.0.
        int defenderSequenceValue = sanitizeSequence(BeyonderUtil.getSequence(defender));
        SequenceMitigation mitigation = evaluateSequenceMitigation(caster, defender);
        // Severity is the penetration clamped to 0..1; direct divination always hits at no less
        // than 0.85.
        double severity = Mth.clamp(penetrationRatio, 0.0, 1.0);
        if (medium == DefenseMedium.DIRECT_PLAYER) {
            severity = Math.max(0.85, severity);
        }
        double gateFactor = gate.damageFactor;
        // payloadFactor combines gate and sequence. PARTIAL_FAILURE (0.5) with an equal-sequence
        // mitigation (0.5) gives 0.25, and either factor being zero removes damage, corruption,
        // damage-over-time and effects.
        double payloadFactor = gateFactor * mitigation.damageFactor();
        double bubbleSequenceScale = medium == DefenseMedium.BUBBLE ? computeBubbleSequenceDamageScale(defenderSequenceValue) : 1.0;
        double baseDamage = medium == DefenseMedium.DIRECT_PLAYER ? DivinationConfig.DIVINATION_DIRECT_DAMAGE_POTENTIAL : DivinationConfig.DIVINATION_BUBBLE_DAMAGE_POTENTIAL * bubbleSequenceScale;
        double baseCorruption = medium == DefenseMedium.DIRECT_PLAYER
                ? DivinationConfig.DIVINATION_DIRECT_CORRUPTION_POTENTIAL
                : DivinationConfig.DIVINATION_BUBBLE_CORRUPTION_POTENTIAL * bubbleSequenceScale;
        // For example, a bubble potential of 8, scale 1.0, severity 0.4, payload 0.25 and
        // multiplier 1 deal 0.8 damage.
        double damage = baseDamage * severity * payloadFactor * DivinationConfig.DIVINATION_DAMAGE_MULTIPLIER;
        if (damage > 0) {
            DamageSource backlash = createBacklashDamageSource(caster, defender.getUUID());
            hurtWithoutKnockback(caster, backlash, (float) damage);
        }
        // Corruption is rounded to a whole amount and added under the defender's pathway.
        int corruption = (int) Math.round(baseCorruption * severity * payloadFactor);
        if (corruption > 0) {
            BeyonderUtil.addCorruption(caster, BeyonderUtil.getPathway(defender), corruption);
        }
        if (payloadFactor > 0.0) {
            scheduleRetaliationDoT(caster, defender, medium, severity, payloadFactor);
        }
        applyRetaliationEffects(caster, severity, medium, gateFactor, mitigation.damageFactor());
        // The message cooldown uses the caster's level time. A recorded message then marks
        // defenseReported, which silences the generic interference lines in sendResult.
        long currentTick = caster.serverLevel().getGameTime();
        boolean emitMessages = shouldEmitDefenseMessage(caster.getUUID(), defender.getUUID(), medium, gate, currentTick);
        if (emitMessages) {
            caster.sendSystemMessage(buildCasterLine(gate, medium, defender, impactPos, revealDetails));
            defenseReported.add(caster.getUUID());
        }
        // The defender hears only on the two failure gates, and only when the caster's line was
        // not throttled.
        if (gate.notifyDefender && defender != null && emitMessages) {
            sendDefenderMessage(defender, medium, impactPos);
        }
        return gate;
    }

    /**
     * The max chain forces the thresholds into ascending order, so a tier can shrink to zero width
     * but tiers never overlap. With fail-full 0.5, partial 0.8, success 1.2 and reveal 2.0, a
     * ratio of 1.0 gives SUCCESS_BLOODY.
     */
    private DefenseGate evaluateSkillGate(double ratio) {
        double failFull = Math.max(0.0, DivinationConfig.DIVINATION_DEFENSE_RATIO_FAIL_FULL);
        double failPartial = Math.max(failFull, DivinationConfig.DIVINATION_DEFENSE_RATIO_FAIL_PARTIAL);
        double success = Math.max(failPartial, DivinationConfig.DIVINATION_DEFENSE_RATIO_SUCCESS);
        double reveal = Math.max(success, DivinationConfig.DIVINATION_DEFENSE_RATIO_REVEAL);
        if (ratio < failFull) {
            return DefenseGate.TOTAL_FAILURE;
        }
        if (ratio < failPartial) {
            return DefenseGate.PARTIAL_FAILURE;
        }
        if (ratio < success) {
            return DefenseGate.SUCCESS_BLOODY;
        }
        if (ratio < reveal) {
            return DefenseGate.SUCCESS_NOTICE;
        }
        return DefenseGate.SUCCESS_REVEAL;
    }

    /**
     * Factor by sequenceGap(caster, defender): -1 or lower doubles the payload, 0 halves it, 1
     * quarters it, and 2 or more cancels it entirely.
     */
    private SequenceMitigation evaluateSequenceMitigation(ServerPlayer caster, ServerPlayer defender) {
        int delta = BeyonderUtil.sequenceGap(caster, defender);
        if (delta <= -1) {
            return new SequenceMitigation(2.0);
        }
        if (delta == 0) {
            return new SequenceMitigation(0.5);
        }
        if (delta == 1) {
            return new SequenceMitigation(0.25);
        }
        return new SequenceMitigation(0.0);
    }

    private int sanitizeSequence(int sequence) {
        return sequence < 0 ? Integer.MAX_VALUE : sequence;
    }

    /**
     * An unknown sequence (MAX_VALUE) gives 1.0, 0 or below gives 2.0, 1–2 gives 1.5, 3–4 gives
     * 1.0, and 5 and above gives one third.
     */
    private double computeBubbleSequenceDamageScale(int defenderSequence) {
        if (defenderSequence == Integer.MAX_VALUE) {
            return 1.0;
        } else if (defenderSequence <= 0) {
            return 2.0;
        } else if (defenderSequence <= 2) {
            return 1.5;
        } else if (defenderSequence <= 4) {
            return 1.0;
        } else {
            return 2.0/6.0;
        }
    }

    /**
     * Status effects scale with effectiveSeverity: the larger of penetration severity and the
     * mental payload relative to the direct mental damage, times 1.15 for direct or 0.9 for
     * bubble, clamped to 0..1.
     */
    private void applyRetaliationEffects(ServerPlayer caster, double severity, DefenseMedium medium,
                                         double gateFactor, double sequenceFactor) {
        if (caster == null) {
            return;
        }
        double payloadFactor = gateFactor * sequenceFactor;
        if (payloadFactor <= 0.0) {
            return;
        }
        double baseMental = medium == DefenseMedium.DIRECT_PLAYER ? DivinationConfig.DIVINATION_DIRECT_MENTAL_DAMAGE : DivinationConfig.DIVINATION_BUBBLE_MENTAL_DAMAGE;
        double mentalPayload = baseMental * severity * payloadFactor;
        // Dividing by at least 1 keeps the scalar finite when the configured direct mental damage
        // is tiny.
        double effectScalar = Math.min(1.0, mentalPayload / Math.max(1.0, DivinationConfig.DIVINATION_DIRECT_MENTAL_DAMAGE));
        double mediumScalar = medium == DefenseMedium.DIRECT_PLAYER ? 1.15 : 0.9;
        double effectiveSeverity = Mth.clamp(Math.max(severity, effectScalar) * mediumScalar, 0.0, 1.0);
        int confusionTicks = scaledDuration(DivinationConfig.DIVINATION_RETALIATION_CONFUSION_MIN_TICKS, DivinationConfig.DIVINATION_RETALIATION_CONFUSION_MAX_TICKS, effectiveSeverity);
        int slowTicks = scaledDuration(DivinationConfig.DIVINATION_RETALIATION_SLOW_MIN_TICKS, DivinationConfig.DIVINATION_RETALIATION_SLOW_MAX_TICKS, effectiveSeverity);
        int weaknessTicks = scaledDuration(DivinationConfig.DIVINATION_RETALIATION_WEAKNESS_MIN_TICKS, DivinationConfig.DIVINATION_RETALIATION_WEAKNESS_MAX_TICKS, effectiveSeverity);
        // The amplifier is 2 at 0.9 and above, 1 from 0.55, otherwise 0. Bubble severity 0.5 with
        // a smaller mental scalar gives 0.45: confusion at amplifier 0, slowness (from 0.2) and
        // the weakening effect (from 0.4), but no blindness (from 0.7).
        int amplifier = effectiveSeverity >= 0.9 ? 2 : (effectiveSeverity >= 0.55 ? 1 : 0);
        BeyonderUtil.applyMobEffect(caster, MobEffects.CONFUSION, confusionTicks, amplifier, false, false);
        if (effectiveSeverity >= 0.2) {
            BeyonderUtil.applyMobEffect(caster, MobEffects.MOVEMENT_SLOWDOWN, slowTicks, Math.max(0, amplifier - 1), false, false);
        }
        if (effectiveSeverity >= 0.4) {
            BeyonderUtil.applyMobEffect(caster, MobEffects.WEAKNESS, weaknessTicks, Math.max(0, amplifier - 1), false, false);
        }
        if (effectiveSeverity >= 0.7) {
            BeyonderUtil.applyMobEffect(caster, MobEffects.BLINDNESS, DivinationConfig.DIVINATION_RETALIATION_BLINDNESS_TICKS, 0, false, false);
        }
        // Mining fatigue is added only for direct divination, at the full amplifier.
        if (medium == DefenseMedium.DIRECT_PLAYER) {
            BeyonderUtil.applyMobEffect(caster, MobEffects.DIG_SLOWDOWN, slowTicks, amplifier, false, false);
        }
    }

    /**
     * Bubble hits schedule at full scale. Direct hits clamp severity and payload into 0.3..1, so a
     * payload of 2.0 still counts as 1.
     */
    private void scheduleRetaliationDoT(ServerPlayer caster, ServerPlayer defender, DefenseMedium medium, double severity, double payloadFactor) {
        if (caster == null || defender == null) {
            return;
        }
        int duration = Math.max(20, DivinationConfig.DIVINATION_RETALIATION_DOT_DURATION_TICKS);
        if (duration <= 0) {
            return;
        }
        boolean bubble = medium == DefenseMedium.BUBBLE;
        double severityScale = bubble ? 1.0 : Mth.clamp(severity, 0.3, 1.0);
        double payloadScale = bubble ? 1.0 : Mth.clamp(payloadFactor, 0.3, 1.0);
        double effectiveScale = severityScale * payloadScale;
        if (effectiveScale <= 1.0e-4) {
            return;
        }
        // Each step of sequenceGap(defender, caster) above zero adds per-tick damage, up to the
        // configured cap.
        int diffSequence = Math.max(0, BeyonderUtil.sequenceGap(defender, caster));
        int defenderSequence = sanitizeSequence(BeyonderUtil.getSequence(defender));
        double baseDamage = DivinationConfig.DIVINATION_RETALIATION_DOT_BASE_DAMAGE_PER_TICK + diffSequence * DivinationConfig.DIVINATION_RETALIATION_DOT_DAMAGE_PER_SEQUENCE;
        baseDamage = Math.min(DivinationConfig.DIVINATION_RETALIATION_DOT_MAX_DAMAGE_PER_TICK, baseDamage);
        baseDamage = Math.max(0.0, baseDamage);
        double directPotential = Math.max(0.0001, DivinationConfig.DIVINATION_DIRECT_DAMAGE_POTENTIAL);
        double mediumPotential = bubble ? DivinationConfig.DIVINATION_BUBBLE_DAMAGE_POTENTIAL : DivinationConfig.DIVINATION_DIRECT_DAMAGE_POTENTIAL;
        // Bubble damage is scaled by the ratio of bubble to direct potential (4 against 8 halves
        // it) and again by the defender's sequence scale.
        double mediumRatio = mediumPotential / directPotential;
        double sequenceScale = bubble ? computeBubbleSequenceDamageScale(defenderSequence) : 1.0;
        float damagePerTick = (float) (baseDamage * mediumRatio * sequenceScale * effectiveScale);
        if (damagePerTick <= 1.0e-4F) {
            return;
        }
        // Status pulses repeat no faster than every 10 ticks.
        int effectInterval = Math.max(10, DivinationConfig.DIVINATION_RETALIATION_DOT_CONFUSION_REFRESH_TICKS);
        UUID casterId = caster.getUUID();
        RetaliationDoT existing = retaliationDots.get(casterId);
        RetaliationDoT updated = new RetaliationDoT(defender.getUUID(), casterId, damagePerTick, duration, effectInterval);
        // A weaker hit never replaces a stronger running DoT.
        if (existing == null || damagePerTick > existing.damagePerTick + 1.0e-4F) {
            // A replacement restarts the full duration and credits the new defender.
            retaliationDots.put(casterId, updated);
        }
    }

    /**
     * Linear interpolation with severity clamped to 0..1, then rounded: min 40, max 200 and
     * severity 0.25 give 80.
     */
    private int scaledDuration(int min, int max, double severity) {
        double clamped = Mth.clamp(severity, 0.0, 1.0);
        return (int) Math.round(Mth.lerp(clamped, min, max));
    }

    private MutableComponent buildCasterLine(
            DefenseGate gate,
            DefenseMedium medium,
            @Nullable ServerPlayer defender,
            @Nullable BlockPos impactPos,
            boolean revealDetails
    ) {
        // Coordinates are included only when reveal was allowed and a position exists.
        String coords = revealDetails && impactPos != null ? describeImpact(impactPos) : null;
        String guard = switch (medium) {
            case BUBBLE -> "the anti-divination ward";
            case DIRECT_PLAYER -> "the spiritual bulwark";
        };
        String locus = coords != null ? " at " + coords : "";
        return switch (gate) {
            case TOTAL_FAILURE -> Component.literal("The ritual implodes against " + guard + locus + "; a head-splitting echo lashes back through your mind.").withStyle(ChatFormatting.RED);
            case PARTIAL_FAILURE -> Component.literal("Static-laced shards burst from " + guard + locus + ", leaving a head-splitting echo gnawing at your thoughts.").withStyle(ChatFormatting.RED);
            case SUCCESS_BLOODY -> Component.literal("You carve through " + guard + locus + ", but the head-splitting echo rattles every thread you follow.").withStyle(ChatFormatting.RED);
            case SUCCESS_NOTICE -> Component.literal("You skim along " + guard + locus + "; a shrill echo needles your temples while the sight holds.").withStyle(ChatFormatting.RED);
            case SUCCESS_REVEAL -> Component.literal("You pry open " + guard + locus + ", riding the fading echo just long enough to mark the breach.").withStyle(ChatFormatting.RED);
        };
    }

    /**
     * The defender always gets the impact block's coordinates.
     */
    private void sendDefenderMessage(ServerPlayer defender, DefenseMedium medium, BlockPos impactPos) {
        String coords = describeImpact(impactPos);
        MutableComponent line = switch (medium) {
            case BUBBLE -> Component.literal("You scatter a hostile divination near " + coords + "!");
            case DIRECT_PLAYER -> Component.literal("A hostile divination rebounds near " + coords + ", but your defenses hold.");
        };
        line = line.withStyle(ChatFormatting.GRAY);
        defender.sendSystemMessage(line);
    }

    private String describeImpact(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    /**
     * Motion is saved and restored around the hit, and clearing hurtMarked stops the server from
     * sending the hit's velocity change to the client, so backlash hurts without pushing.
     */
    private static void hurtWithoutKnockback(ServerPlayer caster, DamageSource source, float amount) {
        Vec3 motion = caster.getDeltaMovement();
        caster.hurt(source, amount);
        caster.setDeltaMovement(motion);
        caster.hurtMarked = false;
    }

    /**
     * Creates a properly configured backlash damage source for divination retaliation.
     */
    private DamageSource createBacklashDamageSource(ServerPlayer caster, @Nullable UUID defenderId) {
        // The defender may not resolve on the caster's level; it is then passed as null for both
        // entity arguments.
        if (caster == null) {
            throw new IllegalArgumentException("Caster cannot be null for divination backlash damage");
        }

        // Try to get the attacker (defender) for better attribution
        ServerPlayer defender = defenderId == null ? null : resolveOwner(caster.serverLevel(), defenderId);

        // Create the damage source with backlash attribution
        return DamageTypeInit.source(caster.level(), DamageTypeInit.DIVINATION_BACKLASH, defender, defender);
    }

    /**
     * Fraction of the radius that the point lies inside. Radius 10 and squared distance 36 give 6
     * blocks out, 4 inside, ratio 0.4. A point outside or on the surface gives 0, and the center
     * gives 1.
     */
    private double computeBubblePenetrationRatio(double radius, double distSq) {
        if (radius <= 0.0) {
            return 0.0;
        }
        double distance = Math.sqrt(Math.max(0.0, distSq));
        double penetration = Math.max(0.0, radius - distance);
        return Mth.clamp(penetration / radius, 0.0, 1.0);
    }

    /**
     * The search radius is clamped to 1..MAX_DIVINATION_DISTANCE. Skill lowers cost by up to 65%:
     * the modifier is 1.0 at zero skill and 0.35 at full. The result is clamped between the focus
     * tier's minimum and SEARCH_UPKEEP_MAX.
     */
    private double computeSearchUpkeepPerSecond(ServerPlayer owner, DivinationSearchTask task, DivinationFocus focusTier) {
        double radius = Math.max(1.0, Math.min(DivinationConfig.MAX_DIVINATION_DISTANCE, task.query.radius()));
        double skillModifier = Math.max(0.25, 1.0 - (normalizedDivination(BeyonderUtil.getDivination(owner)) * 0.65));
        double upkeep = radius * DivinationConfig.SEARCH_UPKEEP_PER_BLOCK_PER_SECOND * skillModifier * focusTier.costMultiplier();
        return Mth.clamp(upkeep, focusTier.minSearchUpkeepPerSecond(), DivinationConfig.SEARCH_UPKEEP_MAX);
    }

    /**
     * The spiral is rebuilt around the owner each time and shared with the task id as both thread
     * id and task id, marked CASTING while channeling and SEARCH afterwards.
     */
    private void sendSearchSpiral(ServerLevel level, ServerPlayer owner, DivinationSearchTask task, DivinationFocus focusTier) {
        if (task.state == DivinationSearchTask.State.CANCELLED) {
            return;
        }
        List<Vec3> path = buildSearchSpiral(level, owner, task);
        float ownerDiv = BeyonderUtil.getDivination(owner);
        float ownerSkill = normalizedDivination(ownerDiv);
        float ownerAlpha = computeRibbonAlpha(ownerSkill, focusTier.visibilityMultiplier);
        // The owner's own ribbon is drawn 0.16 more opaque, capped at 1.
        float boostedOwnerAlpha = Math.min(1.0F, ownerAlpha + 0.16F);
        double ownerRandomness = computeRandomnessScale(ownerSkill);
        // The cast spiral is the thread itself -- shared like every other
        // divination thread.
        DivinationThreadCache.Kind kind = task.state == DivinationSearchTask.State.CHANNELING
                ? DivinationThreadCache.Kind.CASTING : DivinationThreadCache.Kind.SEARCH;
        DivinationPathUpdateS2C ownerPkt = new DivinationPathUpdateS2C(
                task.taskId,
                task.taskId,
                ribbonColorFor(task.ownerId),
                path,
                DivinationConfig.PATH_RIBBON_TTL,
                boostedOwnerAlpha,
                ownerSkill,
                1.15F,
                0.0,
                0L,
                ownerRandomness
        );
        shareThread(owner, ownerPkt, task.taskId, task.taskId, kind, false, path);
    }

    /**
     * 48 points climbing from chest height. Height grows from 1 to SEARCH_SPIRAL_MAX_HEIGHT with
     * time progress, with one turn per 1.6 blocks and the radius widening from 0.8 to 1.3. The
     * spin advances 0.12 rad per game tick, plus a per-task phase from the id's low 16 bits.
     */
    private List<Vec3> buildSearchSpiral(ServerLevel level, ServerPlayer owner, DivinationSearchTask task) {
        Vec3 base = owner.position().add(0.0, owner.getBbHeight() * 0.55, 0.0);
        double height = 1.0 + (DivinationConfig.SEARCH_SPIRAL_MAX_HEIGHT - 1.0) * Mth.clamp(task.timeProgress(), 0.0, 1.0);
        double turns = height / 1.6;
        double spin = (level.getGameTime() * 0.12) + (task.taskId.getLeastSignificantBits() & 0xFFFFL) * 0.0001;
        int count = 48;
        List<Vec3> points = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            double t = (double) i / (count - 1);
            double angle = spin + t * turns * Math.PI * 2.0;
            double radius = 0.8 + 0.5 * t;
            points.add(base.add(Math.cos(angle) * radius, t * height, Math.sin(angle) * radius));
        }
        return points;
    }

    /**
     * Divination divided by the maximum level and clamped to 0..1; the floor of 1 on the maximum
     * avoids dividing by zero.
     */
    private float normalizedDivination(float rawDivination) {
        float max = Math.max(1.0F, DivinationConfig.MAX_DIVINATION_LEVEL);
        return Mth.clamp(rawDivination / max, 0.0F, 1.0F);
    }

    /**
     * Interpolates between configured sway tiers. With 5 tiers, skill 0.6 scales to 2.4 and blends
     * tiers 2 and 3 at 0.4, while skill 1.0 lands on the last tier. No tiers gives 0.
     */
    private static double computeSwayMagnitude(float normalizedSkill) {
        double[] tiers = DivinationConfig.DIVINATION_SWAY_LEVELS;
        if (tiers == null || tiers.length == 0) {
            return 0.0;
        }
        float clamped = Mth.clamp(normalizedSkill, 0.0F, 1.0F);
        if (tiers.length == 1) {
            return tiers[0];
        }
        double scaled = clamped * (tiers.length - 1);
        int idx = Mth.floor(scaled);
        int nextIdx = Math.min(tiers.length - 1, idx + 1);
        double t = scaled - idx;
        return Mth.lerp(t, tiers[idx], tiers[nextIdx]);
    }

    private static double computeRandomnessScale(float normalizedSkill) {
        return DivinationConfig.getRandomnessMagnitude(normalizedSkill);
    }

    /**
     * Suppresses only an identical defender, medium and gate repeat within the cooldown. Any other
     * combination is emitted and becomes the new stamp.
     */
    private boolean shouldEmitDefenseMessage(UUID casterId, UUID defenderId, DefenseMedium medium, DefenseGate gate, long tick) {
        DefenseMessageStamp stamp = lastDefenseMessages.get(casterId);
        if (stamp != null && Objects.equals(stamp.defenderId, defenderId) && stamp.medium == medium && stamp.gate == gate && tick - stamp.tick < DEFENSE_MESSAGE_COOLDOWN_TICKS) {
            return false;
        }
        lastDefenseMessages.put(casterId, new DefenseMessageStamp(defenderId, medium, gate, tick));
        return true;
    }

    /**
     * Base opacity runs from 0.45 at zero skill to 0.85 at full, times visibility, clamped to
     * 0.1..1. Skill 0.5 with visibility 0.75 gives 0.65 × 0.75 ≈ 0.49.
     */
    private float computeRibbonAlpha(float normalizedSkill, float visibilityFactor) {
        float base = 0.45F + normalizedSkill * 0.4F;
        float scaled = base * visibilityFactor;
        return Mth.clamp(scaled, 0.1F, 1.0F);
    }

    /**
     * Same buffering as search upkeep: fractional cost carries over and only whole points are
     * charged. False means the owner can't pay, and guidance ends.
     */
    private boolean applyGuidanceUpkeep(ServerPlayer owner, GuidanceState state) {
        if (state.targetPos == null) return true; // no hard target to measure against
        state.upkeepBuffer += computeGuidanceUpkeepPerSecond(owner, state) / 20.0;
        int spend = (int) state.upkeepBuffer;
        if (spend <= 0) return true;
        if (BeyonderUtil.getSpirituality(owner) < spend) {
            owner.sendSystemMessage(Component.literal("Your spirituality runs dry, and the guiding thread fades.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        state.upkeepBuffer -= spend;
        BeyonderUtil.useSpirituality(owner, spend);
        return true;
    }

    /**
     * Cost grows with straight-line distance to the target. Skill cuts it by up to 60%, the focus
     * tier multiplies it, and GUIDANCE_UPKEEP_MIN is the floor, so guidance toward a nearby target
     * is cheaper.
     */
    private double computeGuidanceUpkeepPerSecond(ServerPlayer owner, GuidanceState state) {
        double distance = state.targetPos.distanceTo(owner.position());
        double skillModifier = Math.max(0.25, 1.0 - (normalizedDivination(BeyonderUtil.getDivination(owner)) * 0.6));
        double upkeep = distance * DivinationConfig.GUIDANCE_UPKEEP_PER_BLOCK_PER_SECOND * skillModifier * DivinationFocus.resolve(owner).costMultiplier();
        return Math.max(DivinationConfig.GUIDANCE_UPKEEP_MIN, upkeep);
    }

    /**
     * Only owners present on this level as real players get a result; anyone else is skipped
     * without a message.
     */
    private void sendResult(ServerLevel level, UUID ownerId, DivinationSearchTask task) {
        Player ownerEntity = level.getPlayerByUUID(ownerId);
        if (!(ownerEntity instanceof ServerPlayer player)) {
            return;
        }
        int outlineEntityId = task.foundEntityId != null ? task.foundEntityId : -1;
        // Finds the strongest anti-divination among non-allied players within
        // INTERFERENCE_RADIUS_BLOCKS of any waypoint or the found point. Players who can't raise
        // the maximum are skipped before the distance loop.
        double maxAnti = 0.0;
        List<Vec3> points = new ArrayList<>(task.waypoints);
        if (task.foundPos != null) {
            points.add(Vec3.atCenterOf(task.foundPos));
        }
        double interferenceRadiusSq = DivinationConfig.INTERFERENCE_RADIUS_BLOCKS * DivinationConfig.INTERFERENCE_RADIUS_BLOCKS;
        for (ServerPlayer other : gatherActivePlayers(level)) {
            if (other.getUUID().equals(ownerId) || BeyonderUtil.areAllies(player, other)) continue;
            float anti = BeyonderUtil.getAntiDivination(other);
            if (anti <= maxAnti) continue;
            for (Vec3 p : points) {
                if (other.position().distanceToSqr(p) <= interferenceRadiusSq) {
                    maxAnti = anti;
                    break;
                }
            }
        }
        float ownerDiv = BeyonderUtil.getDivination(player);
        // rawDiff is how far the strongest interferer exceeds the owner, and 0 when the owner is
        // stronger.
        double rawDiff = Math.max(0.0, maxAnti - ownerDiv);
        // Coordinates and highlights are allowed when nobody interfered, or when the owner's
        // divination reaches the announce ratio of that anti-divination.
        boolean ratioAllowsCoords = maxAnti <= 0.0
                || ownerDiv >= maxAnti * DivinationConfig.DIVINATION_COORD_ANNOUNCE_RATIO;
        boolean isSuccess = task.state == DivinationSearchTask.State.SUCCESS && task.foundPos != null;
        Vec3 precisePos = task.foundPos != null ? Vec3.atCenterOf(task.foundPos) : null;
        // The summary is stored for every outcome, success or not, and stays until consumeResult
        // or a new task removes it.
        recentResults.put(ownerId, new TaskResultSummary(
                task.taskId,
                task.query.type(),
                task.state,
                precisePos,
                outlineEntityId,
                level.dimension()
        ));

        // When fuzz is on, the drawn end is offset by skill fuzz plus interference noise. For
        // example, rawDiff 5 with a maximum level of 10 adds 5/10 × 8 = 4 blocks.
        boolean fuzzEnabled = Configs.COMMON.divinationThreadFuzz.get();
        double skillFuzz = fuzzEnabled ? DivinationConfig.threadFuzzBlocks(ownerDiv) : 0.0;
        double antiNoise = fuzzEnabled ? (rawDiff / Math.max(1, DIVINATION_MAX)) * 8.0 : 0.0;
        double threadFuzz = skillFuzz + antiNoise;
        Vec3 fuzzOffset = computeFuzzOffset(threadFuzz, task.taskId);

        // Exact coordinates are printed only on success, when interference allows it, and once the
        // owner reaches COORD_FULL_PRECISION_LEVEL.
        boolean announceCoordsOwner = isSuccess && ratioAllowsCoords
                && ownerDiv >= DivinationConfig.COORD_FULL_PRECISION_LEVEL;
        if (announceCoordsOwner) {
            BlockPos coords = BlockPos.containing(precisePos);
            player.sendSystemMessage(Component.literal("Divination complete: target at "
                    + coords.getX() + ", " + coords.getY() + ", " + coords.getZ())
                    .withStyle(ChatFormatting.GREEN));
        }

        // Whether a defense already messaged the caster during this task; it silences the generic
        // interference lines below.
        boolean defenseAlreadyTold = defenseReported.contains(ownerId);

        if (isSuccess) {
            // For player targets, the target is looked up by name and, if online, recorded through
            // the ASTROLOGER sequence. Other targets pass their key instead.
            if (task.query.type() == DivinationTargetType.PLAYER) {
                DivinationQueryHandler.astrologerDivined(player, null);
                ServerPlayer target = player.server.getPlayerList().getPlayerByName(task.query.targetKey());
                if (target != null) ((AstrologerSequence) SequenceInit.ASTROLOGER).recordDivinedTarget(player, target);
            } else {
                DivinationQueryHandler.astrologerDivined(player, task.query.targetKey());
            }

            // A defense that already reported itself suppresses the
            // anti-divination flavor lines.
            List<Component> flavor = new ArrayList<>();
            boolean strongAnti = !defenseAlreadyTold && rawDiff >= 6.0;
            boolean noticeableAnti = !defenseAlreadyTold && rawDiff >= 2.5;
            boolean shakySkill = skillFuzz > 0.0;
            boolean severeSkill = skillFuzz > DivinationConfig.THREAD_FUZZ_MAX_BLOCKS * 0.5;
            boolean visionSwims = ownerDiv < DivinationConfig.VISION_SWIM_MAX_LEVEL
                    && player.getRandom().nextDouble() < DivinationConfig.VISION_SWIM_CHANCE;

            // The combined strong-interference, severe-fuzz line replaces all other flavor,
            // including the vision-swims line and its nausea.
            if (strongAnti && severeSkill) {
                flavor.add(Component.literal("You notice a powerful, yet hidden presence beyond the vision.").withStyle(ChatFormatting.RED));
            } else {
                if (strongAnti) {
                    flavor.add(Component.literal("Powerful countercurrents claw at the augury.").withStyle(ChatFormatting.DARK_RED));
                } else if (noticeableAnti) {
                    flavor.add(Component.literal("You feel resistance tugging at the strands of fate.").withStyle(ChatFormatting.GOLD));
                }
                if (visionSwims) {
                    flavor.add(Component.literal("The vision swims, threatening to slip from your grasp.").withStyle(ChatFormatting.YELLOW));
                }
            }
            // The steady line appears only when nothing else was said, skill fuzz is zero and no
            // defense spoke.
            if (flavor.isEmpty() && !shakySkill && !defenseAlreadyTold) {
                flavor.add(Component.literal("The guiding thread hums steady and sure.").withStyle(ChatFormatting.GREEN));
            }
            for (Component line : flavor) {
                player.sendSystemMessage(line);
            }
            if (visionSwims && !(strongAnti && severeSkill)) {
                BeyonderUtil.applyMobEffect(player, MobEffects.CONFUSION, DivinationConfig.VISION_SWIM_NAUSEA_TICKS, 0, false, true);
            }
        } else if (task.state == DivinationSearchTask.State.STOPPED_BY_INTERFERENCE) {
            if (!defenseAlreadyTold) {
                player.sendSystemMessage(Component.literal("Interference instantly slashes through your focus, forcing the vision closed.")
                        .withStyle(ChatFormatting.RED));
            }
        } else if (task.state == DivinationSearchTask.State.FAIL) {
            // A failed search blames interference when a stronger interferer was near the path,
            // and otherwise reports that no thread was found.
            if (rawDiff > 0.0) {
                player.sendSystemMessage(Component.literal("The vision scatters \u2014 sheer distance smothers your insight.")
                        .withStyle(ChatFormatting.RED));
            } else {
                player.sendSystemMessage(Component.literal("Your divination fades without finding a thread to follow.")
                        .withStyle(ChatFormatting.YELLOW));
            }
        }

        // Debug log: where the thread really ends vs where it is drawn to end, and why.
        if (LOTM.LOGGER.isDebugEnabled()) {
            LOTM.LOGGER.debug("[Divination][Result] task={} owner={} type={} success={} precise={} "
                            + "threadEnd={} antiMax={} ownerDiv={} skillFuzz={} antiNoise={}",
                    task.taskId, player.getScoreboardName(), task.query.type(), isSuccess,
                    formatVec3(precisePos), formatVec3(precisePos == null ? null : precisePos.add(fuzzOffset)),
                    String.format(Locale.ROOT, "%.2f", maxAnti),
                    String.format(Locale.ROOT, "%.2f", ownerDiv),
                    String.format(Locale.ROOT, "%.3f", skillFuzz),
                    String.format(Locale.ROOT, "%.3f", antiNoise));
        }

        // Guidance starts only for a success with a found position.
        if (!isSuccess || precisePos == null) {
            return;
        }

        beginGuidance(level, player, task, precisePos, outlineEntityId, threadFuzz, fuzzOffset, ratioAllowsCoords);
    }

    /**
     * Deterministic per id: the same id and fuzz always give the same offset. The horizontal
     * distance is 50–100% of the fuzz in a random direction, and the vertical offset is within
     * ±15%, so fuzz 4 gives 2–4 blocks out and up to 0.6 up or down. Zero or negative fuzz gives
     * no offset.
     */
    private static Vec3 computeFuzzOffset(double fuzz, UUID taskId) {
        if (fuzz <= 0.0) return Vec3.ZERO;
        Random random = new Random(taskId.getLeastSignificantBits() ^ 0x5F1A2B3C4D5EL);
        double angle = random.nextDouble() * Math.PI * 2.0;
        double distance = fuzz * (0.5 + random.nextDouble() * 0.5);
        double dy = (random.nextDouble() * 2.0 - 1.0) * fuzz * 0.15;
        return new Vec3(Math.cos(angle) * distance, dy, Math.sin(angle) * distance);
    }

    /**
     * Starts the guiding thread toward a found target, together with decoy
     * threads for diviners below the decoy purge level.
     */
    private void beginGuidance(ServerLevel level, ServerPlayer owner, DivinationSearchTask task, Vec3 targetPos,
                               int outlineEntityId, double threadFuzz, Vec3 fuzzOffset, boolean highlightAllowed) {
        // Guidance reuses the task id, so the search's ribbon carries straight over. It also
        // inherits the cast cost, so cutters pay the same price.
        GuidanceState state = new GuidanceState(task.taskId, owner.getUUID(), level.dimension(), outlineEntityId);
        state.targetPos = targetPos;
        state.fuzzOffset = fuzzOffset;
        state.highlightAllowed = highlightAllowed;
        state.submitCost = task.submitCost;
        state.lastSentOwnerPos = owner.getEyePosition();
        state.lastSentTargetPos = targetPos;
        state.decoyLines = generateGuidanceDecoys(level, owner, task, targetPos, outlineEntityId, threadFuzz);
        // Stored before the first ribbon is sent, so clearTaskState later in this tick sees the
        // handoff and spares the ribbon.
        activeGuidance.put(owner.getUUID(), state);
        sendGuidanceRibbon(owner, state);
        owner.sendSystemMessage(Component.literal("You begin channeling the guiding thread toward the target.")
                .withStyle(ChatFormatting.AQUA));
    }

    /**
     * A true focus allows a different decoy maximum than bare hands.
     */
    private int maxDecoysFor(ServerPlayer owner) {
        return DivinationFocus.resolve(owner).hasTrueFocus
                ? DivinationConfig.DECOY_MAX_FOCUS : DivinationConfig.DECOY_MAX_BARE_HANDS;
    }

    /**
     * Called once when guidance begins: rolls a skill-scaled number of decoys
     * (a chance per slot, at least one) and aims them at nearby living
     * entities or at terrain within the distance tolerance of the real target.
     */
    private List<DecoyLine> generateGuidanceDecoys(ServerLevel level, ServerPlayer owner, DivinationSearchTask task,
                                                   Vec3 targetPos, int targetEntityId, double threadFuzz) {
        float ownerDiv = BeyonderUtil.getDivination(owner);
        // Diviners at or above DECOY_PURGE_LEVEL get no decoys at all.
        if (ownerDiv >= DivinationConfig.DECOY_PURGE_LEVEL) {
            return Collections.emptyList();
        }
        // Each slot is rolled with a chance that falls linearly to zero at the purge level: purge
        // 8 and divination 2 give 0.75. At least one decoy always appears below the purge level.
        double chance = Mth.clamp((double) (DivinationConfig.DECOY_PURGE_LEVEL - ownerDiv)
                / DivinationConfig.DECOY_PURGE_LEVEL, 0.0, 1.0);
        // Seeded from task and owner, so a task's decoy count and terrain placement are fixed.
        RandomSource random = RandomSource.create(
                task.taskId.getLeastSignificantBits() ^ owner.getUUID().getMostSignificantBits());
        int count = 0;
        for (int i = 0; i < maxDecoysFor(owner); i++) {
            if (random.nextDouble() <= chance) count++;
        }
        count = Math.max(1, count);

        Vec3 origin = owner.position();
        double distance = origin.distanceTo(targetPos);
        // Decoys sit at a distance within the tolerance of the real one: 50 blocks with tolerance
        // 0.2 allows 40 to 60.
        double minDistance = distance * (1.0 - DivinationConfig.DECOY_DISTANCE_TOLERANCE);
        double maxDistance = distance * (1.0 + DivinationConfig.DECOY_DISTANCE_TOLERANCE);

        List<LivingEntity> entityCandidates = new ArrayList<>();
        boolean livingTarget = task.query.type() == DivinationTargetType.ENTITY
                || task.query.type() == DivinationTargetType.PLAYER;
        // Living decoy targets are used only for entity and player searches within 128 blocks. The
        // owner and the real target are excluded, and the shuffle is seeded by the task id.
        if (livingTarget && maxDistance <= 128.0) {
            for (LivingEntity living : BeyonderUtil.getEntitiesInArea(owner, LivingEntity.class, level,
                    owner.getBoundingBox().inflate(maxDistance),
                    e -> e != owner && e.getId() != targetEntityId && e.isAlive())) {
                double d = living.position().distanceTo(origin);
                if (d >= minDistance && d <= maxDistance) entityCandidates.add(living);
            }
            Collections.shuffle(entityCandidates,
                    new Random(task.taskId.getMostSignificantBits()));
        }

        List<DecoyLine> lines = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            UUID ribbonId = deriveDecoyId(task.taskId, 200 + i);
            Vec3 decoyFuzz = computeFuzzOffset(threadFuzz, ribbonId);
            // The first decoys take entities; the rest point at terrain in a random direction at a
            // random distance within the band.
            if (i < entityCandidates.size()) {
                LivingEntity decoyEntity = entityCandidates.get(i);
                lines.add(new DecoyLine(ribbonId, decoyEntity.getId(),
                        guidanceAimPoint(decoyEntity), decoyFuzz));
            } else {
                double decoyDistance = minDistance + random.nextDouble() * (maxDistance - minDistance);
                double angle = random.nextDouble() * Math.PI * 2.0;
                lines.add(new DecoyLine(ribbonId, -1,
                        findDecoyBlock(level, origin, targetPos.y, decoyDistance, angle), decoyFuzz));
            }
        }
        return lines;
    }

    /** Walks vertically around a horizontal ring point to land on actual terrain. */
    private Vec3 findDecoyBlock(ServerLevel level, Vec3 origin, double targetY, double distance, double angle) {
        // distance is a straight-line length, and the horizontal part is what remains after the
        // height difference: 50 with dy 30 gives 40. If dy exceeds the distance, the point sits
        // directly above or below the origin.
        double dy = targetY - origin.y;
        double horizontal = Math.sqrt(Math.max(0.0, distance * distance - dy * dy));
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight() - 1;
        BlockPos start = BlockPos.containing(
                origin.x + Math.cos(angle) * horizontal,
                Mth.clamp(targetY, minY, maxY),
                origin.z + Math.sin(angle) * horizontal);
        // Unloaded chunks are not searched; the ring point itself is used.
        if (!level.hasChunkAt(start)) return Vec3.atCenterOf(start);
        // Searches outward from the start at 0, −1, +1, −2, +2 and so on, up to 32 blocks, taking
        // the first block that is neither air nor holding fluid. If none is found, the start point
        // is used.
        for (int step = 0; step <= 32; step++) {
            for (int direction : new int[]{-1, 1}) {
                BlockPos candidate = start.above(step * direction);
                if (candidate.getY() < minY || candidate.getY() > maxY) continue;
                BlockState blockState = level.getBlockState(candidate);
                if (!blockState.isAir() && blockState.getFluidState().isEmpty()) {
                    return Vec3.atCenterOf(candidate);
                }
                if (step == 0) break; // up == down at step 0
            }
        }
        return Vec3.atCenterOf(start);
    }

    /**
     * Aims at 65% of the entity's height rather than at its feet.
     */
    private static Vec3 guidanceAimPoint(Entity entity) {
        return entity.position().add(0.0, entity.getBbHeight() * 0.65, 0.0);
    }

    /**
     * Glowing trace of a FOUND block or entity target. Purely additive and
     * orthogonal to the ribbon: shown only while the owner or an ally has
     * spirit vision out AND is within {@link DivinationConfig#HIGHLIGHT_PROXIMITY_BLOCKS}.
     * Toggling off sends a hide packet with entityId=-1.
     */
    private void updateProximityHighlight(ServerPlayer owner, GuidanceState state) {
        double proximity = DivinationConfig.HIGHLIGHT_PROXIMITY_BLOCKS;
        // The highlight shows only when interference allowed it, the target is known, spirit
        // vision is on and the eye is in range.
        boolean inRange = state.highlightAllowed
                && state.targetPos != null
                && SpiritVisionHelper.isActive(owner)
                && owner.getEyePosition().distanceToSqr(state.targetPos) <= proximity * proximity;
        if (inRange) {
            // Refresh once a second in case a fresh spirit-vision session missed it.
            if (!state.highlightShown || --state.highlightRefreshTicks <= 0) {
                // Entity targets are traced by id, block targets by position.
                BlockPos pos = state.entityTarget ? null
                        : BlockPos.containing(state.targetPos);
                int entityId = state.entityTarget ? state.outlineEntityId : -1;
                LOTMNetworkHandler.sendToPlayer(new DivinationResultS2C(
                        state.taskId,
                        pos,
                        entityId,
                        true,
                        ribbonColorFor(state.ownerId)
                ), owner);
                // The refresh countdown only runs once the highlight is shown, because the ||
                // short-circuits; each send resets it to 20 ticks.
                state.highlightShown = true;
                state.highlightRefreshTicks = 20;
            }
        } else if (state.highlightShown) {
            // Leaving range or losing spirit vision sends a single hide packet, not one per tick.
            LOTMNetworkHandler.sendToPlayer(new DivinationResultS2C(state.taskId, null, -1, false, 0), owner);
            state.highlightShown = false;
        }
        // Allies are polled on their own slower clock, whatever the owner's range.
        updateAllyHighlights(owner, state);
    }

    private void updateAllyHighlights(ServerPlayer owner, GuidanceState state) {
        // Runs every 20 ticks. The counter starts at 0, so the first poll happens on the first
        // tick of guidance.
        if (--state.allyHighlightTicks > 0) return;
        state.allyHighlightTicks = 20;
        double proximity = DivinationConfig.HIGHLIGHT_PROXIMITY_BLOCKS;
        Set<UUID> nowShown = new HashSet<>();
        // Allies see the highlight only if they are on the owner's level, allied, have spirit
        // vision and are in range of the target.
        if (state.highlightAllowed && state.targetPos != null) {
            BlockPos pos = state.entityTarget ? null
                    : BlockPos.containing(state.targetPos);
            int entityId = state.entityTarget ? state.outlineEntityId : -1;
            DivinationResultS2C show = null;
            for (ServerPlayer ally : owner.serverLevel().players()) {
                if (ally == owner || !SpiritVisionHelper.isActive(ally)) continue;
                if (!BeyonderUtil.areAllies(owner, ally)) continue;
                if (ally.getEyePosition().distanceToSqr(state.targetPos) > proximity * proximity) continue;
                if (show == null) show = new DivinationResultS2C(state.taskId, pos, entityId, true,
                        ribbonColorFor(state.ownerId));
                LOTMNetworkHandler.sendToPlayer(show, ally);
                nowShown.add(ally.getUUID());
            }
        }
        // Allies shown last time but not now get a hide packet if still online, including when
        // highlights are no longer allowed.
        for (UUID allyId : state.allyHighlightsShown) {
            if (nowShown.contains(allyId)) continue;
            ServerPlayer ally = owner.server.getPlayerList().getPlayer(allyId);
            if (ally != null) LOTMNetworkHandler.sendToPlayer(
                    new DivinationResultS2C(state.taskId, null, -1, false, 0), ally);
        }
        state.allyHighlightsShown = nowShown;
    }

    /**
     * For each guidance, checks in order that the owner is on this level, in the same dimension,
     * not timed out, paid up, and that the target is still valid. Failing any check ends the
     * guidance and clears its ribbons.
     */
    private void tickGuidance(ServerLevel level) {
        if (activeGuidance.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, GuidanceState>> it = activeGuidance.entrySet().iterator();
        while (it.hasNext()) {
            GuidanceState state = it.next().getValue();
            ServerPlayer owner = level.getPlayerByUUID(state.ownerId) instanceof ServerPlayer sp ? sp : null;
            if (owner == null) {
                // Owner on another level: only drop the guidance once they logged out.
                if (level.getServer().getPlayerList().getPlayer(state.ownerId) == null) {
                    it.remove();
                    broadcastRibbonCleanup(state.taskId);
                }
                continue;
            }
            // Guidance doesn't follow the owner into another dimension; arriving there ends it
            // with a message.
            if (!owner.serverLevel().dimension().equals(state.dimension)) {
                owner.sendSystemMessage(Component.literal("The guiding vision cannot reach across realms and fades.")
                        .withStyle(ChatFormatting.RED));
                it.remove();
                broadcastRibbonCleanup(state.taskId);
                continue;
            }

            // ticksAlive counts only ticks the owner spent on the guidance's level.
            state.ticksAlive++;
            if (state.ticksAlive >= DivinationConfig.GUIDANCE_MAX_DURATION_TICKS) {
                owner.sendSystemMessage(Component.literal("The guiding thread has run its course and fades away.")
                        .withStyle(ChatFormatting.GRAY));
                it.remove();
                broadcastRibbonCleanup(state.taskId);
                continue;
            }

            if (!applyGuidanceUpkeep(owner, state)) {
                it.remove();
                broadcastRibbonCleanup(state.taskId);
                continue;
            }

            Vec3 target = resolveGuidanceTarget(owner, state);
            if (target == null) {
                it.remove();
                broadcastRibbonCleanup(state.taskId);
                continue;
            }

            updateProximityHighlight(owner, state);
            state.ticksSincePacket++;
            state.ticksSinceReevaluation++;

            // A non-positive interval disables re-evaluation.
            boolean reevaluateNow = DivinationConfig.CHANNEL_REEVALUATE_INTERVAL_TICKS > 0
                    && state.ticksSinceReevaluation >= DivinationConfig.CHANNEL_REEVALUATE_INTERVAL_TICKS;
            if (reevaluateNow) {
                if (!reevaluateGuidance(state, owner)) {
                    it.remove();
                    broadcastRibbonCleanup(state.taskId);
                    continue;
                }
                state.ticksSinceReevaluation = 0;
                target = state.targetPos == null ? target : state.targetPos;
            }

            // The ribbon is resent when the owner's eye moved more than 0.5 blocks, when the
            // target moved more than 0.5 blocks, or when the refresh interval elapsed.
            Vec3 ownerEye = owner.getEyePosition();
            Vec3 currentTarget = state.targetPos == null ? ownerEye : state.targetPos;
            boolean ownerMoved = state.lastSentOwnerPos == null || state.lastSentOwnerPos.distanceToSqr(ownerEye) > 0.25;
            boolean targetMoved = state.lastSentTargetPos == null || state.lastSentTargetPos.distanceToSqr(currentTarget) > 0.25;
            boolean timeElapsed = state.ticksSincePacket >= Math.max(1, DivinationConfig.CHANNELING_RIBBON_REFRESH_TICKS);
            if (!ownerMoved && !targetMoved && !timeElapsed) {
                continue;
            }

            sendGuidanceRibbon(owner, state);
        }
    }

    /**
     * Runs every 10 game ticks. With debug off, it still runs the cleanup until the stored states
     * are gone.
     */
    private void tickDebugDivination(ServerLevel level) {
        if (!DivinationConfig.DIVINATION_DEBUG && debugDivinationStates.isEmpty()) {
            return;
        }
        if ((level.getGameTime() % 10L) != 0L) {
            return;
        }
        Set<UUID> seen = new HashSet<>();
        if (DivinationConfig.DIVINATION_DEBUG) {
            List<LivingEntity> markers = findDebugDivinationEntities(level);
            for (LivingEntity marker : markers) {
                seen.add(marker.getUUID());
                List<ServerPlayer> watchers = collectDebugObservers(level, marker.position());
                if (watchers.isEmpty()) {
                    continue;
                }
                // State is created only for markers that currently have watchers.
                DebugDivinationState state = debugDivinationStates.computeIfAbsent(marker.getUUID(), id -> new DebugDivinationState());
                state.dimension = level.dimension();
                Vec3 anchor = marker.position();
                long now = level.getGameTime();
                long interval = 8L;
                // A ribbon is resent when the marker moved over 0.5 blocks or at least 8 ticks
                // passed since the last send.
                boolean moved = state.lastAnchor == null || state.lastAnchor.distanceToSqr(anchor) > 0.25;
                if (!moved && state.lastSentTick != Long.MIN_VALUE && now - state.lastSentTick < interval) {
                    continue;
                }
                List<Vec3> path = buildDebugRibbonPath(marker);
                if (path.isEmpty()) {
                    continue;
                }
                // Debug ribbons go straight to watchers, never through shareThread, so they are
                // not cached and cannot be seized.
                sendDebugRibbon(marker, watchers, path);
                state.lastSentTick = now;
                state.lastAnchor = anchor;
            }
        }
        cleanupDebugDivinationStates(level, seen);
    }

    private List<LivingEntity> findDebugDivinationEntities(ServerLevel level) {
        // A blank name token disables markers. Matching uses the trimmed custom name, ignoring
        // case, on living non-player entities. It is further restricted to the entity type in
        // DEBUG_DIVINATION_SKILL_ID when that id parses.
        String token = DivinationConfig.DEBUG_DIVINATION_ENTITY_NAME;
        if (token == null || token.isBlank()) {
            return Collections.emptyList();
        }
        String normalized = token.trim();
        ResourceLocation requiredType = parseResourceLocation(DivinationConfig.DEBUG_DIVINATION_SKILL_ID);
        List<LivingEntity> matches = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof LivingEntity living) || entity instanceof ServerPlayer || !living.isAlive()) {
                continue;
            }
            if (!hasMatchingName(living, normalized)) {
                continue;
            }
            if (requiredType != null) {
                ResourceLocation entityKey = BuiltInRegistries.ENTITY_TYPE.getKey(living.getType());
                if (entityKey == null || !entityKey.equals(requiredType)) {
                    continue;
                }
            }
            matches.add(living);
        }
        return matches;
    }

    private boolean hasMatchingName(LivingEntity entity, String token) {
        Component name = entity.getCustomName();
        if (name == null) {
            return false;
        }
        return token.equalsIgnoreCase(name.getString().trim());
    }

    @Nullable
    private ResourceLocation parseResourceLocation(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // tryParse gives null for a malformed id, which then means no type filter.
        return ResourceLocation.tryParse(raw.trim());
    }

    private List<ServerPlayer> collectDebugObservers(ServerLevel level, Vec3 anchor) {
        if (anchor == null) {
            return Collections.emptyList();
        }
        // The share radius is never below 8 blocks, and distance is measured from the watcher's
        // feet.
        double shareRadius = Math.max(8.0, DivinationConfig.RIBBON_SHARE_RADIUS);
        double shareRadiusSq = shareRadius * shareRadius;
        List<ServerPlayer> watchers = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (!SpiritVisionHelper.isActive(player)) {
                continue;
            }
            double distSq = player.position().distanceToSqr(anchor);
            if (distSq > shareRadiusSq) {
                continue;
            }
            watchers.add(player);
        }
        return watchers;
    }

    private List<Vec3> buildDebugRibbonPath(LivingEntity marker) {
        // A straight line from 60% of the marker's height along its look direction, at least 4 and
        // at most MAX_DIVINATION_DISTANCE long, bent by buildGuidanceCurve with the marker's id as
        // seed.
        Vec3 anchor = marker.position().add(0.0, marker.getBbHeight() * 0.6, 0.0);
        Vec3 direction = marker.getLookAngle();
        if (!Double.isFinite(direction.lengthSqr()) || direction.lengthSqr() < 1.0e-4) {
            direction = new Vec3(0.0, 0.0, 1.0);
        } else {
            direction = direction.normalize();
        }
        double scale = Math.max(1.0, DivinationConfig.DIVINATION_DISTANCE_MODIFIER * 0.25);
        double length = Math.max(4.0, DivinationConfig.DEBUG_DIVINATION_SKILL_DIVINATION * scale);
        length = Math.min(length, DivinationConfig.MAX_DIVINATION_DISTANCE);
        Vec3 end = anchor.add(direction.scale(length));
        return buildGuidanceCurve(anchor, end, marker.getUUID().getLeastSignificantBits(), 0.85);
    }

    private void sendDebugRibbon(LivingEntity marker, List<ServerPlayer> watchers, List<Vec3> path) {
        if (watchers.isEmpty() || path.isEmpty()) {
            return;
        }
        // Skill comes from config, with a floor of 1.
        float divination = Math.max(1.0F, DivinationConfig.DEBUG_DIVINATION_SKILL_DIVINATION);
        float skillNorm = normalizedDivination(divination);
        float alpha = computeRibbonAlpha(skillNorm, 0.75F);
        float boostedAlpha = Math.min(1.0F, alpha + 0.1F);
        double noise = computeSwayMagnitude(skillNorm);
        double randomness = computeRandomnessScale(skillNorm);
        // The seed mixes the marker's UUID with its entity id.
        long seed = marker.getUUID().getLeastSignificantBits() ^ marker.getId();
        DivinationPathUpdateS2C packet = new DivinationPathUpdateS2C(
                marker.getUUID(),
                marker.getUUID(),
                DEBUG_DIVINATION_COLOR,
                path,
                DivinationConfig.PATH_RIBBON_TTL,
                boostedAlpha,
                skillNorm,
                1.1F,
                noise,
                seed,
                randomness
        );
        for (ServerPlayer watcher : watchers) {
            LOTMNetworkHandler.sendToPlayer(packet, watcher);
        }
    }

    private void cleanupDebugDivinationStates(ServerLevel level, Set<UUID> seen) {
        if (debugDivinationStates.isEmpty()) {
            return;
        }
        ResourceKey<Level> dimension = level.dimension();
        Set<UUID> guard = seen == null ? Collections.emptySet() : seen;
        // States from other dimensions are left for their own level. States of this dimension not
        // seen this pass are removed, which clears them all once debug is off.
        debugDivinationStates.entrySet().removeIf(entry -> {
            DebugDivinationState state = entry.getValue();
            if (state.dimension != null && !state.dimension.equals(dimension)) {
                return false;
            }
            return !guard.contains(entry.getKey());
        });
    }

    @Nullable
    private Vec3 resolveGuidanceTarget(ServerPlayer owner, GuidanceState state) {
        // An entity target is re-aimed at the entity on each call. An entity missing from the
        // owner's level or dead ends guidance with a message.
        if (state.entityTarget) {
            Entity tracked = owner.serverLevel().getEntity(state.outlineEntityId);
            if (tracked == null || !tracked.isAlive()) {
                owner.sendSystemMessage(Component.literal("The target slips free of your augury, and the guidance unravels.")
                        .withStyle(ChatFormatting.RED));
                return null;
            }
            Vec3 target = guidanceAimPoint(tracked);
            state.targetPos = target;
            return target;
        } else {
            // A block target with no position falls back to the owner's eye, so the thread ends at
            // the owner.
            if (state.targetPos == null) {
                Vec3 fallback = owner.getEyePosition();
                state.targetPos = fallback;
                return fallback;
            }
            return state.targetPos;
        }
    }

    /**
     * Re-evaluation resolves the target again; a null target ends guidance.
     */
    private boolean reevaluateGuidance(GuidanceState state, ServerPlayer owner) {
        return resolveGuidanceTarget(owner, state) != null;
    }

    private Vec3 guidanceOrigin(ServerPlayer owner) {
        // The thread starts slightly above and ahead of the eye, following yaw only, so looking up
        // or down doesn't move it. Yaw 0 points along +Z and yaw 90 along −X.
        Vec3 eye = owner.getEyePosition();
        double yawRad = Math.toRadians(owner.getYRot());
        Vec3 horizontalForward = new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
        return eye
                .add(0.0, DivinationConfig.GUIDANCE_ORIGIN_UP_OFFSET, 0.0)
                .add(horizontalForward.scale(DivinationConfig.GUIDANCE_ORIGIN_FORWARD_OFFSET));
    }

    private void sendGuidanceRibbon(ServerPlayer owner, GuidanceState state) {
        DivinationFocus focusTier = DivinationFocus.resolve(owner);
        // Resetting here restarts the refresh interval in tickGuidance, whatever triggered the
        // send.
        state.ticksSincePacket = 0;
        Vec3 eye = owner.getEyePosition();
        Vec3 origin = guidanceOrigin(owner);
        // The drawn end is the true target plus the fuzz offset, while lastSentTargetPos below
        // keeps the unfuzzed target for the movement comparison.
        Vec3 target = state.targetPos == null ? origin : state.targetPos.add(state.fuzzOffset);
        // The seed combines task and owner, so the curve keeps its shape between resends.
        long ownerSeed = state.taskId.getMostSignificantBits() ^ owner.getUUID().getLeastSignificantBits();
        List<Vec3> path = buildGuidanceCurve(origin, target, ownerSeed, 1.0);
        float ownerDiv = BeyonderUtil.getDivination(owner);
        float ownerSkill = normalizedDivination(ownerDiv);
        float ownerAlphaBase = computeRibbonAlpha(ownerSkill, focusTier.visibilityMultiplier);
        float boostedOwnerAlpha = Math.min(1.0F, ownerAlphaBase + 0.3F);
        // Bare hands draw a thicker line than a true focus.
        float ownerThickness = focusTier.hasTrueFocus ? 1.8F : 2.3F;
        double ownerRandomness = computeRandomnessScale(ownerSkill);
        DivinationPathUpdateS2C pktOwner = new DivinationPathUpdateS2C(
                state.taskId,
                state.taskId,
                ribbonColorFor(state.ownerId),
                path,
                DivinationConfig.PATH_RIBBON_TTL,
                boostedOwnerAlpha,
                ownerSkill,
                ownerThickness,
                0.0,
                0L,
                ownerRandomness
        );
        shareThread(owner, pktOwner, state.taskId, state.taskId,
                DivinationThreadCache.Kind.GUIDANCE, false, path);
        state.lastSentOwnerPos = eye;
        state.lastSentTargetPos = state.targetPos == null ? origin : state.targetPos;

        // Decoy threads are resent alongside; entity decoys follow their entity.
        float baseDecoyThickness = focusTier.hasTrueFocus ? 1.9F : 2.4F;
        shareGuidanceDecoys(owner, state, ownerSkill, Math.min(1.0F, Math.max(0.25F, boostedOwnerAlpha * 0.85F)), baseDecoyThickness);
    }

    /**
     * Decoy lines are FULL threads in the divination network -- they ride
     * shareThread, so the cutting system can grab them exactly like the
     * owner's own line.
     */
    private void shareGuidanceDecoys(ServerPlayer owner, GuidanceState state, float skill,
                                     float baseAlpha, float baseThickness) {
        // Decoys stop being drawn once the owner's divination reaches the purge level, even in the
        // middle of guidance.
        float ownerDiv = BeyonderUtil.getDivination(owner);
        if (ownerDiv >= DivinationConfig.DECOY_PURGE_LEVEL || state.decoyLines == null || state.decoyLines.isEmpty()) {
            return;
        }
        Vec3 eye = guidanceOrigin(owner);
        float clampedBaseAlpha = Math.min(1.0F, Math.max(0.25F, baseAlpha));
        for (DecoyLine line : state.decoyLines) {
            // Entity decoys follow their entity while it lives; once it is gone, they stay at its
            // last known point.
            if (line.entityId >= 0) {
                Entity tracked = owner.serverLevel().getEntity(line.entityId);
                if (tracked != null && tracked.isAlive()) {
                    line.destination = guidanceAimPoint(tracked);
                }
            }
            // Each decoy uses a random source seeded from its own id, so thickness, opacity and
            // wobble stay the same on every resend.
            RandomSource random = RandomSource.create(
                    line.ribbonId.getMostSignificantBits() ^ line.ribbonId.getLeastSignificantBits());
            float thickness = baseThickness * (0.85F + random.nextFloat() * 0.35F);
            float alpha = Math.min(1.0F, clampedBaseAlpha * (0.8F + random.nextFloat() * 0.4F));
            double wobble = 0.75 + random.nextDouble() * 0.65;
            List<Vec3> decoyPath = buildGuidanceCurve(eye, line.destination.add(line.fuzzOffset),
                    line.ribbonId.getLeastSignificantBits(), wobble);
            // Decoy randomness varies ±10% around the owner's and is capped at 3.
            double decoyRandomness = Math.min(3.0, computeRandomnessScale(skill) * (0.9 + random.nextDouble() * 0.2));
            DivinationPathUpdateS2C decoyPkt = new DivinationPathUpdateS2C(
                    line.ribbonId,
                    state.taskId,
                    ribbonColorFor(state.ownerId),
                    decoyPath,
                    DivinationConfig.PATH_RIBBON_TTL,
                    alpha,
                    skill,
                    thickness,
                    0.0,
                    0L,
                    decoyRandomness
            );
            // Shared as decoy threads under the guidance task, so they are cached and can be
            // seized like the real one.
            shareThread(owner, decoyPkt, line.ribbonId, state.taskId,
                    DivinationThreadCache.Kind.GUIDANCE, true, decoyPath);
        }
    }

    /**
     * Builds an eased path from start to end with sideways, vertical and forward wobble that fades
     * to zero at the end; the endpoints are pinned exactly. A non-finite or near-zero length
     * returns just the two endpoints.
     */
    private List<Vec3> buildGuidanceCurve(Vec3 start, Vec3 end, long seed, double wobbleScale) {
        Vec3 delta = end.subtract(start);
        double length = delta.length();
        if (!Double.isFinite(length) || length < 1.0e-3) {
            return List.of(start, end);
        }
        Vec3 forward = delta.normalize();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 right = forward.cross(up);
        // A vertical thread has no horizontal cross product, so +X is used as the side axis.
        if (!Double.isFinite(right.lengthSqr()) || right.lengthSqr() < 1.0e-4) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.normalize();
        up = right.cross(forward);
        if (!Double.isFinite(up.lengthSqr()) || up.lengthSqr() < 1.0e-4) {
            up = new Vec3(0.0, 1.0, 0.0);
        }
        up = up.normalize();
        // Gives 12 to 28 segments: 20 blocks gives 22, and 32 blocks or more caps at 28.
        int segments = Math.max(10, (int) Math.min(28.0, (length * 0.5) + 12.0));
        List<Vec3> points = new ArrayList<>(segments + 1);
        // The seed includes the length rounded into 4-block buckets, so the shape holds while the
        // distance changes slightly and re-rolls when the length crosses a bucket boundary: 11 and
        // 13 blocks both fall in bucket 3, while 14 falls in bucket 4.
        long lengthBucket = Math.round(length / 4.0);
        RandomSource random = RandomSource.create(seed ^ (lengthBucket * -7046029254386353131L));
        double basePhase = random.nextDouble() * Math.PI * 2.0;
        // Wobble amplitude scales with length only up to GUIDANCE_WOBBLE_MAX_LENGTH, so long
        // threads don't swing further than that.
        double wobbleLength = Math.min(length, DivinationConfig.GUIDANCE_WOBBLE_MAX_LENGTH);
        for (int i = 0; i <= segments; i++) {
            double t = (double) i / (double) segments;
            // Sine easing packs points toward the far end: at t 0.5 the point is already about 71%
            // of the way along.
            double eased = Math.sin(t * Math.PI * 0.5);
            Vec3 along = forward.scale(length * eased);
            double fade = 1.0 - t;
            double wobble = wobbleScale * (0.45 + random.nextDouble() * 0.55);
            double swirl = Math.sin(basePhase + t * Math.PI * 2.4 + i * 0.18) * wobble * fade * wobbleLength * 0.08;
            double wave = Math.cos(basePhase * 0.9 + t * Math.PI * 2.1 + i * 0.11) * wobble * fade * wobbleLength * 0.05;
            double lift = Math.sin(basePhase * 1.6 + t * Math.PI * 1.8 + i * 0.07) * wobble * fade * wobbleLength * 0.04;
            Vec3 offset = right.scale(swirl).add(up.scale(lift));
            Vec3 forwardDrift = forward.scale(Math.sin(basePhase * 0.5 + t * Math.PI * 3.0 + i * 0.05) * wobble * fade * 0.04 * wobbleLength);
            Vec3 point = start.add(along).add(offset).add(forwardDrift);
            if (i == 0) {
                point = start;
            }
            if (i == segments) {
                point = end;
            }
            points.add(point);
        }
        return points;
    }

    /**
     * Live state of one owner's guidance, kept in activeGuidance under the owner's UUID.
     */
    private static final class GuidanceState {
        final UUID taskId;
        final UUID ownerId;
        final ResourceKey<Level> dimension;
        /**
         * True when the result carried an entity id; such targets are re-aimed at the entity on
         * every tick.
         */
        final boolean entityTarget;
        int outlineEntityId;
        Vec3 targetPos;
        Vec3 lastSentOwnerPos;
        Vec3 lastSentTargetPos;
        /**
         * ticksSincePacket counts toward the resend interval, ticksSinceReevaluation toward
         * re-evaluation, and ticksAlive toward GUIDANCE_MAX_DURATION_TICKS.
         */
        int ticksSincePacket;
        int ticksSinceReevaluation;
        int ticksAlive;
        /** Fractional spirituality upkeep carried over between ticks. */
        double upkeepBuffer;
        /** Decoy threads drawn alongside the real one. */
        List<DecoyLine> decoyLines;

        /** Offset of the drawn thread end from the true target, from skill and interference. */
        Vec3 fuzzOffset = Vec3.ZERO;

        // Proximity highlight state.
        boolean highlightAllowed;
        /**
         * highlightShown tracks whether the owner currently sees the highlight;
         * highlightRefreshTicks counts down to its once-a-second resend.
         */
        boolean highlightShown;
        int highlightRefreshTicks;

        /** Cast cost of the task, also the price of seizing its thread. */
        int submitCost;

        // Ally visibility: which allies currently see the highlight, and the
        // slow re-poll clock (their positions aren't watched per tick).
        Set<UUID> allyHighlightsShown = new HashSet<>();
        int allyHighlightTicks;

        GuidanceState(UUID taskId, UUID ownerId, ResourceKey<Level> dimension, int outlineEntityId) {
            this.taskId = taskId;
            this.ownerId = ownerId;
            this.dimension = dimension;
            this.outlineEntityId = outlineEntityId;
            this.entityTarget = outlineEntityId != -1; // -1 means a non-entity target
            this.targetPos = Vec3.ZERO;
            this.lastSentOwnerPos = null;
            this.lastSentTargetPos = null;
            // Starting at the ribbon TTL marks the ribbon as due; the immediate send in
            // beginGuidance resets it to 0.
            this.ticksSincePacket = DivinationConfig.PATH_RIBBON_TTL;
            this.ticksSinceReevaluation = 0;
            this.ticksAlive = 0;
            this.upkeepBuffer = 0.0;
            this.decoyLines = new ArrayList<>();
        }

    }

    private static final class DecoyLine {
        /**
         * Derived from the task id, so it stays the same for the guidance's whole life and serves
         * as the cached thread id.
         */
        final UUID ribbonId;
        /** Entity decoys chase their entity; block decoys hold {@link #destination}. */
        final int entityId;
        /**
         * Mutable, because entity decoys update it from their entity on each send.
         */
        Vec3 destination;
        /**
         * Fixed per decoy and computed once from its ribbon id.
         */
        final Vec3 fuzzOffset;

        DecoyLine(UUID ribbonId, int entityId, Vec3 destination, Vec3 fuzzOffset) {
            this.ribbonId = ribbonId;
            this.entityId = entityId;
            this.destination = destination;
            this.fuzzOffset = fuzzOffset;
        }
    }

    @Nullable
    public DivinationSearchTask getTaskForOwner(UUID ownerId) {
        // Returns only search tasks; guidance is not included.
        return tasksByOwner.get(ownerId);
    }

    @Nullable
    public TaskResultSummary consumeResult(UUID ownerId) {
        if (ownerId == null) {
            return null;
        }
        // Removes the summary, so a second call returns null until another task finishes.
        return recentResults.remove(ownerId);
    }

    /**
     * One search task per owner UUID.
     */
    private final Object2ObjectOpenHashMap<UUID, DivinationSearchTask> tasksByOwner = new Object2ObjectOpenHashMap<>();
    /**
     * Last position per owner, used for the per-tick speed check.
     */
    private final Map<UUID, Vec3> lastFocusMovePos = new HashMap<>();
    /**
     * Guidance per owner; it outlives the task that started it.
     */
    private final Map<UUID, GuidanceState> activeGuidance = new HashMap<>();
    /**
     * Owners already told that their channel began.
     */
    private final Set<UUID> channelingAnnounced = new HashSet<>();
    /**
     * Ticks since the last cast spiral, per owner.
     */
    private final Map<UUID, Integer> channelingRibbonHeartbeat = new HashMap<>();
    /**
     * Per-player scan box side lengths, always positive.
     */
    private final Map<UUID, Integer> scanBoxOverrides = new HashMap<>();
    private final Map<UUID, DebugDivinationState> debugDivinationStates = new HashMap<>();
    /**
     * Latest result per owner, waiting for consumeResult.
     */
    private final Map<UUID, TaskResultSummary> recentResults = new Object2ObjectOpenHashMap<>();
    /**
     * At most one running backlash per caster.
     */
    private final Map<UUID, RetaliationDoT> retaliationDots = new Object2ObjectOpenHashMap<>();
    /**
     * Caster and defender pairs that already retaliated for the current contact.
     */
    private final Set<BubbleContactKey> activeBubbleContacts = new ObjectOpenHashSet<>();
    /**
     * At most one late-entry bubble per caster.
     */
    private final Map<UUID, LateEntryBubbleContext> pendingLateEntryBubbles = new Object2ObjectOpenHashMap<>();
    /**
     * Last defense message per caster, for the cooldown.
     */
    private final Map<UUID, DefenseMessageStamp> lastDefenseMessages = new Object2ObjectOpenHashMap<>();
    private final DivinationThreadCache threadCache = new DivinationThreadCache();
    /**
     * Casters who got a defense message during their current task.
     */
    private final Set<UUID> defenseReported = new HashSet<>();
    /**
     * At most one cut hold per cutter.
     */
    private final Map<UUID, CutHold> activeCuts = new HashMap<>();
    /**
     * Level that the cached active-player list belongs to.
     */
    private ServerLevel activePlayersCacheLevel;

    /**
     * Captures the salient result of a divination task so other systems can
     * react without duplicating the task bookkeeping logic.
     */
    public record TaskResultSummary(UUID taskId,
                                    DivinationTargetType targetType,
                                    DivinationSearchTask.State state,
                                    @Nullable Vec3 resolvedPosition,
                                    int outlineEntityId,
                                    ResourceKey<Level> dimension) {
        /**
         * Success requires both the SUCCESS state and a resolved position.
         */
        public boolean succeeded() {
            return state == DivinationSearchTask.State.SUCCESS && resolvedPosition != null;
        }
    }
}
