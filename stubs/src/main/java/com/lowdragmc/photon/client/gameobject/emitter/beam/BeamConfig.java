// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.beam.BeamConfig: a beam's end point
// (relative to the emitter), width, colour, timing and materials.
package com.lowdragmc.photon.client.gameobject.emitter.beam;

import com.lowdragmc.photon.client.gameobject.emitter.data.RendererSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;
import org.joml.Vector3f;

public class BeamConfig {
    private final Vector3f end = new Vector3f(3, 0, 0);
    private NumberFunction width = NumberFunction.constant(0.2F);
    private NumberFunction color = NumberFunction.color(-1);
    private int startDelay;
    private int duration = 100;
    private boolean looping = true;
    public final RendererSetting renderer = new RendererSetting();

    public Vector3f getEnd() {
        return end;
    }

    public NumberFunction getWidth() {
        return width;
    }

    public void setWidth(NumberFunction width) {
        this.width = width;
    }

    public void setColor(NumberFunction color) {
        this.color = color;
    }

    /** Ticks before the beam shows. */
    public int getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(int startDelay) {
        this.startDelay = startDelay;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }
}
