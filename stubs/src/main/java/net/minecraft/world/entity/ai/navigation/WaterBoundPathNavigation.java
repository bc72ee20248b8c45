// Stand-in for the host's net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation: navigation for mobs that swim.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Adds nothing here; the real class searches paths through water.
 */
public class WaterBoundPathNavigation extends PathNavigation {
    public WaterBoundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }
}
