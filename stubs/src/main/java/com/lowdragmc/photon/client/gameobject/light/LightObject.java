// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.light.LightObject: a light in an effect with its
// config, lasting its lifetime (or looping); a running copy shares the config and has its own range.
package com.lowdragmc.photon.client.gameobject.light;

import com.lowdragmc.photon.client.gameobject.FXObject;
import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.RuntimeValue;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public class LightObject extends FXObject {
    public final LightConfig config;
    private final Runtime runtime;

    public LightObject() {
        this(new LightConfig());
    }

    public LightObject(LightConfig config) {
        this.config = config;
        this.runtime = new Runtime(config);
    }

    public Runtime runtime() {
        return runtime;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && (config.isLooping() || age < config.getLifetime());
    }

    @Override
    public IFXObject copyForRuntime() {
        LightObject copy = new LightObject(config);
        copy.setName(getName());
        copy.copyStateFrom(this);
        return copy;
    }

    public static class Runtime {
        public final RuntimeValue<NumberFunction> range;

        Runtime(LightConfig config) {
            this.range = new RuntimeValue<>(config.getRange());
        }
    }
}
