/*
 * Ends whatever self-transformations a living entity is in, each declared once as a Form that
 * pairs a test on the entity (mostly a key in its persistent data) with an action that undoes it
 * and the ability items to put on cooldown. activeForms tests every Form in declaration order, and
 * stripAll reverts each Form found, applies the cooldowns and returns the names. stripAll takes
 * its list from activeForms before reverting anything, so a revert that clears keys another Form
 * tests does not stop that other Form from being stripped. abilityPaths lists the registry path of
 * every ability item the Forms name.
 */
package net.prinovan.lotm.util.ProfaneLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.prinovan.lotm.LOTM;
import net.prinovan.lotm.entity.MeteorEntity;
import net.prinovan.lotm.entity.TornadoEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.NightmareStateTickLayer;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.Symbolization;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.Disguise;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Objectification;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.PartialTransformation;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Poltergeist;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.SourceOfCurses;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.TransfigurationCurse;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WerewolfTransformation;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithTransformation;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.FleshAndBloodPile;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.TrinityBody;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.DreamIntoReality;
import net.prinovan.lotm.item.BeyonderAbilities.Warrior.Gigantification;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;
import net.prinovan.lotm.util.Possession.BlockPossessionUtil;

/**
 * The self-transformations Profane Language can strip.
 *
 * <p>Each self-form is declared once, as a {@link Form} - how to recognise it, and how to
 * revert it - and {@link #stripAll} walks the whole list.
 */
public final class ProfaneForms {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private ProfaneForms() {}

    /**
     * One self-transformation.
     *
     * @param abilities the item(s) that reach this form, put on cooldown when it is stripped
     * @param active    whether the entity is currently in this form
     * @param revert    how to end it
     */
    public record Form(
            String name,
            List<DeferredItem<Item>> abilities,
            Predicate<LivingEntity> active,
            Consumer<LivingEntity> revert) {
    }

