package net.prinovan.lotm.beyonder.pathway.warrior;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Hands the game's events to the Silver Knight ritual: the hunter's kills and the remains they
 * drop are recorded, and chat is heard for the recital of an Angel's honorific name, which makes
 * the offering that /silverknightblessing answers.
 */
@EventBusSubscriber(modid = "lotm")
public final class SilverKnightRitualHooks {
    private SilverKnightRitualHooks() {
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        SilverKnightRitual.recordHunt(event);
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        SilverKnightRitual.stampRemains(event);
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        SilverKnightRitual.onChat(event.getPlayer(), event.getRawText());
    }
}
