/*
 * Maps each name to a layer object that is built lazily and then shared: each constant holds a
 * constructor reference, and get() runs it on first use and returns the stored result after that.
 * Nothing is constructed when the enum loads, so a layer's constructor first runs, and can first
 * fail, at the first get() on its constant. Every caller of a constant receives the same object,
 * so any state that object keeps in its fields is shared by all entities and loops that use it.
 * String lookup through valueOf matches constant names exactly, including case.
 */
package net.prinovan.lotm.events.NewEventLoop.EventManager;

import java.util.function.Supplier;

import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AdvancingSequenceLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AffectedByAllDyingLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AffectedByLanguageOfTheDeadLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AffectedByLightAuthorityLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AffectedBySovereignOfSoulsLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AllConsumingLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AllDyingLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AlterationProgressLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AlteredAllyLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AmplificationLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AngelWingsFlightLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ApothecaryCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ApotheosisLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ApprenticeCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ArbiterCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AreaPurificationTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AssassinCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AssassinDangerSenseLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AutoAttackLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AutoAttackNoAbilitiesLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BardCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.CorpseCollector.CorpseCollectorTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Criminal.CriminalTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Lawyer.LawyerTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.AbominationMutationTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.BaneTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.BerserkTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.BlockPossessionTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.CursingAuraTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.DarkHorrorTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.DeviantFormTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.DeviantTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.DisharmonyTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.EvilAbominationTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.EvilSpiritReclaimLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.ObjectControlHoldTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.ObjectControlHostileTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.ObjectificationTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.PrisonerSanityRecoveryTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.PrisonerTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.PuppetFormTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.PuppetRestrictTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.PuppetSwordDashTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.SharedPainTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.SpiritInfluenceExposedTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.SpiritInfluenceTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.ThornParadiseTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.TransfigurationGazeTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.TransfigurationTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.WerewolfTransformationTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.WovenCurseTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.WraithFormTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.WraithInvisibilityTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.WraithPossessionTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.WraithShriekTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.WraithVengefulSpiritTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.ZombieAuraOfDecayTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.ZombieSummonTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner.ZombieWitherExplosionTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.SecretsSupplicant.SecretsSupplicantTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Sleepless.PacifiedTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Sleepless.SleeplessTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Spectator.SpectatorTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BlessingTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.BribeTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.CalamityIncarnationTsunamiLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.CogitationTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ConceptualizationTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.CorpseCollectorCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.CriminalCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.CullOfSpiritualFleshDegenerationLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DarknessDomainWaveLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DarknessDomainWeakenedLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DaytimeTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DeathAllyLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DeathAuthorityCharacteristicsLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DeathGazeLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DeathSealAffectedLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DeathSubsitutionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DeathTimerTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DegenerationDepravedLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DegenerationFieldLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DepravedDependantLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DepravityAuthorityLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DestructiveWaterDropLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DimensionalSightTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DisguiseTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DivineKingdomLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DoorConcealmentTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DoorMirageLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DreamShapingInterrogationLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.EnvisionKingdomConfirmationLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.EnvisionKingdomLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ExtremeColdnessTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.FalseProphecyDoubleDamageLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.FleshAndBloodCloakLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.FleshAndBloodPileTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.FleshAndBloodSummonsLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.FleshMendLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.FlyingLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.FuriousChargeTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.GhastlyTransformationLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.GigantificationDestroyBlocksLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.HandsOfLifeAndDeathLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.HandsOfLifeLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.HitByMentalAttackLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.HolyBurnTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.HolyEquipmentFormationTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.HolyEquipmentTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.HolyEyeTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.HolyOathTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.HunterCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.HypnosisBreakWindowLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.HypnosisTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.InCombatLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.IncarnationOfOrderTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.InstigationLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.JudgmentOfJusticeTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.JusticeHaloTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.JusticeRecentActionsTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.KeyOfStarsSealLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.KingdomOfLightTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.LanguageOfTheDeadTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.LawyerCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.LightAuthorityLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.LightOfDawnLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.LightTransformationHurtLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.LightTransformationLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.LuckAndMisfortuneLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.LuckDenialLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.MarauderCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.MatterAccelerationEntitiesLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.MatterAccelerationSelfLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.MatterControlLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.MightyBlowExpiryLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.MisfortuneLightningLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.MisfortuneManipulationTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.MonsterCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.MutationAuthorityChangeLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.MutationMonsterLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.MysteryPryerCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.NightmareStateTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.NotaryContractBreakFireTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.NotaryContractSunRayTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.NotaryContractTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.OceanOfLightningLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.PallorAuthorityLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.PlanterCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.PrisonerCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ProfaneAfflictionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ProfaneBetrayalLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ProfaneTravelerLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ProfaneVoiceLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ProxyTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.PurificationDeathMarkLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.PurificationHaloTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.PurificationTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.QuetzacoatlGazeLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ReaderCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ReincarnationChunkPreloadLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.RequiemOffenseLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.RitualPrayMessagesTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.RitualTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SacrificeSealedLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SailorCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SanityLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SavantCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SecretsSupplicantCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SeedOfFilthLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SeerCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SequenceRegressionProtectionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ServantOfFaithChannelTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ServantOfFaithPrayerTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ShadowArmorTickEventLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ShadowAsceticTick;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ShadowConcealmentTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ShadowCurseHurtLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ShadowCurseLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ShadowManipulationLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ShadowMeltingLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ShadowOfDeprivationBlobLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ShadowOfDeprivationShroudLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ShadowOfDeprivationSurgeLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ShadowSubstituteLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ShadowSummonLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ShadowSummonLifespanLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ShadowWorldCooldownLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ShadowWorldWeightLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SilverRapierTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SinBearingLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SinBorneLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SingingTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SleepTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SleeplessCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SleeplessPoemTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SolarEnvoyTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SolarOathTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SolomonsMaskTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SovereignOfSoulsLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SpearOfLightSpaceLockLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SpectatorCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SpiritSeizingTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SpiritVisionDrainLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SpiritWorldLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SpiritWorldTraversalLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SunlightTransformationLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.SymbolizationLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.TrinityBodyLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.TwilightGiantProtectionRitualLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.UnderworldBattlefieldTargetLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.UnderworldHelperTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.UnshadowedDomainTickLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.VirtualPersonaRegenLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.WarriorCorruptionLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.WaterLightPassiveLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.WindBladeLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.WitheringWindAffectedLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.WitheringWindLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.WorldOfShadowsKeptLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.WorldOfShadowsPushedLayer;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.WrathLayer;

