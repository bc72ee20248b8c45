// Stand-in for the host's net.minecraft.client.renderer.RenderType: a named vertex format, primitive mode
// and composite render state; the game's types are made (and kept, one per texture) by the static factories.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.common.collect.ImmutableList;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    public static final int BIG_BUFFER_SIZE = 4194304;

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    /** Sets the state up, hands the mesh to the (non-drawing) uploader and clears the state. */
    public void draw(MeshData mesh) {
        setupRenderState();
        BufferUploader.drawWithShader(mesh);
        clearRenderState();
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                             CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                             boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    // The game's types. Per-texture types are made once per texture and kept.
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private static RenderType cached(String key, java.util.function.Supplier<RenderType> make) {
        return CACHE.computeIfAbsent(key, k -> make.get());
    }

    private static RenderType entityType(String name, ResourceLocation texture, ShaderStateShard shader, TransparencyStateShard transparency,
                                         CullStateShard cull, WriteMaskStateShard writeMask, boolean outline) {
        return cached(name + "|" + texture + "|" + outline, () -> create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                1536, true, transparency != NO_TRANSPARENCY, CompositeState.builder()
                        .setShaderState(shader)
                        .setTextureState(new TextureStateShard(texture, false, false))
                        .setTransparencyState(transparency)
                        .setCullState(cull)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .setWriteMaskState(writeMask)
                        .createCompositeState(outline)));
    }

    public static RenderType solid() {
        return cached("solid", () -> create("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, BIG_BUFFER_SIZE, true, false,
                CompositeState.builder().setLightmapState(LIGHTMAP).setShaderState(RENDERTYPE_SOLID_SHADER).setTextureState(BLOCK_SHEET_MIPPED).createCompositeState(true)));
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture, boolean outline) {
        return entityType("entity_cutout_no_cull", texture, RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER, NO_TRANSPARENCY, NO_CULL, COLOR_DEPTH_WRITE, outline);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return entityCutoutNoCull(texture, true);
    }

    public static RenderType entityTranslucent(ResourceLocation texture, boolean outline) {
        return entityType("entity_translucent", texture, RENDERTYPE_ENTITY_TRANSLUCENT_SHADER, TRANSLUCENT_TRANSPARENCY, NO_CULL, COLOR_DEPTH_WRITE, outline);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entityTranslucent(texture, true);
    }

    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) {
        // Uses the plain translucent entity shader and the main output target here; the game's
        // type has its own item-entity translucent-cull shader and draws to the item entity
        // target.
        return entityType("item_entity_translucent_cull", texture, RENDERTYPE_ENTITY_TRANSLUCENT_SHADER, TRANSLUCENT_TRANSPARENCY, CULL, COLOR_DEPTH_WRITE, true);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture, boolean outline) {
        return entityType("entity_translucent_emissive", texture, RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER, TRANSLUCENT_TRANSPARENCY, NO_CULL, COLOR_WRITE, outline);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return entityTranslucentEmissive(texture, true);
    }

    public static RenderType gui() {
        // Uses the position-color shader here, where the game's gui type uses its own gui shader.
        return cached("gui", () -> create("gui", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 786432,
                CompositeState.builder().setShaderState(POSITION_COLOR_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setDepthTestState(LEQUAL_DEPTH_TEST).createCompositeState(false)));
    }

    public static RenderType guiOverlay() {
        return cached("gui_overlay", () -> create("gui_overlay", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536,
                CompositeState.builder().setShaderState(RENDERTYPE_GUI_OVERLAY_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setDepthTestState(NO_DEPTH_TEST).setWriteMaskState(COLOR_WRITE).createCompositeState(false)));
    }

    /** A RenderType built from a CompositeState. */
    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                            boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::setupRenderState),
                    () -> state.states.forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        @Override
        public String toString() {
            return "RenderType[" + name + ":" + state + "]";
        }
    }

    enum OutlineProperty {
        NONE,
        IS_OUTLINE,
        AFFECTS_OUTLINE
    }

    /** The full set of shards of one render type. */
    public static final class CompositeState {
        final EmptyTextureStateShard textureState;
        final ShaderStateShard shaderState;
        final TransparencyStateShard transparencyState;
        final DepthTestStateShard depthTestState;
        final CullStateShard cullState;
        final LightmapStateShard lightmapState;
        final OverlayStateShard overlayState;
        final LayeringStateShard layeringState;
        final OutputStateShard outputState;
        final TexturingStateShard texturingState;
        final WriteMaskStateShard writeMaskState;
        final LineStateShard lineState;
        final ColorLogicStateShard colorLogicState;
        final OutlineProperty outlineProperty;
        final ImmutableList<RenderStateShard> states;

        CompositeState(CompositeStateBuilder b, OutlineProperty outlineProperty) {
            this.textureState = b.textureState;
            this.shaderState = b.shaderState;
            this.transparencyState = b.transparencyState;
            this.depthTestState = b.depthTestState;
            this.cullState = b.cullState;
            this.lightmapState = b.lightmapState;
            this.overlayState = b.overlayState;
            this.layeringState = b.layeringState;
            this.outputState = b.outputState;
            this.texturingState = b.texturingState;
            this.writeMaskState = b.writeMaskState;
            this.lineState = b.lineState;
            this.colorLogicState = b.colorLogicState;
            this.outlineProperty = outlineProperty;
            this.states = ImmutableList.of(textureState, shaderState, transparencyState, depthTestState, cullState, lightmapState,
                    overlayState, layeringState, outputState, texturingState, writeMaskState, colorLogicState, lineState);
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() {
            return "CompositeState" + states;
        }
    }

    /**
     * There are no setters for output, texturing or color logic state here, so those always keep
     * their defaults; the game's builder has them, and also a createCompositeState that takes an
     * outline property.
     */
    public static class CompositeStateBuilder {
        private EmptyTextureStateShard textureState = RenderStateShard.NO_TEXTURE;
        private ShaderStateShard shaderState = RenderStateShard.NO_SHADER;
        private TransparencyStateShard transparencyState = RenderStateShard.NO_TRANSPARENCY;
        private DepthTestStateShard depthTestState = RenderStateShard.LEQUAL_DEPTH_TEST;
        private CullStateShard cullState = RenderStateShard.CULL;
        private LightmapStateShard lightmapState = RenderStateShard.NO_LIGHTMAP;
        private OverlayStateShard overlayState = RenderStateShard.NO_OVERLAY;
        private LayeringStateShard layeringState = RenderStateShard.NO_LAYERING;
        private OutputStateShard outputState = RenderStateShard.MAIN_TARGET;
        private TexturingStateShard texturingState = RenderStateShard.DEFAULT_TEXTURING;
        private WriteMaskStateShard writeMaskState = RenderStateShard.COLOR_DEPTH_WRITE;
        private LineStateShard lineState = RenderStateShard.DEFAULT_LINE;
        private ColorLogicStateShard colorLogicState = RenderStateShard.NO_COLOR_LOGIC;

        CompositeStateBuilder() {
        }

        public CompositeStateBuilder setTextureState(EmptyTextureStateShard textureState) {
            this.textureState = textureState;
            return this;
        }

        public CompositeStateBuilder setShaderState(ShaderStateShard shaderState) {
            this.shaderState = shaderState;
            return this;
        }

        public CompositeStateBuilder setTransparencyState(TransparencyStateShard transparencyState) {
            this.transparencyState = transparencyState;
            return this;
        }

        public CompositeStateBuilder setDepthTestState(DepthTestStateShard depthTestState) {
            this.depthTestState = depthTestState;
            return this;
        }

        public CompositeStateBuilder setCullState(CullStateShard cullState) {
            this.cullState = cullState;
            return this;
        }

        public CompositeStateBuilder setLightmapState(LightmapStateShard lightmapState) {
            this.lightmapState = lightmapState;
            return this;
        }

        public CompositeStateBuilder setOverlayState(OverlayStateShard overlayState) {
            this.overlayState = overlayState;
            return this;
        }

        public CompositeStateBuilder setLayeringState(LayeringStateShard layeringState) {
            this.layeringState = layeringState;
            return this;
        }

        public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard writeMaskState) {
            this.writeMaskState = writeMaskState;
            return this;
        }

        public CompositeStateBuilder setLineState(LineStateShard lineState) {
            this.lineState = lineState;
            return this;
        }

        public CompositeState createCompositeState(boolean outline) {
            return new CompositeState(this, outline ? OutlineProperty.AFFECTS_OUTLINE : OutlineProperty.NONE);
        }
    }
}
