/*
 * Gives the sleep-data capability registered in AttachmentInit a constant that SleepUtils uses to
 * read and write sleep state.
 */
package net.prinovan.lotm.capabilities.sleep_data;

import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.init.AttachmentInit;

public class SleepDataProvider {
    public static final Capability<ISleepDataCapability> SLEEP_DATA = AttachmentInit.SLEEP_DATA;
}