/**
 * Every layer of the event loop under the name its callers use, e.g.
 * {@code EFunctions.APOTHEOSIS.get()}. Each name stands for one shared instance of its layer class,
 * made on first use; loops tell layers apart by their id, so the instance is the same one wherever
 * it is added or removed.
 */
public enum EFunctions implements Supplier<IFunction> {
    /**
     * Declaration order fixes ordinal() and the order of values(); placing a new constant among
     * these shifts the ordinal of every constant after it.
     */
    ABOMINATION_MUTATION(AbominationMutationTickLayer::new),
    ADVANCING_SEQUENCE(AdvancingSequenceLayer::new),
    AFFECTED_BY_ALL_DYING(AffectedByAllDyingLayer::new),
    /**
     * The constant and class names differ: AFFECTED_BY_LANGUAGE_TICK builds
     * AffectedByLanguageOfTheDeadLayer, so a search for one name will not find uses of the other.
     */
    AFFECTED_BY_LANGUAGE_TICK(AffectedByLanguageOfTheDeadLayer::new),
    AFFECTED_BY_LIGHT_AUTHORITY(AffectedByLightAuthorityLayer::new),
    AFFECTED_BY_SOVEREIGN_OF_SOULS(AffectedBySovereignOfSoulsLayer::new),
    ALL_CONSUMING(AllConsumingLayer::new),
    ALL_DYING(AllDyingLayer::new),
    ALTERATION_PROGRESS(AlterationProgressLayer::new),
    ALTERED_ALLY(AlteredAllyLayer::new),
    AMPLIFICATION(AmplificationLayer::new),
    ANGEL_WINGS_FLIGHT(AngelWingsFlightLayer::new),
    APOTHECARY_CORRUPTION(ApothecaryCorruptionLayer::new),
    APOTHEOSIS(ApotheosisLayer::new),
    APPRENTICE_CORRUPTION(ApprenticeCorruptionLayer::new),
    ARBITER_CORRUPTION(ArbiterCorruptionLayer::new),
    /**
     * Unlike its neighbours, this name is in mixed case, and valueOf is case-sensitive, so a
     * string lookup must use exactly AreaPurification.
     */
    AreaPurification(AreaPurificationTickLayer::new),
    ASSASSIN_CORRUPTION(AssassinCorruptionLayer::new),
    ASSASSIN_DANGER_SENSE(AssassinDangerSenseLayer::new),
    AUTO_ATTACK(AutoAttackLayer::new),
    AUTO_ATTACK_NO_ABILITIES(AutoAttackNoAbilitiesLayer::new),
    BANE(BaneTickLayer::new),
    BARD_CORRUPTION(BardCorruptionLayer::new),
    BERSERK_TICK(BerserkTickLayer::new),
    BLESSING(BlessingTickLayer::new),
    BLOCK_POSSESSION_TICK(BlockPossessionTickLayer::new),
    BRIBE_TICK(BribeTickLayer::new),
    /**
     * Written without underscores, so a lookup by name must use CALAMITYINCARNATIONTSUNAMI as it
     * stands.
     */
    CALAMITYINCARNATIONTSUNAMI(CalamityIncarnationTsunamiLayer::new),
    COGITATION(CogitationTickLayer::new),
    CONCEPTUALIZATION_TICK(ConceptualizationTickLayer::new),
    /**
     * This constant and the next use two spellings: CORPSECOLLECTOR_CORRUPTION builds
     * CorpseCollectorCorruptionLayer, while CORPSE_COLLECTOR_TICK builds the tick layer from the
     * BeyonderTicks.CorpseCollector package.
     */
    CORPSECOLLECTOR_CORRUPTION(CorpseCollectorCorruptionLayer::new),
    CORPSE_COLLECTOR_TICK(CorpseCollectorTickLayer::new),
    CRIMINAL_CORRUPTION(CriminalCorruptionLayer::new),
    CRIMINAL_TICK(CriminalTickLayer::new),
    CULL_OF_SPIRITUAL_FLESH_DEGENERATION(CullOfSpiritualFleshDegenerationLayer::new),
    CURSING_AURA(CursingAuraTickLayer::new),
    DARKNESS_DOMAIN_WAVE(DarknessDomainWaveLayer::new),
    DARKNESS_DOMAIN_WEAKENED(DarknessDomainWeakenedLayer::new),
    DARK_HORROR_TICK(DarkHorrorTickLayer::new),
    DAYTIME(DaytimeTickLayer::new),
    DEATH_ALLY(DeathAllyLayer::new),
    DEATH_AUTHORITY_CHARACTERISTICS(DeathAuthorityCharacteristicsLayer::new),
    DEATH_GAZE(DeathGazeLayer::new),
    DEATH_SEAL_AFFECTED(DeathSealAffectedLayer::new),
    /**
     * Builds DeathSubsitutionLayer, whose spelling differs from this constant's, so a text search
     * for the constant's spelling will not find the class.
     */
    DEATH_SUBSTITUTION(DeathSubsitutionLayer::new),
    DEATH_TIMER_TICK(DeathTimerTickLayer::new),
    DEGENERATION_DEPRAVED(DegenerationDepravedLayer::new),
    DEGENERATION_FIELD(DegenerationFieldLayer::new),
    DEPRAVED_DEPENDANT(DepravedDependantLayer::new),
    DEPRAVITY_AUTHORITY(DepravityAuthorityLayer::new),
    DESTRUCTIVE_WATER_DROP_TICK(DestructiveWaterDropLayer::new),
    DEVIANT_FORM_TICK(DeviantFormTickLayer::new),
    DEVIANT_TICK(DeviantTickLayer::new),
    DIMENSIONAL_SIGHT_TICK(DimensionalSightTickLayer::new),
    DISGUISE_TICK(DisguiseTickLayer::new),
    DISHARMONY(DisharmonyTickLayer::new),
    DIVINE_KINGDOM(DivineKingdomLayer::new),
    DOOR_CONCEALMENT_TICK(DoorConcealmentTickLayer::new),
    DOOR_MIRAGE(DoorMirageLayer::new),
    ENVISION_KINGDOM(EnvisionKingdomLayer::new),
    ENVISION_KINGDOM_CONFIRMATION(EnvisionKingdomConfirmationLayer::new),
    EVIL_ABOMINATION(EvilAbominationTickLayer::new),
    EVIL_SPIRIT_RECLAIM(EvilSpiritReclaimLayer::new),
    EXTREME_COLDNESS_TICK(ExtremeColdnessTickLayer::new),
    FALSE_PROPHECY_DOUBLE_DAMAGE(FalseProphecyDoubleDamageLayer::new),
    FLESH_AND_BLOOD_CLOAK(FleshAndBloodCloakLayer::new),
    FLESH_AND_BLOOD_PILE_TICK(FleshAndBloodPileTickLayer::new),
    FLESH_AND_BLOOD_SUMMONS(FleshAndBloodSummonsLayer::new),
    /**
     * This constant and the next end in TICK while their classes, FleshMendLayer and FlyingLayer,
     * do not.
     */
    FLESH_MEND_TICK(FleshMendLayer::new),
    FLYING_TICK(FlyingLayer::new),
    FURIOUS_CHARGE_TICK(FuriousChargeTickLayer::new),
    GHASTLY_TRANSFORMATION(GhastlyTransformationLayer::new),
    GIGANTIFICATION_DESTROY_BLOCKS(GigantificationDestroyBlocksLayer::new),
    HANDS_OF_LIFE(HandsOfLifeLayer::new),
    HANDS_OF_LIFE_AND_DEATH(HandsOfLifeAndDeathLayer::new),
    HIT_BY_MENTAL_ATTACK(HitByMentalAttackLayer::new),
    HOLY_BURN(HolyBurnTickLayer::new),
    HOLY_EQUIPMENT(HolyEquipmentTickLayer::new),
    HOLY_EQUIPMENT_FORMATION(HolyEquipmentFormationTickLayer::new),
    HOLY_EYE(HolyEyeTickLayer::new),
    HOLY_OATH(HolyOathTickLayer::new),
    HUNTER_CORRUPTION(HunterCorruptionLayer::new),
    HYPNOSIS_BREAK_WINDOW(HypnosisBreakWindowLayer::new),
    HYPNOSIS_TICK(HypnosisTickLayer::new),
    INCARNATION_OF_ORDER(IncarnationOfOrderTickLayer::new),
    INSTIGATION(InstigationLayer::new),
    INTERROGATION_TICK(DreamShapingInterrogationLayer::new),
    IN_COMBAT_TICK(InCombatLayer::new),
    JUDGMENT_OF_JUSTICE(JudgmentOfJusticeTickLayer::new),
    JUSTICE_HALO(JusticeHaloTickLayer::new),
    JUSTICE_RECENT_ACTIONS(JusticeRecentActionsTickLayer::new),
    KEY_OF_STARS_SEAL(KeyOfStarsSealLayer::new),
    KINGDOM_OF_LIGHT(KingdomOfLightTickLayer::new),
    LANGUAGE_OF_THE_DEAD_TICK(LanguageOfTheDeadTickLayer::new),
    LAWYER_CORRUPTION(LawyerCorruptionLayer::new),
    LAWYER_TICK(LawyerTickLayer::new),
    /**
     * Written without underscores; it is a layer separate from LIGHT_TRANSFORMATION, with its own
     * class and its own shared instance.
     */
    LIGHTTRANSFORMATIONHURT(LightTransformationHurtLayer::new),
    LIGHT_AUTHORITY(LightAuthorityLayer::new),
    LIGHT_OF_DAWN(LightOfDawnLayer::new),
    LIGHT_TRANSFORMATION(LightTransformationLayer::new),
    LUCK_AND_MISFORTUNE_TICK(LuckAndMisfortuneLayer::new),
    LUCK_DENIAL(LuckDenialLayer::new),
    MARAUDER_CORRUPTION(MarauderCorruptionLayer::new),
    MATTER_ACCELERATION_ENTITIES(MatterAccelerationEntitiesLayer::new),
    MATTER_ACCELERATION_SELF(MatterAccelerationSelfLayer::new),
    MATTER_CONTROL(MatterControlLayer::new),
    MIGHTY_BLOW_EXPIRY(MightyBlowExpiryLayer::new),
    MISFORTUNE_LIGHTNING(MisfortuneLightningLayer::new),
    MISFORTUNE_MANIPULATION_TICK(MisfortuneManipulationTickLayer::new),
    MONSTER_CORRUPTION(MonsterCorruptionLayer::new),
    MUTATION_AUTHORITY_CHANGE(MutationAuthorityChangeLayer::new),
    MUTATION_MONSTER(MutationMonsterLayer::new),
    MYSTERYPRYER_CORRUPTION(MysteryPryerCorruptionLayer::new),
    NIGHTMARE_STATE_TICK(NightmareStateTickLayer::new),
    NOTARY_CONTRACT_BREAK_FIRE_TICK(NotaryContractBreakFireTickLayer::new),
    NOTARY_CONTRACT_SUN_RAY_TICK(NotaryContractSunRayTickLayer::new),
    NOTARY_CONTRACT_TICK(NotaryContractTickLayer::new),
    OBJECTIFICATION_TICK(ObjectificationTickLayer::new),
    OBJECT_CONTROL_HOLD(ObjectControlHoldTickLayer::new),
    OBJECT_CONTROL_HOSTILE(ObjectControlHostileTickLayer::new),
    OCEAN_OF_LIGHTNING(OceanOfLightningLayer::new),
    /**
     * PACIFY_TICK builds PacifiedTickLayer, which comes from the BeyonderTicks.Sleepless package.
     */
    PACIFY_TICK(PacifiedTickLayer::new),
    PALLOR_AUTHORITY(PallorAuthorityLayer::new),
    PLANTER_CORRUPTION(PlanterCorruptionLayer::new),
    PRISONER_CORRUPTION(PrisonerCorruptionLayer::new),
    PRISONER_SANITY_RECOVERY(PrisonerSanityRecoveryTickLayer::new),
    PRISONER_TICK(PrisonerTickLayer::new),
    PROFANE_AFFLICTION(ProfaneAfflictionLayer::new),
    PROFANE_BETRAYAL(ProfaneBetrayalLayer::new),
    PROFANE_TRAVELER(ProfaneTravelerLayer::new),
    PROFANE_VOICE(ProfaneVoiceLayer::new),
    PROXY_TICK(ProxyTickLayer::new),
    PUPPET_FORM_TICK(PuppetFormTickLayer::new),
    PUPPET_RESTRICT_TICK(PuppetRestrictTickLayer::new),
    PUPPET_SWORD_DASH_TICK(PuppetSwordDashTickLayer::new),
    PURIFICATION_DEATH_MARK(PurificationDeathMarkLayer::new),
    PURIFICATION_HALO(PurificationHaloTickLayer::new),
    PURIFICATION_TICK(PurificationTickLayer::new),
    QUETZACOATL_GAZE(QuetzacoatlGazeLayer::new),
    READER_CORRUPTION(ReaderCorruptionLayer::new),
    REINCARNATION_CHUNK_PRELOAD(ReincarnationChunkPreloadLayer::new),
    REQUIEM_OFFENSE_TICK(RequiemOffenseLayer::new),
    RITUAL_PRAY_MESSAGES_TICK(RitualPrayMessagesTickLayer::new),
    RITUAL_TICK(RitualTickLayer::new),
    SACRIFICE_SEALED(SacrificeSealedLayer::new),
    SAILOR_CORRUPTION(SailorCorruptionLayer::new),
    SANITY(SanityLayer::new),
    SAVANT_CORRUPTION(SavantCorruptionLayer::new),
    SECRETSSUPPLICANT_CORRUPTION(SecretsSupplicantCorruptionLayer::new),
    SECRETS_SUPPLICANT_TICK(SecretsSupplicantTickLayer::new),
    SEED_OF_FILTH(SeedOfFilthLayer::new),
    SEER_CORRUPTION(SeerCorruptionLayer::new),
    SEQUENCE_REGRESSION_PROTECTION(SequenceRegressionProtectionLayer::new),
    SERVANT_OF_FAITH_CHANNEL(ServantOfFaithChannelTickLayer::new),
    SERVANT_OF_FAITH_PRAYER(ServantOfFaithPrayerTickLayer::new),
    SHADOW_ARMOR_TICK(ShadowArmorTickEventLayer::new),
    /**
     * SHADOW_ASCETIC_TICK builds ShadowAsceticTick, a class whose name lacks the Layer suffix.
     */
    SHADOW_ASCETIC_TICK(ShadowAsceticTick::new),
    /**
     * SHADOW_BOILING_TICK builds ShadowMeltingLayer; the two names share nothing past Shadow, so
     * uses of that class appear under this constant.
     */
    SHADOW_BOILING_TICK(ShadowMeltingLayer::new),
    SHADOW_CONCEALMENT(ShadowConcealmentTickLayer::new),
    SHADOW_CURSE_HURT_TICK(ShadowCurseHurtLayer::new),
    SHADOW_CURSE_TICK(ShadowCurseLayer::new),
    SHADOW_MANIPULATION_TICK(ShadowManipulationLayer::new),
    SHADOW_OF_DEPRIVATION_BLOB(ShadowOfDeprivationBlobLayer::new),
    SHADOW_OF_DEPRIVATION_SHROUD(ShadowOfDeprivationShroudLayer::new),
    SHADOW_OF_DEPRIVATION_SURGE(ShadowOfDeprivationSurgeLayer::new),
    SHADOW_SUBSTITUTE_TICK(ShadowSubstituteLayer::new),
    /**
     * The lifespan and tick summon layers are two separate constants with two separate instances,
     * so adding one to a loop does not add the other.
     */
    SHADOW_SUMMON_LIFESPAN(ShadowSummonLifespanLayer::new),
    SHADOW_SUMMON_TICK(ShadowSummonLayer::new),
    SHADOW_WORLD_COOLDOWN(ShadowWorldCooldownLayer::new),
    SHADOW_WORLD_WEIGHT(ShadowWorldWeightLayer::new),
    SHARED_PAIN(SharedPainTickLayer::new),
    SILVER_RAPIER_TICK(SilverRapierTickLayer::new),
    SINGING(SingingTickLayer::new),
    SIN_BEARING(SinBearingLayer::new),
    SIN_BORNE(SinBorneLayer::new),
    SLEEPLESS_CORRUPTION(SleeplessCorruptionLayer::new),
    SLEEPLESS_POEM_TICK(SleeplessPoemTickLayer::new),
    SLEEPLESS_TICK(SleeplessTickLayer::new),
    SLEEP_TICK(SleepTickLayer::new),
    SOLAR_ENVOY(SolarEnvoyTickLayer::new),
    SOLAR_OATH(SolarOathTickLayer::new),
    SOLOMONS_MASK_TICK(SolomonsMaskTickLayer::new),
    SOVEREIGN_OF_SOULS(SovereignOfSoulsLayer::new),
    SPEAR_OF_LIGHT_SPACE_LOCK(SpearOfLightSpaceLockLayer::new),
    SPECTATOR_CORRUPTION(SpectatorCorruptionLayer::new),
    SPECTATOR_TICK(SpectatorTickLayer::new),
    /**
     * The constant has SPIRITS while the class is SpiritSeizingTickLayer.
     */
    SPIRITS_SEIZING_TICK(SpiritSeizingTickLayer::new),
    SPIRIT_INFLUENCE(SpiritInfluenceTickLayer::new),
    SPIRIT_INFLUENCE_EXPOSED(SpiritInfluenceExposedTickLayer::new),
    SPIRIT_VISION_DRAIN(SpiritVisionDrainLayer::new),
    SPIRIT_WORLD_TICK(SpiritWorldLayer::new),
    SPIRIT_WORLD_TRAVERSAL_TICK(SpiritWorldTraversalLayer::new),
    SUNLIGHT_TRANSFORMATION(SunlightTransformationLayer::new),
    SYMBOLIZATION(SymbolizationLayer::new),
    THORN_PARADISE(ThornParadiseTickLayer::new),
    TRANSFIGURATION_GAZE(TransfigurationGazeTickLayer::new),
    TRANSFIGURATION_TICK(TransfigurationTickLayer::new),
    TRINITY_BODY(TrinityBodyLayer::new),
    TWILIGHTGIANT_PROTECTION_RITUAL(TwilightGiantProtectionRitualLayer::new),
    UNDERWORLD_BATTLEFIELD_TARGET(UnderworldBattlefieldTargetLayer::new),
    UNDERWORLD_HELPER_TICK(UnderworldHelperTickLayer::new),
    UNSHADOWED_DOMAIN(UnshadowedDomainTickLayer::new),
    VIRTUAL_PERSONA_REGEN(VirtualPersonaRegenLayer::new),
    WARRIOR_CORRUPTION(WarriorCorruptionLayer::new),
    /**
     * Written without underscores, so a lookup by name must use WATERLIGHTPASSIVE as it stands.
     */
    WATERLIGHTPASSIVE(WaterLightPassiveLayer::new),
    WEREWOLF_TRANSFORMATION_TICK(WerewolfTransformationTickLayer::new),
    WIND_BLADE(WindBladeLayer::new),
    WITHERING_WIND(WitheringWindLayer::new),
    WITHERING_WIND_AFFECTED(WitheringWindAffectedLayer::new),
    WORLD_OF_SHADOWS_KEPT(WorldOfShadowsKeptLayer::new),
    WORLD_OF_SHADOWS_PUSHED(WorldOfShadowsPushedLayer::new),
    WOVEN_CURSE_TICK(WovenCurseTickLayer::new),
    WRAITH_FORM_TICK(WraithFormTickLayer::new),
    WRAITH_INVISIBILITY(WraithInvisibilityTickLayer::new),
    WRAITH_POSSESSION_TICK(WraithPossessionTickLayer::new),
    WRAITH_SHRIEK(WraithShriekTickLayer::new),
    WRAITH_VENGEFUL_SPIRIT(WraithVengefulSpiritTickLayer::new),
    WRATH_TICK(WrathLayer::new),
    ZOMBIE_AURA_OF_DECAY(ZombieAuraOfDecayTickLayer::new),
    ZOMBIE_SUMMON_TICK(ZombieSummonTickLayer::new),
    /**
     * The semicolon ends the constant list, so a new constant goes before this line, with the
     * comma and semicolon moved to suit.
     */
    ZOMBIE_WITHER_EXPLOSION(ZombieWitherExplosionTickLayer::new);

