/*
 * Gives the projectile entity a renderer that adds no drawing of its own, so only the base class
 * behaviour runs.
 */
package net.prinovan.lotm.entity.Renderers;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.entity.PrometheusProjectileEntity;

public class PrometheusProjectileRenderer extends EntityRenderer<PrometheusProjectileEntity> {

    public PrometheusProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(PrometheusProjectileEntity entity) {
        // No texture location is returned, and nothing in this class draws a model that would use
        // one.
        return null;
    }
}
