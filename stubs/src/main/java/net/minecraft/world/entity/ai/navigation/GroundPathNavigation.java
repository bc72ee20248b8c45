// Stand-in for the host's net.minecraft.world.entity.ai.navigation.GroundPathNavigation: navigation for walking mobs, with door and sun options.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Adds nothing here; the real class has door and sun settings.
 */
public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }
}
