package net.prinovan.lotm.capabilities.manipulated_player_data;

import net.prinovan.lotm.capabilities.compat.Capability;
import net.prinovan.lotm.init.AttachmentInit;

/**
 * The manipulation data of any entity (mobs and players alike), under its capability name.
 */
public class ManipulatedEntityProvider {
    /**
     * The same object as AttachmentInit.MANIPULATED_ENTITY, under the older name.
     */
    public static final Capability<IManipulatedEntityCapability> MANIPULATED_PLAYER = AttachmentInit.MANIPULATED_ENTITY;
}
