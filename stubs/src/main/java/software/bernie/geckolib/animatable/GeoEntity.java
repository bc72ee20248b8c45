// Stand-in for GeckoLib's software.bernie.geckolib.animatable.GeoEntity: an animated entity; its animations
// are kept under its entity id and played against its tick count.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

public interface GeoEntity extends GeoAnimatable {
    @Override
    default double getTick(Object entity) {
        return ((Entity) entity).tickCount;
    }
}
