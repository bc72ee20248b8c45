/*
 * Using the potion on the server strips the player's pathway through BeyonderUtil.removePathway.
 * It then takes one potion unless the player builds instantly (creative mode) and fires the
 * consume-item advancement trigger. On the client it does nothing and passes.
 */
package net.prinovan.lotm.item.BeyonderPotions;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.util.BeyonderUtil;
import org.jetbrains.annotations.NotNull;

/**
 * Drunk like a Beyonder potion, it takes the drinker's pathway away and leaves a non-Beyonder.
 */
public class BeyonderResetPotion extends Item {

    public BeyonderResetPotion(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> use(Level world, Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client returns pass at once, so the pathway change and the shrink happen only on the
        // server.
        if (world.isClientSide) {
            return InteractionResultHolder.pass(stack);
        }
        BeyonderUtil.removePathway(player);
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // The cast to ServerPlayer holds because the client branch has already returned. The
        // trigger runs after the shrink, so it is given the stack with one potion already taken.
        CriteriaTriggers.CONSUME_ITEM.trigger((ServerPlayer) player, stack);
        return super.use(world, player, hand);
    }
}
