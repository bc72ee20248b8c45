// Stand-in for the host's net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl: a move control for swimming mobs with separate in- and out-of-water speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class SmoothSwimmingMoveControl extends MoveControl {
    private final int maxTurnX;
    private final int maxTurnY;
    private final float inWaterSpeedModifier;
    private final float outsideWaterSpeedModifier;
    private final boolean applyGravity;

    public SmoothSwimmingMoveControl(Mob mob, int maxTurnX, int maxTurnY, float inWaterSpeedModifier, float outsideWaterSpeedModifier, boolean applyGravity) {
        super(mob);
        this.maxTurnX = maxTurnX;
        this.maxTurnY = maxTurnY;
        this.inWaterSpeedModifier = inWaterSpeedModifier;
        this.outsideWaterSpeedModifier = outsideWaterSpeedModifier;
        this.applyGravity = applyGravity;
    }

    /**
     * Only speed changes here; the game's class also overrides tick, using the turn limits and
     * gravity flag.
     */
    @Override
    protected float moveSpeed() {
        return super.moveSpeed() * (mob.isInWater() ? inWaterSpeedModifier : outsideWaterSpeedModifier);
    }
}
