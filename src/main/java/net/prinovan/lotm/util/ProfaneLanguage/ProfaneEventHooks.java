package net.prinovan.lotm.util.ProfaneLanguage;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Hands the game's events to the Profane Language classes. Hits reach ProfaneTwists through the
 * mod's own hurt event (HurtEventHandlers), casts through the abilities themselves.
 */
@EventBusSubscriber(modid = "lotm")
public final class ProfaneEventHooks {
    private ProfaneEventHooks() {
    }

    /**
     * First of all chat handlers, so every line is heard as an utterance and a sealed speaker's
     * line goes nowhere else.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onChat(ServerChatEvent event) {
        // ProfaneChat decides here whether the line is cancelled before other handlers see it.
        ProfaneChat.onChat(event);
    }

    /** After faction chat, which keeps its own lines; routeHonorificName skips a cancelled line. */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onHonorificChat(ServerChatEvent event) {
        // Runs on every line, including ones cancelled earlier; it is routeHonorificName that
        // skips those.
        ProfaneChat.routeHonorificName(event);
    }

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        ProfaneSentence.onHeal(event);
    }

    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) {
        ProfaneTwists.onTeleport(event);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only the dying entity is passed on, not the damage source.
        ProfaneTwists.onDeath(event.getEntity());
    }

    @SubscribeEvent
    public static void onAttack(LivingIncomingDamageEvent event) {
        // Incoming hits reach the utterance memory here, as MALICE can be struck as well as
        // spoken.
        ProfaneUtterances.onAttack(event);
    }

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        ProfaneVoice.onEffectApplicable(event);
    }

    /**
     * Spoken waves grow and presbyters answer on the server tick; once per memory window the
     * utterances that have run out of it are forgotten.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        ProfaneWave.tick(event.getServer());
        ProfaneAuto.tick(event.getServer());
        // Overworld game time is the one clock used for every dimension.
        long now = event.getServer().overworld().getGameTime();
        // The sweep runs only on ticks that are a multiple of MEMORY_TICKS; with a window of 1200
        // it runs every 1200 ticks.
        if (now % ProfaneUtterances.MEMORY_TICKS == 0) {
            ProfaneUtterances.sweep(now);
        }
    }
}
