// Stand-in for the host's net.minecraft.client.Camera: the view position and rotation, set up each frame
// from the camera entity (its eye position and look angles, or a distance behind it when detached).
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private BlockGetter level;
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private final Quaternionf rotation = new Quaternionf();
    private float xRot;
    private float yRot;
    private float roll;
    private boolean detached;
    private boolean initialized;
    private float partialTickTime;

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.initialized = true;
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        this.partialTickTime = partialTick;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        setPosition(entity.getEyePosition(partialTick));
        if (detached) {
            if (mirrored) setRotation(yRot + 180.0F, -xRot);
            // Backs off a fixed 4 blocks without checking for blocks in the way, unlike the game's
            // camera, which stops short of any block between it and the entity.
            move(-4.0F, 0.0F, 0.0F);
        }
    }

    protected void move(float zoom, float dy, float dx) {
        Vector3f offset = new Vector3f(dx, dy, -zoom).rotate(rotation);
        setPosition(new Vec3(position.x + offset.x(), position.y + offset.y(), position.z + offset.z()));
    }

    public void setRotation(float yRot, float xRot) {
        setRotation(yRot, xRot, 0.0F);
    }

    /** Yaw and pitch, and a roll about the view axis (degrees). */
    public void setRotation(float yRot, float xRot, float roll) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.roll = roll;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), -roll * ((float) Math.PI / 180F));
        forwards.set(0.0F, 0.0F, 1.0F).rotate(rotation);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
        left.set(1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    public void setPosition(Vec3 pos) {
        position = pos;
        blockPosition = BlockPos.containing(pos);
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Vector3f getUpVector() {
        return up;
    }

    public Vector3f getLeftVector() {
        return left;
    }

    /** What fluid (or nothing) the camera's block holds. */
    public FogType getFluidInCamera() {
        if (!initialized || level == null) return FogType.NONE;
        // Treats the block's fluid as filling the whole block, unlike the game, which also
        // compares the camera's height with the fluid's surface and can report powder snow.
        FluidState fluid = level.getFluidState(blockPosition);
        if (fluid.is(Fluids.WATER) || fluid.is(Fluids.FLOWING_WATER)) return FogType.WATER;
        if (fluid.is(Fluids.LAVA) || fluid.is(Fluids.FLOWING_LAVA)) return FogType.LAVA;
        return FogType.NONE;
    }
}
