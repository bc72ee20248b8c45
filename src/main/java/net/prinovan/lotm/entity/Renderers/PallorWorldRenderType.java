package net.prinovan.lotm.entity.Renderers;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * Render type of the pallor spheres and domain walls: untextured, position and colour only,
 * translucent and double-sided, so the sphere shows from inside and does not hide what lies
 * behind it. Callers add only position and colour to each vertex.
 */
public class PallorWorldRenderType extends RenderType {
    /**
     * 256 is the initial buffer size. False leaves crumbling alone; true sorts the translucent
     * quads on upload. COLOR_WRITE writes no depth, so later geometry is not hidden behind the
     * sphere.
     */
    public static final RenderType PALLOR_SPHERE = create(
            "lotm_pallor_sphere",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Private and never called. The class extends RenderType only to reach its protected create
     * and state constants.
     */
    private PallorWorldRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                                  boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }
}
