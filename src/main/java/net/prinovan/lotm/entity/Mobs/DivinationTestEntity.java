/*
 * A test mob whose fake-player proxy acts as an Apprentice sequence 4 diviner holding an
 * astrolabe, repeatedly starts divinations, and walks to whatever they locate. On each tester tick
 * it refills spirituality, counts down cooldowns, takes any finished task result, and then steps
 * the movement controller. A successful result that carries a position sets currentMoveTarget, and
 * possibly an entity to follow. The controller re-paths toward that target every 15 ticks until it
 * arrives or times out. A new divination starts only when no task is active, both cooldowns are
 * zero and no move target is set.
 */
package net.prinovan.lotm.entity.Mobs;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.divination.DivinationConfig;
import net.prinovan.lotm.divination.DivinationQueryHandler;
import net.prinovan.lotm.divination.task.DivinationTaskManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.divination.DivinationQuery;
import net.prinovan.lotm.item.divination.DivinationTargetType;

public class DivinationTestEntity extends TestingPlayerMobEntity {
    private static final double MOVE_SPEED = 1.05D;
    private static final int REPATH_INTERVAL_TICKS = 15;
    /**
     * The walk stops after this many ticks. The count is reset while a tracked entity is alive, so
     * a living tracked entity is followed without a time limit.
     */
    private static final int MOVE_TIMEOUT_TICKS = 240;
    /**
     * After a success, new divinations are held back for 40 ticks even if the walk ends sooner.
     */
    private static final int SUCCESS_IDLE_TICKS = 40;

    private int retryCooldown = 0;
    private int repathCooldown = 0;
    private int moveTimeoutTicks = 0;
    private int postSuccessCooldown = 0;
    /**
     * A value of -1 means no entity is followed. Otherwise this holds the id of the located
     * entity, whose live position replaces the move target.
     */
    private int trackedEntityId = -1;
    @Nullable
    private Vec3 currentMoveTarget = null;

    public DivinationTestEntity(EntityType<? extends PlayerMobEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void configureProxyStats(FakePlayer proxyPlayer) {
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(proxyPlayer);
        BeyonderClass apprentice = (BeyonderClass) BeyonderClassInit.APPRENTICE.get();
        holder.setPathwayAndSequence(apprentice, 4);
        holder.setDivination(DivinationConfig.DEBUG_DIVINATION_SKILL_DIVINATION);
        holder.setAntiDivination(0);
        holder.setSpirituality(holder.getMaxSpirituality());
        proxyPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack((ItemLike) ItemInit.ASTROLABE.get()));
    }

