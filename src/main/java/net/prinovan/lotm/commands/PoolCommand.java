/*
 * Registers /pool, which has no permission requirement and prints the calling player's Instigation
 * pool, as given by its toString, in red to that player's chat.
 */
package net.prinovan.lotm.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.item.BeyonderAbilities.Assassin.Instigation;

public class PoolCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("pool")
                        .executes(context -> {
                            // Throws a command error for a non-player source such as the console,
                            // so nothing is printed there.
                            Player player = context.getSource().getPlayerOrException();
                            player.displayClientMessage(Component
                                    .literal("Your pool is: " + Instigation.getPool(player).toString())
                                    .withStyle(ChatFormatting.RED), false);
                            // Returns 0 even after the message is shown, so the command's result
                            // value is zero on success.
                            return 0;
                        })
        );
    }
}
