// Stand-in for GeckoLib's client set-up (software.bernie.geckolib.GeckoLibClient): on RegisterClientExtensionsEvent
// it gives each animated item that hands out a GeoRenderProvider (GeoItem.createGeoRenderer) the client extensions
// that return that provider's item renderer and armour model (the armour renderer prepared for the wearer).
package software.bernie.geckolib;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public final class GeckoLibClient {
    private GeckoLibClient() {
    }

    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        for (Item item : BuiltInRegistries.ITEM) {
            if (!(item instanceof GeoItem geoItem)) continue;
            GeoRenderProvider[] given = new GeoRenderProvider[1];
            geoItem.createGeoRenderer(provider -> given[0] = provider);
            if (given[0] == null) continue;
            GeoRenderProvider provider = given[0];
            // Only the item renderer is handed over here, while GeckoLib also supplies the
            // provider's armour model.
            event.registerItem(new IClientItemExtensions() {
                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    return provider.getGeoItemRenderer();
                }
            }, item);
        }
    }
}
