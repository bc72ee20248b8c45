/*
 * Exposes the scribed-abilities capability as a static alias of the same handle held in
 * AttachmentInit.SCRIBED_ABILITIES.
 */
package net.prinovan.lotm.capabilities.scribed_abilities;

import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.init.AttachmentInit;

public class ScribedAbilitiesProvider {
    public static final Capability<IScribedAbilitiesCapability> SCRIBED_ABILITIES = AttachmentInit.SCRIBED_ABILITIES;
}
