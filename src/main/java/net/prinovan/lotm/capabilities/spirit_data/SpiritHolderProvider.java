/*
 * Re-exports the spirit-holder attachment from AttachmentInit under a constant for other code to
 * read.
 */
package net.prinovan.lotm.capabilities.spirit_data;

import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.init.AttachmentInit;

public class SpiritHolderProvider {

    public static final Capability<ISpiritHolderCapability> SPIRIT_HOLDER =
            AttachmentInit.SPIRIT_HOLDER;

}
