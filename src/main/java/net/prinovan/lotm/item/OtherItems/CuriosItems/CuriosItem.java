package net.prinovan.lotm.item.OtherItems.CuriosItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * An item worn in a Curios slot. Its wearer can trigger its ability with the worn-artifact key
 * (see CuriosAbilityUtil); by default a worn item has none.
 */
public class CuriosItem extends Item implements ICurioItem {

    public CuriosItem(Properties properties) {
        super(properties);
    }

    /** Triggers the worn item's ability; true when it did something. */
    public boolean useCurioAbility(ServerPlayer wearer, ItemStack stack, SlotContext slotContext) {
        // False means nothing happened; items with an ability override this.
        return false;
    }
}
