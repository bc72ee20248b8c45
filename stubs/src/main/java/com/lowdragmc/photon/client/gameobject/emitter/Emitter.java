// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.Emitter: an effect object that emits
// (particles, a beam, a trail) for a duration, once or looping, after a start delay; it carries a colour multiplier.
package com.lowdragmc.photon.client.gameobject.emitter;

import com.lowdragmc.photon.client.gameobject.FXObject;
import org.joml.Vector4f;

public abstract class Emitter extends FXObject {
    private final Vector4f rgbaColor = new Vector4f(1, 1, 1, 1);

    public void setRGBAColor(Vector4f color) {
        rgbaColor.set(color);
    }

    /** Ticks of emission in one cycle. */
    public abstract int getDuration();

    public abstract boolean isLooping();

    /** Ticks before the first emission. */
    public abstract int getStartDelay();

    @Override
    public boolean isAlive() {
        return super.isAlive() && (isLooping() || age < getStartDelay() + getDuration());
    }

    @Override
    protected void copyStateFrom(FXObject other) {
        super.copyStateFrom(other);
        if (other instanceof Emitter e) rgbaColor.set(e.rgbaColor);
    }
}
