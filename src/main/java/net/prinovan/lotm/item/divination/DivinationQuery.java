package net.prinovan.lotm.item.divination;

/**
 * One divination search: the kind of target and its id (a player name or a registry id), the
 * radius in blocks, the total scan points, how many are spent per tick, and the fewest ticks the
 * search must be channelled.
 */
public record DivinationQuery(DivinationTargetType type, String targetKey, int radius, int searchPoints,
                              int perTickBudget, int minChannelTicks) {
}
