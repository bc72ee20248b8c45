/*
 * Contract for divination searches: step spends part of a budget and reports the steps consumed
 * plus a found block position, or null when none is found.
 */
package net.prinovan.lotm.divination.strategy;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.prinovan.lotm.divination.task.DivinationSearchTask;

public interface SearchStrategy {
    SearchStepResult step(ServerLevel level, DivinationSearchTask task, int stepBudget);

    record SearchStepResult(int stepsConsumed, @Nullable BlockPos foundPos) {}
}
