package net.prinovan.lotm.item.passive;

/**
 * Stats a sustained passive can raise; PassiveInventoryUtil sums each over all sustained passives.
 */
public enum PassiveStat {
    /**
     * This is the only stat. A new one is summed the same way.
     */
    ANTI_DIVINATION
}
