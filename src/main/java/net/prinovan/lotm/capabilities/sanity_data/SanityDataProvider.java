/*
 * Exposes the sanity data attachment registered in AttachmentInit under a sanity-specific name.
 */
package net.prinovan.lotm.capabilities.sanity_data;

import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.init.AttachmentInit;

public class SanityDataProvider {
    public static final Capability<ISanityDataCapability> SANITY_DATA = AttachmentInit.SANITY_DATA;

}
