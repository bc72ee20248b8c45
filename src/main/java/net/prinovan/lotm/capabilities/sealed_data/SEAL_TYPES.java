/*
 * Lists the seal kinds this code distinguishes, including a NONE constant.
 */
package net.prinovan.lotm.capabilities.sealed_data;

public enum SEAL_TYPES {
    NONE,
    TSUNAMI_SEAL,
    STORM_SEAL,
    SPATIAL_CAGE,
    SPATIAL_MAZE,
    PLANES_WALKER_SEAL,
    FERVENT_PRAYER,
    PROFANE_WORD
}
