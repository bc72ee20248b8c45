// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.EmissionSetting: how many particles
// an emitter makes: per tick, per block travelled, and in bursts.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import java.util.ArrayList;
import java.util.List;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public class EmissionSetting {
    private NumberFunction emissionRate = NumberFunction.constant(0.5F);
    private NumberFunction distanceRate = NumberFunction.constant(0);
    private final List<Burst> bursts = new ArrayList<>();

    public void setEmissionRate(NumberFunction emissionRate) {
        this.emissionRate = emissionRate;
    }

    public void setDistanceRate(NumberFunction distanceRate) {
        this.distanceRate = distanceRate;
    }

    public List<Burst> getBursts() {
        return bursts;
    }

    /** count particles at time, repeated cycles times every interval ticks, each with the given probability. */
    public static class Burst {
        public int time;
        public int cycles = 1;
        public int interval = 1;
        public float probability = 1;
        private NumberFunction count = NumberFunction.constant(50);

        public void setCount(NumberFunction count) {
            this.count = count;
        }
    }
}
