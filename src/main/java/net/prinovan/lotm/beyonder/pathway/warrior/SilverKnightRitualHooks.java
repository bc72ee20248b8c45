package net.prinovan.lotm.beyonder.pathway.warrior;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Hands the game's events to the Silver Knight ritual: the hunter's kills and the remains they
 * drop are recorded, and chat is heard for the recital of an Angel's honorific name, which makes
 * the offering that /silverknightblessing answers. The other Warrior sequences' rituals, acting
 * and the Silver Knight's blessings are handed their events here too.
 */
@EventBusSubscriber(modid = "lotm")
public final class SilverKnightRitualHooks {
    /**
     * Never instantiated; the bus calls the static handlers directly.
     */
    private SilverKnightRitualHooks() {
    }

    /**
     * This handler runs at normal priority, so a later handler can still cancel a death that has
     * already been recorded here.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        SilverKnightRitual.recordHunt(event);
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        SilverKnightRitual.stampRemains(event);
    }

    /**
     * Each ritual is handed only the player and the raw text, never the event, so none of them can
     * cancel the message or keep it from the others.
     */
    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        SilverKnightRitual.onChat(event.getPlayer(), event.getRawText());
        HandOfGodSequence.onChat(event.getPlayer(), event.getRawText());
        TwilightGiantRitual.onChat(event.getPlayer(), event.getRawText());
    }

    /** A death that stood (no handler saved the one who fell) counts for the knights and guards. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeathStood(LivingDeathEvent event) {
        // The knights' and guards' counts change only on the server; on the client side the event
        // is ignored.
        if (event.getEntity().level().isClientSide()) return;
        SilverKnightSequence.onArmedAllyDeath(event);
        SilverKnightSequence.onPossibleArmedKill(event);
        GuardianSequence.onPossibleAllyDeath(event);
    }

    /**
     * The Post phase fires on both sides, so the ritual is ticked on the server only.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!player.level().isClientSide()) {
            TwilightGiantRitual.tick(player);
        }
    }

    // --- the Silver Knight's blessings ---------------------------------------------------------

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        SilverKnightBlessings.onIncomingDamage(event);
    }

    @SubscribeEvent
    public static void onDamageDealt(LivingDamageEvent.Post event) {
        SilverKnightBlessings.onDamageDealt(event);
    }

    /** A projectile's tick is bracketed so a hit it deals can be traced back to it. */
    @SubscribeEvent
    public static void onEntityTickPre(EntityTickEvent.Pre event) {
        SilverKnightBlessings.beginTick(event.getEntity());
    }

    @SubscribeEvent
    public static void onEntityTickPost(EntityTickEvent.Post event) {
        SilverKnightBlessings.endTick(event.getEntity());
        // Attack speed is synced after the entity's own tick has run, and only for living entities
        // on the server.
        if (event.getEntity() instanceof LivingEntity living && !living.level().isClientSide()) {
            SilverKnightBlessings.syncAttackSpeed(living);
        }
    }
}
