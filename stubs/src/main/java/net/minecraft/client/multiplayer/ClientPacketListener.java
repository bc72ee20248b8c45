// Stand-in for the host's net.minecraft.client.multiplayer.ClientPacketListener: the client's connection; here
// it keeps the online players' tab-list entries by id (the client adds and removes them), runs a command that the
// client's own commands know (registered through RegisterClientCommandsEvent when it is made, on joining), and keeps
// the other commands and the chat lines the player sends (after ClientChatEvent), handing each to the handler the host
// set (e.g. running it on the server).
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.ParseResults;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final List<String> sentCommands = new ArrayList<>();
    private final List<String> sentChat = new ArrayList<>();
    private Consumer<String> commandHandler;
    private Consumer<String> chatHandler;
    private final Commands clientCommands = new Commands();

    public ClientPacketListener() {
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands.getDispatcher()));
    }

    public void setCommandHandler(Consumer<String> handler) {
        commandHandler = handler;
    }

    public void setChatHandler(Consumer<String> handler) {
        chatHandler = handler;
    }

    /** A command whose first word is one of the client's own commands runs on the client, as the player; others are sent. */
    public void sendCommand(String command) {
        ParseResults<CommandSourceStack> parse = clientCommands.getDispatcher().parse(command, Minecraft.getInstance().player.createCommandSourceStack());
        if (!parse.getContext().getRange().isEmpty()) {
            clientCommands.performCommand(parse, command);
            return;
        }
        sentCommands.add(command);
        if (commandHandler != null) commandHandler.accept(command);
    }

    /** Posts ClientChatEvent first (as the chat screen does): a cancelled line is not sent, a changed one is sent changed. */
    public void sendChat(String message) {
        net.neoforged.neoforge.client.event.ClientChatEvent event =
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientChatEvent(message));
        if (event.isCanceled() || event.getMessage().isEmpty()) return;
        message = event.getMessage();
        sentChat.add(message);
        if (chatHandler != null) chatHandler.accept(message);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return Collections.unmodifiableCollection(playerInfoMap.values());
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    public PlayerInfo addPlayer(GameProfile profile) {
        return playerInfoMap.computeIfAbsent(profile.getId(), id -> new PlayerInfo(profile, false));
    }
}
