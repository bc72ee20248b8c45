// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.beam.BeamEmitter: a beam with its config;
// a running copy shares the config and has its own width.
package com.lowdragmc.photon.client.gameobject.emitter.beam;

import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.RuntimeValue;
import com.lowdragmc.photon.client.gameobject.emitter.Emitter;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public class BeamEmitter extends Emitter {
    private final BeamConfig config;
    private final Runtime runtime;

    public BeamEmitter() {
        this(new BeamConfig());
    }

    public BeamEmitter(BeamConfig config) {
        this.config = config;
        this.runtime = new Runtime(config);
    }

    public BeamConfig getConfig() {
        return config;
    }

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
        return config.getStartDelay();
    }

    @Override
    public IFXObject copyForRuntime() {
        BeamEmitter copy = new BeamEmitter(config);
        copy.setName(getName());
        copy.copyStateFrom(this);
        return copy;
    }

    public static class Runtime {
        public final RuntimeValue<NumberFunction> width;

        Runtime(BeamConfig config) {
            this.width = new RuntimeValue<>(config.getWidth());
        }
    }
}
