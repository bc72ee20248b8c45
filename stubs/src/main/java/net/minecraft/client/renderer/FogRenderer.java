// Stand-in for the host's net.minecraft.client.renderer.FogRenderer: the fog colour and range set for the
// camera, kept in RenderSystem; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

public class FogRenderer {
    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }
}
