// Stand-in for the Corpse mod's de.maxhenkel.corpse.events.DeathEvents: prunes recorded deaths older than the configured age.
package de.maxhenkel.corpse.events;

import de.maxhenkel.corpse.Main;
import de.maxhenkel.corpse.corelib.death.DeathManager;
import net.minecraft.server.level.ServerLevel;

public class DeathEvents {
    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    private DeathEvents() {
    }

    /** Removes deaths older than max_death_age days (none when the age is negative). */
    public static void deleteOldDeaths(ServerLevel level) {
        int maxAge = Main.SERVER_CONFIG.maxDeathAge.get();
        if (maxAge < 0) return;
        long oldest = System.currentTimeMillis() - maxAge * DAY_MILLIS;
        DeathManager.removeDeaths(death -> death.getTimestamp() < oldest);
    }
}
