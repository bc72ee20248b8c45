// Stand-in for the host's net.minecraft.world.entity.ai.navigation.PathNavigation: keeps a mob's move target and speed and steers it there in a straight line each tick (no path search).
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected NodeEvaluator nodeEvaluator;
    protected double speedModifier;
    protected int tick;
    private boolean canFloat;
    @Nullable
    private Vec3 target;
    @Nullable
    private Entity targetEntity;
    private boolean stuck;
    private int stuckTicks;
    @Nullable
    private Vec3 lastPos;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    // The stand-in steers in a straight line and never searches a path; this only builds the finder a subclass asks for.
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        nodeEvaluator = new WalkNodeEvaluator();
        return new PathFinder(nodeEvaluator, maxVisitedNodes);
    }

    /**
     * This always returns true here; the game's navigation returns false when it finds no path.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        targetEntity = null;
        speedModifier = speed;
        stuck = false;
        stuckTicks = 0;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        target = entity.position();
        targetEntity = entity;
        speedModifier = speed;
        stuck = false;
        stuckTicks = 0;
        return true;
    }

    @Nullable
    public BlockPos getTargetPos() {
        return target == null ? null : BlockPos.containing(target);
    }

    public boolean isDone() {
        return target == null;
    }

    public void stop() {
        target = null;
        targetEntity = null;
    }

    /** Steers toward the target (following a moving target entity); done when within reach or stuck. */
    public void tick() {
        tick++;
        if (target == null) {
            return;
        }
        if (targetEntity != null) {
            if (!targetEntity.isAlive()) {
                stop();
                return;
            }
            target = targetEntity.position();
        }
        Vec3 pos = mob.position();
        double dx = target.x - pos.x;
        double dz = target.z - pos.z;
        double dy = target.y - pos.y;
        double reach = Math.max(0.5, mob.getBbWidth() / 2.0 + (targetEntity != null ? targetEntity.getBbWidth() / 2.0 : 0.0));
        boolean vertical = mob.isNoGravity() ? Math.abs(dy) < 1.0 : true;
        if (dx * dx + dz * dz < reach * reach && vertical) {
            if (targetEntity == null) {
                stop();
            } else {
                mob.getMoveControl().setWantedPosition(pos.x, pos.y, pos.z, speedModifier);
            }
            return;
        }
        if (lastPos != null && lastPos.distanceToSqr(pos) < 1.0E-6) {
            if (++stuckTicks > 100) {
                stuck = true;
                stop();
                return;
            }
        } else {
            stuckTicks = 0;
        }
        lastPos = pos;
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
    }

    /**
     * Only stored here; the game passes this flag to the node evaluator.
     */
    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }
}
