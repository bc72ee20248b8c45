package net.prinovan.lotm.capabilities.grazed_abilities;

import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.init.AttachmentInit;

/**
 * The grazed souls attachment from AttachmentInit, under its capability name.
 */
public class GrazedAbilitiesProvider {
    /**
     * The same handle object as in AttachmentInit, so both names reach the same data.
     */
    public static final Capability<IGrazedAbilitiesCapability> GRAZED_ABILITIES = AttachmentInit.GRAZED_ABILITIES;
}
