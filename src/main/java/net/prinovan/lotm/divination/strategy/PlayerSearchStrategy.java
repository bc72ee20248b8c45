/*
 * Resolves a player-target divination in a single call. It finds an online player whose name
 * matches the target key ignoring case, or whose UUID string equals it exactly, and hands the
 * match to the task manager's direct player divination.
 */
package net.prinovan.lotm.divination.strategy;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.divination.DivinationQueryHandler;
import net.prinovan.lotm.divination.task.DivinationSearchTask;
import net.prinovan.lotm.divination.task.DivinationTaskManager;
import net.prinovan.lotm.entity.testing.TestingPlayerRegistry;

public class PlayerSearchStrategy implements SearchStrategy{
    @Override
    public SearchStepResult step(ServerLevel level, DivinationSearchTask task, int stepBudget) {
        if (stepBudget <= 0) return new SearchStepResult(0, null);
        ServerPlayer owner = TestingPlayerRegistry.resolve(level, task.ownerId);
        MinecraftServer server = level.getServer();
        String targetKey = task.query.targetKey();
        if (owner == null || server == null || targetKey == null) {
            // A missing owner, server or key fails the task outright, still reporting one step.
            task.fail();
            return new SearchStepResult(1, null);
        }
        ServerPlayer target = null;
        for (ServerPlayer candidate : server.getPlayerList().getPlayers()) {
            if (candidate.getGameProfile().getName().equalsIgnoreCase(targetKey)
                    || candidate.getUUID().toString().equals(targetKey)) {
                target = candidate;
                break;
            }
        }
        // Rejects the owner, players in another level, anyone farther than the radius in 3D
        // distance, and targets with an unreachable reason; each case fails the task.
        if (target == null || target == owner || target.serverLevel() != owner.serverLevel()
                || target.position().distanceTo(owner.position()) > task.query.radius()
                || DivinationQueryHandler.unreachableReason(owner, target) != null) {
            task.fail();
            return new SearchStepResult(1, null);
        }
        // When the manager declines, the task is not failed and no entity id is recorded; only one
        // step is reported.
        if (!DivinationTaskManager.instance().handleDirectPlayerDivination(task, owner, target, target.getBoundingBox().getCenter())) {
            return new SearchStepResult(1, null);
        }
        task.foundEntityId = target.getId();
        return new SearchStepResult(1, target.blockPosition());
    }
}
