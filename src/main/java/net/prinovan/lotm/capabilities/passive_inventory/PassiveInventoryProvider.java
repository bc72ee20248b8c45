/*
 * Exposes the passive-inventory attachment from AttachmentInit under a constant for callers in
 * this package.
 */
package net.prinovan.lotm.capabilities.passive_inventory;

import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.init.AttachmentInit;

public class PassiveInventoryProvider {

    public static final Capability<IPassiveInventoryCapability> PASSIVE_INVENTORY =
            AttachmentInit.PASSIVE_INVENTORY;
}
