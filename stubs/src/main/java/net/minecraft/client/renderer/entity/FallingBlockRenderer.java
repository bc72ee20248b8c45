// Stand-in for the host's net.minecraft.client.renderer.entity.FallingBlockRenderer: draws a falling block as
// its block state's model (through the block renderer, which draws nothing here).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.FallingBlockEntity;

public class FallingBlockRenderer extends EntityRenderer<FallingBlockEntity> {
    /**
     * FallingBlockRenderer: No block is drawn, only the base name tag, unlike the game.
     */
    public FallingBlockRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5F;
    }

    @Override
    public ResourceLocation getTextureLocation(FallingBlockEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
