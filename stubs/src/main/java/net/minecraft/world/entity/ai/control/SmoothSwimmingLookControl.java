// Stand-in for the host's net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl: a look control for swimming mobs with a limit on head turn.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class SmoothSwimmingLookControl extends LookControl {
    /**
     * Stored but never read: unlike the game, LookControl's tick runs unchanged.
     */
    private final int maxYRotFromCenter;

    public SmoothSwimmingLookControl(Mob mob, int maxYRotFromCenter) {
        super(mob);
        this.maxYRotFromCenter = maxYRotFromCenter;
    }
}
