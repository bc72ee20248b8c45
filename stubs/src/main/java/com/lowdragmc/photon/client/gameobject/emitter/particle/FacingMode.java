// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.particle.FacingMode: what billboards face.
package com.lowdragmc.photon.client.gameobject.emitter.particle;

public enum FacingMode {
    CAMERA,
    EMITTER_TRANSFORM_XY,
    EMITTER_TRANSFORM_XZ,
    EMITTER_TRANSFORM_YZ
}
