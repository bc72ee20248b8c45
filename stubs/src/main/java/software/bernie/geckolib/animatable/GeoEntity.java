// Stand-in for GeckoLib's software.bernie.geckolib.animatable.GeoEntity: an animated entity; its animations
// are kept under its entity id and played against its tick count.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.constant.dataticket.DataTicket;

public interface GeoEntity extends GeoAnimatable {
    default <D> D getAnimData(DataTicket<D> dataTicket) {
        return getAnimatableInstanceCache().getManagerForId(((Entity) this).getId()).getData(dataTicket);
    }

    default <D> void setAnimData(DataTicket<D> dataTicket, D data) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId()).setData(dataTicket, data);
    }

    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId()).tryTriggerAnimation(controllerName, animName);
    }

    default void stopTriggeredAnimation(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId()).stopTriggeredAnimation(controllerName, animName);
    }

    @Override
    default double getTick(Object entity) {
        return ((Entity) entity).tickCount;
    }
}
