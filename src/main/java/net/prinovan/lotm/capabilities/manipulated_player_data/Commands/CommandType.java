/*
 * Command kinds; CommandFactory builds objects for all but CLEAR_COMMANDS and ALL_MODE.
 */
package net.prinovan.lotm.capabilities.manipulated_player_data.Commands;

public enum CommandType {
    ATTACK_CERTAIN,
    ATTACK_AUTO,
    FOLLOW,
    MOVE_TO,
    CLEAR_COMMANDS,
    ALL_MODE
}
