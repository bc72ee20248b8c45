package net.prinovan.lotm.item.BeyonderAbilities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.prinovan.lotm.beyonder.BardClass;
import net.prinovan.lotm.beyonder.CorpseCollectorClass;
import net.prinovan.lotm.beyonder.PrisonerClass;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.blocks.NationOfTheDeadBlockEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.fluid.DarknessFluid;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.BlinkAfterimage;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.DoorMirage;
import net.prinovan.lotm.item.BeyonderAbilities.Assassin.MightyBlow;
import net.prinovan.lotm.item.BeyonderAbilities.Assassin.ShadowConcealment;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.Amplification;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.DeathAuthorityEndpoint;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.HandsOfLifeAndDeath;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SpiritChanneling;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SplitSoulResurrection;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.UndeadControl;
import net.prinovan.lotm.item.BeyonderAbilities.Marauder.AttackStealingAbility;
import net.prinovan.lotm.item.BeyonderAbilities.Marauder.ThoughtsTheftAbility;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Binding;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.BlockPossession;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Deviants;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.DivineKingdomThornParadise;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.DwellingSpace;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.ObjectControl;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Objectification;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.SourceOfCurses;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.StrengthenEvilSpirit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.TransfigurationCurse;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.VengefulWraithsEntanglement;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithPossession;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithTransformation;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.Darkness;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.DepravityAuthority;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.DivineKingdomWorldOfShadows;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodImmortality;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodPile;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.MutationAuthorityChange;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.MutationAuthorityMonsterCreation;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowArmor;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowAscetic;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowSubstitute;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.SinBearing;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.TrinityBody;
import net.prinovan.lotm.item.BeyonderAbilities.Sleepless.SleeplessSpiritCommanding;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Hypnosis;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Hands the game's events to the handlers the abilities keep for them: the charged or marked hit,
 * attacks a transformed or bound entity may not make, the deaths that carry an ability on, right
 * clicks an ability turns into its own use, and casts spoken in chat; also the pathways' own
 * hit, kill and death passives, and the ticks, joins, logins and respawns the abilities' marks
 * need. Each handler decides for itself whether the event concerns it. Hits through the mod's own
 * hurt event go through HurtEventHandlers instead.
 */
@EventBusSubscriber(modid = "lotm")
public final class AbilityEventHooks {
    private AbilityEventHooks() {
    }

