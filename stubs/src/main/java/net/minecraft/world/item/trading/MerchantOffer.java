// Stand-in for the host's net.minecraft.world.item.trading.MerchantOffer: one trade, its costs, result, uses, demand
// and special price difference; the first cost's count moves with demand and the price difference.
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final boolean rewardExp;
    private int specialPriceDiff;
    private int demand;
    private final float priceMultiplier;
    private final int xp;

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, boolean rewardExp,
                         int specialPriceDiff, int demand, float priceMultiplier, int xp) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.rewardExp = rewardExp;
        this.specialPriceDiff = specialPriceDiff;
        this.demand = demand;
        this.priceMultiplier = priceMultiplier;
        this.xp = xp;
    }

    public ItemStack getBaseCostA() {
        return baseCostA.itemStack();
    }

    public ItemStack getCostA() {
        return baseCostA.itemStack().copyWithCount(getModifiedCostCount(baseCostA));
    }

    private int getModifiedCostCount(ItemCost cost) {
        int base = cost.count();
        int demandBonus = Math.max(0, Mth.floor(base * demand * priceMultiplier));
        return Mth.clamp(base + demandBonus + specialPriceDiff, 1, cost.itemStack().getMaxStackSize());
    }

    public void addToSpecialPriceDiff(int amount) {
        specialPriceDiff += amount;
    }

    public void setSpecialPriceDiff(int specialPriceDiff) {
        this.specialPriceDiff = specialPriceDiff;
    }
}
