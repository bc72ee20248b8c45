/*
 * Where a recorded ability came from. Its name is stored in entity data.
 */
package net.prinovan.lotm.capabilities.ability_data;

public enum AbilitySource {
    OWN,
    SCRIBED,
    GRAZED,
    THEFT
}
