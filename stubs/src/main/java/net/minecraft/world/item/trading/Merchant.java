// Stand-in for the host's net.minecraft.world.item.trading.Merchant: something a player trades with.
package net.minecraft.world.item.trading;

import net.minecraft.world.entity.player.Player;

public interface Merchant {
    void setTradingPlayer(Player player);

    Player getTradingPlayer();

    MerchantOffers getOffers();

    int getVillagerXp();

    boolean showProgressBar();

    default boolean canRestock() {
        return false;
    }
}
