// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.data.shape.Cone: a cone of an angle (degrees) on a base radius.
package com.lowdragmc.photon.client.gameobject.emitter.data.shape;

public class Cone implements IShape {
    private float angle = 25;
    private float radius = 0.5F;
    private float radiusThickness = 1;

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setRadiusThickness(float radiusThickness) {
        this.radiusThickness = radiusThickness;
    }
}
