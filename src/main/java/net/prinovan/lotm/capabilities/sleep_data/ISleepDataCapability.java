/*
 * Declares getters and setters for a float sleep percentage and an integer time per sleep tick.
 */
package net.prinovan.lotm.capabilities.sleep_data;

public interface ISleepDataCapability {
    float sleepPercentage();

    int timePerSleepTick();

    void setSleepPercentage(float percentage);

    void setTimePerSleepTick(int time);
}
