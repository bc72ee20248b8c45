package net.prinovan.lotm.util;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.caps.MoneyHolder;
import net.prinovan.lotm.caps.MoneyHolderAttacher;
import net.prinovan.lotm.init.ItemInit;

/**
 * Shared money transaction routines so deposits, extractions, transfers, and
 * drops are implemented once.
 */
public final class MoneyTransactions {

    private MoneyTransactions() {}

    /**
     * Move up to amount coins out of the player's inventory into their wallet.
     * Only coins currently in the inventory are consumed.
     */
    public static void deposit(ServerPlayer player, long amount) {
        // Non-positive amounts are ignored, so a negative deposit can never act as a withdrawal.
        if (amount <= 0) return;
        MoneyHolder holder = MoneyHolderAttacher.getHolderUnwrap(player);
        // Capped at the coins actually held; asking for 100 with 40 in the inventory deposits 40.
        long toDeposit = Math.min(amount, countCoins(player));
        if (toDeposit <= 0) return;
        // Coins leave the inventory before the wallet is credited, and only the capped count is
        // removed, so removeCoins always finds enough.
        removeCoins(player, toDeposit);
        holder.addMoney(toDeposit);
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * Spill the wallet as coin entities.
     * Balance is only deducted for what is dropped; anything beyond the entity limit stays in the wallet.
     */
    public static void dropAll(ServerPlayer player) {
        MoneyHolder holder = MoneyHolderAttacher.getHolderUnwrap(player);
        long amount = holder.getMoney();
        if (amount <= 0) return;
        // At most 64 entities are spawned; with a max stack of 64 that spills up to 4096 coins and
        // the rest stays in the wallet.
        long dropped = spawnCoinPile(player, amount, 64);
        // Deducts only what actually became entities, so the remainder is kept rather than lost.
        holder.setMoney(amount - dropped);
    }

    /**
     * Spawn up to maxEntities coin-stack entities at the player for the given amount.
     * Entity pickup re-adds the coins to the inventory via ItemEntity.playerTouch.
     *
     * @return how many coins were dropped
     */
    public static long spawnCoinPile(ServerPlayer player, long amount, int maxEntities) {
        Item coin = ItemInit.COIN.get();
        // Stack size is read from the item, so the pile adapts if the coin's max stack changes.
        int maxStack = new ItemStack(coin).getMaxStackSize();
        long dropped = 0;
        for (int i = 0; i < maxEntities && amount > 0; i++) {
            // The cast is safe because count is bounded by maxStack, which is an int.
            int count = (int) Math.min(amount, maxStack);
            ItemEntity itemEntity = new ItemEntity(player.level(), player.getX(),
                    player.getY() + 0.5, player.getZ(), new ItemStack(coin, count));
            // Uses the standard pickup delay so the dropping player does not instantly re-collect
            // the coins.
            itemEntity.setDefaultPickUpDelay();
            player.level().addFreshEntity(itemEntity);
            amount -= count;
            dropped += count;
        }
        return dropped;
    }

    /**
     * Transfer money from one player to another. Wallet is drained first, inventory coins
     * cover the shortfall. Nothing is taken if the inventory cannot cover the shortfall
     * or the wallet removal fails.
     *
     * @return true if the transfer succeeded
     */
    public static boolean transfer(ServerPlayer payer, ServerPlayer payee, long amount) {
        if (amount <= 0) return false;
        MoneyHolder from = MoneyHolderAttacher.getHolderUnwrap(payer);
        // The wallet pays first; with 30 in the wallet and amount 50, 30 comes from the wallet and
        // 20 from inventory coins.
        long fromWallet = Math.min(amount, from.getMoney());
        long fromInventory = amount - fromWallet;
        // Checked before anything is removed, so a shortfall leaves both wallet and inventory
        // untouched.
        if (fromInventory > 0 && countCoins(payer) < fromInventory) {
            return false;
        }
        // Wallet removal happens before inventory removal; if it fails, the inventory has not been
        // touched yet.
        if (!from.removeMoney(fromWallet)) {
            return false;
        }
        if (fromInventory > 0) {
            removeCoins(payer, fromInventory);
            payer.inventoryMenu.broadcastChanges();
        }
        // The payee is always credited to the wallet, never with item stacks, even for the
        // inventory-funded part.
        MoneyHolderAttacher.getHolderUnwrap(payee).addMoney(amount);
        return true;
    }

    /**
     * Pull up to {@code amount} coins from the player's wallet into their inventory as item stacks.
     */
    public static void extract(ServerPlayer player, long amount) {
        if (amount <= 0) return;
        MoneyHolder holder = MoneyHolderAttacher.getHolderUnwrap(player);
        // Capped by the requested amount, the balance and the free coin space, so giveCoins
        // normally places everything.
        long toExtract = Math.min(Math.min(amount, holder.getMoney()), coinSpace(player));
        // The wallet is debited before any coins are created; if removal fails, no coins appear.
        if (toExtract <= 0 || !holder.removeMoney(toExtract)) return;
        giveCoins(player, toExtract);
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * Counts only main inventory slots, matching the slots giveCoins fills; armour and offhand are
     * never used.
     */
    private static long coinSpace(ServerPlayer player) {
        Item coin = ItemInit.COIN.get();
        int maxStack = new ItemStack(coin).getMaxStackSize();
        Inventory inv = player.getInventory();
        long space = 0;
        for (int i = 0; i < inv.items.size(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) {
                space += maxStack;
            } else if (stack.is(coin) && stack.getCount() < maxStack) {
                space += maxStack - stack.getCount();
            }
        }
        return space;
    }

    /**
     * Scans every container slot, including armour and offhand, so coins held there also count and
     * can be spent.
     */
    private static long countCoins(ServerPlayer player) {
        Item coin = ItemInit.COIN.get();
        Inventory inv = player.getInventory();
        long total = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(coin)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Callers must first make sure count does not exceed countCoins, since any shortfall is
     * silently dropped.
     */
    private static void removeCoins(ServerPlayer player, long count) {
        Item coin = ItemInit.COIN.get();
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize() && count > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(coin)) {
                int take = (int) Math.min(count, stack.getCount());
                stack.shrink(take);
                count -= take;
            }
        }
    }

    private static void giveCoins(ServerPlayer player, long count) {
        Item coin = ItemInit.COIN.get();
        int maxStack = new ItemStack(coin).getMaxStackSize();
        Inventory inv = player.getInventory();
        int mainSlots = inv.items.size();
        // The first pass tops up existing coin stacks so coins merge before new slots are used.
        for (int i = 0; i < mainSlots && count > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(coin) && stack.getCount() < maxStack) {
                int add = (int) Math.min(count, maxStack - stack.getCount());
                stack.grow(add);
                count -= add;
            }
        }
        for (int i = 0; i < mainSlots && count > 0; i++) {
            if (inv.getItem(i).isEmpty()) {
                int put = (int) Math.min(count, maxStack);
                inv.setItem(i, new ItemStack(coin, put));
                count -= put;
            }
        }
        // Any coins that could not be placed go back to the wallet, so nothing is lost if space
        // shrank after coinSpace.
        if (count > 0) {
            MoneyHolderAttacher.getHolderUnwrap(player).addMoney(count);
        }
    }
}
