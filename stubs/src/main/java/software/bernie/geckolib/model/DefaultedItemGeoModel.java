// Stand-in for GeckoLib's software.bernie.geckolib.model.DefaultedItemGeoModel: the defaulted layout for items
// and armour: geo/item/<path>.geo.json, textures/item/<path>.png and animations/item/<path>.animation.json.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;

public class DefaultedItemGeoModel<T extends GeoAnimatable> extends DefaultedGeoModel<T> {
    public DefaultedItemGeoModel(ResourceLocation assetSubpath) {
        super(assetSubpath);
    }

    @Override
    protected String subtype() {
        return "item";
    }
}
