package net.prinovan.lotm.item.BeyonderAbilities;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.prinovan.lotm.beyonder.CorpseCollectorClass;
import net.prinovan.lotm.item.BeyonderAbilities.Assassin.MightyBlow;
import net.prinovan.lotm.item.BeyonderAbilities.Assassin.ShadowConcealment;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.Amplification;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.HandsOfLifeAndDeath;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SpiritChanneling;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SplitSoulResurrection;
import net.prinovan.lotm.item.BeyonderAbilities.Marauder.AttackStealingAbility;
import net.prinovan.lotm.item.BeyonderAbilities.Marauder.ThoughtsTheftAbility;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Binding;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.BlockPossession;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Deviants;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.DwellingSpace;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.ObjectControl;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Objectification;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.SourceOfCurses;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.StrengthenEvilSpirit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.TransfigurationCurse;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithPossession;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithTransformation;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodImmortality;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodPile;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.MutationAuthorityMonsterCreation;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowArmor;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowAscetic;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.SinBearing;
import net.prinovan.lotm.item.BeyonderAbilities.Sleepless.SleeplessSpiritCommanding;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Hypnosis;

/**
 * Hands the game's events to the handlers the abilities keep for them: the charged or marked hit,
 * attacks a transformed or bound entity may not make, the deaths that carry an ability on, right
 * clicks an ability turns into its own use, and casts spoken in chat. Each handler decides for
 * itself whether the event concerns it. Hits through the mod's own hurt event go through
 * HurtEventHandlers instead.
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
    }

    // --- hits ----------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        Hypnosis.hypnotizedAttackEvent(event);
        ShadowAscetic.asceticMeleeAttackEvent(event);
        SinBearing.sinBearingAttackEvent(event);
        AttackStealingAbility.handleAttack(event);
        ThoughtsTheftAbility.handleAttackTheft(event);
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        MightyBlow.onMightyBlow(event);
        ShadowArmor.shadowArmorDamageEvent(event);
        Hypnosis.hypnosisBreakDamageEvent(event);
    }

    // --- deaths --------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        SplitSoulResurrection.onSoulBodyDeath(event);
        FleshAndBloodImmortality.onAnchorDeath(event);
        StrengthenEvilSpirit.takeSecondBody(event);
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

    // --- right clicks --------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        DwellingSpace.claimInsteadOfSleeping(event);
        BlockPossession.possessInteractiveBlock(event);
        SpiritChanneling.markBlockOnRightClick(event);
        ShadowAscetic.shadowAsceticRightClickBlock(event);
        SleeplessSpiritCommanding.undeadControlLeftClickBlock(event);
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
    }
}