    // --- attacks that may not be made --------------------------------------------------------

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        ShadowAscetic.asceticCannotAttack(event);
        Deviants.deviantCannotHurtMaster(event);
        Objectification.objectifiedCannotAttack(event);
        TransfigurationCurse.transfiguredCannotAttack(event);
        WraithTransformation.wraithCannotAttack(event);
        WraithPossession.possessedAttack(event);
        SourceOfCurses.cutOnAttack(event);
        HandsOfLifeAndDeath.handsOfLifeAndDeathAttack(event);
        // A werewolf's kin and burst come only with a blow that is really struck.
        if (!event.isCanceled()) PrisonerClass.werewolfMeleePassives(event);
    }

    // --- hits ----------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        Hypnosis.hypnotizedAttackEvent(event);
        ShadowAscetic.asceticMeleeAttackEvent(event);
        SinBearing.sinBearingAttackEvent(event);
        AttackStealingAbility.handleAttack(event);
        ThoughtsTheftAbility.handleAttackTheft(event);
        SecretsSupplicantClass.shadowRulerAttackEvent(event);
        BlinkAfterimage.afterimageDodge(event);
        DoorMirage.mirageDodge(event);
    }

    /** A hit no handler above stopped may still be taken by the shadow substitute. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncomingDamageStanding(LivingIncomingDamageEvent event) {
        ShadowSubstitute.shadowSubstituteAttackEvent(event);
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        MightyBlow.onMightyBlow(event);
        ShadowArmor.shadowArmorDamageEvent(event);
        Hypnosis.hypnosisBreakDamageEvent(event);
    }

    /**
     * What a landed hit sets off in its attacker's pathway: the attacker is the entity the damage
     * is credited to (a projectile's shooter), and melee passives need it to have struck directly.
     */
    @SubscribeEvent
    public static void onDamageDealt(LivingDamageEvent.Post event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide() || !(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker == target) {
            return;
        }
        SecretsSupplicantClass.secretsSupplicantAttackEvent(target, attacker);
        PrisonerClass.zombiesCurseOnAttack(attacker, target);
        PrisonerClass.zombieAidOnAttack(attacker, target);
        if (event.getSource().getDirectEntity() == attacker) {
            PrisonerClass.zombieMeleePassives(attacker, target);
        }
        SourceOfCurses.puppetsCurseOnAttack(attacker, target);
        Binding.severOnMelee(attacker, target, event.getSource());
        if (BeyonderUtil.currentPathwayMatchesNoException(attacker, BeyonderClassInit.CORPSECOLLECTOR.get())) {
            CorpseCollectorClass.corpseCollectorAidOnAttack(attacker, target);
        }
    }

    // --- deaths --------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        SplitSoulResurrection.onSoulBodyDeath(event);
        FleshAndBloodImmortality.onAnchorDeath(event);
        StrengthenEvilSpirit.takeSecondBody(event);
        // Deaths the pathways turn back; each leaves a death an earlier handler cancelled alone.
        BardClass.inextinguishableLight(event);
        PrisonerClass.wraithDeathToUnderworld(event);
        if (!event.isCanceled()) FleshAndBloodImmortality.tryFleshResurrection(event);
        StrengthenEvilSpirit.onBodyDeath(event);
        WraithPossession.possessedHostDeath(event);
        DwellingSpace.dwellingSpaceDeath(event);
        MutationAuthorityMonsterCreation.Monsters.deathEvent(event);
    }

    /**
     * A Corpse Collector's own death (reincarnation, leaving a corpse through the Corpse mod):
     * after the handlers above, which may already have saved the entity, and before the death is
     * recorded.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onCorpseCollectorDeath(LivingDeathEvent event) {
        CorpseCollectorClass.corpseCollectorDeath(event);
    }

    /**
     * A death that stood (none of the handlers above cancelled it): the kill is credited and
     * what the dead held or bound is let go.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeathStood(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide()) return;
        SecretsSupplicantClass.secretsSupplicantKillEvent(event);
        LivingEntity killer = BeyonderUtil.resolveAttacker(event.getSource().getEntity());
        if (killer != null) PrisonerClass.wraithsCurseOnKill(killer, dead);
        DeathAuthorityEndpoint.onEntityDeath(dead);
        NationOfTheDeadBlockEntity.tryCaptureOnDeath(dead);
        Hypnosis.releaseOnDeath(dead);
        VengefulWraithsEntanglement.spiritDied(dead);
    }

    // --- right clicks --------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        DwellingSpace.claimInsteadOfSleeping(event);
        BlockPossession.possessInteractiveBlock(event);
        SpiritChanneling.markBlockOnRightClick(event);
        ShadowAscetic.shadowAsceticRightClickBlock(event);
        SleeplessSpiritCommanding.undeadControlLeftClickBlock(event);
        UndeadControl.undeadControlLeftClickBlock(event);
        PrisonerClass.wraithGlassHide(event);
        // A door another handler already took is not toggled as well.
        if (!event.isCanceled()) PrisonerClass.doorRightClick(event);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        WraithPossession.wraithPossessOnInteract(event);
        StrengthenEvilSpirit.markOnInteract(event);
        FleshAndBloodPile.fleshCreekRightClick(event);
        HandsOfLifeAndDeath.handsOfLifeAndDeathHeal(event);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Binding.severedArtifactUse(event);
    }

    // --- the rest ------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        Amplification.handleChatCast(event);
        ObjectControl.handleChatCast(event);
    }

    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        ShadowConcealment.onVisibilityCheck(event);
    }

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        SinBearing.sinBearingEffectEvent(event);
        SecretsSupplicantClass.darknessImmunityEvent(event);
    }

    @SubscribeEvent
    public static void onTravelDimension(EntityTravelToDimensionEvent event) {
        DivineKingdomThornParadise.onTravelDimension(event);
    }

    // --- ticks ---------------------------------------------------------------------------------

    /** A projectile's tick is bracketed so a hit it deals can tell which turned projectile it was. */
    @SubscribeEvent
    public static void onEntityTickPre(EntityTickEvent.Pre event) {
        MutationAuthorityChange.Mutation.beginTick(event.getEntity());
    }

    @SubscribeEvent
    public static void onEntityTickPost(EntityTickEvent.Post event) {
        MutationAuthorityChange.Mutation.endTick(event.getEntity());
        if (event.getEntity() instanceof LivingEntity living) {
            Binding.victimTick(living);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!player.level().isClientSide()) {
            AttackStealingAbility.handleTick(player);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) {
            Darkness.DarknessOcean.tick(level);
            DarknessFluid.tickAll(level);
            DivineKingdomWorldOfShadows.WorldOfShadows.tick(level);
        }
    }

    /** The darkness oceans are kept only in memory, so they are drained before the world is saved. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            Darkness.DarknessOcean.clearAll(level);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            DarknessFluid.clear(level);
        }
    }

    // --- entities coming back ------------------------------------------------------------------

    /**
     * Loop membership is not saved, so a mark still running in an entity's data puts its layer
     * back when the entity joins a level; bodies consumed while they were unloaded go now, and a
     * wraith that left its host's level (logout or level change) comes out of it.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        PrisonerClass.prisonerTntPrimed(event);
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        SplitSoulResurrection.cleanupConsumedVesselOnLoad(living);
        WraithPossession.releaseFromWraith(living);
        StrengthenEvilSpirit.consumeOnLoad(living);
        SinBearing.restore(living);
        TrinityBody.restore(living);
        DivineKingdomWorldOfShadows.WorldOfShadows.restore(living);
        DepravityAuthority.Shadow.restore(living);
        if (living.getPersistentData().contains("transfiguredAnimal")) {
            EventManager.addToRegularLoop(living, EFunctions.TRANSFIGURATION_TICK.get());
        }
        if (living.getPersistentData().contains("deviantShape")) {
            EventManager.addToRegularLoop(living, EFunctions.DEVIANT_TICK.get());
        }
        if (WraithPossession.isPossessed(living)) {
            EventManager.addToRegularLoop(living, EFunctions.WRAITH_POSSESSION_TICK.get());
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        FleshAndBloodImmortality.validateAnchorOnLogin(player);
        StrengthenEvilSpirit.resyncReclaiming(player);
    }

    /** What the respawned player keeps of the abilities' marks. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        DwellingSpace.copyOnDeath(event.getOriginal(), event.getEntity());
        StrengthenEvilSpirit.copyOnDeath(event.getOriginal(), event.getEntity());
        DepravityAuthority.Shadow.copyOnDeath(event.getOriginal(), event.getEntity());
    }

    /** A player who starts seeing an entity is told the forms and disguises it is in. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer tracker)) return;
        MutationAuthorityMonsterCreation.Monsters.syncTo(event.getTarget(), tracker);
        if (event.getTarget() instanceof LivingEntity tracked) {
            WraithTransformation.syncTo(tracked, tracker);
            Objectification.syncTo(tracked, tracker);
            ShadowConcealment.syncAlphaTo(tracked, tracker);
        }
    }

    // --- prisoner TNT --------------------------------------------------------------------------

    @SubscribeEvent
    public static void onExplosionStart(ExplosionEvent.Start event) {
        PrisonerClass.prisonerTntExplosion(event);
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        PrisonerClass.prisonerTntPlaced(event);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        PrisonerClass.prisonerTntBroken(event);
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        PrisonerClass.prisonerTntCraft(event);
    }
}
