/*
 * Draws the lawyer cat mob through GeckoLib, pairing a `LawyerCatModel` with a texture chosen per
 * entity. A client-side flag looked up by the mob's UUID swaps in the shared black texture;
 * otherwise the cat's own texture is used.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.LawyerCatMob;
import net.prinovan.lotm.entity.Model.Mobs.LawyerCatModel;
import net.prinovan.lotm.util.ClientData.ClientBlackTextureData;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class LawyerCatRenderer extends GeoEntityRenderer<LawyerCatMob> {
    public LawyerCatRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new LawyerCatModel());
    }

    @Override
    public ResourceLocation getTextureLocation(LawyerCatMob animatable) {
        // The flag is read on every texture lookup rather than cached, so a change in the client
        // data shows up the next time the mob is drawn.
        if (ClientBlackTextureData.getBlack(animatable.getUUID())) {
            return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/black.png");
        }
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/lawyer_cat.png");
    }
}
