package net.prinovan.lotm.divination;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.prinovan.lotm.divination.task.AntiDivinationBubbleManager;
import net.prinovan.lotm.divination.task.DivinationTaskManager;

/**
 * Joins divination to the game: the bubbles and then the searches tick once per server level
 * tick, a player's per-player state is dropped at logout, and "Position: ..." chat lines are read
 * as position commands.
 */
@EventBusSubscriber(modid = "lotm")
public final class DivinationEvents {
    /**
     * Holds only static handlers and is never created.
     */
    private DivinationEvents() {
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // LevelTickEvent fires for client levels too. Only server levels run divination, each one
        // in turn.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Bubbles first, so a search this tick meets the bubbles where they are now.
        AntiDivinationBubbleManager.get().tick(level);
        DivinationTaskManager.get().tickAll(level);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Both managers forget the player; neither is given a level.
        DivinationTaskManager.get().handleLogout(player);
        AntiDivinationBubbleManager.get().handleLogout(player);
    }

    /** Ahead of faction and proximity chat, which would otherwise carry the command line away. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onChat(ServerChatEvent event) {
        // The handler decides for itself whether the line is a position command.
        DivinationQueryHandler.positionChatMessage(event);
    }
}
