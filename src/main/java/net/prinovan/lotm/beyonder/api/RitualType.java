package net.prinovan.lotm.beyonder.api;

/**
 * How a ritual is checked: ACTION, KILL and HURT rituals are finished by an event, STATE rituals
 * by a condition that holds at the moment of checking.
 */
public enum RitualType {
    ACTION,
    KILL,
    HURT,
    STATE
}
