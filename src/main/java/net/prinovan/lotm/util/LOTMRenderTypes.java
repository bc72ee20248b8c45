/*
 * Defines the mod's custom render types by combining vanilla render-state shards through
 * RenderType.create. Types that depend on a texture sit behind Util.memoize functions. Their
 * public factories, such as glow or eyes, build one RenderType per distinct texture on first
 * request and return that cached instance afterwards. Types without a texture are built once
 * during class initialisation and exposed through getters or public constants. The variants differ
 * in shader, blend mode, culling, depth testing and writing, and whether quads are sorted before
 * upload. Vertices written for any of them must match that type's vertex format.
 */
package net.prinovan.lotm.util;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.TheEndPortalRenderer;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Renderers.BlackHoleEntityRenderer;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.opengl.GL11;

/**
 * Extends RenderType so the protected create factory and shard constants such as
 * ADDITIVE_TRANSPARENCY can be reached unqualified; the class adds no instance behaviour of its
 * own.
 */
public class LOTMRenderTypes extends RenderType {
    /**
     * Only forwards to RenderType, which has no no-argument constructor, so the subclass must
     * declare one to compile.
     */
    public LOTMRenderTypes(String pName, VertexFormat pFormat, VertexFormat.Mode pMode, int pBufferSize, boolean pAffectsCrumbling, boolean pSortOnUpload, Runnable pSetupState, Runnable pClearState) {
        super(pName, pFormat, pMode, pBufferSize, pAffectsCrumbling, pSortOnUpload, pSetupState, pClearState);
    }

    /**
     * Additive blending adds texel colour onto what is behind, so dark texels vanish and bright
     * ones brighten the scene. No write-mask shard is set, so depth is both tested and written,
     * and quads are not sorted.
     */
    private static final Function<ResourceLocation, RenderType> GLOW = Util.memoize((resourceLocation) -> {
        // After the mode come the initial buffer size in bytes (256), affectsCrumbling, then
        // sortOnUpload; every create call in this class uses that order, and the boolean given to
        // createCompositeState decides whether the type joins the outline pass.
        return create("glow", 
                DefaultVertexFormat.NEW_ENTITY, 
                VertexFormat.Mode.QUADS, 
                256, 
                false, 
                false, 
                CompositeState.builder()
                        .setShaderState(LOTMRenderTypes.RENDERTYPE_ENERGY_SWIRL_SHADER)
                        .setTextureState(new TextureStateShard(resourceLocation, false, false))
                        .setTransparencyState(LOTMRenderTypes.ADDITIVE_TRANSPARENCY)
                        
                        .setCullState(LOTMRenderTypes.NO_CULL)
                        .setLightmapState(LOTMRenderTypes.LIGHTMAP)
                        .setOverlayState(LOTMRenderTypes.OVERLAY)
                        .createCompositeState(false));
    });

    /**
     * Same as GLOW except that COLOR_WRITE leaves the depth buffer untouched and quads are sorted
     * on upload. Depth is still tested, so nearer geometry still hides it, but overlapping glow
     * quads no longer hide each other.
     */
    private static final Function<ResourceLocation, RenderType> GLOW_NO_DEPTH = Util.memoize((resourceLocation) -> {
        return create("glow_no_depth",
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                256,
                false,
                true, 
                CompositeState.builder()
                        .setShaderState(LOTMRenderTypes.RENDERTYPE_ENERGY_SWIRL_SHADER)
                        .setTextureState(new TextureStateShard(resourceLocation, false, false))
                        .setTransparencyState(LOTMRenderTypes.ADDITIVE_TRANSPARENCY)
                        .setCullState(LOTMRenderTypes.NO_CULL)
                        .setLightmapState(LOTMRenderTypes.LIGHTMAP)
                        .setOverlayState(LOTMRenderTypes.OVERLAY)
                        .setWriteMaskState(LOTMRenderTypes.COLOR_WRITE)
                        .createCompositeState(false));
    });

    /**
     * Uses ordinary alpha blending instead of additive, so texels mix with what is behind in
     * proportion to their alpha. Like GLOW_NO_DEPTH it writes colour only, but its quads are not
     * sorted.
     */
    private static final Function<ResourceLocation, RenderType> SOLID_GLOW = Util.memoize((resourceLocation) -> {
        return create("solid_glow", 
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 
                256, 
                false,
                false,
                CompositeState.builder()
                        .setShaderState(LOTMRenderTypes.RENDERTYPE_ENERGY_SWIRL_SHADER)
                        .setTextureState(new TextureStateShard(resourceLocation, false, false))
                        .setTransparencyState(LOTMRenderTypes.TRANSLUCENT_TRANSPARENCY)
                        .setCullState(LOTMRenderTypes.NO_CULL)
                        .setLightmapState(LOTMRenderTypes.LIGHTMAP)
                        .setOverlayState(LOTMRenderTypes.OVERLAY)
                        .setWriteMaskState(LOTMRenderTypes.COLOR_WRITE)
                        .createCompositeState(false));
    });

