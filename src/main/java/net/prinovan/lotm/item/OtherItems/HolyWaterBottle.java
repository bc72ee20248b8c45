/*
 * Using the bottle throws it. On the server a HolyWaterEntity is spawned just under the player's
 * eyes, owned by the player, handed the held stack through setItem, and launched along the
 * player's facing. On both sides one bottle is then taken unless the player builds instantly.
 */
package net.prinovan.lotm.item.OtherItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.entity.HolyWaterEntity;
import net.prinovan.lotm.init.EntityInit;

/**
 * Thrown like a snowball: the bottle flies from the player as a HolyWaterEntity, which lingers
 * where it lands and purifies what is around it.
 */
public class HolyWaterBottle extends Item {

    public HolyWaterBottle(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            HolyWaterEntity holyWater = new HolyWaterEntity(EntityInit.HOLY_WATER_ENTITY.get(), level);
            holyWater.setOwner(player);
            // The bottle starts 0.1 below eye height, at the player's own x and z.
            holyWater.setPos(player.getX(), player.getEyeY() - 0.1, player.getZ());
            holyWater.setItem(stack);
            // Pitch and yaw come from the player with no extra pitch offset. 1.5 is the launch
            // speed and 1.0 the inaccuracy, as with vanilla thrown items.
            holyWater.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
            level.addFreshEntity(holyWater);
        }
        // This runs on both sides, so the held count drops in the client's view as well as on the
        // server.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // This gives success on the client, which plays the arm swing, and consume on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
