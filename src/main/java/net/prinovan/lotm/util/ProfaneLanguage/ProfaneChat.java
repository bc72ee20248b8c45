/*
 * Handles server chat for the Profane Language ability. onChat records every message, then seals
 * the message of an imprisoned speaker, showing it only to the speaker and a nearby jailer, and
 * returns true when it does so. Holding a usable Envision Location lets an imprisoned speaker
 * through. routeHonorificName works only when proximity chat is off: it turns an uncancelled
 * message into a tinted proximity message if any Profane Language holder has an honorific line in
 * it.
 */
package net.prinovan.lotm.util.ProfaneLanguage;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation;
import net.prinovan.lotm.proximitychat.ChatManager;
import net.prinovan.lotm.util.BeyonderUtil;

public final class ProfaneChat {
    public static final int HONORIFIC_TINT = 0xE2 << 16 | 0xD9 << 8 | 0xF3;

    /**
     * Compared against a squared distance, so the limit is 32 × 32 = 1024.
     */
    private static final double JAILER_HEARING = 32.0;

    private ProfaneChat() {}

    public static boolean onChat(ServerChatEvent event) {
        ServerPlayer speaker = event.getPlayer();
        String raw = event.getRawText();
        // Recording happens before the imprisonment check, so sealed messages are still logged.
        ProfaneUtterances.onChat(speaker, raw);
        ProfaneVoice.onOwnChat(speaker, raw);
        if (!ProfaneTwists.isImprisoned(speaker)) {
            return false;
        }
        if (speaker.getMainHandItem().getItem() instanceof EnvisionLocation
                && BeyonderUtil.canUseAbility(speaker, (Item) ItemInit.ENVISION_LOCATION.get())) {
            return false;
        }
        // Cancelling stops the normal broadcast; the sealed line is sent by hand below.
        event.setCanceled(true);
        Component line = Component.literal("[" + speaker.getName().getString() + ", sealed in their own words] " + raw)
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC);
        speaker.sendSystemMessage(line);
        LivingEntity jailer = ProfaneTwists.jailerOf(speaker);
        // The jailer must be a player other than the speaker, in the same level and within 32
        // blocks.
        if (jailer instanceof ServerPlayer jailerPlayer && jailerPlayer != speaker
                && jailerPlayer.level() == speaker.level()
                && jailerPlayer.distanceToSqr(speaker) <= JAILER_HEARING * JAILER_HEARING) {
            jailerPlayer.sendSystemMessage(line);
        }
        return true;
    }

    public static void routeHonorificName(ServerChatEvent event) {
        // Skips messages already cancelled by an earlier handler, and all messages when proximity
        // chat is on.
        if (event.isCanceled() || Configs.COMMON.shouldHaveProximityChat.get()) {
            return;
        }
        MinecraftServer server = event.getPlayer().getServer();
        if (server == null) {
            return;
        }
        String raw = event.getRawText();
        // The root locale keeps the lowercasing independent of the server's default locale.
        String lower = raw.toLowerCase(Locale.ROOT);
        for (ServerPlayer holder : server.getPlayerList().getPlayers()) {
            if (BeyonderUtil.canUseAbility(holder, (Item) ItemInit.PROFANE_LANGUAGE.get())
                    && ProfaneVoice.honorificLinesIn(holder, lower) > 0) {
                event.setCanceled(true);
                ChatManager.sendProximityMessage(event.getPlayer(), raw, HONORIFIC_TINT);
                return;
            }
        }
    }
}