    /**
     * Opaque: the eyes shader with no blending and default depth writes, with no lightmap shard
     * and both faces drawn; createCompositeState(true) lets it take part in the outline pass.
     */
    private static final Function<ResourceLocation, RenderType> SOLID = Util.memoize((resourceLocation) -> {
        return create("lotm_solid",
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                256,
                false,
                false,
                CompositeState.builder()
                        .setShaderState(LOTMRenderTypes.RENDERTYPE_EYES_SHADER)
                        .setTextureState(new TextureStateShard(resourceLocation, false, false))
                        .setTransparencyState(LOTMRenderTypes.NO_TRANSPARENCY)
                        .setCullState(LOTMRenderTypes.NO_CULL)
                        .setOverlayState(LOTMRenderTypes.OVERLAY)
                        .createCompositeState(true));
    });

    /**
     * SOLID with alpha blending and colour-only writes, so translucent texels show what lies
     * behind without occluding geometry drawn later; it drops out of the outline pass.
     */
    private static final Function<ResourceLocation, RenderType> SOLID_TRANSLUCENT = Util.memoize((resourceLocation) -> {
        return create("lotm_solid_translucent",
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                256,
                false,
                false,
                CompositeState.builder()
                        .setShaderState(LOTMRenderTypes.RENDERTYPE_EYES_SHADER)
                        .setTextureState(new TextureStateShard(resourceLocation, false, false))
                        .setTransparencyState(LOTMRenderTypes.TRANSLUCENT_TRANSPARENCY)
                        .setCullState(LOTMRenderTypes.NO_CULL)
                        .setOverlayState(LOTMRenderTypes.OVERLAY)
                        .setWriteMaskState(LOTMRenderTypes.COLOR_WRITE)
                        .createCompositeState(false));
    });

    /**
     * Beacon-beam shader with alpha blending and both faces drawn; here affectsCrumbling is true
     * and quads are sorted before upload.
     */
    private static final Function<ResourceLocation, RenderType> ENERGY = Util.memoize((resourceLocation) -> {
        return create("energy",
                DefaultVertexFormat.NEW_ENTITY, 
                VertexFormat.Mode.QUADS,
                256,
                true,
                true, 
                CompositeState.builder()
                        .setShaderState(LOTMRenderTypes.RENDERTYPE_BEACON_BEAM_SHADER)
                        .setTextureState(new TextureStateShard(resourceLocation, false, false))
                        .setTransparencyState(LOTMRenderTypes.TRANSLUCENT_TRANSPARENCY)
                        .setCullState(LOTMRenderTypes.NO_CULL)
                        .setOverlayState(LOTMRenderTypes.OVERLAY)
                        .setWriteMaskState(LOTMRenderTypes.COLOR_WRITE)
                        .createCompositeState(false));
    });

    /**
     * No cull, overlay or lightmap shard is set, so the builder defaults apply: back faces are
     * culled and there is no overlay or lightmap. It writes colour only and sorts on upload.
     */
    private static final Function<ResourceLocation, RenderType> EYES = Util.memoize((resourceLocation) -> {
        return create("six_eyes",
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                256,
                false,
                true,
                CompositeState.builder()
                        .setShaderState(LOTMRenderTypes.RENDERTYPE_EYES_SHADER)
                        .setTextureState(new TextureStateShard(resourceLocation, false, false))
                        .setTransparencyState(LOTMRenderTypes.TRANSLUCENT_TRANSPARENCY)
                        .setWriteMaskState(LOTMRenderTypes.COLOR_WRITE)
                        .createCompositeState(false));
    });


