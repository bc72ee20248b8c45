// Stand-in for Photon's object transform: local position, rotation and scale, under an optional parent.
package com.lowdragmc.photon.client.gameobject;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transform {
    private final Vector3f localPosition = new Vector3f();
    private final Quaternionf localRotation = new Quaternionf();
    private final Vector3f localScale = new Vector3f(1, 1, 1);
    private Transform parent;

    public Vector3f localPosition() {
        return localPosition;
    }

    public Transform localPosition(Vector3f position) {
        localPosition.set(position);
        return this;
    }

    public Quaternionf localRotation() {
        return localRotation;
    }

    public Transform localRotation(Quaternionf rotation) {
        localRotation.set(rotation);
        return this;
    }

    public Vector3f localScale() {
        return localScale;
    }

    public Transform localScale(Vector3f scale) {
        localScale.set(scale);
        return this;
    }

    public void parent(Transform parent) {
        this.parent = parent;
    }

    public void copyFrom(Transform other) {
        localPosition.set(other.localPosition);
        localRotation.set(other.localRotation);
        localScale.set(other.localScale);
    }
}
