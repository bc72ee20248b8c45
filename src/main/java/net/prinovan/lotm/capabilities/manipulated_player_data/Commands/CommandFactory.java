/*
 * Turns a CommandType into a newly constructed ICommand, so each call yields a separate command
 * object with its own state.
 */
package net.prinovan.lotm.capabilities.manipulated_player_data.Commands;

import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.Types.AttackAutoCommand;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.Types.AttackCertainCommand;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.Types.FollowCommand;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.Types.MoveToCommand;

public class CommandFactory {

    public static ICommand create(CommandType type) {
        // A null type makes the enum switch throw a NullPointerException rather than reach the
        // default branch.
        return switch (type) {
            case FOLLOW -> new FollowCommand();
            case ATTACK_CERTAIN -> new AttackCertainCommand();
            case MOVE_TO -> new MoveToCommand();
            case ATTACK_AUTO -> new AttackAutoCommand();
            // Only CLEAR_COMMANDS and ALL_MODE reach this branch, so callers get null for them and
            // need a null check.
            default -> null;
        };
    }

}