    /**
     * This list is unmodifiable, and its order is the order in which Forms are tested and reverted
     * and in which stripAll reports their names. It holds 26 Forms naming 27 ability items, with
     * no item used twice. Most tests read persistent data, where a missing boolean reads as false
     * and a missing int as 0, so an entity that never used an ability counts as not in that form.
     */
    private static final List<Form> FORMS = List.of(

            form("Werewolf", ItemInit.WEREWOLF_TRANSFORMATION,
                    e -> flag(e, "werewolfTransformed"), WerewolfTransformation::untransform),

            form("Partial Transformation", ItemInit.PARTIAL_TRANSFORMATION,
                    e -> flag(e, "partialTransformActive"), PartialTransformation::deactivate),

            // Either flag marks the wraith form.
            form("Wraith", ItemInit.WRAITH_TRANSFORMATION,
                    e -> flag(e, "wraithForm") || flag(e, "isWraith"), WraithTransformation::deactivate),

            form("Objectification", ItemInit.OBJECTIFICATION, e -> flag(e, "puppetObjectified"), Objectification::deactivate),
            form("Block Possession", ItemInit.BLOCK_POSSESSION, e -> flag(e, "blockPossessionActive"), BlockPossessionUtil::release),
            form("Puppet Form", ItemInit.SOURCE_OF_CURSES, e -> flag(e, "puppetForm"), SourceOfCurses::deactivate),
            form("Poltergeist Blade", ItemInit.POLTERGEIST,
                    e -> e.getPersistentData().contains("puppetSwordDash"), Poltergeist::endDash),

            // Four Calamity Incarnation states share one revert and two abilities.
            new Form("Calamity Incarnation",
                    List.of(ItemInit.CALAMITYINCARNATION, ItemInit.CALAMITY_INCARNATION_TORNADO),
                    e -> positive(e, "calamityIncarnationInMeteor")
                            || positive(e, "calamityIncarnationTornado")
                            || positive(e, "calamityIncarnationInLightning")
                            || positive(e, "calamityIncarnationInPlague"),
                    ProfaneForms::endCalamity),

            form("Storm Incarnation", ItemInit.CALAMITY_INCARNATION_TSUNAMI,
                    e -> positive(e, "calamityIncarnationTsunami"),
                    e -> {
                        // Zeroing the counter makes positive() false, so the Form stops testing as
                        // active. The immunity key is the same one endCalamity zeroes.
                        e.getPersistentData().putInt("calamityIncarnationTsunami", 0);
                        e.getPersistentData().putInt("calamityIncarnationImmunity", 0);
                        BeyonderUtil.setInvisible(e, false, 0);
                    }),

            form("Light Transformation", ItemInit.LIGHT_TRANSFORMATION,
                    e -> flag(e, "sailorLightTransformation"),
                    e -> e.getPersistentData().putBoolean("sailorLightTransformation", false)),

            form("Matter Acceleration", ItemInit.MATTER_ACCELERATION_SELF,
                    e -> positive(e, "matterAccelerationTimer") || positive(e, "matterAccelerationExecution"),
                    e -> {
                        // Both counters are zeroed because the test stays true while either one is
                        // above 0.
                        e.getPersistentData().putInt("matterAccelerationTimer", 0);
                        e.getPersistentData().putInt("matterAccelerationExecution", 0);
                        BeyonderUtil.setInvisible(e, false, 0);
                    }),

            form("Nightmare State", ItemInit.NIGHTMARE_STATE,
                    e -> flag(e, "sleeplessNightMareState"),
                    NightmareStateTickLayer::leaveState),

            form("Door Mirage", ItemInit.DOOR_MIRAGE,
                    e -> flag(e, "doorMirageIsActive"),
                    ProfaneForms::endDoorMirage),

            form("Symbolization", ItemInit.SYMBOLIZATION,
                    e -> flag(e, "planeswalkerSymbolization"),
                    e -> {
                        // The revert cancels the symbolization, removes the vanilla invisibility
                        // effect, and takes the Symbolization function out of the entity's regular
                        // event loop.
                        Symbolization.cancelSymbolization(e);
                        e.removeEffect(MobEffects.INVISIBILITY);
                        EventManager.removeFromRegularLoop(e, EFunctions.SYMBOLIZATION.get());
                    }),

            form("Sunlight Transformation", ItemInit.SUNLIGHT_TRANSFORMATION,
                    e -> flag(e, "sunlightTransformation"),
                    e -> {
                        // Besides clearing the flag, the revert removes the three stored trail
                        // coordinates instead of zeroing them, so a later read finds those keys
                        // absent.
                        CompoundTag tag = e.getPersistentData();
                        tag.putBoolean("sunlightTransformation", false);
                        tag.remove("sunlightTrailLastX");
                        tag.remove("sunlightTrailLastY");
                        tag.remove("sunlightTrailLastZ");
                        BeyonderUtil.setInvisible(e, false, 0);
                        BeyonderUtil.stopFlying(e);
                        EventManager.removeFromRegularLoop(e, EFunctions.SUNLIGHT_TRANSFORMATION.get());
                    }),

            form("Solar Envoy", ItemInit.SOLAR_ENVOY,
                    e -> flag(e, "solarEnvoyActive"),
                    e -> {
                        // Clearing the flag alone would leave the morph, flight and loop function
                        // in place, so each is undone in turn.
                        e.getPersistentData().putBoolean("solarEnvoyActive", false);
                        MorphUtil.unmorph(e);
                        BeyonderUtil.stopFlying(e);
                        EventManager.removeFromRegularLoop(e, EFunctions.SOLAR_ENVOY.get());
                    }),

            form("Ghastly Transformation", ItemInit.GHASTLY_TRANSFORMATION,
                    e -> flag(e, "ghastlyTransformation"),
                    e -> {
                        // The flag is cleared first, then flight and the ghastly state end, and
                        // the tick function leaves the loop.
                        e.getPersistentData().putBoolean("ghastlyTransformation", false);
                        BeyonderUtil.stopFlying(e);
                        BeyonderUtil.setGhastly(e, false, 0);
                        EventManager.removeFromRegularLoop(e, EFunctions.GHASTLY_TRANSFORMATION.get());
                    }),

            // Only a temporary zombie morph counts; persistent morphs and transfiguration curses are left alone.
            form("Zombie Disguise", ItemInit.DISGUISE,
                    e -> MorphUtil.isMorphedAs(e, EntityType.ZOMBIE)
                            && !MorphUtil.isPersistent(e)
                            && !TransfigurationCurse.isTransfigured(e),
                    Disguise::unmorph),

            form("Shadow Ascetic", ItemInit.SHADOW_ASCETIC,
                    e -> flag(e, "shadowAscetic"),
                    e -> {
                        // Every side effect of the form is undone here: sound, scale back to 1.0,
                        // visibility, the jump and speed effects, and the tick function.
                        e.getPersistentData().putBoolean("shadowAscetic", false);
                        e.setSilent(false);
                        BeyonderUtil.setScale(e, 1.0F);
                        BeyonderUtil.setInvisible(e, false, 0);
                        e.removeEffect(MobEffects.JUMP);
                        e.removeEffect(MobEffects.MOVEMENT_SPEED);
                        EventManager.removeFromRegularLoop(e, EFunctions.SHADOW_ASCETIC_TICK.get());
                    }),

            form("Flesh and Blood Softening", ItemInit.FLESH_AND_BLOOD_SOFTENING,
                    e -> flag(e, "fleshCreek") || e.getPersistentData().contains("fleshCreekHost"),
                    e -> {
                        // The entity leaves any host first. This matters because the test is also
                        // true while only the fleshCreekHost key is present.
                        FleshAndBloodPile.exitHost(e, null);

                        // The unmorph happens only when the current morph is the flesh blob, so
                        // any other morph the entity holds is kept.
                        if (MorphUtil.isMorphedAs(e, EntityInit.FLESH_BLOB.get())) {
                            MorphUtil.unmorph(e);
                        }
                        BeyonderUtil.setInvisible(e, false, 0);

                        // Vanilla deals fall damage from fallDistance on landing, so resetting it
                        // keeps height gained in this form from hurting the entity.
                        e.fallDistance = 0.0F;

                        // The Flesh and Blood Pile tick function is removed from the entity's
                        // regular loop.
                        EventManager.removeFromRegularLoop(e, EFunctions.FLESH_AND_BLOOD_PILE_TICK.get());
                    }),

            form("Trinity Body", ItemInit.TRINITY_BODY,
                    TrinityBody::hasHeads, TrinityBody::dismissAll),

            form("Shadow Substitute", ItemInit.SHADOW_SUBSTITUTE,
                    e -> flag(e, "shadowSubstitute"),
                    e -> e.getPersistentData().putBoolean("shadowSubstitute", false)),

            form("Mercury Liquefication", ItemInit.MERCURYLIQUEFICATION,
                    e -> flag(e, "mercuryLiquefication"),
                    e -> {
                        // The vanilla invisibility effect is removed on top of the BeyonderUtil
                        // call, and flight is stopped.
                        e.getPersistentData().putBoolean("mercuryLiquefication", false);
                        BeyonderUtil.setInvisible(e, false, 0);

                        e.removeEffect(MobEffects.INVISIBILITY);
                        BeyonderUtil.stopFlying(e);
                    }),

            form("Gigantification", ItemInit.GIGANTIFICATION,
                    e -> flag(e, "warriorGiant") || flag(e, "handOfGodGiant") || flag(e, "twilightGiant"),
                    e -> {
                        // The test covers three giant flags, and disableGigantification is the one
                        // call that ends them. Resistance and the block-destroying loop function
                        // are removed as well.
                        Gigantification.disableGigantification(e);
                        e.removeEffect(MobEffects.DAMAGE_RESISTANCE);

                        EventManager.removeFromRegularLoop(e, EFunctions.GIGANTIFICATION_DESTROY_BLOCKS.get());
                    }),

            form("Dream into Reality", ItemInit.DREAM_INTO_REALITY,
                    e -> flag(e, "CanFly"),
                    DreamIntoReality::stopFlying),

            // Active above 1; reverting sets it back to 1.
            form("Consciousness Stroll", ItemInit.CONSCIOUSNESS_STROLL,
                    e -> e.getPersistentData().getInt("consciousnessStrollActivated") > 1,
                    e -> e.getPersistentData().putInt("consciousnessStrollActivated", 1))
    );

