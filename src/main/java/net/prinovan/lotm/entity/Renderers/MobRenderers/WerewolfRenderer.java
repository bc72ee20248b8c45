/*
 * Draws the werewolf through GeckoLib, pairing a `WerewolfModel` with one fixed texture.
 */
package net.prinovan.lotm.entity.Renderers.MobRenderers;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.Mobs.WerewolfEntity;
import net.prinovan.lotm.entity.Model.Mobs.WerewolfModel;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class WerewolfRenderer extends GeoEntityRenderer<WerewolfEntity> {
    public WerewolfRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new WerewolfModel());
    }

    @Override
    public ResourceLocation getTextureLocation(WerewolfEntity animatable) {
        // No client-side flag is checked here, so a werewolf never switches to the black or
        // mutation texture.
        return ResourceLocation.fromNamespaceAndPath("lotm", "textures/entity/werewolf.png");
    }
}
