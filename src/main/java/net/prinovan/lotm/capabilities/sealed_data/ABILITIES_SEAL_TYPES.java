package net.prinovan.lotm.capabilities.sealed_data;

/**
 * What a seal does to the sealed entity's abilities: ALL seals every ability, LIST only the
 * abilities named in the seal.
 */
public enum ABILITIES_SEAL_TYPES {
    /**
     * An ALL seal is always stored with an empty ability set.
     */
    ALL,
    LIST
}