    /**
     * This wraps one ability item in a one-element list. Calamity Incarnation names two items, so
     * it calls the Form constructor directly.
     */
    private static Form form(String name, DeferredItem<Item> ability,
                             Predicate<LivingEntity> active, Consumer<LivingEntity> revert) {
        return new Form(name, List.of(ability), active, revert);
    }

    /**
     * A missing key reads as false.
     */
    private static boolean flag(LivingEntity e, String key) {
        return e.getPersistentData().getBoolean(key);
    }

    /**
     * A missing key reads as 0, so missing, zero and negative counters all count as inactive.
     */
    private static boolean positive(LivingEntity e, String key) {
        return e.getPersistentData().getInt(key) > 0;
    }

    /** Every self-form the target is in right now. */
    public static List<Form> activeForms(LivingEntity target) {
        // A new mutable list is built on each call, in FORMS order. It is empty when the entity is
        // in no form.
        List<Form> active = new ArrayList<>();
        for (Form form : FORMS) {
            if (form.active().test(target)) {
                active.add(form);
            }
        }
        return active;
    }

    /**
     * Reverts every form the target holds and puts their abilities on cooldown.
     *
     * @return the names of the reverted forms
     */
    public static List<String> stripAll(LivingEntity target, int cooldownTicks) {
        // Each Form found is reverted, then its items get a cooldown, then its name is added.
        List<String> snuffed = new ArrayList<>();
        for (Form form : activeForms(target)) {
            // A failing revert is logged; its cooldown still applies and the other forms are still stripped.
            try {
                // Only RuntimeException is caught, so an Error thrown by a revert ends the whole
                // loop and no further Forms are stripped.
                form.revert().accept(target);
            } catch (RuntimeException error) {
                LOTM.LOGGER.warn("Profane Language could not revert {} on {}",
                        form.name(), target.getName().getString(), error);
            }
            for (DeferredItem<Item> ability : form.abilities()) {
                // The item is looked up through the DeferredItem, so the registry must already be
                // filled when this runs.
                Item item = ability.get();
                // The larger of the item's own cooldown and the requested one wins. For example,
                // an own cooldown of 100 with cooldownTicks 60 gives 100, and 40 with 60 gives 60.
                // An item that is not a SimpleAbilityItem gets cooldownTicks unchanged.
                int ticks = item instanceof SimpleAbilityItem simple
                        ? Math.max(simple.getCooldown(), cooldownTicks) : cooldownTicks;
                SimpleAbilityItem.addCooldown(target, item, ticks);
            }
            // The name is added even when the revert threw, so the result lists every Form found
            // active, whether or not its revert completed.
            snuffed.add(form.name());
        }
        return snuffed;
    }

