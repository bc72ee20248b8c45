package net.prinovan.lotm.item.divination;

/**
 * What a divination searches for; each kind has its own search strategy and range coefficient.
 */
public enum DivinationTargetType {
    /**
     * Adding a constant means giving it a search strategy and range coefficient too.
     */
    PLAYER,
    ENTITY,
    BLOCK,
    BIOME,
    STRUCTURE,
    POI
}
