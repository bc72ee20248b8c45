// Stand-in for Curios' top.theillusivec4.curios.api.CuriosApi: finds an entity's curios inventory (an attachment on the entity, sized from the slot data).
package top.theillusivec4.curios.api;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;
import top.theillusivec4.curios.Curios;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.CuriosInventory;
import top.theillusivec4.curios.common.CuriosSlots;

public final class CuriosApi {
    public static final String MODID = Curios.MODID;

    private CuriosApi() {
    }

    /** The entity's curios inventory; empty when Curios is not loaded or the entity has no curio slots. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity livingEntity) {
        if (livingEntity == null || !ModList.get().isLoaded(MODID)) {
            return Optional.empty();
        }
        if (!livingEntity.hasData(Curios.INVENTORY_TYPE) && CuriosSlots.getEntitySlots(livingEntity.getType()).isEmpty()) {
            return Optional.empty();
        }
        CuriosInventory inventory = livingEntity.getData(Curios.INVENTORY_TYPE);
        return Optional.of(inventory);
    }
}
