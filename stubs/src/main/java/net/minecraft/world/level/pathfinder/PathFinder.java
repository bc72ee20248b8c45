// Stand-in for the host's net.minecraft.world.level.pathfinder.PathFinder: a path search with its node evaluator and node budget.
package net.minecraft.world.level.pathfinder;

/**
 * Unlike the game's PathFinder, this one runs no search.
 */
public class PathFinder {
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }
}
