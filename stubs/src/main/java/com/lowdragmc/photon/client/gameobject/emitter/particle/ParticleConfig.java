// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleConfig: every setting of a particle emitter.
package com.lowdragmc.photon.client.gameobject.emitter.particle;

import com.lowdragmc.photon.client.gameobject.emitter.data.ColorOverLifetimeSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.EmissionSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.ForceOverLifetimeSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.LightEmissionSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.NoiseSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.RotationOverLifetimeSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.ShapeSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.SizeOverLifetimeSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.VelocityOverLifetimeSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3;

public class ParticleConfig {
    public enum Space {
        Local,
        World
    }

    private int duration = 100;
    private boolean looping = true;
    private int maxParticles = 2000;
    private NumberFunction startDelay = NumberFunction.constant(0);
    private NumberFunction startLifetime = NumberFunction.constant(100);
    private NumberFunction startSpeed = NumberFunction.constant(1);
    private NumberFunction3 startSize = new NumberFunction3(0.1, 0.1, 0.1);
    private NumberFunction3 startRotation = new NumberFunction3(0, 0, 0);
    private NumberFunction startColor = NumberFunction.color(-1);
    private Space simulationSpace = Space.Local;

    public final ParticleRendererSetting renderer = new ParticleRendererSetting();
    public final ShapeSetting shape = new ShapeSetting();
    public final EmissionSetting emission = new EmissionSetting();
    public final VelocityOverLifetimeSetting velocityOverLifetime = new VelocityOverLifetimeSetting();
    public final ColorOverLifetimeSetting colorOverLifetime = new ColorOverLifetimeSetting();
    public final SizeOverLifetimeSetting sizeOverLifetime = new SizeOverLifetimeSetting();
    public final ForceOverLifetimeSetting forceOverLifetime = new ForceOverLifetimeSetting();
    public final RotationOverLifetimeSetting rotationOverLifetime = new RotationOverLifetimeSetting();
    public final NoiseSetting noise = new NoiseSetting();
    public final LightEmissionSetting lightEmission = new LightEmissionSetting();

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

    public void setMaxParticles(int maxParticles) {
        this.maxParticles = maxParticles;
    }

    public NumberFunction getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(NumberFunction startDelay) {
        this.startDelay = startDelay;
    }

    public void setStartLifetime(NumberFunction startLifetime) {
        this.startLifetime = startLifetime;
    }

    public void setStartSpeed(NumberFunction startSpeed) {
        this.startSpeed = startSpeed;
    }

    public void setStartSize(NumberFunction3 startSize) {
        this.startSize = startSize;
    }

    public void setStartRotation(NumberFunction3 startRotation) {
        this.startRotation = startRotation;
    }

    public void setStartColor(NumberFunction startColor) {
        this.startColor = startColor;
    }

    public void setSimulationSpace(Space simulationSpace) {
        this.simulationSpace = simulationSpace;
    }
}
