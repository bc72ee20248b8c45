// Stand-in for Photon's effect data: the objects an effect is made of.
package com.lowdragmc.photon.client.fx;

import java.util.ArrayList;
import java.util.List;

import com.lowdragmc.photon.client.gameobject.IFXObject;

public class FXData {
    private final List<IFXObject> objects = new ArrayList<>();

    public List<IFXObject> objects() {
        return objects;
    }
}
