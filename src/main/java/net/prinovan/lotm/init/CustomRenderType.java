package net.prinovan.lotm.init;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * Render types of the mercury and space effects: untextured triangles with a colour per vertex
 * (the renderers emit each quad as two triangles). Each is built once, so getBuffer and endBatch
 * always receive the same object.
 */
public class CustomRenderType extends RenderType {
    /**
     * Extending RenderType gives this class access to the protected state shards used below, such
     * as POSITION_COLOR_SHADER and NO_CULL. No instance of it is made here.
     */
    public CustomRenderType(String pName, VertexFormat pFormat, VertexFormat.Mode pMode, int pBufferSize, boolean pAffectsCrumbling, boolean pSortOnUpload, Runnable pSetupState, Runnable pClearState) {
        super(pName, pFormat, pMode, pBufferSize, pAffectsCrumbling, pSortOnUpload, pSetupState, pClearState);
    }

    /** Opaque: writes colour and depth, with both faces drawn. */
    private static final RenderType MERCURY = create(
            "lotm_mercury",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.TRIANGLES,
            1536,
            false,
            false,
            CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setCullState(NO_CULL)
                    .createCompositeState(false));

    /**
     * Blended by vertex alpha and sorted before upload so overlapping shells draw back to front. It
     * writes colour only, so it never hides what lies behind it.
     */
    private static final RenderType MERCURY_TRANSLUCENT = create(
            "lotm_mercury_translucent",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.TRIANGLES,
            1536,
            false,
            true,
            CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    public static RenderType getMercury() {
        return MERCURY;
    }

    /**
     * This type writes no depth, so it must be drawn after opaque geometry. Opaque parts drawn
     * later would paint over it even where it lies in front.
     */
    public static RenderType getMercuryTranslucent() {
        return MERCURY_TRANSLUCENT;
    }
}
