/*
 * Stores a player's current and maximum sanity, both starting at 100, and saves them as two
 * integers in a compound tag.
 */
package net.prinovan.lotm.capabilities.sanity_data;

import net.minecraft.nbt.CompoundTag;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;

public class SanityDataCapability implements ISanityDataCapability, INBTSerializable<CompoundTag> {
    int sanity = 100;
    int maxSanity = 100;

    public SanityDataCapability() {
    }

    @Override
    public int sanity() {
        return this.sanity;
    }

    @Override
    public int maxSanity() {
        return this.maxSanity;
    }

    /**
     * Values are stored as given, with no clamping, so sanity can exceed maxSanity or go negative.
     */
    @Override
    public void setSanity(int sanity) {
        this.sanity = sanity;
    }

    @Override
    public void setMaxSanity(int maxSanity) {
        this.maxSanity = maxSanity;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();

        tag.putInt("sanity", this.sanity);
        tag.putInt("maxSanity", this.maxSanity);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Missing keys read as 0, so an empty tag sets both values to 0 instead of the defaults of
        // 100.
        this.sanity = tag.getInt("sanity");
        this.maxSanity = tag.getInt("maxSanity");
    }

    /**
     * Copies both values from another instance, reading them through its getters.
     */
    public void copyFrom(SanityDataCapability other) {
        this.sanity = other.sanity();
        this.maxSanity = other.maxSanity();

    }
}
