/*
 * Subscribed to the game event bus, onRegisterCommands passes the event's dispatcher and build
 * context to register, which has each command class add its own tree to that dispatcher.
 */
package net.prinovan.lotm.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Adds the mod's commands to the server's dispatcher each time the server builds its command tree.
 */
@EventBusSubscriber(modid = "lotm")
public class ModCommands {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    /**
     * Only some commands take the CommandBuildContext, and not in the same position:
     * FactionCommand takes it first and LOTMobCommand second.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        DivinateCommand.register(dispatcher);
        FactionCommand.register(context, dispatcher);
        FaithCommand.register(dispatcher);
        JusticeCommand.register(dispatcher);
        LOTMobCommand.register(dispatcher, context);
        PoolCommand.register(dispatcher);
        SilverKnightBlessingCommand.register(dispatcher);
    }
}
