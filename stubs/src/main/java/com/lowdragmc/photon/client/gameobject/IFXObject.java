// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.IFXObject: a part of an effect (emitter, light,
// group) with a name, a transform and visibility; in a running effect it belongs to that runtime.
package com.lowdragmc.photon.client.gameobject;

import com.lowdragmc.photon.client.fx.FXRuntime;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public interface IFXObject {
    String getName();

    void setName(String name);

    Transform transform();

    boolean isSelfVisible();

    void setSelfVisible(boolean visible);

    /** Takes the object out of its running effect. */
    void remove(boolean force);

    boolean isAlive();

    void setRuntime(FXRuntime runtime);

    /** One tick of the object's own clock. */
    void tick();

    /** A fresh object for a new run of the effect: same settings, own transform and clock. */
    IFXObject copyForRuntime();

    default void updatePos(Vector3f position) {
        transform().localPosition(position);
    }

    default void updateRotation(Quaternionf rotation) {
        transform().localRotation(rotation);
    }

    default void updateScale(Vector3f scale) {
        transform().localScale(scale);
    }
}