    /**
     * Typed as Supplier<? extends IFunction> so that any layer's constructor reference fits. The
     * factory is kept after the first build but is called again only while no instance is stored.
     */
    private final Supplier<? extends IFunction> factory;
    /**
     * Volatile, so a layer written here by one thread is seen fully constructed by others; the
     * unlocked first read in get() relies on that.
     */
    private volatile IFunction instance;

    /**
     * Runs once per constant as the enum is initialised and only stores the reference; no layer is
     * built here.
     */
    EFunctions(Supplier<? extends IFunction> factory) {
        this.factory = factory;
    }

    @Override
    public IFunction get() {
        // Reading the volatile field once into a local means the fast path makes a single volatile
        // read and returns the very value it tested.
        IFunction function = instance;
        if (function == null) {
            // Locks on the constant itself, so only callers of the same constant wait on each
            // other; different constants can build their layers at the same time.
            synchronized (this) {
                // Re-reading under the lock lets a thread that waited while another built the
                // layer find that layer here instead of building a second one.
                function = instance;
                if (function == null) {
                    // If the factory throws, instance stays null, the exception leaves get(), and
                    // the next call tries again. If it returns null, every call reruns the factory
                    // and returns null.
                    function = factory.get();
                    // Stored only after the constructor has returned, so no thread can read a
                    // partly built layer through the field.
                    instance = function;
                }
            }
        }
        // For example, if two threads call APOTHEOSIS.get() at once, both see null, and one takes
        // the lock and builds an ApotheosisLayer. The other waits, re-reads, finds that instance,
        // and both return the same object.
        return function;
    }
}
