/*
 * Marks an item model as drawn wholly by renderItem, with defaults that give no baked quads, no
 * overrides and a missing-texture particle sprite.
 */
package net.prinovan.lotm.util;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public interface IItemRenderer extends PerspectiveModel {
    /**
     * Called instead of quad rendering, because isCustomRenderer returns true.
     */
    void renderItem(ItemStack stack, ItemDisplayContext transformType,
                    PoseStack poseStack, MultiBufferSource bufferSource,
                    int packedLight, int packedOverlay);

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand) {
        // Quads are empty, so nothing is drawn through the baked-model path.
        return Collections.emptyList();
    }

    default boolean isCustomRenderer() {
        return true;
    }

    default TextureAtlasSprite getParticleIcon() {
        // Uses the missing-texture sprite from the block atlas, so it requires the client instance
        // to exist.
        return Minecraft.getInstance().getModelManager().getAtlas(InventoryMenu.BLOCK_ATLAS).getSprite(MissingTextureAtlasSprite.getLocation());
    }

    default ItemOverrides getOverrides() {
        return ItemOverrides.EMPTY;
    }
}
