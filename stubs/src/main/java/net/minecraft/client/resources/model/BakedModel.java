// Stand-in for the host's net.minecraft.client.resources.model.BakedModel (with NeoForge's additions): a
// model's quads per side and how it is drawn. The render types default to the one of its block's layer.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random);

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) {
        return getQuads(state, side, random);
    }

    default boolean isCustomRenderer() {
        return false;
    }

    TextureAtlasSprite getParticleIcon();

    default ItemOverrides getOverrides() {
        return ItemOverrides.EMPTY;
    }

    default List<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        // BakedModel: Always solid here, whatever the state; NeoForge's default looks up the
        // block's render layer.
        return List.of(RenderType.solid());
    }
}
