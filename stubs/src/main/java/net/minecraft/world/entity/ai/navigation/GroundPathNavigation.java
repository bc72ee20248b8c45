// Stand-in for the host's net.minecraft.world.entity.ai.navigation.GroundPathNavigation: navigation for walking mobs, with door and sun options.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    private boolean avoidSun;
    private boolean canOpenDoors;
    private boolean canPassDoors = true;
    private boolean canWalkOverFences;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected boolean canUpdatePath() {
        return mob.onGround() || mob.isInWater() || mob.isPassenger();
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public boolean canOpenDoors() {
        return canOpenDoors;
    }

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    public boolean canPassDoors() {
        return canPassDoors;
    }

    public void setAvoidSun(boolean avoidSun) {
        this.avoidSun = avoidSun;
    }

    public void setCanWalkOverFences(boolean canWalkOverFences) {
        this.canWalkOverFences = canWalkOverFences;
    }
}