    /**
     * Untextured: POSITION_COLOR vertices carry only position and colour, so each vertex's colour,
     * alpha included, is what blends onto the scene. Both faces are drawn, and depth is tested but
     * not written.
     */
    private static final RenderType POSITION_COLOR_TRANSLUCENT_NO_CULL = create(
            "lotm_position_color_translucent_no_cull",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            CompositeState.builder()
                    .setShaderState(LOTMRenderTypes.POSITION_COLOR_SHADER)
                    .setTransparencyState(LOTMRenderTypes.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(LOTMRenderTypes.NO_CULL)
                    .setWriteMaskState(LOTMRenderTypes.COLOR_WRITE)
                    .createCompositeState(false));
    /**
     * LIGHTNING_TRANSPARENCY adds colour scaled by alpha. With no cull or write-mask shard, back
     * faces are culled and depth is written.
     */
    private static final RenderType LIGHTNING = create("lightning", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 256, false, true, CompositeState.builder()
            .setShaderState(LOTMRenderTypes.RENDERTYPE_LIGHTNING_SHADER)
            .setTransparencyState(LOTMRenderTypes.LIGHTNING_TRANSPARENCY)
            .createCompositeState(false));

    /**
     * Draws both faces and skips depth writes, so overlapping quads all add their light instead of
     * the nearest one hiding those behind it.
     */
    private static final RenderType LIGHTNING_NO_CULL = create(
            "lightning_no_cull",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            CompositeState.builder()
                    .setShaderState(LOTMRenderTypes.RENDERTYPE_LIGHTNING_SHADER)
                    .setTransparencyState(LOTMRenderTypes.LIGHTNING_TRANSPARENCY)
                    .setCullState(LOTMRenderTypes.NO_CULL)
                    .setWriteMaskState(LOTMRenderTypes.COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Texture bound by both spirit-vision types below. It is declared above them because static
     * fields initialise in textual order, and a forward reference by simple name would not
     * compile.
     */
    private static final ResourceLocation WHITE_TEXTURE = ResourceLocation.fromNamespaceAndPath("lotm", "textures/misc/white.png");

    /**
     * Passes only fragments farther than the depth already stored, so geometry drawn with it
     * appears only where something nearer covers it.
     */
    private static final RenderStateShard.DepthTestStateShard GREATER_DEPTH_TEST = new RenderStateShard.DepthTestStateShard("greater", GL11.GL_GREATER);

    /**
     * Passes only fragments whose depth exactly equals the stored value, so it draws only where
     * identical geometry has already written depth this frame.
     */
    private static final RenderStateShard.DepthTestStateShard EQUAL_DEPTH_TEST = new RenderStateShard.DepthTestStateShard("equal", GL11.GL_EQUAL);

    /**
     * With GREATER_DEPTH_TEST the silhouette shows exactly where this geometry is hidden behind
     * something else. Colour-only writes keep the depth buffer intact for later passes.
     */
    private static final RenderType SPIRIT_VISION_SILHOUETTE = create("spirit_vision_silhouette",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            CompositeState.builder()
                    .setShaderState(LOTMRenderTypes.RENDERTYPE_EYES_SHADER)
                    .setTextureState(new TextureStateShard(WHITE_TEXTURE, false, false))
                    .setTransparencyState(LOTMRenderTypes.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(LOTMRenderTypes.NO_CULL)
                    .setOverlayState(LOTMRenderTypes.OVERLAY)
                    .setDepthTestState(GREATER_DEPTH_TEST)
                    .setWriteMaskState(LOTMRenderTypes.COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * EQUAL_DEPTH_TEST confines this glow to pixels where the same mesh already wrote depth, so
     * resubmitting that geometry after a depth-writing pass tints only its visible surface.
     * LIGHTNING_TRANSPARENCY adds light rather than replacing colour.
     */
    private static final RenderType SPIRIT_VISION_GLOW = create("spirit_vision_glow",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            CompositeState.builder()
                    .setShaderState(LOTMRenderTypes.RENDERTYPE_EYES_SHADER)
                    .setTextureState(new TextureStateShard(WHITE_TEXTURE, false, false))
                    .setTransparencyState(LOTMRenderTypes.LIGHTNING_TRANSPARENCY)
                    .setCullState(LOTMRenderTypes.NO_CULL)
                    .setOverlayState(LOTMRenderTypes.OVERLAY)
                    .setDepthTestState(EQUAL_DEPTH_TEST)
                    .setWriteMaskState(LOTMRenderTypes.COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Each texture-taking factory here delegates to its memoized function, so equal
     * ResourceLocations yield the very same RenderType instance.
     */
    public static RenderType solidGlow(ResourceLocation texture) {
        return SOLID_GLOW.apply(texture);
    }

    public static RenderType glow(ResourceLocation texture) {
        return GLOW.apply(texture);
    }

    public static RenderType glowNoDepth(ResourceLocation texture) {
        return GLOW_NO_DEPTH.apply(texture);
    }

    public static RenderType solid(ResourceLocation texture) {
        return SOLID.apply(texture);
    }

    public static RenderType solidTranslucent(ResourceLocation texture) {
        return SOLID_TRANSLUCENT.apply(texture);
    }

    public static RenderType energy(ResourceLocation texture) {
        return ENERGY.apply(texture);
    }
    @NotNull
    public static RenderType eyes(@NotNull ResourceLocation texture) {
        return EYES.apply(texture);
    }
    @NotNull
    public static RenderType lightning() {
        return LIGHTNING;
    }

    @NotNull
    public static RenderType lightningNoCull() {
        return LIGHTNING_NO_CULL;
    }

    @NotNull
    public static RenderType positionColorTranslucentNoCull() {
        return POSITION_COLOR_TRANSLUCENT_NO_CULL;
    }

    public static RenderType spiritVisionSilhouette() {
        return SPIRIT_VISION_SILHOUETTE;
    }

    public static RenderType spiritVisionGlow() {
        return SPIRIT_VISION_GLOW;
    }

    /**
     * The two textures fill the end-portal shader's samplers in order, sky first, then portal.
     * Only position is supplied per vertex because that shader computes its own texture
     * coordinates, and NO_CULL shows the effect from both sides.
     */
    public static final RenderType END_PORTAL_NO_CULL = RenderType.create("end_portal_no_cull", DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS, 256, false, false, RenderType.CompositeState.builder().setShaderState(RenderStateShard.RENDERTYPE_END_PORTAL_SHADER).setTextureState(RenderStateShard.MultiTextureStateShard.builder().add(TheEndPortalRenderer.END_SKY_LOCATION, false, false).add(TheEndPortalRenderer.END_PORTAL_LOCATION, false, false).build()).setCullState(RenderStateShard.NO_CULL).createCompositeState(false));
    /**
     * Same setup as END_PORTAL_NO_CULL, except that BlackHoleEntityRenderer.BLACK_HOLE_RING takes
     * the second sampler in place of the portal texture.
     */
    public static final RenderType BLACK_HOLE_RING = RenderType.create("end_portal_no_cull", DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS, 256, false, false, RenderType.CompositeState.builder().setShaderState(RenderStateShard.RENDERTYPE_END_PORTAL_SHADER).setTextureState(RenderStateShard.MultiTextureStateShard.builder().add(TheEndPortalRenderer.END_SKY_LOCATION, false, false).add(BlackHoleEntityRenderer.BLACK_HOLE_RING, false, false).build()).setCullState(RenderStateShard.NO_CULL).createCompositeState(false));

    /**
     * Opaque BLOCK-format type using the solid shader with lightmap and overlay. NO_TEXTURE binds
     * no texture of its own, and both faces are drawn.
     */
    public static final RenderType NO_CULL_SOLID = RenderType.create(
            "black_hole_no_cull",
            DefaultVertexFormat.BLOCK,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.ShaderStateShard.RENDERTYPE_SOLID_SHADER)
                    .setTextureState(RenderStateShard.TextureStateShard.NO_TEXTURE)
                    .setTransparencyState(RenderStateShard.TransparencyStateShard.NO_TRANSPARENCY)
                    .setCullState(RenderStateShard.CullStateShard.NO_CULL)
                    .setLightmapState(RenderStateShard.LightmapStateShard.LIGHTMAP)
                    .setOverlayState(RenderStateShard.OverlayStateShard.OVERLAY)
                    .createCompositeState(false)
    );

    /**
     * Holds a method reference, so the shader is fetched from GameRenderer each time the state is
     * set up rather than captured once at class load.
     */
    private static final RenderStateShard.ShaderStateShard ENTITY_TRANSLUCENT_SHADER =
            new RenderStateShard.ShaderStateShard(GameRenderer::getRendertypeEntityTranslucentShader);

    /**
     * Entity-translucent shader with lightmap and overlay. Back faces are culled and depth is not
     * written, so it blends over the scene without hiding anything drawn after it.
     * affectsCrumbling, sortOnUpload and outline participation are all on.
     */
    private static final Function<ResourceLocation, RenderType> NON_OCCLUDING_ENTITY_TRANSLUCENT =
            Util.memoize((resourceLocation) -> {
                return create("lotm_non_occluding_entity_translucent",
                    DefaultVertexFormat.NEW_ENTITY,
                    VertexFormat.Mode.QUADS,
                    256,
                    true,
                    true,
                    CompositeState.builder()
                        .setShaderState(ENTITY_TRANSLUCENT_SHADER)
                        .setTextureState(new TextureStateShard(resourceLocation, false, false))
                        .setTransparencyState(LOTMRenderTypes.TRANSLUCENT_TRANSPARENCY)
                        .setCullState(LOTMRenderTypes.CULL)
                        .setLightmapState(LOTMRenderTypes.LIGHTMAP)
                        .setOverlayState(LOTMRenderTypes.OVERLAY)
                        .setWriteMaskState(LOTMRenderTypes.COLOR_WRITE)
                        .createCompositeState(true));
                });

    public static RenderType nonOccludingEntityTranslucent(ResourceLocation resourceLocation) {
        return NON_OCCLUDING_ENTITY_TRANSLUCENT.apply(resourceLocation);
    }

    /**
     * LINES mode pairs vertices into segments. The lines shader uses the normal in
     * POSITION_COLOR_NORMAL as the segment direction and widens each segment to 2.0 on screen.
     * NO_DEPTH_TEST draws it through terrain, and VIEW_OFFSET_Z_LAYERING nudges it toward the
     * camera.
     */
    public static final RenderType DIVINATION_LINES_NO_DEPTH = RenderType.create(
            "divination_lines_no_depth",
            DefaultVertexFormat.POSITION_COLOR_NORMAL,
            VertexFormat.Mode.LINES,
            256,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.ShaderStateShard.RENDERTYPE_LINES_SHADER)
                    .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.of(2.0)))
                    .setLayeringState(RenderStateShard.LayeringStateShard.VIEW_OFFSET_Z_LAYERING)
                    .setTransparencyState(RenderStateShard.TransparencyStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(RenderStateShard.DepthTestStateShard.NO_DEPTH_TEST)
                    .setCullState(RenderStateShard.CullStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.WriteMaskStateShard.COLOR_WRITE)
                    .createCompositeState(false)
    );

    /**
     * Unlit, untextured translucent quads tested with LEQUAL, so nearer terrain hides them.
     * sortOnUpload is false, so overlapping quads blend in submission order.
     */
    public static final RenderType DIVINATION_RIBBON = RenderType.create(
            "divination_ribbon",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            256,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.ShaderStateShard.POSITION_COLOR_SHADER)
                    .setTextureState(RenderStateShard.TextureStateShard.NO_TEXTURE)
                    .setLayeringState(RenderStateShard.LayeringStateShard.VIEW_OFFSET_Z_LAYERING)
                    .setTransparencyState(RenderStateShard.TransparencyStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(RenderStateShard.DepthTestStateShard.LEQUAL_DEPTH_TEST)
                    .setCullState(RenderStateShard.CullStateShard.NO_CULL)
                    .setLightmapState(RenderStateShard.LightmapStateShard.NO_LIGHTMAP)
                    .setWriteMaskState(RenderStateShard.WriteMaskStateShard.COLOR_WRITE)
                    .createCompositeState(false)
    );

    /**
     * Identical to DIVINATION_RIBBON except for NO_DEPTH_TEST, so it stays visible through blocks.
     */
    public static final RenderType DIVINATION_RIBBON_NO_DEPTH = RenderType.create(
            "divination_ribbon_no_depth",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            256,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.ShaderStateShard.POSITION_COLOR_SHADER)
                    .setTextureState(RenderStateShard.TextureStateShard.NO_TEXTURE)
                    .setLayeringState(RenderStateShard.LayeringStateShard.VIEW_OFFSET_Z_LAYERING)
                    .setTransparencyState(RenderStateShard.TransparencyStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(RenderStateShard.DepthTestStateShard.NO_DEPTH_TEST)
                    .setCullState(RenderStateShard.CullStateShard.NO_CULL)
                    .setLightmapState(RenderStateShard.LightmapStateShard.NO_LIGHTMAP)
                    .setWriteMaskState(RenderStateShard.WriteMaskStateShard.COLOR_WRITE)
                    .createCompositeState(false)
    );

    /**
     * Same state as DIVINATION_RIBBON but with a 512-byte initial buffer, double the size of the
     * others.
     */
    public static final RenderType DIVINATION_BUBBLE = RenderType.create(
            "divination_bubble",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            512,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.ShaderStateShard.POSITION_COLOR_SHADER)
                    .setTextureState(RenderStateShard.TextureStateShard.NO_TEXTURE)
                    .setLayeringState(RenderStateShard.LayeringStateShard.VIEW_OFFSET_Z_LAYERING)
                    .setTransparencyState(RenderStateShard.TransparencyStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(RenderStateShard.DepthTestStateShard.LEQUAL_DEPTH_TEST)
                    .setCullState(RenderStateShard.CullStateShard.NO_CULL)
                    .setLightmapState(RenderStateShard.LightmapStateShard.NO_LIGHTMAP)
                    .setWriteMaskState(RenderStateShard.WriteMaskStateShard.COLOR_WRITE)
                    .createCompositeState(false)
    );
}
