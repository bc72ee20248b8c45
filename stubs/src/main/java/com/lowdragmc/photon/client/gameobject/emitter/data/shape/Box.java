// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.shape.Box: an emission shape (sized by the shape scale).
package com.lowdragmc.photon.client.gameobject.emitter.data.shape;

public class Box implements IShape {
}
