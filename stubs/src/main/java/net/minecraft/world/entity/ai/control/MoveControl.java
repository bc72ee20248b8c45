// Stand-in for the host's net.minecraft.world.entity.ai.control.MoveControl: turns the mob toward a wanted position and sets its walking speed (flying mobs also rise or sink).
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl implements Control {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected float strafeForwards;
    protected float strafeRight;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        if (operation != Operation.JUMPING) {
            operation = Operation.MOVE_TO;
        }
    }

    protected float moveSpeed() {
        return (float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
    }

    public void tick() {
        if (operation == Operation.STRAFE) {
            mob.setSpeed(moveSpeed());
            mob.setZza(strafeForwards);
            mob.setXxa(strafeRight);
            operation = Operation.WAIT;
        } else if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            double dx = wantedX - mob.getX();
            double dy = wantedY - mob.getY();
            double dz = wantedZ - mob.getZ();
            if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
                mob.setZza(0.0F);
                mob.setYya(0.0F);
                return;
            }
            float yaw = (float) (Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
            mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
            float speed = moveSpeed();
            mob.setSpeed(speed);
            // Here a no-gravity mob rises or sinks at its walking speed, and WAIT zeroes that
            // input. The game's MoveControl sets no vertical input in either case. Also, the jump
            // below checks only height and distance, not the collision shape of the block ahead as
            // the game does.
            if (mob.isNoGravity()) {
                mob.setYya(Math.abs(dy) < 1.0E-5 ? 0.0F : (dy > 0.0 ? speed : -speed));
            } else if (dy > mob.maxUpStep() && dx * dx + dz * dz < Math.max(1.0F, mob.getBbWidth())) {
                mob.getJumpControl().jump();
                operation = Operation.JUMPING;
            }
        } else if (operation == Operation.JUMPING) {
            mob.setSpeed(moveSpeed());
            if (mob.onGround()) {
                operation = Operation.WAIT;
            }
        } else {
            mob.setZza(0.0F);
            if (mob.isNoGravity()) {
                mob.setYya(0.0F);
            }
        }
    }

    protected float rotlerp(float from, float to, float maxStep) {
        float diff = Mth.wrapDegrees(to - from);
        diff = Mth.clamp(diff, -maxStep, maxStep);
        float result = from + diff;
        if (result < 0.0F) {
            result += 360.0F;
        } else if (result > 360.0F) {
            result -= 360.0F;
        }
        return result;
    }

    public enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }
}
