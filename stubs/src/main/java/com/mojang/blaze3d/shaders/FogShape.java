// Stand-in for the host's com.mojang.blaze3d.shaders.FogShape: how fog distance is measured.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE(0),
    CYLINDER(1);

    private final int index;

    FogShape(int index) {
        this.index = index;
    }
}
