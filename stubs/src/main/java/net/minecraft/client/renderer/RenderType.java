// Stand-in for the host's net.minecraft.client.renderer.RenderType: a named vertex format, primitive mode
// and composite render state; the game's types are made (and kept, one per texture) by the static factories.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.google.common.collect.ImmutableList;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    public static final int BIG_BUFFER_SIZE = 4194304;
    public static final int MEDIUM_BUFFER_SIZE = 262144;
    public static final int SMALL_BUFFER_SIZE = 131072;
    public static final int TRANSIENT_BUFFER_SIZE = 1536;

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

    public int bufferSize() {
        return bufferSize;
    }

    public boolean affectsCrumbling() {
        return affectsCrumbling;
    }

    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    public boolean canConsolidateConsecutiveGeometry() {
        return !mode.equals(VertexFormat.Mode.LINES) && !mode.equals(VertexFormat.Mode.LINE_STRIP);
    }

    public Optional<RenderType> outline() {
        return Optional.empty();
    }

    public boolean isOutline() {
        return false;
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

    public static RenderType cutoutMipped() {
        return cached("cutout_mipped", () -> create("cutout_mipped", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, BIG_BUFFER_SIZE, true, false,
                CompositeState.builder().setLightmapState(LIGHTMAP).setShaderState(RENDERTYPE_CUTOUT_SHADER).setTextureState(BLOCK_SHEET_MIPPED).createCompositeState(true)));
    }

    public static RenderType cutout() {
        return cached("cutout", () -> create("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, SMALL_BUFFER_SIZE, true, false,
                CompositeState.builder().setLightmapState(LIGHTMAP).setShaderState(RENDERTYPE_CUTOUT_SHADER).setTextureState(BLOCK_SHEET).createCompositeState(true)));
    }

    public static RenderType translucent() {
        return cached("translucent", () -> create("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, BIG_BUFFER_SIZE, true, true,
                CompositeState.builder().setLightmapState(LIGHTMAP).setShaderState(RENDERTYPE_TRANSLUCENT_SHADER).setTextureState(BLOCK_SHEET_MIPPED)
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setOutputState(TRANSLUCENT_TARGET).createCompositeState(true)));
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return entityType("entity_solid", texture, RENDERTYPE_ENTITY_SOLID_SHADER, NO_TRANSPARENCY, CULL, COLOR_DEPTH_WRITE, true);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return entityType("entity_cutout", texture, RENDERTYPE_ENTITY_CUTOUT_SHADER, NO_TRANSPARENCY, CULL, COLOR_DEPTH_WRITE, true);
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

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return entityType("entity_translucent_cull", texture, RENDERTYPE_ENTITY_TRANSLUCENT_SHADER, TRANSLUCENT_TRANSPARENCY, CULL, COLOR_DEPTH_WRITE, true);
    }

    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) {
        return entityType("item_entity_translucent_cull", texture, RENDERTYPE_ENTITY_TRANSLUCENT_SHADER, TRANSLUCENT_TRANSPARENCY, CULL, COLOR_DEPTH_WRITE, true);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture, boolean outline) {
        return entityType("entity_translucent_emissive", texture, RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER, TRANSLUCENT_TRANSPARENCY, NO_CULL, COLOR_WRITE, outline);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return entityTranslucentEmissive(texture, true);
    }

    public static RenderType armorCutoutNoCull(ResourceLocation texture) {
        return entityType("armor_cutout_no_cull", texture, RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER, NO_TRANSPARENCY, NO_CULL, COLOR_DEPTH_WRITE, true);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return cached("eyes|" + texture, () -> create("eyes", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
                CompositeState.builder().setShaderState(RENDERTYPE_EYES_SHADER).setTextureState(new TextureStateShard(texture, false, false))
                        .setTransparencyState(ADDITIVE_TRANSPARENCY).setWriteMaskState(COLOR_WRITE).createCompositeState(false)));
    }

    public static RenderType energySwirl(ResourceLocation texture, float u, float v) {
        return cached("energy_swirl|" + texture + "|" + u + "|" + v, () -> create("energy_swirl", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
                CompositeState.builder().setShaderState(RENDERTYPE_ENERGY_SWIRL_SHADER).setTextureState(new TextureStateShard(texture, false, false))
                        .setTransparencyState(ADDITIVE_TRANSPARENCY).setCullState(NO_CULL).setLightmapState(LIGHTMAP).setOverlayState(OVERLAY)
                        .createCompositeState(false)));
    }

    public static RenderType beaconBeam(ResourceLocation texture, boolean translucent) {
        return cached("beacon_beam|" + texture + "|" + translucent, () -> create("beacon_beam", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, 1536, false, true,
                CompositeState.builder().setShaderState(RENDERTYPE_BEACON_BEAM_SHADER).setTextureState(new TextureStateShard(texture, false, false))
                        .setTransparencyState(translucent ? TRANSLUCENT_TRANSPARENCY : NO_TRANSPARENCY)
                        .setWriteMaskState(translucent ? COLOR_WRITE : COLOR_DEPTH_WRITE).createCompositeState(false)));
    }

    public static RenderType text(ResourceLocation texture) {
        return cached("text|" + texture, () -> create("text", DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS, 786432, false, false,
                CompositeState.builder().setShaderState(RENDERTYPE_TEXT_SHADER).setTextureState(new TextureStateShard(texture, false, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setLightmapState(LIGHTMAP).createCompositeState(false)));
    }

    public static RenderType lightning() {
        return cached("lightning", () -> create("lightning", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, true,
                CompositeState.builder().setShaderState(RENDERTYPE_LIGHTNING_SHADER).setWriteMaskState(COLOR_DEPTH_WRITE)
                        .setTransparencyState(LIGHTNING_TRANSPARENCY).setOutputState(WEATHER_TARGET).createCompositeState(false)));
    }

    public static RenderType lines() {
        return cached("lines", () -> create("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, 1536,
                CompositeState.builder().setShaderState(RENDERTYPE_LINES_SHADER).setLineState(new LineStateShard(java.util.OptionalDouble.empty()))
                        .setLayeringState(VIEW_OFFSET_Z_LAYERING).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setOutputState(ITEM_ENTITY_TARGET).setWriteMaskState(COLOR_DEPTH_WRITE).setCullState(NO_CULL).createCompositeState(false)));
    }

    public static RenderType lineStrip() {
        return cached("line_strip", () -> create("line_strip", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINE_STRIP, 1536,
                CompositeState.builder().setShaderState(RENDERTYPE_LINES_SHADER).setLineState(new LineStateShard(java.util.OptionalDouble.empty()))
                        .setLayeringState(VIEW_OFFSET_Z_LAYERING).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setOutputState(ITEM_ENTITY_TARGET).setWriteMaskState(COLOR_DEPTH_WRITE).setCullState(NO_CULL).createCompositeState(false)));
    }

    public static RenderType debugQuads() {
        return cached("debug_quads", () -> create("debug_quads", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, true,
                CompositeState.builder().setShaderState(POSITION_COLOR_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setCullState(NO_CULL).createCompositeState(false)));
    }

    public static RenderType gui() {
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

        public CompositeState state() {
            return state;
        }

        @Override
        public boolean isOutline() {
            return state.outlineProperty == OutlineProperty.IS_OUTLINE;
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

        public EmptyTextureStateShard textureState() {
            return textureState;
        }

        public ShaderStateShard shaderState() {
            return shaderState;
        }

        public TransparencyStateShard transparencyState() {
            return transparencyState;
        }

        public DepthTestStateShard depthTestState() {
            return depthTestState;
        }

        public CullStateShard cullState() {
            return cullState;
        }

        public WriteMaskStateShard writeMaskState() {
            return writeMaskState;
        }

        @Override
        public String toString() {
            return "CompositeState" + states;
        }
    }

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

        public CompositeStateBuilder setOutputState(OutputStateShard outputState) {
            this.outputState = outputState;
            return this;
        }

        public CompositeStateBuilder setTexturingState(TexturingStateShard texturingState) {
            this.texturingState = texturingState;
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

        public CompositeStateBuilder setColorLogicState(ColorLogicStateShard colorLogicState) {
            this.colorLogicState = colorLogicState;
            return this;
        }

        public CompositeState createCompositeState(boolean outline) {
            return new CompositeState(this, outline ? OutlineProperty.AFFECTS_OUTLINE : OutlineProperty.NONE);
        }

        public CompositeState createCompositeState(OutlineProperty outlineProperty) {
            return new CompositeState(this, outlineProperty);
        }
    }
}
