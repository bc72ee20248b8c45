/*
 * Relays the mod's LivingHurtEvent, which EventManager fires on the server side from the host's
 * damage step, to a fixed sequence of static hurt handlers. A single subscriber calls them one
 * after another on the same event object, so the amount or cancellation one handler leaves is what
 * the next one receives. EventManager.register puts the class itself on the game bus, which binds
 * only its static subscriber method.
 */
package net.prinovan.lotm.events.NewEventLoop.EventManager;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.prinovan.lotm.beyonder.BardClass;
import net.prinovan.lotm.beyonder.CorpseCollectorClass;
import net.prinovan.lotm.beyonder.LawyerClass;
import net.prinovan.lotm.beyonder.PrisonerClass;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.beyonder.pathway.warrior.DemonHunterSequence;
import net.prinovan.lotm.beyonder.pathway.warrior.GlorySequence;
import net.prinovan.lotm.beyonder.pathway.warrior.HandOfGodSequence;
import net.prinovan.lotm.beyonder.pathway.warrior.PugilistSequence;
import net.prinovan.lotm.beyonder.pathway.warrior.SilverKnightSequence;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.capabilities.ritual_data.RitualUtils;
import net.prinovan.lotm.capabilities.virtual_persona.VirtualPersonaUtils;
import net.prinovan.lotm.entity.PurificationHaloBoxEntity;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.IncarnationOfOrder;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.KingdomOfLight;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.ServantOfFaith;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.UnshadowedDomain;
import net.prinovan.lotm.item.BeyonderAbilities.Lawyer.LawyerBribe;
import net.prinovan.lotm.item.BeyonderAbilities.Marauder.ThoughtsTheftAbility;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.EvilAbomination;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.SharedPain;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.SourceOfCurses;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.TransfigurationCurse;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithInvisibility;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodCloak;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodPile;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.GrazingAuthorityAllConsuming;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.MutationAuthorityChange;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.MutationAuthorityMonsterCreation;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.SeedOfFilth;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Alteration;
import net.prinovan.lotm.util.Contract.NotaryContractEvents;
import net.prinovan.lotm.util.Curses.CurseEvents;
import net.prinovan.lotm.util.JusticeUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneTwists;

/**
 * Hands every LivingHurtEvent to the mod's hurt handlers. Each handler runs for every hit and
 * decides for itself whether the hit concerns it (and whether a hit an earlier handler cancelled
 * still does). The order: first what stops or redirects a hit, then what scales it, then what
 * splits it with others, then what reacts to a hit that landed, and last what only records it
 * (acting, rituals, the Warrior sequences' tracking), so those see the final amount.
 */
public final class HurtEventHandlers {

    /**
     * No instances are ever made, because the bus registration is by class and the subscriber is
     * static.
     */
    private HurtEventHandlers() {
    }

    /**
     * The order between handlers comes only from the sequence of calls in this body, not from bus
     * priorities, so moving a line changes what every later handler sees.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Stopped or redirected.
        NotaryContractEvents.contractBreakHurtEvent(event);
        LawyerBribe.handleCharm(event);
        IncarnationOfOrder.incarnationOfOrderHurt(event);
        PrisonerClass.wraithHurt(event);
        PurificationHaloBoxEntity.purificationHurtEvent(event);
        ServantOfFaith.prayerHurt(event);

        // Scaled.
        ThoughtsTheftAbility.clampReflectedDamage(event);
        MutationAuthorityChange.Mutation.hurtEvent(event);
        MutationAuthorityMonsterCreation.Monsters.hurtEvent(event);
        ProfaneTwists.onHurt(event);
        JusticeUtil.onHurt(event);
        CurseEvents.onHurt(event);
        BardClass.lightseekerHurt(event);
        // PrisonerClass also appears in the first group; its explosion resistance runs here, after
        // that group's stop and redirect calls have acted on the event.
        PrisonerClass.prisonerExplosionResistance(event);
        UnshadowedDomain.reduceEvilDamageInDomain(event);
        KingdomOfLight.kingdomOfLightHurt(event);
        FleshAndBloodCloak.cloakHurtEvent(event);
        FleshAndBloodPile.fleshSofteningHurtEvent(event);
        GrazingAuthorityAllConsuming.AllConsuming.hurtEvent(event);
        CorpseCollectorClass.corpseCollectorHurt(event);
        // VirtualPersonaUtils appears twice. Absorbing here changes the amount before sharing, and
        // its assist at the reactions stage then sees the absorbed amount.
        VirtualPersonaUtils.absorbMentalDamage(event);

        // Shared with others.
        SharedPain.sharedPainHurt(event);
        // Each sharing call receives the amount as every scaling call above left it, so a scaling
        // handler placed below this group would not change what is shared.
        SourceOfCurses.puppetLinkHurt(event);
        SeedOfFilth.hurtEvent(event);

        // Reactions to the hit.
        LawyerClass.handleIronGolem(event);
        SecretsSupplicantClass.darknessDepravityHurtEvent(event);
        EvilAbomination.abominationHit(event);
        TransfigurationCurse.transfiguredHurt(event);
        WraithInvisibility.wraithInvisibilityHurt(event);
        // ThoughtsTheftAbility already clamped reflected damage at the scaling stage; its victim
        // handling comes only once scaling and sharing have run.
        ThoughtsTheftAbility.handleVictimHurt(event);
        // The source's entity may be null, as for environmental damage, or may not be living;
        // instanceof is false in both cases, so Alteration runs only when there is a living
        // attacker to pass.
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            Alteration.alterationHurtEvent(event, event.getEntity(), attacker);
        }
        VirtualPersonaUtils.assistOnHurt(event);

        // Records.
        ActingUtils.handleLivingHurtEvent(event);
        // A handler that changes the amount or cancels the hit must go above this group, or
        // acting, rituals and the sequence tracking will record a value that is later altered.
        RitualUtils.handleLivingHurtEvent(event);
        SilverKnightSequence.trackArmedAllies(event);
        HandOfGodSequence.trackWrongs(event);
        DemonHunterSequence.trackPreying(event);
        PugilistSequence.trackDuels(event);
        GlorySequence.trackGloriousFight(event);
    }
}
