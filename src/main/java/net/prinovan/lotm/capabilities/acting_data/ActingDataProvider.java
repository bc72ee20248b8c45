/*
 * Exposes the acting data attachment under a provider-style constant.
 */
package net.prinovan.lotm.capabilities.acting_data;

import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.init.AttachmentInit;

public class ActingDataProvider {

    public static final Capability<IActingDataCapability> ACTING_DATA = AttachmentInit.ACTING_DATA;

}