    /** Every ability this file covers, by registry path. */
    public static List<String> abilityPaths() {
        // Only the path of each registry id is kept, without the namespace. The 27 paths follow
        // FORMS order, and Calamity Incarnation's two items come in their listed order.
        List<String> paths = new ArrayList<>();
        for (Form form : FORMS) {
            for (DeferredItem<Item> ability : form.abilities()) {
                paths.add(ability.getId().getPath());
            }
        }
        return paths;
    }

    /**
     * Ends every Calamity Incarnation state and its immunities, and discards the target's
     * own tornadoes and meteors nearby.
     */
    private static void endCalamity(LivingEntity target) {
        // All four state counters are zeroed because the Calamity test is true while any one of
        // them is above 0.
        CompoundTag tag = target.getPersistentData();
        tag.putInt("calamityIncarnationInMeteor", 0);
        tag.putInt("calamityIncarnationTornado", 0);
        tag.putInt("calamityIncarnationInLightning", 0);
        tag.putInt("calamityIncarnationInPlague", 0);

        // Both immunity counters are cleared too. Storm Incarnation's revert clears
        // calamityIncarnationImmunity as well.
        tag.putInt("monsterCalamityImmunity", 0);
        tag.putInt("calamityIncarnationImmunity", 0);

        // Only tornadoes whose owner is this exact entity (reference equality) within 160 are
        // discarded. Tornadoes with another owner or none are left in place.
        for (TornadoEntity tornado : BeyonderUtil.getEntitiesNearby(target, TornadoEntity.class, 160.0,
                candidate -> candidate.getOwner() == target)) {
            tornado.discard();
        }
        // Meteors are filtered the same way as tornadoes.
        for (MeteorEntity meteor : BeyonderUtil.getEntitiesNearby(target, MeteorEntity.class, 160.0,
                candidate -> candidate.getOwner() == target)) {
            meteor.discard();
        }

        // The resistance and invisibility effects are removed, visibility is reset through
        // BeyonderUtil, and fallDistance is zeroed so the entity does not take fall damage on
        // landing.
        target.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        target.removeEffect(MobEffects.INVISIBILITY);
        BeyonderUtil.setInvisible(target, false, 0);
        target.fallDistance = 0.0F;
    }

    /** Ends the door morph, leaves the Door Mirage loop and clears its state. */
    private static void endDoorMirage(LivingEntity target) {
        CompoundTag tag = target.getPersistentData();

        // The morph is removed only while the entity is morphed as the door entity, so any other
        // morph survives.
        if (MorphUtil.isMorphedAs(target, EntityInit.APPRENTICE_DOOR_ENTITY.get())) {
            MorphUtil.removeMorph(target);
        }
        // The loop function is removed before the keys, so the Door Mirage function stays out of
        // the loop once its state is gone.
        EventManager.removeFromRegularLoop(target, EFunctions.DOOR_MIRAGE.get());

        // The keys are removed rather than reset. Removing doorMirageIsActive makes flag() read
        // false, which ends the Form's test.
        tag.remove("doorMirageDodgeCounter");
        tag.remove("doorMirageInvincibilityCounter");
        tag.remove("doorMirageIsActive");
        tag.remove("xDoorMirageStuck");
        tag.remove("yDoorMirageStuck");
        tag.remove("zDoorMirageStuck");
    }
}
