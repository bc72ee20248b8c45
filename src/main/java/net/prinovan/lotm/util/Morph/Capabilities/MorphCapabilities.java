package net.prinovan.lotm.util.Morph.Capabilities;

import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.init.AttachmentInit;

/**
 * The morph attachment from AttachmentInit, under its capability name.
 */
public class MorphCapabilities {
    /**
     * This is the same object as AttachmentInit.MORPH, so both names reach one attachment.
     */
    public static final Capability<IMorphCapability> MORPH = AttachmentInit.MORPH;
}
