// Stand-in for Photon's emission shape interface.
package com.lowdragmc.photon.client.gameobject.emitter.data.shape;

public interface IShape {
}
