// Stand-in for GeckoLib's software.bernie.geckolib.animatable.GeoItem: an animated item. Each stack gets an
// instance id (kept in the stack's custom data) under which its animations are kept; createGeoRenderer hands
// the client its item or armor renderer.
package software.bernie.geckolib.animatable;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends SingletonGeoAnimatable {
    String ID_NBT_KEY = "GeckoLibID";
    AtomicLong NEXT_ID = new AtomicLong(1);

    /** The stack's instance id, or Long.MAX_VALUE when it has none yet. */
    static long getId(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.contains(ID_NBT_KEY) ? data.copyTag().getLong(ID_NBT_KEY) : Long.MAX_VALUE;
    }

    static long getOrAssignId(ItemStack stack) {
        long id = getId(stack);
        if (id != Long.MAX_VALUE) return id;
        // Restarts at 1 each run; GeckoLib keeps its id counter in world saved data.
        long assigned = NEXT_ID.getAndIncrement();
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putLong(ID_NBT_KEY, assigned));
        return assigned;
    }

    @Override
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }
}
