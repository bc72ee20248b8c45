/*
 * Holds one entity's sleep state: a sleep percentage and a tick counter, both starting at zero.
 * The setters store values exactly as given, with no clamping or rounding, because SleepUtils does
 * that before calling them. serializeNBT and deserializeNBT write and read both fields under fixed
 * tag keys.
 */
package net.prinovan.lotm.capabilities.sleep_data;

import net.minecraft.nbt.CompoundTag;
import net.prinovan.lotm.capabilities.compat.INBTSerializable;

public class SleepDataCapability implements ISleepDataCapability, INBTSerializable<CompoundTag> {

    /**
     * Expected to stay within 0 to 1 with two decimals, as SleepUtils.setSleepPercentage enforces.
     */
    private float sleepPercentage = 0.0F;
    /**
     * Counts sleepTick calls since the last recovery step.
     */
    private int timePerSleepTick = 0;

    @Override
    public float sleepPercentage() {
        return sleepPercentage;
    }

    @Override
    public int timePerSleepTick() {
        return timePerSleepTick;
    }

    @Override
    public void setSleepPercentage(float percentage) {
        this.sleepPercentage = percentage;
    }

    @Override
    public void setTimePerSleepTick(int time) {
        this.timePerSleepTick = time;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("sleepPercentage", sleepPercentage);
        tag.putFloat("timePerSleepTick", timePerSleepTick);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        sleepPercentage = nbt.getFloat("sleepPercentage");
        timePerSleepTick = nbt.getInt("timePerSleepTick");
    }

    /**
     * Copies both fields from another instance, replacing this instance's values.
     */
    public void copyFrom(SleepDataCapability other) {
        this.sleepPercentage = other.sleepPercentage;
        this.timePerSleepTick = other.timePerSleepTick;
    }
}
