// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleEmitter: an emitter of
// particles with its config; a running copy shares the config and has its own shape scale and position.
package com.lowdragmc.photon.client.gameobject.emitter.particle;

import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.RuntimeValue;
import com.lowdragmc.photon.client.gameobject.emitter.Emitter;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3;

public class ParticleEmitter extends Emitter {
    public final ParticleConfig config;
    private final Runtime runtime;

    public ParticleEmitter() {
        this(new ParticleConfig());
    }

    public ParticleEmitter(ParticleConfig config) {
        this.config = config;
        this.runtime = new Runtime(config);
    }

    /** The running copy's own values. */
    public Runtime runtime() {
        return runtime;
    }

    @Override
    public int getDuration() {
        return config.getDuration();
    }

    @Override
    public boolean isLooping() {
        return config.isLooping();
    }

    @Override
    public int getStartDelay() {
        return config.getStartDelay().get(0, () -> 0.5F).intValue();
    }

    @Override
    public IFXObject copyForRuntime() {
        ParticleEmitter copy = new ParticleEmitter(config);
        copy.setName(getName());
        copy.copyStateFrom(this);
        return copy;
    }

    public static class Runtime {
        public final Shape shape;

        Runtime(ParticleConfig config) {
            this.shape = new Shape(config);
        }
    }

    public static class Shape {
        public final RuntimeValue<NumberFunction3> scale;
        public final RuntimeValue<NumberFunction3> position;

        Shape(ParticleConfig config) {
            this.scale = new RuntimeValue<>(config.shape.getScale());
            this.position = new RuntimeValue<>(config.shape.getPosition());
        }
    }
}
