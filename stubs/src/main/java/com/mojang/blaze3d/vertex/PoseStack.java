// Stand-in for the host's com.mojang.blaze3d.vertex.PoseStack: a real stack of pose (Matrix4f) and normal (Matrix3f) matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            // A uniform scale leaves normals' directions alone, except for a mirror.
            if (x < 0.0F) p.normal.scale(-1.0F);
            return;
        }
        p.normal.scale(inv(x), inv(y), inv(z));
    }

    /**
     * A zero scale gives 0 here; the game divides directly, giving an infinite entry.
     */
    private static float inv(float f) {
        return f == 0.0F ? 0.0F : 1.0F / f;
    }

    public void mulPose(Quaternionf rotation) {
        Pose p = last();
        p.pose.rotate(rotation);
        p.normal.rotate(rotation);
    }

    public void pushPose() {
        poses.addLast(last().copy());
    }

    public void popPose() {
        // Refuses to pop the base pose; the game's popPose removes it too, leaving an empty stack
        // that fails on the next last().
        if (poses.size() <= 1) throw new IllegalStateException("Pose stack underflow");
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }


    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose), new Matrix3f(normal));
        }

        public Vector3f transformNormal(float x, float y, float z, Vector3f dest) {
            return normal.transform(x, y, z, dest).normalize();
        }

        public Vector3f transformNormal(Vector3f normalIn, Vector3f dest) {
            return transformNormal(normalIn.x(), normalIn.y(), normalIn.z(), dest);
        }
    }
}
