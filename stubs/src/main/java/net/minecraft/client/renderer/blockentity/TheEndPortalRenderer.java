// Stand-in for the host's net.minecraft.client.renderer.blockentity.TheEndPortalRenderer: the end portal textures.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.resources.ResourceLocation;

public class TheEndPortalRenderer {
    public static final ResourceLocation END_SKY_LOCATION = ResourceLocation.withDefaultNamespace("textures/environment/end_sky.png");
    public static final ResourceLocation END_PORTAL_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/end_portal.png");

    /**
     * Cannot be constructed here, unlike the game's renderer.
     */
    private TheEndPortalRenderer() {
    }
}
