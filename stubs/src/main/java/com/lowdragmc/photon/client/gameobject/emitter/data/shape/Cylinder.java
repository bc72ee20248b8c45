// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.shape.Cylinder: an emission shape with a
// radius and the fraction of it (from the edge in) that emits.
package com.lowdragmc.photon.client.gameobject.emitter.data.shape;

public class Cylinder implements IShape {
    private float radius = 0.5F;
    private float radiusThickness = 1;

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setRadiusThickness(float radiusThickness) {
        this.radiusThickness = radiusThickness;
    }
}
