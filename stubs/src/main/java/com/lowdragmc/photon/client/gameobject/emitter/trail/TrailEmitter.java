// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.trail.TrailEmitter: a trail behind the
// emitter, alive as long as its effect; a running copy shares the config and has its own width curve.
package com.lowdragmc.photon.client.gameobject.emitter.trail;

import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.RuntimeValue;
import com.lowdragmc.photon.client.gameobject.emitter.Emitter;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public class TrailEmitter extends Emitter {
    public final TrailConfig config;
    private final Runtime runtime;

    public TrailEmitter() {
        this(new TrailConfig());
    }

    public TrailEmitter(TrailConfig config) {
        this.config = config;
        this.runtime = new Runtime(config);
    }

    public Runtime runtime() {
        return runtime;
    }

    @Override
    public int getDuration() {
        return config.getTime();
    }

    /** A trail keeps following its emitter until the effect ends. */
    @Override
    public boolean isLooping() {
        return true;
    }

    @Override
    public int getStartDelay() {
        return 0;
    }

    @Override
    public IFXObject copyForRuntime() {
        TrailEmitter copy = new TrailEmitter(config);
        copy.setName(getName());
        copy.copyStateFrom(this);
        return copy;
    }

    public static class Runtime {
        public final RuntimeValue<NumberFunction> widthOverTrail;

        Runtime(TrailConfig config) {
            this.widthOverTrail = new RuntimeValue<>(config.getWidthOverTrail());
        }
    }
}
