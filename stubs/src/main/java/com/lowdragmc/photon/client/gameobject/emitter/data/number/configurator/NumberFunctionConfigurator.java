// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.number.configurator.NumberFunctionConfigurator: the editor widget of a number field (no editor here).
package com.lowdragmc.photon.client.gameobject.emitter.data.number.configurator;

public class NumberFunctionConfigurator {
    private final String name;

    public NumberFunctionConfigurator(String name) {
        this.name = name;
    }
}
