// Stand-in for GeckoLib's software.bernie.geckolib.animatable.SingletonGeoAnimatable: an animatable with one
// object for many instances (items); its animations are kept per instance id. Registered ones can have
// animations triggered from the server.
package software.bernie.geckolib.animatable;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public interface SingletonGeoAnimatable extends GeoAnimatable {
    Set<GeoAnimatable> SYNCED_ANIMATABLES = ConcurrentHashMap.newKeySet();

    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        SYNCED_ANIMATABLES.add(animatable);
    }

    static Set<GeoAnimatable> syncedAnimatables() {
        return Collections.unmodifiableSet(SYNCED_ANIMATABLES);
    }

    default void triggerAnim(net.minecraft.world.entity.Entity relatedEntity, long instanceId, String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(instanceId).tryTriggerAnimation(controllerName, animName);
    }

    default void stopTriggeredAnim(net.minecraft.world.entity.Entity relatedEntity, long instanceId, String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(instanceId).stopTriggeredAnimation(controllerName, animName);
    }

    /** Items play against the client's tick count. */
    @Override
    default double getTick(Object object) {
        return net.minecraft.client.Minecraft.getInstance().getClientTickCount();
    }

    default void createGeoRenderer(java.util.function.Consumer<software.bernie.geckolib.animatable.client.GeoRenderProvider> consumer) {
    }
}
