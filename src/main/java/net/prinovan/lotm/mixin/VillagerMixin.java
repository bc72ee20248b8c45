/*
 * Adds a pathway-specific price cut on top of the villager's vanilla special prices, applied per
 * offer through its special-price difference.
 */
package net.prinovan.lotm.mixin;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Villager.class)
public class VillagerMixin {

    // Lawyer pathway players get a 30% discount on all offers at the end of vanilla special-price computation
    @Inject(method = "updateSpecialPrices", at = @At("TAIL"))
    private void lotm$applyDiscount(Player player, CallbackInfo ci) {
        // The NoException match is used, so any player who is not on the Lawyer pathway just
        // returns with vanilla prices.
        if (!BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.LAWYER.get())) return;

        float discountPercent = 0.30f;
        Villager villager = (Villager) (Object) this;
        for (MerchantOffer offer : villager.getOffers()) {
            int currentPrice = offer.getCostA().getCount();
            // The price cut is 30% of cost A, rounded down, but always leaves at least one item.
            // For example, 10 gives a cut of 3, 3 gives 0 since floor(0.9) is 0, and 1 gives 0.
            int discount = Math.min(currentPrice - 1, Mth.floor(currentPrice * discountPercent));
            // A negative difference lowers the price. It is added to whatever difference vanilla
            // has already set.
            offer.addToSpecialPriceDiff(-discount);
        }
    }

}
