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

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, costB, result, 0, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, costB, result, uses, maxUses, true, 0, 0, priceMultiplier, xp);
    }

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

    public ItemStack getCostB() {
        return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY);
    }

    public ItemCost getItemCostA() {
        return baseCostA;
    }

    public Optional<ItemCost> getItemCostB() {
        return costB;
    }

    public ItemStack getResult() {
        return result;
    }

    public ItemStack assemble() {
        return result.copy();
    }

    public void updateDemand() {
        demand = demand + uses - (maxUses - uses);
    }

    public int getUses() {
        return uses;
    }

    public void resetUses() {
        uses = 0;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public void increaseUses() {
        uses++;
    }

    public int getDemand() {
        return demand;
    }

    public void addToSpecialPriceDiff(int amount) {
        specialPriceDiff += amount;
    }

    public void resetSpecialPriceDiff() {
        specialPriceDiff = 0;
    }

    public int getSpecialPriceDiff() {
        return specialPriceDiff;
    }

    public void setSpecialPriceDiff(int diff) {
        specialPriceDiff = diff;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public int getXp() {
        return xp;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public void setToOutOfStock() {
        uses = maxUses;
    }

    public boolean needsRestock() {
        return uses > 0;
    }

    public boolean shouldRewardExp() {
        return rewardExp;
    }

    public boolean satisfiedBy(ItemStack first, ItemStack second) {
        if (!baseCostA.test(first) || first.getCount() < getCostA().getCount()) {
            return false;
        }
        if (costB.isEmpty()) {
            return second.isEmpty();
        }
        return costB.get().test(second) && second.getCount() >= costB.get().count();
    }

    public boolean take(ItemStack first, ItemStack second) {
        if (!satisfiedBy(first, second)) {
            return false;
        }
        first.shrink(getCostA().getCount());
        if (!getCostB().isEmpty()) {
            second.shrink(getCostB().getCount());
        }
        return true;
    }

    public MerchantOffer copy() {
        return new MerchantOffer(baseCostA, costB, result.copy(), uses, maxUses, rewardExp, specialPriceDiff, demand, priceMultiplier, xp);
    }
}
