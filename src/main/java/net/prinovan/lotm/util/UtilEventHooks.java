package net.prinovan.lotm.util;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.capabilities.ritual_data.RitualUtils;
import net.prinovan.lotm.util.Contract.NotaryContractEvents;

/**
 * Hands the game's events to the handlers kept in util: faith and Justice scoring, kill acting
 * and rituals, the notary contract's loops after a login, what persistent data a respawned player
 * keeps, the shadow world's boundary and the Marauder's merchant discount.
 */
@EventBusSubscriber(modid = "lotm")
public final class UtilEventHooks {
    private UtilEventHooks() {
    }

    // --- faith and Justice ------------------------------------------------------------------

    /** The killer is the damage source's living entity, or the owner of its projectile or summon. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity killer = BeyonderUtil.resolveAttacker(event.getSource().getEntity());
        if (killer == null) return;
        FaithUtil.onWitnessedKill(event, killer);
        JusticeUtil.onKill(event, killer);
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        FaithUtil.onWitnessedDamage(event);
    }

    @SubscribeEvent
    public static void onVillagerTrade(TradeWithVillagerEvent event) {
        FaithUtil.onVillagerTrade(event);
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        FaithUtil.onChangeTarget(event);
    }

    // --- acting and rituals -------------------------------------------------------------------

    /**
     * Kill acting and kill rituals of the one who died and of the killer, as HurtEventHandlers
     * records hits; last, so a death another handler cancelled is not counted.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeathRecorded(LivingDeathEvent event) {
        ActingUtils.handleLivingDeathEvent(event);
        RitualUtils.handleLivingDeathEvent(event);
    }

    // --- login ---------------------------------------------------------------------------------

    /** Loop membership is not saved, so the loops that saved state still needs are put back. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        NotaryContractEvents.onPlayerLogin(player);
        ShadowWorld.sync(player);
    }

    // --- respawn -------------------------------------------------------------------------------

    /**
     * The new player entity keeps only the persistent data the game carries over, so the acting
     * counters, the Justice scores and what the Tinder artifact took as payment are copied across
     * here.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        ActingUtils.copyOnDeath(event.getOriginal(), event.getEntity());
        JusticeUtil.copyOnDeath(event.getOriginal(), event.getEntity());
        TinderUtil.copyOnDeath(event.getOriginal(), event.getEntity());
    }

    // --- shadow world -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ShadowWorld.onRightClickBlock(event);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        ShadowWorld.bucketUse(event);
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        ShadowWorld.attackEvent(event);
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        ShadowWorld.breakSpeed(event);
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        ShadowWorld.blockPlace(event);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        ShadowWorld.blockBreak(event);
    }

    // --- trade ---------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        MarauderResourceUtil.merchantDiscount(event);
    }
}
