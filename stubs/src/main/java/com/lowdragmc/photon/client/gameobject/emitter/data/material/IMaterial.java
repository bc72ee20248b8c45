// Stand-in for Photon's material interface: how an emitter's geometry is shaded.
package com.lowdragmc.photon.client.gameobject.emitter.data.material;

public interface IMaterial {
}
