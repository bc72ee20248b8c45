package net.prinovan.lotm.util.Curses;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.prinovan.lotm.item.OtherItems.StrawDoll;

/**
 * Hands the game's events to CurseEvents and to the straw doll's curse handlers. Hits reach it through the mod's own hurt event
 * (HurtEventHandlers), ability uses through the abilities themselves.
 */
@EventBusSubscriber(modid = "lotm")
public final class CurseEventHooks {
    /**
     * Holds only static event handlers.
     */
    private CurseEventHooks() {
    }

    /**
     * Each hook passes the event on unchanged, so CurseEvents decides whether to act.
     */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        CurseEvents.onHeal(event);
    }

    @SubscribeEvent
    public static void onAnvil(AnvilUpdateEvent event) {
        CurseEvents.onAnvil(event);
    }

    @SubscribeEvent
    public static void onPickupXp(PlayerXpEvent.PickupXp event) {
        CurseEvents.onPickupXp(event);
    }

    /** Every kind of teleport: ender, chorus fruit, pearl and command. */
    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) {
        CurseEvents.onTeleport(event);
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        CurseEvents.onJump(event);
    }

    @SubscribeEvent
    public static void onTravelDimension(EntityTravelToDimensionEvent event) {
        CurseEvents.onTravelDimension(event);
    }

    /** A doll's victim dying breaks the dolls bound to it. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Runs on every death, so the doll code has to skip entities that no doll is bound to.
        StrawDoll.breakOnVictimDeath(event);
    }

    /** Cursed items act on whoever holds them, and a held doll on whoever looks at its holder. */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Non-living entities are skipped. The held-item curses run before the doll's gaze check
        // on every tick.
        if (event.getEntity() instanceof LivingEntity living) {
            CurseEvents.onHeldTick(living);
            StrawDoll.gazeTick(living);
        }
    }
}
