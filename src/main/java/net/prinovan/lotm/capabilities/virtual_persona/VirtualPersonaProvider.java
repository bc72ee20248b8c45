package net.prinovan.lotm.capabilities.virtual_persona;

import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.init.AttachmentInit;

/**
 * Static holder for the virtual persona attachment type.
 */
public class VirtualPersonaProvider {
    /**
     * Alias kept so callers can reach the attachment from this package.
     */
    public static final Capability<IVirtualPersonaCapability> VIRTUAL_PERSONA =
            AttachmentInit.VIRTUAL_PERSONA;
}