    @Override
    protected void refreshProxyStats(FakePlayer proxyPlayer) {
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(proxyPlayer);
        BeyonderClass apprentice = (BeyonderClass) BeyonderClassInit.APPRENTICE.get();
        if (!holder.currentClassMatches(apprentice) || holder.getSequence() != 4) {
            holder.setPathwayAndSequence(apprentice, 4);
        }
        holder.setDivination(DivinationConfig.DEBUG_DIVINATION_SKILL_DIVINATION);
        holder.setAntiDivination(0);
        holder.setSpirituality(holder.getMaxSpirituality());
        if (proxyPlayer.getMainHandItem().isEmpty() || proxyPlayer.getMainHandItem().getItem() != ItemInit.ASTROLABE.get()) {
            proxyPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack((ItemLike) ItemInit.ASTROLABE.get()));
        }
    }

    @Override
    protected void tickTesterServer(FakePlayer proxyPlayer) {
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(proxyPlayer);
        holder.setSpirituality(holder.getMaxSpirituality());

        if (retryCooldown > 0) {
            retryCooldown--;
        }
        if (postSuccessCooldown > 0) {
            postSuccessCooldown--;
        }
        // The result is taken before the controller runs, so a freshly found target is already
        // stepped in the same tick.
        updateResultTracking(proxyPlayer);
        tickMovementController();

        UUID proxyId = proxyPlayer.getUUID();
        boolean hasTask = DivinationTaskManager.get().hasActiveTask(proxyId);
        if (!hasTask && retryCooldown == 0 && postSuccessCooldown == 0 && currentMoveTarget == null) {
            tryStartDivination(proxyPlayer, holder);
        }
    }

    private void updateResultTracking(FakePlayer proxyPlayer) {
        DivinationTaskManager.TaskResultSummary summary = DivinationTaskManager.get().consumeResult(proxyPlayer.getUUID());
        // A null summary leaves any current walk untouched.
        if (summary == null) {
            return;
        }
        // A success without a resolved position is handled the same way as a failure, and any walk
        // is stopped.
        if (summary.succeeded() && summary.resolvedPosition() != null) {
            currentMoveTarget = summary.resolvedPosition();
            trackedEntityId = summary.outlineEntityId();
            repathCooldown = 0;
            moveTimeoutTicks = MOVE_TIMEOUT_TICKS;
            postSuccessCooldown = SUCCESS_IDLE_TICKS;
            issueNavigation();
        } else {
            stopMovement();
        }
    }

    private void tickMovementController() {
        if (currentMoveTarget == null || level().isClientSide()) {
            return;
        }

        // Tracking only runs on a server level. A live tracked entity keeps moving the target to
        // where it is now.
        if (trackedEntityId != -1 && level() instanceof ServerLevel serverLevel) {
            Entity tracked = serverLevel.getEntity(trackedEntityId);
            if (tracked != null && tracked.isAlive()) {
                currentMoveTarget = tracked.position();
                moveTimeoutTicks = MOVE_TIMEOUT_TICKS;
            } else {
                // If the entity is gone or dead, tracking is dropped and the walk continues to its
                // last recorded position, now limited by the timeout.
                trackedEntityId = -1;
            }
        }

        if (moveTimeoutTicks > 0) {
            moveTimeoutTicks--;
            double distanceSq = position().distanceToSqr(currentMoveTarget);
            // A squared distance of 1.5 or less means about 1.22 blocks in 3D, which counts as
            // arrived.
            if (distanceSq <= 1.5D) {
                stopMovement();
                return;
            }

            // The countdown runs down from 15 and re-paths when it reaches zero. Since
            // issueNavigation sets it back to 15, a path is reissued every 15 ticks.
            if (repathCooldown > 0) {
                repathCooldown--;
            }
            if (repathCooldown <= 0) {
                issueNavigation();
            }
        } else {
            // The timeout has run out, so the walk is abandoned.
            stopMovement();
        }
    }

    private void issueNavigation() {
        if (currentMoveTarget == null) {
            return;
        }
        repathCooldown = REPATH_INTERVAL_TICKS;
        getNavigation().moveTo(currentMoveTarget.x, currentMoveTarget.y, currentMoveTarget.z, MOVE_SPEED);
    }

    private void stopMovement() {
        currentMoveTarget = null;
        trackedEntityId = -1;
        moveTimeoutTicks = 0;
        repathCooldown = 0;
        getNavigation().stop();
    }

    private void tryStartDivination(FakePlayer proxyPlayer, BeyonderHolder holder) {
        // Divination tasks are only started on the server side.
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        boolean started = false;

        // An entity divination is tried first, but only if the configured id parses and names a
        // registered entity type.
        ResourceLocation entityId = ResourceLocation.tryParse(DivinationConfig.DEBUG_DIVINATION_SKILL_ID);
        if (entityId != null && BuiltInRegistries.ENTITY_TYPE.containsKey(entityId)) {
            started = startEntityDivination(proxyPlayer, holder, entityId);
        }

        if (!started) {
            // Otherwise the target is the nearest non-spectator player in this level. If there is
            // none, the next attempt waits 40 ticks.
            ServerPlayer target = findTarget(serverLevel);
            if (target == null) {
                retryCooldown = 40;
                return;
            }

            started = DivinationQueryHandler.handleDivinationCommand(proxyPlayer, target.getGameProfile().getName());
            // If the command path by player name reports no start, the same kind of query is built
            // and started directly.
            if (!started) {
                // Direct fallback to bypass command parsing.
                startFallbackDivination(proxyPlayer, holder, target);
            }
        }

        // The 40-tick retry delay is set whether or not a divination actually started.
        retryCooldown = 40;
    }

    private boolean startEntityDivination(FakePlayer proxyPlayer, BeyonderHolder holder, ResourceLocation entityId) {
        int range = computeRange(holder.getDivination(), DivinationTargetType.ENTITY);
        // The second distance is at least 1024: a range of 100 gives 1024, and a range of 300
        // gives 1200.
        DivinationQuery query = new DivinationQuery(
                DivinationTargetType.ENTITY,
                entityId.toString(),
                range,
                Math.max(1024, range * 4),
                256,
                40
        );
        DivinationTaskManager.get().start(proxyPlayer, query);
        // This always returns true, so the player fallback never runs while the configured id is a
        // registered entity type.
        return true;
    }

    private void startFallbackDivination(FakePlayer proxyPlayer, BeyonderHolder holder, ServerPlayer target) {
        int range = computeRange(holder.getDivination(), DivinationTargetType.PLAYER);
        DivinationQuery query = new DivinationQuery(
                DivinationTargetType.PLAYER,
                target.getUUID().toString(),
                range,
                Math.max(1024, range * 4),
                256,
                40
        );
        DivinationTaskManager.get().start(proxyPlayer, query);
    }

    @Nullable
    private ServerPlayer findTarget(ServerLevel level) {
        List<ServerPlayer> candidates = level.players();
        return candidates.stream()
                .filter(player -> !player.isSpectator())
                .min(Comparator.comparingDouble(player -> player.distanceToSqr(DivinationTestEntity.this)))
                .orElse(null);
    }

    /**
     * Block and entity targets use one coefficient, and the larger targets use another. Any level
     * at or above the maximum goes straight to the distance cap.
     */
    private int computeRange(double divinationLevel, DivinationTargetType type) {
        double coefficient = switch (type) {
            case BLOCK, ENTITY -> DivinationConfig.BLOCK_ENTITY_RANGE_COEFFICIENT;
            case PLAYER, POI, STRUCTURE, BIOME -> DivinationConfig.LARGE_TARGET_RANGE_COEFFICIENT;
        };

        if (divinationLevel >= DivinationConfig.MAX_DIVINATION_LEVEL) {
            return DivinationConfig.MAX_DIVINATION_DISTANCE;
        }

        // Levels below 1 count as 1. For example, a coefficient of 10 with exponent 2 at level 4
        // gives 160. The radius is capped, rounded up, and never drops below 1.
        double radius = coefficient * Math.pow(Math.max(1.0D, divinationLevel), DivinationConfig.RANGE_EXPONENT);
        radius = Math.min(radius, DivinationConfig.MAX_DIVINATION_DISTANCE);
        return Math.max(1, (int) Math.ceil(radius));
    }

    @Override
    protected String debugEntityName() {
        return DivinationConfig.DEBUG_DIVINATION_ENTITY_NAME;
    }

    @Override
    protected String profileKey() {
        return "lotm_divination_tester";
    }
}
