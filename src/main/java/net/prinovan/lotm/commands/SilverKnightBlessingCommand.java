/*
 * Registers /silverknightblessing accept|refuse <hunter>, which has no permission requirement and
 * lets the player running it answer a Silver Knight ritual tied to the named hunter. Both handlers
 * resolve the running player and the hunter from the context and pass them, in that order, to
 * SilverKnightRitual.accept or SilverKnightRitual.refuse. Both return 1 whatever that call does.
 */
package net.prinovan.lotm.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.beyonder.pathway.warrior.SilverKnightRitual;

public class SilverKnightBlessingCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("silverknightblessing")
                        .then(Commands.literal("accept")
                                .then(Commands.argument("hunter", EntityArgument.player())
                                        .executes(SilverKnightBlessingCommand::accept)))
                        .then(Commands.literal("refuse")
                                .then(Commands.argument("hunter", EntityArgument.player())
                                        .executes(SilverKnightBlessingCommand::refuse)))
        );
    }

    private static int accept(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // The caller must be a player; a console or command-block source fails here before the
        // hunter argument is read.
        ServerPlayer acceptor = context.getSource().getPlayerOrException();
        ServerPlayer hunter = EntityArgument.getPlayer(context, "hunter");
        SilverKnightRitual.accept(acceptor, hunter);
        return 1;
    }

    private static int refuse(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // The same player requirement as accept applies, and here the caller is passed as the
        // chosen party rather than the acceptor.
        ServerPlayer chosen = context.getSource().getPlayerOrException();
        ServerPlayer hunter = EntityArgument.getPlayer(context, "hunter");
        SilverKnightRitual.refuse(chosen, hunter);
        return 1;
    }
}
