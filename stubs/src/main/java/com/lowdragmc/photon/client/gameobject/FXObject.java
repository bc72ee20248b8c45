// Stand-in for Photon's base effect object: name, transform, visibility and an age in ticks. A plain FXObject is
// a group (the root of a running effect is one); it lives as long as its effect.
package com.lowdragmc.photon.client.gameobject;

import com.lowdragmc.photon.client.fx.FXRuntime;

public class FXObject implements IFXObject {
    private String name;
    private final Transform transform = new Transform();
    private boolean selfVisible = true;
    private boolean removed;
    private FXRuntime runtime;
    protected int age;

    public FXObject() {
    }

    public FXObject(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Transform transform() {
        return transform;
    }

    @Override
    public boolean isSelfVisible() {
        return selfVisible;
    }

    @Override
    public void setSelfVisible(boolean visible) {
        selfVisible = visible;
    }

    @Override
    public void remove(boolean force) {
        removed = true;
        if (runtime != null) runtime.objects.values().remove(this);
    }

    /** Alive until removed; subclasses with a lifetime also end when it runs out. */
    @Override
    public boolean isAlive() {
        return !removed;
    }

    @Override
    public void setRuntime(FXRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void tick() {
        age++;
    }

    @Override
    public IFXObject copyForRuntime() {
        FXObject copy = new FXObject(name);
        copy.copyStateFrom(this);
        return copy;
    }

    protected void copyStateFrom(FXObject other) {
        transform.copyFrom(other.transform);
        selfVisible = other.selfVisible;
    }
}
