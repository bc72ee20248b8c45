// Stand-in for the host's net.minecraft.world.entity.ai.control.FlyingMoveControl: a move control for mobs that fly (no gravity while moving).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (operation == Operation.MOVE_TO) {
            mob.setNoGravity(true);
        } else if (!hoversInPlace) {
            mob.setNoGravity(false);
        }
        super.tick();
    }
}
