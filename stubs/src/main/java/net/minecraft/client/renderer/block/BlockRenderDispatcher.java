// Stand-in for the host's net.minecraft.client.renderer.block.BlockRenderDispatcher: block models by state
// (the stand-in bakes none: a state's model has no quads) and the model renderer.
package net.minecraft.client.renderer.block;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final ModelManager modelManager;
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();
    private final Map<BlockState, BakedModel> models = new ConcurrentHashMap<>();

    public BlockRenderDispatcher(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    /** The state's model: no quads, with the block's own texture as its particle icon. */
    public BakedModel getBlockModel(BlockState state) {
        // Models are made on first request and kept per state, and this map is never cleared; the
        // game looks models up in its model shaper, which is refilled on resource reload.
        return models.computeIfAbsent(state, s -> {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(s.getBlock());
            ResourceLocation texture = id == null ? net.minecraft.client.renderer.texture.MissingTextureAtlasSprite.getLocation()
                    : id.withPrefix("block/");
            TextureAtlasSprite sprite = modelManager.getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(texture);
            return new BakedModel() {
                @Override
                public List<BakedQuad> getQuads(BlockState st, Direction side, RandomSource random) {
                    return List.of();
                }

                @Override
                public TextureAtlasSprite getParticleIcon() {
                    return sprite;
                }
            };
        });
    }
}
