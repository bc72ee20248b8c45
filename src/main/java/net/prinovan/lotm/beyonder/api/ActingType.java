package net.prinovan.lotm.beyonder.api;

/**
 * What triggers an acting entry. KILL and HURT entries are fed by the death and damage events;
 * the others only run when their sequence triggers them by id.
 */
public enum ActingType {
    /**
     * A new constant does nothing on its own. It runs only when its sequence triggers it by id.
     */
    CUSTOM,
    KILL,
    HURT,
    SOCIAL,
    CRAFT,
    ABILITY,
    STATE
}
