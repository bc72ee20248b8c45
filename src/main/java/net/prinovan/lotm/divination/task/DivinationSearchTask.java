/*
 * A divination search driven once per server tick, moving from CHANNELING to SEARCHING and then to
 * a final state. tick() returns a value only when the state changes; during SEARCHING it hands
 * work to the SearchStrategy with a per-tick step budget, takes the consumed steps from the
 * remaining budget, and records the owner's movement as waypoints. A SUCCESS or FAIL reached early
 * is held while the state stays SEARCHING, and is released only when the full durationTicks have
 * run out. The strategy may also end the search directly through succeed, fail, cancel or
 * stoppedByInterference.
 */
package net.prinovan.lotm.divination.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.divination.strategy.SearchStrategy;
import net.prinovan.lotm.entity.testing.TestingPlayerRegistry;
import net.prinovan.lotm.item.divination.DivinationQuery;

public class DivinationSearchTask {
    public final UUID ownerId;
    public final UUID taskId;

    public final DivinationQuery query;
    public final Vec3 anchorPos;

    public final Vec3 initialLookDir;
    public final boolean startedWithFocus;

    public double upkeepBuffer;
    public int submitCost;

    public int remainingBudget;
    public final int perTickBudget;

    public int channelTicksLeft;

    public final int durationTicks;
    public int timeLeftTicks;

    /**
     * Holds a SUCCESS or FAIL that was reached before the time ran out; while it is set, the
     * strategy is no longer stepped.
     */
    @Nullable private State heldResult;

    @Nullable public BlockPos foundPos;
    @Nullable public Integer foundEntityId;

    public enum State { CHANNELING, SEARCHING, STOPPED_BY_INTERFERENCE, SUCCESS, FAIL, CANCELLED }
    public State state;

    public final SearchStrategy strategy;

    // Recorded path of the caster's body while searching, ending at the found position.
    public final List<Vec3> waypoints = new ArrayList<>();

    public DivinationSearchTask(UUID ownerId, UUID taskId, DivinationQuery query, Vec3 anchorPos,
                                Vec3 initialLookDir, int remainingBudget, int perTickBudget,
                                int channelTicksLeft, int durationTicks, SearchStrategy strategy,
                                boolean startedWithFocus) {
        this.ownerId = Objects.requireNonNull(ownerId);
        this.taskId = Objects.requireNonNull(taskId);
        this.query = Objects.requireNonNull(query);
        this.anchorPos = Objects.requireNonNull(anchorPos);
        this.initialLookDir = Objects.requireNonNull(initialLookDir);
        this.remainingBudget = remainingBudget;
        this.perTickBudget = perTickBudget;

        this.channelTicksLeft = channelTicksLeft;

        // The duration is clamped to at least 1 tick so timeProgress never divides by zero.
        this.durationTicks = Math.max(1, durationTicks);
        this.timeLeftTicks = this.durationTicks;

        this.strategy = Objects.requireNonNull(strategy);
        this.startedWithFocus = startedWithFocus;

        this.state = State.CHANNELING;
    }

    @Nullable
    public State tick(ServerLevel level) {
        // The timer counts down in every state, including CHANNELING.
        if (timeLeftTicks > 0) {
            timeLeftTicks--;
        }

        // A held result is returned on the tick when timeLeftTicks reaches 0.
        if (heldResult != null && state == DivinationSearchTask.State.SEARCHING) {
            if (timeLeftTicks > 0) {
                return null;
            }
            state = heldResult;
            heldResult = null;
            return state;
        }

        if (state == DivinationSearchTask.State.CHANNELING) {
            // With channelTicksLeft at 3, SEARCHING is returned on the third tick; 0 or a negative
            // value switches on the next tick.
            channelTicksLeft = Math.max(0, channelTicksLeft - 1);
            if (channelTicksLeft <= 0) {
                state = DivinationSearchTask.State.SEARCHING;
                return DivinationSearchTask.State.SEARCHING;
            }
            return null;
        }

        if (state == DivinationSearchTask.State.SEARCHING) {
            SearchStrategy.SearchStepResult result = strategy.step(level, this, perTickBudget);

            // The strategy may have changed the state through succeed, fail, cancel or
            // stoppedByInterference. SUCCESS and FAIL are then held, and the other states end the
            // search at once.
            if (state != DivinationSearchTask.State.SEARCHING) {
                return holdUntilTimeIsUp(state);
            }

            int consumed = Math.max(0, result.stepsConsumed());
            remainingBudget -= consumed;

            if (consumed > 0) {
                ServerPlayer owner = TestingPlayerRegistry.resolve(level, ownerId);
                if (owner != null) {
                    Vec3 pos = owner.position();
                    // 0.04 is 0.2 blocks squared, so points less than 0.2 blocks from the last
                    // waypoint are not recorded.
                    if (waypoints.isEmpty() || waypoints.get(waypoints.size() - 1).distanceToSqr(pos) > 0.04) {
                        waypoints.add(pos);
                    }
                }
            }

            if (result.foundPos() != null) {
                foundPos = result.foundPos();
                waypoints.add(Vec3.atCenterOf(foundPos));
                return holdUntilTimeIsUp(State.SUCCESS);
            }

            if (remainingBudget <= 0) {
                return holdUntilTimeIsUp(State.FAIL);
            }
            return null;
        }

        return null;
    }

    @Nullable
    private State holdUntilTimeIsUp(State result) {
        // Only SUCCESS and FAIL wait for the timer; other results, or any result once the time is
        // up, are set and returned at once.
        if ((result == State.SUCCESS || result == State.FAIL) && timeLeftTicks > 0) {
            heldResult = result;
            state = State.SEARCHING;
            return null;
        }
        state = result;
        return result;
    }

    public double timeProgress() {
        // Runs from 0 at the start to 1 when the time runs out; for example, a 100-tick duration
        // with 25 ticks left gives 0.75.
        return 1.0 - ((double) timeLeftTicks / (double) durationTicks);
    }

    public void cancel() { state = State.CANCELLED; }
    public void succeed(BlockPos pos) { this.foundPos = pos; this.state = State.SUCCESS; }
    public void fail() { state = State.FAIL; }
    public void stoppedByInterference() { state = State.STOPPED_BY_INTERFERENCE; }
}
