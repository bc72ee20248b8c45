// Stand-in for Photon's emitter shape setting: the emission shape and its position, rotation and scale.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3;
import com.lowdragmc.photon.client.gameobject.emitter.data.shape.Cone;
import com.lowdragmc.photon.client.gameobject.emitter.data.shape.IShape;

public class ShapeSetting {
    private IShape shape = new Cone();
    private NumberFunction3 position = new NumberFunction3(0, 0, 0);
    private NumberFunction3 rotation = new NumberFunction3(0, 0, 0);
    private NumberFunction3 scale = new NumberFunction3(1, 1, 1);

    public void setShape(IShape shape) {
        this.shape = shape;
    }

    public NumberFunction3 getPosition() {
        return position;
    }

    public void setPosition(NumberFunction3 position) {
        this.position = position;
    }

    public void setRotation(NumberFunction3 rotation) {
        this.rotation = rotation;
    }

    public NumberFunction3 getScale() {
        return scale;
    }

    public void setScale(NumberFunction3 scale) {
        this.scale = scale;
    }
}
