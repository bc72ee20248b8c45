/*
 * Exposes the ritual data attachment registered in AttachmentInit under a ritual-specific name,
 * for lookups from players.
 */
package net.prinovan.lotm.capabilities.ritual_data;

import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.init.AttachmentInit;

public class RitualDataProvider {
    public static final Capability<IRitualDataCapability> RITUAL_DATA = AttachmentInit.RITUAL_DATA;
}
