package net.prinovan.lotm.caps;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.util.CapabilitySyncer.core.INBTSavable;

/**
 * A player's wallet: coins deposited out of the inventory, counted as a long that never goes
 * below 0.
 */
public class MoneyHolder implements INBTSavable<CompoundTag> {

    private long money;

    /**
     * One wallet is made per player by MoneyHolderAttacher; the wallet itself reads nothing from
     * the player.
     */
    public MoneyHolder(@Nullable Player player) {
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        // A negative value is stored as 0, which keeps the balance at or above 0.
        this.money = Math.max(0, money);
    }

    /** Non-positive amounts are ignored. */
    public void addMoney(long amount) {
        if (amount <= 0) return;
        this.money += amount;
    }

    /**
     * Takes the amount out and returns true only when the wallet holds that much; otherwise
     * nothing changes. A non-positive amount is refused.
     */
    public boolean removeMoney(long amount) {
        // Taking exactly the whole balance is allowed and leaves 0. With 50 held, removing 50
        // gives 0, and removing 51 returns false and leaves 50.
        if (amount <= 0 || amount > this.money) return false;
        this.money -= amount;
        return true;
    }

    @Override
    public CompoundTag serializeNBT(boolean fullSync) {
        // fullSync is ignored, so saving and syncing write the same one-key tag.
        CompoundTag tag = new CompoundTag();
        tag.putLong("money", money);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag, boolean fullSync) {
        // The value is clamped here too. A missing key reads as 0, and a negative stored value
        // loads as 0.
        this.money = Math.max(0, tag.getLong("money"));
    }
}
