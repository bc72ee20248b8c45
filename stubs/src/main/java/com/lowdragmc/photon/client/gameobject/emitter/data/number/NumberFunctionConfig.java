// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunctionConfig: the editor's limits for a number field.
package com.lowdragmc.photon.client.gameobject.emitter.data.number;

public record NumberFunctionConfig(float min, float max, float defaultValue, boolean isDecimals) {
}
