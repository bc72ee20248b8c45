/*
 * Automatically runs Profane Language twists for players who have auto-notify on, and chooses a
 * target from recent speakers. tick acts every 5 server ticks and asks ProfaneLanguage.autoTwist
 * for each eligible player. NEXT_ATTEMPT maps a player's UUID to the game time before which that
 * player is skipped; it is set only after a REFUSED result and loses entries for players who went
 * offline. lastHeard picks the fair-game speaker who spoke most recently and has a non-empty plan.
 */
package net.prinovan.lotm.util.ProfaneLanguage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ProfaneLanguage;

public final class ProfaneAuto {
    /**
     * Measured in blocks as a straight-line distance by isFairGame.
     */
    public static final double RANGE = 200.0;
    private static final Map<UUID, Long> NEXT_ATTEMPT = new HashMap<>();
    private static final int TICK_INTERVAL = 5;
    /**
     * Counted in game ticks. Because checks run every 5 ticks, a refused player sits out the next
     * 12 checks.
     */
    private static final int REFUSED_BACKOFF = 60;

    private ProfaneAuto() {}

    /**
     * A speaker qualifies only if it is someone else, alive, in the same level and within RANGE.
     */
    public static boolean isFairGame(LivingEntity presbyter, LivingEntity speaker) {
        return speaker != presbyter && speaker.isAlive() && speaker.level() == presbyter.level()
                && speaker.distanceTo(presbyter) <= RANGE;
    }

    @Nullable
    public static LivingEntity lastHeard(LivingEntity presbyter) {
        // Entities can be looked up by UUID only on the server, so on the client this returns
        // null.
        if (!(presbyter.level() instanceof ServerLevel level)) {
            return null;
        }
        LivingEntity best = null;
        long newest = Long.MIN_VALUE;
        for (UUID uuid : ProfaneUtterances.speakers()) {
            Entity entity = level.getEntity(uuid);
            if (!(entity instanceof LivingEntity speaker) || !isFairGame(presbyter, speaker)) {
                continue;
            }
            long spoke = ProfaneUtterances.lastSpoke(speaker);
            // The strict comparison keeps the first speaker found when times tie. A speaker with
            // an empty plan is passed over even if it spoke last.
            if (spoke > newest && !ProfaneLanguage.plan(presbyter, speaker).isEmpty()) {
                best = speaker;
                newest = spoke;
            }
        }
        return best;
    }

    public static void tick(MinecraftServer server) {
        if (server.getTickCount() % TICK_INTERVAL != 0) {
            return;
        }
        long now = server.overworld().getGameTime();
        // Drops entries for players who are no longer online, so the map does not keep stale
        // UUIDs.
        NEXT_ATTEMPT.keySet().removeIf(uuid -> server.getPlayerList().getPlayer(uuid) == null);
        for (ServerPlayer presbyter : server.getPlayerList().getPlayers()) {
            if (!ProfaneLanguage.isAutoNotify(presbyter)) {
                continue;
            }
            Long next = NEXT_ATTEMPT.get(presbyter.getUUID());
            // All players are timed against overworld game time, whatever dimension they are in.
            if (next != null && next > now) {
                continue;
            }
            // A refused attempt waits out a backoff before the next try
            if (ProfaneLanguage.autoTwist(presbyter) == ProfaneLanguage.AutoResult.REFUSED) {
                NEXT_ATTEMPT.put(presbyter.getUUID(), now + REFUSED_BACKOFF);
            }
        }
    }
}
