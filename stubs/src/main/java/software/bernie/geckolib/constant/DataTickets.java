// Stand-in for GeckoLib's software.bernie.geckolib.constant.DataTickets: the data keys the renderers fill.
package software.bernie.geckolib.constant;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import software.bernie.geckolib.constant.dataticket.DataTicket;

/**
 * Only six tickets exist here, while GeckoLib's DataTickets defines many more keys for its
 * renderers and models.
 */
public final class DataTickets {
    public static final DataTicket<BlockEntity> BLOCK_ENTITY = new DataTicket<>("block_entity", BlockEntity.class);
    public static final DataTicket<ItemStack> ITEMSTACK = new DataTicket<>("itemstack", ItemStack.class);
    public static final DataTicket<Entity> ENTITY = new DataTicket<>("entity", Entity.class);
    public static final DataTicket<EquipmentSlot> EQUIPMENT_SLOT = new DataTicket<>("equipment_slot", EquipmentSlot.class);
    public static final DataTicket<ItemDisplayContext> ITEM_RENDER_PERSPECTIVE = new DataTicket<>("item_render_perspective", ItemDisplayContext.class);
    public static final DataTicket<Double> TICK = new DataTicket<>("tick", Double.class);

    private DataTickets() {
    }
}
