// Stand-in for GeckoLib's software.bernie.geckolib.animatable.SingletonGeoAnimatable: an animatable with one
// object for many instances (items); its animations are kept per instance id. Registered ones can have
// animations triggered from the server.
package software.bernie.geckolib.animatable;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public interface SingletonGeoAnimatable extends GeoAnimatable {
    Set<GeoAnimatable> SYNCED_ANIMATABLES = ConcurrentHashMap.newKeySet();

    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        SYNCED_ANIMATABLES.add(animatable);
    }

    /** Items play against the client's tick count. */
    @Override
    default double getTick(Object object) {
        return net.minecraft.client.Minecraft.getInstance().getClientTickCount();
    }

    default void createGeoRenderer(java.util.function.Consumer<software.bernie.geckolib.animatable.client.GeoRenderProvider> consumer) {
    }
}
