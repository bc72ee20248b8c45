package net.prinovan.lotm.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.capabilities.criminal_pathway_data.devils_util.Devil;
import net.prinovan.lotm.capabilities.grazed_abilities.GrazedUtils;
import net.prinovan.lotm.capabilities.ritual_data.RitualUtils;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.capabilities.virtual_persona.VirtualPersonaUtils;
import net.prinovan.lotm.util.Contract.NotaryContractEvents;
import net.prinovan.lotm.util.effect.HandsOfDeathEffect;
import net.prinovan.lotm.util.effect.ModEffects;
import net.prinovan.lotm.util.effect.WerewolfKinEffect;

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
        // When no killer resolves, neither faith nor Justice sees the death.
        LivingEntity killer = BeyonderUtil.resolveAttacker(event.getSource().getEntity());
        if (killer == null) return;
        FaithUtil.onWitnessedKill(event, killer);
        JusticeUtil.onKill(event, killer);
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        FaithUtil.onWitnessedDamage(event);
    }

    /**
     * A blow that would kill a player who keeps virtual personas is taken by one of them; late, so
     * the damage it weighs is the damage that would land.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLethalDamage(LivingDamageEvent.Pre event) {
        VirtualPersonaUtils.trySwapWithPersonaOnDeath(event);
    }

    @SubscribeEvent
    public static void onVillagerTrade(TradeWithVillagerEvent event) {
        FaithUtil.onVillagerTrade(event);
    }

    /** A mob never takes the one it must spare ("dontTargetThem", set by its summoner) as its target. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Faith sees every target change, including the ones cancelled just below.
        FaithUtil.onChangeTarget(event);
        CompoundTag data = event.getEntity().getPersistentData();
        LivingEntity target = event.getNewAboutToBeSetTarget();
        // Cancelling keeps the mob's previous target. A null new target, which means losing the
        // target, is never blocked.
        if (target != null && data.hasUUID("dontTargetThem") && data.getUUID("dontTargetThem").equals(target.getUUID())) {
            event.setCanceled(true);
        }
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
        LivingEntity killer = BeyonderUtil.resolveAttacker(event.getSource().getEntity());
        // Devil points need a resolved killer, while acting, rituals and shell deaths run for
        // every death.
        if (killer != null) Devil.checkAllDevilsForPoint(killer, event);
        VirtualPersonaUtils.onShellDeath(event.getEntity());
    }

    // --- login ---------------------------------------------------------------------------------

    /** Loop membership is not saved, so the loops that saved state still needs are put back. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players are handled. The rest runs for each login, in this order.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        NotaryContractEvents.onPlayerLogin(player);
        ShadowWorld.sync(player);
        VirtualPersonaUtils.rearm(player);
        PocketDimensionBounds.syncTo(player);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PocketDimensionBounds.syncTo(player);
        }
    }

    // --- entities joining and leaving ---------------------------------------------------------

    /** A persona body that must not come back (retired, or its persona taken) is kept out. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Joins on the client are ignored, so bodies are rejected on the server only.
        if (event.getLevel().isClientSide()) return;
        if (VirtualPersonaUtils.onBodyJoin(event.getEntity())) {
            event.setCanceled(true);
            // A rejected body gets no faith assigned.
            return;
        }
        // Only living entities are given a faith.
        if (event.getEntity() instanceof LivingEntity living) {
            FaithUtil.assignFaithOnJoin(living);
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        VirtualPersonaUtils.onBodyLeave(event.getEntity());
    }

    // --- items and effects ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        SanityUtil.goldenAppleSanity(event);
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        effectEnded(event.getEntity(), event.getEffectInstance());
    }

    /** Last, so a removal another handler cancelled does not count as the effect ending. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        effectEnded(event.getEntity(), event.getEffectInstance());
    }

    private static void effectEnded(LivingEntity living, MobEffectInstance instance) {
        // The removal event can arrive without an effect instance.
        if (instance == null) return;
        // An instance holds one effect, so at most one of these runs.
        if (instance.is(ModEffects.HANDS_OF_DEATH)) HandsOfDeathEffect.onEffectEnded(living);
        if (instance.is(ModEffects.WEREWOLF_KIN)) WerewolfKinEffect.onEffectEnded(living);
    }

    // --- ticks ---------------------------------------------------------------------------------

    /** Every 100 ticks, as long as ClientFaithData holds a snapshot fresh, the faith icons go out. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The pocket-dimension bounds are enforced every tick, unlike the icon sync.
        PocketDimensionBounds.enforce(event.getServer());
        // 100 ticks is five seconds at the normal 20 ticks a second.
        if (event.getServer().getTickCount() % 100 == 0) {
            // Every online player is included, whatever dimension they are in.
            event.getServer().getPlayerList().getPlayers().forEach(FaithUtil::syncFaithIcons);
        }
    }

    /** Temporary blocks, water and shadowed ground run out, and orphaned chunk tickets go. */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // The level tick also fires for client levels, and only server levels run these timers.
        if (event.getLevel() instanceof ServerLevel level) {
            TemporaryBlockData.tick(level);
            TemporaryWaterData.tick(level);
            ShadowGroundServerData.tick(level);
            ForcedChunkCleanup.tick(level);
        }
    }

    /** Temporary blocks are kept only in memory, so they are put back before the world is saved. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Every dimension is cleared, not just the overworld.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            TemporaryBlockData.clearAll(level);
            TemporaryWaterData.clearAll(level);
            ShadowGroundServerData.clearAll(level);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // The player tick fires on both sides, and these timers run on the server only.
        if (player.level().isClientSide()) return;
        TinderUtil.tick(player);
        Cogitation.tickPosture(player);
        MarauderPrometheusUtil.tickTimers(player);
        MarauderPrometheusUtil.tickBorrowedTimer(player);
        MarauderPrometheusUtil.tickStolenTimer(player);
    }

    /** The Bard's Justice: locked at Sequence 3, sampled in combat before that. */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Only living entities on the server take part.
        if (event.getEntity() instanceof LivingEntity living && !living.level().isClientSide()) {
            JusticeUtil.bardTick(living);
        }
    }

    // --- respawn -------------------------------------------------------------------------------

    /**
     * The new player entity keeps only the persistent data the game carries over, so the acting
     * counters, the Justice scores and what the Tinder artifact took as payment are copied across
     * here.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Clone fires both for a respawn after death and for a return from the End. Each copy runs
        // in both cases, from the old entity to the new one.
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
        // Both calls share one listener, so the second runs even when the first cancels the event.
        ShadowWorld.attackEvent(event);
        GrazedUtils.releasedSoulAttackEvent(event);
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
