/*
 * Builds the client-side Photon effects for the warrior abilities and registers each one under its
 * LOTMFX id. The caller passes in a map. register fills it with suppliers, so an effect is only
 * assembled when its supplier is called. Several ids share one factory and differ only in the
 * colours or flags they pass. Each factory combines FXKit particle emitters, lights and beams into
 * one FX. The private helpers handShape, big, mix and revokePoint work out the geometry and colour
 * blends that the hand and revoke factories need. The only state shared across calls is the table
 * of constant colours.
 */
package net.prinovan.lotm.client.fx;

import static com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction.color;
import static net.prinovan.lotm.client.fx.FXKit.*;

import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.light.LightObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.prinovan.lotm.item.BeyonderAbilities.Warrior.EyeOfDemonHunting;
import net.prinovan.lotm.util.LOTMFX;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A static-only holder, since its one constructor is private. Every named colour is an ARGB int
 * with an alpha byte of 0xFF, which is the layout mix reads when it shifts out the channels at 16,
 * 8 and 0 bits.
 */
@OnlyIn(Dist.CLIENT)
final class WarriorEffects {

    private static final int WIND = 0xFFF2F6FA;
    private static final int PALE = 0xFFD8E2EA;
    private static final int SILVER = 0xFFE8ECF2;
    private static final int SILVER_DARK = 0xFFA8B0BA;
    private static final int DAWN = 0xFFFFD76A;
    private static final int DAWN_LIGHT = 0xFFFFEBAE;
    private static final int DARK_ORANGE = 0xFFE0600C;
    private static final int DEEP_ORANGE = 0xFFB0380A;
    private static final int HOT_ORANGE = 0xFFFF9A3C;
    private static final int CALM_YELLOW = 0xFFFFD84A;
    private static final int CALM_LIGHT = 0xFFFFF0A8;
    private static final int MINING_GREEN = 0xFF5EE86A;
    private static final int MINING_LIGHT = 0xFFB4FFB0;
    private static final int SUN_GOLD = 0xFFFFB13A;
    private static final int SUNSET_ORANGE = 0xFFF2611A;
    private static final int CRIMSON = 0xFFD8202A;
    private static final int BLOOD_RED = 0xFF8E0E1C;
    private static final int DUSK_VIOLET = 0xFF5A1E5C;
    private static final int STORM_GOLD = 0xFFFFC24A;
    private static final int STORM_WHITE = 0xFFFFF4DC;
    private static final int STORM_AMBER = 0xFFFF9A2E;
    /**
     * The TW_ family is the palette for the twilight effects. Their lifetime gradients often run
     * TW_GOLD or TW_ORANGE, then TW_ROSE, then TW_VIOLET.
     */
    private static final int TW_GOLD = 0xFFFFC63F;
    private static final int TW_PEACH = 0xFFFFD9A8;
    private static final int TW_ORANGE = 0xFFF97D37;
    private static final int TW_CORAL = 0xFFF86F51;
    private static final int TW_ROSE = 0xFFDA5F61;
    private static final int TW_MAUVE = 0xFFA8596E;
    private static final int TW_VIOLET = 0xFF66487A;

    private WarriorEffects() {}

    /**
     * Each entry maps an effect id to a supplier rather than to a built FX, so nothing is built
     * here. Because the lambdas call the factory, every get() on a supplier builds a new effect.
     * If a key is put twice, Map.put replaces the earlier supplier, so the order of these calls
     * matters only if two ids are equal.
     */
    static void register(Map<ResourceLocation, Supplier<FX>> e) {
        // FURIOUS_CHARGE and SILVER_RAPIER_BURST share furiousCharge. The first colour is used for
        // the main shockwave, rim and spikes, and the second for the trailing ring and the smoke.
        e.put(LOTMFX.FURIOUS_CHARGE, () -> furiousCharge(WIND, PALE));
        e.put(LOTMFX.SILVER_RAPIER_BURST, () -> furiousCharge(SILVER, SILVER_DARK));
        e.put(LOTMFX.MERCURY_RESURRECTION_EVAPORATE, WarriorEffects::mercuryResurrectionEvaporate);
        e.put(LOTMFX.MERCURY_RESURRECTION_REBORN, WarriorEffects::mercuryResurrectionReborn);
        e.put(LOTMFX.MERCURY_CAGE, WarriorEffects::mercuryCage);
        e.put(LOTMFX.GUARDIAN_BOX, WarriorEffects::guardianBox);
        // Both auras use one builder. The int array is the colour-over-life key list for the aging
        // motes, and the final flag adds the crossed swords overhead only for the glory variant.
        e.put(LOTMFX.AURA_OF_GLORY, () -> aura("glory light", 0xFFFFAE3C, 0xFFFFE0A8,
                new int[]{0xFFE0A8, 0xFFFFC050, 0xFFF0903A, 0xC08A7468, 0x605850}, true));
        e.put(LOTMFX.AURA_OF_TWILIGHT, () -> aura("twilight light", TW_CORAL, TW_PEACH,
                new int[]{0xFFD9A8, TW_ORANGE, TW_ROSE, 0xC0A8596E, 0x66487A}, false));
        e.put(LOTMFX.GLOBE_OF_TWILIGHT_CLOSING, WarriorEffects::globeOfTwilightClosing);
        e.put(LOTMFX.SILVER_RAPIER_FORM, WarriorEffects::silverRapierForm);
        // The same builder serves two ids. true adds the sphere body and rim, while
        // TWILIGHT_FREEZE_RINGS keeps only the two tilted rings, the heart glow and the light.
        e.put(LOTMFX.GLOBE_OF_TWILIGHT, () -> globeOfTwilight(true));
        e.put(LOTMFX.TWILIGHT_FREEZE_RINGS, () -> globeOfTwilight(false));
        e.put(LOTMFX.TWILIGHT_ACCELERATE, WarriorEffects::twilightAccelerate);
        e.put(LOTMFX.TWILIGHT_ACCELERATE_ENEMY, WarriorEffects::twilightAccelerateEnemy);
        e.put(LOTMFX.SKILL_REVOKE, WarriorEffects::skillRevoke);
        e.put(LOTMFX.SKILL_REVOKE_TORN, WarriorEffects::skillRevokeTorn);
        e.put(LOTMFX.TWILIGHT_MANIFESTATION, WarriorEffects::twilightManifestation);
        e.put(LOTMFX.TWILIGHT_HELD, WarriorEffects::twilightHeld);
        e.put(LOTMFX.DIVINE_HAND_LEFT, WarriorEffects::divineHandLeft);
        e.put(LOTMFX.DIVINE_HAND_RIGHT, WarriorEffects::divineHandRight);
        e.put(LOTMFX.PROXY, WarriorEffects::proxy);
        e.put(LOTMFX.DAWN_ARMORY, WarriorEffects::dawnArmory);
        e.put(LOTMFX.SWORD_OF_DAWN, WarriorEffects::swordOfDawn);
        e.put(LOTMFX.SWORD_OF_TWILIGHT, WarriorEffects::swordOfTwilight);
        e.put(LOTMFX.SPEAR_OF_DAWN, WarriorEffects::spearOfDawn);
        e.put(LOTMFX.SPEAR_OF_DAWN_LAUNCH, WarriorEffects::spearOfDawnLaunch);
        e.put(LOTMFX.SPEAR_OF_DAWN_TRAIL, WarriorEffects::spearOfDawnTrail);
        e.put(LOTMFX.SPEAR_OF_DAWN_IMPACT, WarriorEffects::spearOfDawnImpact);
        e.put(LOTMFX.SILVER_SWORD_TRAIL, WarriorEffects::silverSwordTrail);
        e.put(LOTMFX.SILVER_RAPIER_TRAIL, WarriorEffects::silverRapierTrail);
        e.put(LOTMFX.LIGHT_CONCEALMENT, WarriorEffects::lightConcealment);
        // Both gigantification variants share timing and shapes. Only the shockwave colour, the
        // ring glow colour and the smoke tint change.
        e.put(LOTMFX.GIGANTIFICATION, () -> gigantification(DAWN, DAWN_LIGHT, 0xFF8A7A62));
        e.put(LOTMFX.GIGANTIFICATION_TWILIGHT, () -> gigantification(TW_CORAL, TW_GOLD, 0xFF6A4A5A));
        e.put(LOTMFX.PICKAXE_OF_DAWN, WarriorEffects::pickaxeOfDawn);
        e.put(LOTMFX.HURRICANE_OF_LIGHT, () -> hurricane(STORM_GOLD, STORM_WHITE, STORM_AMBER, false));
        // skyRay arguments are three colours from light to dark, a span and a lit flag. With span
        // 1f the width factor k stays 1 and the particle rates keep their base values.
        e.put(LOTMFX.DAWN_RAY, () -> skyRay(STORM_WHITE, STORM_GOLD, STORM_AMBER, 1f, true));
        e.put(LOTMFX.DAWN_RAY_BLUE, () -> skyRay(0xFFE6F2FF, 0xFF6FB6FF, 0xFF2E6BFF, 1f, true));
        e.put(LOTMFX.DAWN_RAY_PURPLE, () -> skyRay(0xFFF2E6FF, 0xFFB070FF, 0xFF6A2EC8, 1f, true));
        // A span of 0.4f is below 1, so skyRay widens every beam and radius by 1.5. It also scales
        // the particle rates and caps by 0.4: for example, 140 pouring streaks become
        // (int)(140*0.4) = 56. TWILIGHT_RAY leaves out the ground light, and TWILIGHT_RAY_LIT adds
        // it.
        e.put(LOTMFX.TWILIGHT_RAY, () -> skyRay(0xFFFFD9A8, 0xFFF86F51, 0xFF66487A, 0.4f, false));
        e.put(LOTMFX.TWILIGHT_RAY_LIT, () -> skyRay(0xFFFFD9A8, 0xFFF86F51, 0xFF66487A, 0.4f, true));
        e.put(LOTMFX.HURRICANE_OF_TWILIGHT, () -> hurricane(TW_ORANGE, TW_PEACH, TW_MAUVE, true));
        // Registers one alchemy burst per ingredient potion, keyed by LOTMFX.alchemyBurst(potion).
        for (var potion : EyeOfDemonHunting.EFFECT_INGREDIENTS.values()) {
            // The colour is read once per potion at registration and captured by the lambda. The
            // mask keeps only the RGB bits, and OR-ing in 0xFF000000 makes it opaque, as
            // alchemyBurst's channel maths expects.
            int color = 0xFF000000 | (new PotionContents(potion).getColor() & 0xFFFFFF);
            e.put(LOTMFX.alchemyBurst(potion), () -> alchemyBurst(color));
        }
    }

    /**
     * A single-shot radial burst built from seven emitters. Most of them burst on their first tick
     * (burst offset 0). The short spikes fire at offset 1 and the trailing ring at offset 2, so
     * the second wave follows the first by one or two ticks.
     */
    private static FX furiousCharge(int chunk, int ring) {
        return fx(
            particles("shockwave").flatLocal().once(14).burst(0, 1f).max(1).life(11, 11)
                .size(1.11f, 1.11f).grow(0, .15f, .35f, 1.1f, 1f, 1.45f)
                .color(alpha(chunk, .5f)).tex(SHOCKWAVE, 1.2f).fadeLife(0f, .6f, .6f).build(),
            particles("jagged rim").circle(0.25f, 0f).once(12).burst(0, 16f).max(18).life(7, 10)
                .speed(9, 14).slow(0f, 1f, .5f, 0.15f, 1f, 0f).stretched(3.2f)
                .size(.07f, .14f).color(chunk, ring).tex(SHARD, 1.6f).fadeLife(0f, .45f, .95f).build(),
            particles("short spikes").circle(0.2f, 0f).once(10).burst(1, 12f).max(14).life(5, 8)
                .speed(6, 9).slow(0f, 1f, 1f, .1f).stretched(2.4f)
                .size(.05f, .09f).color(chunk).tex(SHARD, 1.5f).fadeLife(0f, .5f, .9f).build(),
            particles("trailing ring").flatLocal().once(16).burst(2, 1f).max(1).life(9, 9)
                .size(1.11f, 1.11f).grow(0, .1f, .4f, 0.75f, 1f, 1.05f)
                .color(alpha(ring, .45f)).tex(RING, 1.1f).fadeLife(0f, .6f, .6f).build(),
            particles("gusts").circle(0.3f, 0f).once(12).burst(0, 18f).max(20).life(6, 10)
                .speed(6, 9).slow(0f, 1f, 1f, .2f).stretched(2.4f)
                .size(.03f, .05f).color(chunk, ring).tex(STREAK, 1.6f).fadeLife(0f, .5f, .9f).build(),
            particles("air puff").circle(0.35f, 1f).once(22).burst(0, 7f).max(8).life(12, 18)
                .speed(1.5f, 2.4f).slow(0f, 1f, 1f, .1f).size(.22f, .35f)
                .grow(0, .6f, 1f, 1.4f).randomRoll().spin(-2f, 2f)
                .color(alpha(ring, .3f)).solid(SMOKE).fadeLife(.05f, .6f, .5f).build(),
            particles("flash").flatLocal().once(8).burst(0, 1f).max(1).life(6, 6)
                .size(0.7f, 0.7f).grow(0, .6f, 1f, 1.2f)
                .color(alpha(chunk, .45f)).tex(GLOW, 1.4f).fadeLife(0f, .7f, .8f).build());
    }

    /**
     * A looping idle aura of two world-space emitters, both centred 0.9 above the origin. The haze
     * emitter is tagged #detail and has a lower rate and cap than the motes.
     */
    private static FX dawnArmory() {
        return fx(
            particles("dawn motes").sphere(0.9f, 0.6f).shapeAt(0, 0.9f, 0).rate(0.8f).max(50)
                .life(25, 40).speed(0.4f, 0.9f).slow(0, 1, 1, 0.3f).drift(0, 0.6f, 0)
                .noise(0.05f, 0.5f).size(0.03f, 0.055f)
                .color(alpha(DAWN, 0.3f), alpha(DAWN_LIGHT, 0.3f)).tex(MOTE, 1.3f).fadeLife(0.25f, 0.5f, 0.8f).world().build(),
            particles("dawn haze #detail").sphere(0.8f, 0.5f).shapeAt(0, 0.9f, 0).rate(0.15f).max(12)
                .life(30, 45).speed(0.3f, 0.6f).slow(0, 1, 1, 0.3f).drift(0, 0.4f, 0)
                .size(0.18f, 0.28f).color(alpha(DAWN, 0.1f)).tex(GLOW, 1.1f).fadeLife(0.3f, 0.5f, 0.7f).world().build());
    }

    /**
     * A continuous aura. A core glow, rising flames and streaks run at steady rates, a ground
     * shockwave repeats on a 20-tick loop, and a point light sits at chest height (0.9).
     */
    private static FX swordOfDawn() {
        return fx(
            particles("aura core #core").at(0, 1.0f, 0).upright().rate(0.4f).life(8, 10)
                .max(6).dims(0.6f, 1.3f).color(alpha(DARK_ORANGE, 0.3f)).tex(GLOW, 1.4f).fadeLife(0.25f, 0.5f, 0.45f).build(),
            particles("flames #core").circle(0.4f, 0.4f).shapeAt(0, 0.1f, 0).upright().rate(1.6f).max(30).life(9, 13)
                .drift(0, 2.6f, 0).noise(0.08f, 1.0f).dims(0.22f, 0.45f)
                .grow(0, .6f, .4f, 1f, 1f, .3f).color(alpha(DARK_ORANGE, .45f), alpha(HOT_ORANGE, .45f))
                .colorLife(over(0xFFFFFF, 0xFFFFFFFF, 0xFFFFC090, 0xB03A0A)).tex(WISP, 1.4f).build(),
            particles("rising streaks #core").cone(6f, 0.45f).rate(0.8f).max(16).life(6, 9)
                .speed(5, 7).stretched(2.6f).size(.025f, .04f).color(HOT_ORANGE, DARK_ORANGE)
                .tex(STREAK, 2f).fadeLife(0, .5f, 1f).build(),
            particles("shockwaves #ground").flat().at(0, 0.06f, 0).loop(20).burst(0, 1f).max(2).life(12, 12)
                .size(1.11f, 1.11f).grow(0, .3f, .4f, 1f, 1f, 1.25f)
                .color(alpha(DARK_ORANGE, .35f)).tex(SHOCKWAVE, 1.3f).fadeLife(0f, .6f, .6f).build(),
            at(light("aura light", DARK_ORANGE, 2.5f, 4f, 0f), 0, 0.9f, 0));
    }

    /**
     * A heavier twilight version of swordOfDawn. It runs higher flame rates and caps (4 per tick,
     * up to 70), a 7-tick eruption loop and a 10-tick shockwave loop. Its world-space embers are
     * tagged both #detail and #core.
     */
    private static FX swordOfTwilight() {
        return fx(
            particles("aura core #core").at(0, 1.1f, 0).upright().rate(0.6f).life(6, 9)
                .max(8).dims(0.75f, 1.6f).color(alpha(TW_CORAL, .35f)).tex(GLOW, 1.6f).fadeLife(.2f, .5f, .5f).build(),
            particles("dusk haze #core").at(0, 1.4f, 0).upright().rate(0.3f).life(14, 18)
                .max(6).dims(1f, 1.9f).color(alpha(TW_VIOLET, .3f)).tex(GLOW, 1.1f).fadeLife(.3f, .5f, .6f).build(),
            particles("sundown flames #core").circle(0.45f, 0.4f).shapeAt(0, 0.1f, 0).upright().rate(4f).max(70)
                .life(8, 13).drift(0, 4.5f, 0).noise(0.12f, 1.2f).dims(0.28f, 0.6f)
                .grow(0, .6f, .4f, 1f, 1f, .3f).color(alpha(0xFFFFFFFF, .6f))
                .colorLife(over(0xFFC63F, TW_GOLD, TW_ORANGE, TW_ROSE, 0x66487A)).tex(WISP, 1.5f).build(),
            particles("rushing streaks #core").cone(6f, 0.5f).rate(2.5f).max(40).life(5, 8)
                .speed(7, 11).stretched(3f).size(.03f, .05f).color(TW_ORANGE, TW_ROSE)
                .tex(STREAK, 2.2f).fadeLife(0, .5f, 1f).build(),
            particles("eruption #core").cone(28f, 0.4f).loop(7).burst(0, 7f).max(30).life(7, 11)
                .speed(3, 5.5f).upright().dims(0.3f, 0.7f)
                .grow(0, .5f, .3f, 1.1f, 1f, .4f).color(alpha(0xFFFFFFFF, .55f))
                .colorLife(over(0xF97D37, TW_ORANGE, TW_ROSE, TW_MAUVE, 0x66487A)).tex(WISP, 1.4f).build(),
            particles("shockwaves #ground").flat().at(0, 0.06f, 0).loop(10).burst(0, 1f).max(3).life(10, 10)
                .size(1.11f, 1.11f).grow(0, .3f, .4f, 1.2f, 1f, 1.6f)
                .color(alpha(TW_CORAL, .45f)).tex(SHOCKWAVE, 1.5f).fadeLife(0f, .6f, .6f).build(),
            at(light("sundown light", TW_CORAL, 3f, 5f, .25f), 0, 0.9f, 0),
            particles("embers #detail #core").circle(0.5f, 1f).shapeAt(0, 0.2f, 0).rate(1.2f).max(40)
                .life(15, 25).speed(1f, 2.5f).drift(0, 3f, 0).gravity(2f).noise(0.1f, 0.8f)
                .size(0.025f, 0.045f).color(TW_GOLD, TW_ROSE).tex(MOTE, 2f).fadeLife(0f, .5f, 1f).world().build());
    }

    /**
     * A calm idle aura of one glow, a ring on a 40-tick loop whose life matches the loop, a light
     * and motes spread through a 0.9 by 1.8 by 0.9 box centred at 0.9.
     */
    private static FX spearOfDawn() {
        return fx(
            particles("calm glow #core").at(0, .95f, 0).upright().rate(.2f).life(20, 20)
                .max(6).dims(.6f, 1.25f).color(alpha(CALM_YELLOW, .3f)).tex(GLOW, 1.2f).fadeLife(.35f, .4f, .45f).build(),
            particles("breathing ring #ground").flat().at(0, 0.06f, 0).loop(40).burst(0, 1f).max(2).life(40, 40)
                .size(0.75f, 0.75f).grow(0, .85f, .5f, 1.1f, 1f, .85f)
                .color(alpha(CALM_YELLOW, .35f)).tex(RING, 1.2f).fadeLife(.3f, .3f, .6f).build(),
            at(light("calm light", CALM_YELLOW, 2f, 4f, 0f), 0, 0.9f, 0),
            particles("calm motes").box(0.9f, 1.8f, 0.9f).shapeAt(0, 0.9f, 0).rate(0.4f).max(30)
                .life(30, 45).drift(0, 0.4f, 0).noise(0.03f, 0.4f).size(0.03f, 0.05f)
                .color(CALM_YELLOW, CALM_LIGHT).tex(MOTE, 1.6f).fadeLife(0.3f, 0.5f, 0.8f).world().build());
    }

    /**
     * A one-off launch flash. Every emitter bursts at offset 0, and flashLight adds a light with a
     * 14-tick lifetime to match the 14-tick once windows.
     */
    private static FX spearOfDawnLaunch() {
        return fx(
            particles("flash").once(10).burst(0, 1f).max(1).life(8, 8)
                .size(1.2f, 1.2f).grow(0, .4f, .3f, 1.2f, 1f, 1.4f)
                .color(alpha(CALM_LIGHT, .8f)).tex(GLOW, 1.8f).fadeLife(0f, .7f, .8f).build(),
            particles("shockwave").flat().once(14).burst(0, 1f).max(1).life(12, 12)
                .size(1.11f, 1.11f).grow(0, .2f, .35f, 1.6f, 1f, 2.2f)
                .color(alpha(CALM_YELLOW, .7f)).tex(SHOCKWAVE, 1.5f).fadeLife(0f, .6f, .75f).build(),
            particles("burst streaks").sphere(0.3f, 1f).once(14).burst(0, 30f).max(32).life(7, 12)
                .speed(8, 13).slow(0, 1, 1, 0.15f).stretched(2.6f)
                .size(.035f, .06f).color(CALM_YELLOW, CALM_LIGHT).tex(STREAK, 2.2f).fadeLife(0f, .5f, 1f).build(),
            particles("burst motes").sphere(0.4f, 1f).once(30).burst(0, 24f).max(26).life(18, 28)
                .speed(2.5f, 5f).slow(0, 1, 1, 0.1f).drift(0, .5f, 0)
                .size(0.04f, 0.07f).color(CALM_YELLOW, CALM_LIGHT).tex(MOTE, 2f).fadeLife(0f, .5f, .9f).build(),
            flashLight("launch light", CALM_YELLOW, 6f, 7f, .6f, 14));
    }

    /**
     * Trail sparks are emitted per block travelled (perBlock) and live in world space, so they
     * stay behind where the spear passed. The colour gradient runs through STORM_AMBER into deep
     * reds.
     */
    private static FX spearOfDawnTrail() {
        return fx(
            particles("sparks").sphere(0.08f, 1f).perBlock(1.5f).max(160).life(10, 20)
                .speed(0.2f, 0.6f).slow(0, 1, 1, .3f).gravity(1.2f).size(0.025f, 0.045f)
                .color(0xFFFFFFFF).colorLife(over(0xFFFFE070, STORM_AMBER, 0xFFE0401A, 0xA01810))
                .tex(MOTE, 1.3f).world().build(),
            particles("fine sparks #detail").sphere(0.1f, 1f).perBlock(1f).max(100).life(6, 12)
                .speed(0.6f, 1.4f).slow(0, 1, 1, .2f).gravity(2f).stretched(1.6f)
                .size(0.012f, 0.02f).color(0xFFFFFFFF).colorLife(over(0xFFFFD050, 0xFFFF7A20, 0xC0281A))
                .tex(STREAK, 1.3f).world().build());
    }

    /**
     * The same spark layout as spearOfDawnTrail, with grey-to-silver gradients in place of the
     * amber ones.
     */
    private static FX silverSwordTrail() {
        return fx(
            particles("sparks").sphere(0.08f, 1f).perBlock(1.5f).max(160).life(10, 20)
                .speed(0.2f, 0.6f).slow(0, 1, 1, .3f).gravity(1.2f).size(0.025f, 0.045f)
                .color(0xFFFFFFFF).colorLife(over(0xFFFFFFFF, 0xFFD8DCE2, 0xFFA0A4AA, 0x707478))
                .tex(MOTE, 1.25f).world().build(),
            particles("fine sparks #detail").sphere(0.1f, 1f).perBlock(1f).max(100).life(6, 12)
                .speed(0.6f, 1.4f).slow(0, 1, 1, .2f).gravity(2f).stretched(1.6f)
                .size(0.012f, 0.02f).color(0xFFFFFFFF).colorLife(over(0xFFFFFFFF, 0xFFC8CCD2, 0x808488))
                .tex(STREAK, 1.25f).world().build());
    }

    /**
     * Unlike the two per-block trails above, this one emits at a fixed rate per tick from a wider
     * sphere (0.3 and 0.35), with larger sizes and higher caps.
     */
    private static FX silverRapierTrail() {
        return fx(
            particles("sparks").sphere(0.3f, 1f).rate(6f).max(240).life(14, 24)
                .speed(0.3f, 0.8f).slow(0, 1, 1, .3f).gravity(1f)
                .size(0.07f, 0.12f).color(0xFFFFFFFF).colorLife(over(0xFFFFFFFF, 0xFFD8DCE2, 0xFFA0A4AA, 0x707478))
                .tex(MOTE, 1.25f).world().build(),
            particles("fine sparks #detail").sphere(0.35f, 1f).rate(4f).max(160).life(8, 14)
                .speed(0.8f, 1.6f).slow(0, 1, 1, .2f).gravity(1.6f).stretched(1.8f)
                .size(0.035f, 0.055f).color(0xFFFFFFFF).colorLife(over(0xFFFFFFFF, 0xFFC8CCD2, 0x808488))
                .tex(STREAK, 1.25f).world().build());
    }

    /**
     * A large field effect. Every emitter spawns inside spheres 12 to 15 across, and all of them
     * are world space.
     */
    private static FX lightConcealment() {
        // Local palette for this effect only: white is used for the decoys and the field light,
        // pale mixes with white in the whiteout, and gold tints the shimmer and the low glow.
        int white = 0xFFFFFBEA, pale = 0xFFFFF0C2, gold = 0xFFFFDC7A;
        return fx(
            particles("whiteout #core").sphere(13f, 1f).shapeAt(0, 2f, 0).rate(4.5f).max(180)
                .life(25, 40).size(3f, 5f).drift(0, 0.2f, 0).noise(0.1f, 0.3f).randomRoll()
                .color(alpha(pale, .75f), alpha(white, .75f)).tex(GLOW, 2.6f).fadeLife(.3f, .4f, 1f).world().build(),
            particles("decoys #core").sphere(14f, 1f).shapeAt(0, 1f, 0).upright().rate(1.8f).max(70)
                .life(25, 40).dims(0.9f, 1.4f).color(alpha(white, .9f)).tex(GLOW, 3f)
                .fadeLife(.25f, .4f, 1f).emitLight(8f, 10f, 24).world().build(),
            flickering(at(light("field light", white, 7f, 18f, .9f), 0, 2f, 0), .1f, 2f),
            at(light("field glow #detail", gold, 4f, 12f, .6f), 0, .5f, 0),
            particles("rays").sphere(12f, 1f).shapeAt(0, 2f, 0).rate(8f).max(140)
                .life(6, 10).speed(6, 12).slow(0, 1, 1, .3f).stretched(2.8f)
                .size(0.04f, 0.07f).color(white, pale).tex(STREAK, 2f).fadeLife(0, .5f, 1f).world().build(),
            particles("flares #detail").sphere(14f, 1f).shapeAt(0, 1.5f, 0).rate(3f).max(30)
                .life(3, 6).size(0.5f, 1f).randomRoll().color(white)
                .tex(FLARE, 2.6f).fadeLife(0, .4f, 1f).world().build(),
            particles("shimmer").sphere(15f, 1f).shapeAt(0, 2f, 0).rate(8f).max(300)
                .life(20, 35).drift(0, 0.6f, 0).noise(0.06f, 0.6f).size(0.04f, 0.08f)
                .color(white, gold).tex(MOTE, 2f).fadeLife(0.2f, 0.5f, 1f).world().build());
    }

    /**
     * A one-off blast. The flash, fireball, world sparks and shockwave burst at offset 0, and the
     * embers at offset 1. The light is lifted 0.5 so it sits above the ground shockwave at 0.05.
     */
    private static FX spearOfDawnImpact() {
        return fx(
            particles("flash").once(8).burst(0, 1f).max(1).life(5, 5)
                .size(1f, 1f).grow(0, .5f, .3f, 1.2f, 1f, 1.4f)
                .color(alpha(0xFFFFF0C0, .85f)).tex(GLOW, 1.6f).fadeLife(0f, .7f, 1f).build(),
            particles("fireball").sphere(0.3f, 1f).once(14).burst(0, 14f).max(16).life(9, 15)
                .speed(1.2f, 3f).slow(0, 1, 1, 0.15f).drift(0, .8f, 0)
                .size(0.25f, 0.4f).grow(0, .5f, .4f, 1.1f, 1f, 1.4f).randomRoll().spin(-6f, 6f)
                .color(0xFFFFFFFF).colorLife(over(0xFFFFF0B0, 0xFFFFB040, 0xFFF0601A, 0xC0A0281A, 0x401008))
                .tex(WISP, 1.4f).build(),
            particles("sparks").sphere(0.2f, 1f).once(14).burst(0, 30f).max(32).life(10, 18)
                .speed(4, 8).slow(0, 1, 1, .3f).gravity(6f).stretched(1.8f)
                .size(0.02f, 0.035f).color(0xFFFFFFFF).colorLife(over(0xFFFFE070, 0xFFFF8A2A, 0xC0281A))
                .tex(STREAK, 1.5f).world().build(),
            particles("embers #detail").sphere(0.3f, 1f).once(30).burst(1, 16f).max(18).life(20, 35)
                .speed(1f, 3f).gravity(2f).noise(0.05f, 1f)
                .size(0.02f, 0.035f).color(0xFFFFFFFF).colorLife(over(0xFFFFB040, 0xFFF0601A, 0xA01810))
                .tex(MOTE, 1.4f).world().build(),
            particles("shockwave").flat().at(0, 0.05f, 0).once(14).burst(0, 1f).max(1).life(10, 10)
                .size(1.11f, 1.11f).grow(0, .2f, .4f, 1.5f, 1f, 2f)
                .color(alpha(HOT_ORANGE, .45f)).tex(SHOCKWAVE, 1.2f).fadeLife(0f, .6f, .7f).build(),
            at(flashLight("blast light", HOT_ORANGE, 6f, 6f, .4f, 14), 0, .5f, 0));
    }

    /**
     * dust colours the shockwaves and the light, glow colours the climbing rings, and tint colours
     * the smoke. The rising motes blend dust with glow.
     */
    private static FX gigantification(int dust, int glow, int tint) {
        // This light is set up by hand instead of through flashLight so it can take a custom
        // intensity curve.
        var flash = light("swell light", dust, 4f, 5f, .5f);
        // It is non-looping with a 64-tick lifetime, so the curve below is read once over 64
        // ticks.
        flash.config.setLooping(false);
        flash.config.setLifetime(64);
        // Intensity ramps from 0 to 4 by 0.1 of the lifetime (about tick 6.4), holds at 4 until
        // 0.85 (about tick 54.4), then falls back to 0 at tick 64. This roughly brackets the
        // second shockwave, which bursts at offset 56.
        flash.config.setIntensity(curve(0f, 0f, .1f, 4f, .85f, 4f, 1f, 0f));
        // The sequence runs as a first shockwave and dust at offset 0, lifting dust whose once
        // window ends at 56, climbing rings within a 60-tick window, and a second, smaller
        // shockwave (growth 1.4 to 1.9 against 1.6 to 2.2) at offset 56.
        return fx(
            particles("shockwave").flat().at(0, 0.05f, 0).once(20).burst(0, 1f).max(1).life(18, 18)
                .size(1.11f, 1.11f).grow(0, .2f, .4f, 1.6f, 1f, 2.2f)
                .color(alpha(dust, .55f)).tex(SHOCKWAVE, 1.3f).fadeLife(0f, .6f, .75f).build(),
            particles("full size shockwave").flat().at(0, 0.05f, 0).once(80).burst(56, 1f).max(1).life(18, 18)
                .size(1.11f, 1.11f).grow(0, .2f, .4f, 1.4f, 1f, 1.9f)
                .color(alpha(dust, .45f)).tex(SHOCKWAVE, 1.2f).fadeLife(0f, .6f, .75f).build(),
            particles("dust").circle(0.4f, 1f).shapeAt(0, 0.1f, 0).once(30).burst(0, 14f).max(16).life(20, 32)
                .speed(1.2f, 2.4f).slow(0, 1, 1, .15f).drift(0, 0.3f, 0)
                .size(0.25f, 0.4f).grow(0, .6f, 1f, 1.5f).randomRoll().spin(-2f, 2f)
                .color(alpha(tint, .45f)).solid(SMOKE).fadeLife(0.05f, .6f, .6f).build(),
            particles("lifting dust").circle(0.45f, 0.5f).shapeAt(0, 0.05f, 0).once(56).rate(0.35f).max(24).life(20, 30)
                .speed(0.4f, 0.8f).drift(0, 0.4f, 0).size(0.18f, 0.28f)
                .grow(0, .6f, 1f, 1.4f).randomRoll().spin(-2f, 2f)
                .color(alpha(tint, .35f)).solid(SMOKE).fadeLife(.1f, .6f, .6f).build(),
            particles("climbing rings").flat().at(0, 0.05f, 0).once(60).bursts(0, 1f, 6, 9).max(4).life(22, 22)
                .size(0.6f, 0.6f).drift(0, 1.7f, 0)
                .color(alpha(glow, .5f)).tex(RING, 1.3f).fadeLife(.1f, .5f, .8f).build(),
            particles("rising motes").box(0.8f, 1.8f, 0.8f).shapeAt(0, 0.9f, 0).once(60).rate(0.8f).max(40)
                .life(20, 30).drift(0, 1.2f, 0).noise(.05f, .6f).size(.03f, .05f)
                .color(dust, glow).tex(MOTE, 1.6f).fadeLife(.1f, .5f, .9f).build(),
            at(flash, 0, 1f, 0));
    }

    /**
     * A steady idle aura of a green glow at 0.95, a light at 0.9 and world-space motes in a 1 by 2
     * by 1 box centred at 1.
     */
    private static FX pickaxeOfDawn() {
        return fx(
            particles("aura #core").at(0, 0.95f, 0).upright().rate(0.3f).life(16, 16)
                .max(7).dims(0.75f, 1.4f).color(alpha(MINING_GREEN, 0.6f)).tex(GLOW, 1.5f).fadeLife(0.3f, 0.4f, 0.55f).build(),
            at(light("mining light", MINING_GREEN, 2.5f, 4f, 0f), 0, 0.9f, 0),
            particles("motes").box(1f, 2f, 1f).shapeAt(0, 1f, 0).rate(0.9f).max(45)
                .life(20, 30).drift(0, 0.7f, 0).noise(0.05f, 0.6f).size(0.03f, 0.05f)
                .color(MINING_GREEN, MINING_LIGHT).tex(MOTE, 2.2f).fadeLife(0.2f, 0.5f, 1f).world().build());
    }

    /**
     * outer, inner and core feed each ring's colour-over-life keys. heavy speeds up the swirl by
     * 1.4 and adds torn ground, grit and faster shockwaves at the base.
     */
    private static FX hurricane(int outer, int inner, int core, boolean heavy) {
        var parts = new ArrayList<IFXObject>();
        // The loop runs i = 0 to rings inclusive, so it makes 11 ring emitters from height 0 to
        // height 1.
        int rings = 10;
        // stacked wind rings, widening and slowing towards the top
        for (int i = 0; i <= rings; i++) {
            // t is the ring's height in local units, since each emitter is placed at (0, t, 0).
            float t = (float) i / rings;
            // The radius grows as t to the power 1.9, so it stays narrow low down and flares near
            // the top. t=0 gives 0.06, t=0.5 gives 0.06 + 0.94*0.268 ≈ 0.312, and t=1 gives 1.0.
            float r = 0.06f + 0.94f * (float) Math.pow(t, 1.9);
            // The orbit speed falls linearly from 6.5 at the bottom to 3.0 at the top. With heavy
            // it becomes 9.1 down to 4.2.
            float swirl = (6.5f - 3.5f * t) * (heavy ? 1.4f : 1f);
            // Rings alternate tags: even indices get only #tip, and odd ones also get #fine.
            String tip = i % 2 == 0 ? " #tip" : " #tip #fine";
            // Rate, cap and particle size all grow with r. The bottom ring (r=0.06) emits 2.04 per
            // tick with a cap of (int)49.6 = 49, and the top ring (r=1) emits 10.5 with a cap of
            // 200. The last gradient key is masked with 0x00FFFFFF, so it carries core's RGB with
            // zero alpha, while inner is forced to full alpha.
            parts.add(at(particles("wind " + i + tip).circle(r, .15f).rate(1.5f + 9f * r)
                    .max((int) (40 + 160 * r)).life(16, 24).orbit(swirl)
                    .drift(0, .04f, 0).noise(.01f, .8f).size(.02f + .05f * r, .035f + .07f * r)
                    .grow(0, .6f, .5f, 1.1f, 1f, 1.3f).randomRoll().spin(-4f, 4f)
                    .color(alpha(0xFFFFFFFF, .22f), alpha(outer, .28f))
                    .colorLife(over(0xFFFFFF, 0xFFFFFFFF, 0xFF000000 | inner, 0x00FFFFFF & core)).tex(WISP, 1.1f).build(),
                0, t, 0));
        }
        // The ground shockwave is always present and repeats every 20 ticks.
        parts.add(particles("ground shockwaves").flat().at(0, 0.01f, 0).loop(20).burst(0, 1f).max(2).life(18, 18)
                .size(0.3f, 0.3f).grow(0, .3f, .4f, 0.9f, 1f, 1.2f)
                .color(alpha(outer, .22f)).tex(SHOCKWAVE, 1.1f).fadeLife(0.1f, .6f, .7f).build());
        // These extra emitters are added only for heavy. They orbit faster (9 and 10) than any
        // ring near the base and are pulled down by gravity.
        if (heavy) {
            parts.add(particles("torn ground").circle(0.25f, 0.6f).shapeAt(0, 0.01f, 0).rate(8f).max(160)
                    .life(14, 22).orbit(9f).speed(0.3f, 0.8f).drift(0, .35f, 0).gravity(.4f).size(0.02f, 0.045f).randomRoll().spin(-6f, 6f)
                    .color(alpha(0xFF6A5A50, .6f), alpha(core, .5f)).solid(SMOKE).fadeLife(.05f, .5f, 1f).build());
            parts.add(particles("flung grit #detail").circle(0.2f, 0.5f).shapeAt(0, 0.02f, 0).rate(5f).max(90)
                    .life(10, 18).orbit(10f).speed(0.6f, 1.4f).drift(0, .6f, 0).gravity(1.6f)
                    .size(0.006f, 0.012f).color(0xFF4A3E36, 0xFF7A6656).solid(MOTE).fadeLife(0f, .3f, 1f).build());

            // A second, faster shockwave on a 9-tick loop with up to three at once, stacked just
            // above the 20-tick one (0.015 against 0.01).
            parts.add(particles("hard shockwaves").flat().at(0, 0.015f, 0).loop(9).burst(0, 1f).max(3).life(10, 10)
                    .size(0.25f, 0.25f).grow(0, .3f, .5f, 0.9f, 1f, 1.3f)
                    .color(alpha(outer, .3f)).tex(SHOCKWAVE, 1.2f).fadeLife(0f, .5f, .7f).build());
        }
        // All parts go into one FX, in the order they were added.
        return fx(parts.toArray(new IFXObject[0]));
    }

    /**
     * color is expected to be opaque ARGB, as register supplies. Only its three colour bytes are
     * read.
     */
    private static FX alchemyBurst(int color) {
        // halfway towards white, and 60% of the potion colour
        int bright = 0xFF000000 | (((((color >> 16) & 0xFF) + 0xFF) / 2) << 16) | (((((color >> 8) & 0xFF) + 0xFF) / 2) << 8) | (((color & 0xFF) + 0xFF) / 2);
        // Each channel becomes c * 3 / 5, truncated. The shift binds after the multiply and
        // divide, so the scaled value is shifted into place. For 0xFF3366CC this gives 30, 61 and
        // 122, so deep is 0xFF1E3D7A.
        int deep = 0xFF000000 | (((color >> 16) & 0xFF) * 3 / 5 << 16) | (((color >> 8) & 0xFF) * 3 / 5 << 8) | ((color & 0xFF) * 3 / 5);
        // The layers are a flash and a star in bright, sparks and motes in both colours, and smoke
        // in deep. The smoke bursts one tick after the rest.
        return fx(
            particles("flash").once(8).burst(0, 1f).max(1).life(6, 6)
                .size(0.22f, 0.22f).grow(0, .4f, .3f, 1.2f, 1f, 1.4f)
                .color(alpha(bright, .9f)).tex(GLOW, 1.8f).fadeLife(0f, .7f, .9f).build(),
            particles("star").once(8).burst(0, 1f).max(1).life(5, 5)
                .size(0.12f, 0.12f).randomRoll().color(alpha(bright, .9f))
                .tex(FLARE, 2.2f).fadeLife(0f, .6f, 1f).build(),
            particles("sparks").sphere(0.04f, 1f).once(12).burst(0, 14f).max(16).life(5, 9)
                .speed(1.8f, 3.4f).slow(0, 1, 1, .2f).stretched(1.8f).size(.012f, .02f)
                .color(bright, color).tex(STREAK, 2.2f).fadeLife(0f, .5f, 1f).build(),
            particles("motes").sphere(0.05f, 1f).once(25).burst(0, 10f).max(12)
                .life(12, 20).speed(0.6f, 1.3f).slow(0, 1, 1, .1f).drift(0, .3f, 0).size(0.02f, 0.035f)
                .color(color, bright).tex(MOTE, 2f).fadeLife(0f, .5f, .9f).build(),
            particles("smoke").sphere(0.05f, 1f).once(25).burst(1, 4f).max(5).life(14, 22)
                .speed(0.2f, 0.5f).drift(0, .35f, 0).size(0.06f, 0.1f).grow(0, .6f, 1f, 1.5f).randomRoll().spin(-3f, 3f)
                .color(alpha(deep, .45f)).solid(SMOKE).fadeLife(.1f, .6f, .5f).build());
    }

    /**
     * Builds a burst of rays spread over a sphere. Each ray is three short beams that appear one
     * tick apart, plus one faint glow beam along the whole ray, surrounded by single-shot flashes,
     * a halo, a shockwave and motes.
     */
    private static FX twilightManifestation() {
        int pal = 0xFFFFE6CC;
        var parts = new ArrayList<IFXObject>();
        // With 22 rays of 3 segments plus 1 glow beam each, the loop adds 88 beams.
        int n = 22, segs = 3;
        // golden angle spreads the rays evenly around the centre
        float ga = (float) (Math.PI * (3 - Math.sqrt(5)));
        for (int i = 0; i < n; i++) {
            // t steps evenly from about +0.668 to -0.668. For i=0 it is (1 - 1/22) * 0.7, and for
            // i=21 it is the negative of that. The 0.7 keeps every ray away from the poles.
            float t = (1 - 2 * (i + .5f) / n) * 0.7f;
            // rr is the horizontal radius that makes (cos*rr, t, sin*rr) a unit vector before it
            // is rescaled.
            float rr = (float) Math.sqrt(1 - t * t);
            float angle = i * ga;
            // i*7%5 takes the values 0 to 4, so lengths vary between 0.75 and 1.0. For example,
            // i=1 gives 7%5=2 and a length of 0.875.
            float len = 0.75f + 0.25f * (i * 7 % 5) / 4f;
            // normalize(len) rescales the direction to exactly len.
            Vector3f d = new Vector3f((float) Math.cos(angle) * rr, t, (float) Math.sin(angle) * rr).normalize(len);
            for (int s = 0; s < segs; s++) {
                // Segment widths narrow outward: 0.006, 0.0045 and 0.003.
                float w = 0.006f * (1f - s * 0.25f);
                // Lifetimes 14, 12 and 10 shorten outward, so the outer segments fade close to
                // when the inner ones do.
                var beam = beam("ray " + i + " " + s, w,
                    over(alpha(pal, 0), alpha(pal, 0.95f), alpha(TW_ORANGE, 0.8f), alpha(TW_CORAL, 0.5f), alpha(TW_MAUVE, 0)),
                    1.7f, 14 - 2 * s, false);
                // A copy of d is divided so d itself stays intact for the later segments and the
                // glow beam. Each segment spans one third of the ray.
                beam.getConfig().getEnd().set(new Vector3f(d).div(segs));
                // The width starts at 40% of w, reaches w at 0.15 of the life, and ends at 20%.
                beam.getConfig().setWidth(curve(0f, w * .4f, .15f, w, 1f, w * .2f));
                // Segment s starts s ticks late, so each ray extends outward over three ticks.
                beam.getConfig().setStartDelay(s);
                // Segment s is placed at s/3 along the ray, so the three segments join end to end.
                parts.add(at(beam, d.x * s / segs, d.y * s / segs, d.z * s / segs));
            }
            var glow = beam("ray glow " + i + " #fine #glare", 0.018f,
                over(alpha(TW_ORANGE, 0), alpha(TW_ORANGE, 0.35f), alpha(TW_ROSE, 0.2f), alpha(TW_VIOLET, 0)),
                1.2f, 16, false);
            // The glow beam covers the whole ray in one piece and starts one tick late, with the
            // second segment.
            glow.getConfig().getEnd().set(d);
            glow.getConfig().setStartDelay(1);
            parts.add(glow);
        }
        // Seventy thin streaks burst at once from a tiny sphere, with strong stretch (6) and
        // slowing.
        parts.add(particles("streaks").sphere(0.02f, 1f).once(20).burst(0, 70f).max(72).life(10, 16)
                .speed(1.2f, 1.9f).slow(0, 1, 1, .4f).stretched(6f).size(.003f, .006f)
                .color(pal, TW_CORAL).tex(STREAK, 2f).fadeLife(0f, .5f, 1f).build());
        parts.add(particles("flash #glare").once(12).burst(0, 1f).max(1).life(9, 9)
                .size(0.12f, 0.12f).grow(0, .4f, .25f, 1.2f, 1f, 1.5f)
                .color(alpha(pal, .95f)).tex(GLOW, 2f).fadeLife(0f, .7f, 1f).build());
        parts.add(particles("star #glare").once(10).burst(0, 1f).max(1).life(7, 7)
                .size(0.09f, 0.09f).randomRoll().color(alpha(pal, .95f))
                .tex(SUNBURST, 2.2f).fadeLife(0f, .6f, 1f).build());
        parts.add(particles("halo #glare").once(16).burst(0, 1f).max(1).life(14, 14)
                .size(0.1f, 0.1f).grow(0, .2f, 1f, 3f)
                .color(alpha(TW_CORAL, .7f)).tex(RING, 1.6f).fadeLife(0f, .6f, .8f).build());
        parts.add(particles("shockwave").flat().once(24).burst(0, 1f).max(1).life(20, 20)
                .size(0.8f, 0.8f).grow(0, .05f, .35f, 0.7f, 1f, 1f)
                .color(alpha(TW_ORANGE, .55f)).tex(SHOCKWAVE, 1.4f).fadeLife(0f, .6f, .75f).build());
        // Long-lived motes burst at offset 2 and barely drift, lingering after the rays are gone.
        parts.add(particles("dawn motes #detail").sphere(0.6f, 1f).once(60).burst(2, 60f).max(62).life(40, 60)
                .speed(0.05f, 0.15f).drift(0, .02f, 0).noise(.004f, .4f).size(.003f, .006f)
                .color(TW_ORANGE, TW_ROSE).tex(MOTE, 1.8f).fadeLife(.1f, .5f, .9f).build());
        parts.add(flashLight("dawn light #glare", TW_ORANGE, 8f, .6f, .8f, 24));
        return fx(parts.toArray(new IFXObject[0]));
    }

    /**
     * The left hand mirrors the geometry with -1 and uses a hotter palette with more flame than
     * the right.
     */
    private static FX divineHandLeft() {
        int pal = 0xFFFFF4DC;
        var parts = new ArrayList<IFXObject>();
        // Builds the bones first, so the list already holds the hand's beams before hand() adds
        // the shared emitters.
        handShape(parts, -1f, 0xFFFFE6B0, 0xFFFF7A2A, HOT_ORANGE, DEEP_ORANGE, 1.15f);
        // Every object passed here is raised 2.1 by hand(), so the heart light at y 0 ends up at
        // the finger bases and the fingertip light at 1.6 ends up at 3.7.
        return hand(parts,
            particles("glare").upright().rate(1f).max(8).life(3, 6)
                .dims(1.5f, 2.4f).randomRoll().color(alpha(pal, .14f), alpha(HOT_ORANGE, .14f))
                .tex(GLOW, 1.3f).fadeLife(0.2f, 0.5f, 1f).build(),
            particles("lashing flames").sphere(1.5f, 0.5f).rate(4f).max(70).life(6, 11)
                .speed(2f, 4.5f).noise(0.45f, 2.2f).size(.3f, .6f)
                .grow(0, .5f, .3f, 1.1f, 1f, .3f).randomRoll().spin(-14f, 14f)
                .color(0xFFFFFFFF).colorLife(over(0xFFF4DC, 0xFFFFE070, 0xFFFF9A2E, 0xFFE0401A, 0x8E0E1C))
                .tex(WISP, 1.2f).build(),
            particles("sparks #detail").sphere(1.4f, 1f).rate(2f).max(40).life(8, 14)
                .speed(4f, 8f).slow(0, 1, 1, .2f).gravity(4f).stretched(1.6f).size(.03f, .05f)
                .color(0xFFFFFFFF).colorLife(over(0xFFFFF0B0, 0xFFFF9A2E, 0xC0281A))
                .tex(STREAK, 1.4f).build(),
            particles("shock rings").loop(10).burst(0, 1f).max(2).life(6, 6)
                .size(1.8f, 2.2f).grow(0, .6f, 1f, 1.8f).color(alpha(DAWN, .3f))
                .tex(RING, 1.2f).fadeLife(0f, .6f, .8f).build(),
            particles("streaming embers #detail").sphere(1.6f, 1f).rate(1.5f).max(45).life(14, 24)
                .speed(.5f, 1.5f).noise(.1f, 1f).size(.04f, .07f)
                .color(SUN_GOLD, SUNSET_ORANGE).tex(MOTE, 2f).fadeLife(0f, .5f, 1f).world().build(),
            flickering(at(light("heart light", HOT_ORANGE, 4f, 4f, .7f), 0, 0f, 0), .3f, 9f),
            flickering(at(light("fingertip light", DAWN, 3f, 3.5f, .5f), 0, 1.6f, 0), .3f, 11f));
    }

    /**
     * Sets the flicker amount and speed on the light's config and returns the same light, so the
     * call can wrap a light inline inside fx(...).
     */
    private static LightObject flickering(LightObject light, float intensity, float speed) {
        light.config.setFlicker(intensity);
        light.config.setFlickerSpeed(speed);
        return light;
    }

    /**
     * The right hand mirrors with +1 and is calmer: a slowly breathing glow, lifting motes, a
     * 40-tick halo loop and a steady soft light.
     */
    private static FX divineHandRight() {
        var parts = new ArrayList<IFXObject>();
        handShape(parts, 1f, 0xFFFFF6E0, HOT_ORANGE, DAWN_LIGHT, SUNSET_ORANGE, 1.05f);
        return hand(parts,
            particles("breathing glow").upright().rate(.25f).max(6).life(24, 24)
                .dims(1.4f, 2.3f).color(alpha(DAWN_LIGHT, .12f)).tex(GLOW, 1.1f).fadeLife(0.4f, 0.4f, 0.8f).build(),
            particles("lifting motes").sphere(1.5f, 0.6f).rate(0.8f).max(35).life(30, 45)
                .drift(0, 0.5f, 0).noise(.04f, .4f).size(.04f, .07f)
                .color(DAWN_LIGHT, CALM_LIGHT).tex(MOTE, 1.6f).fadeLife(0.3f, 0.5f, 0.9f).build(),
            particles("halo").loop(40).burst(0, 1f).max(2).life(40, 40)
                .size(2.1f, 2.1f).grow(0, .95f, .5f, 1.05f, 1f, .95f)
                .randomRoll().spin(-0.4f, 0.4f).color(alpha(DAWN_LIGHT, .25f))
                .tex(RING, 1.1f).fadeLife(.3f, .3f, .8f).build(),
            at(light("soft light", DAWN_LIGHT, 2f, 4f, .25f), 0, 0f, 0));
    }

    /**
     * Moves each shared object up by 2.1 and then appends it to the bones already in parts, so the
     * bones draw first. The same FX holds both.
     */
    private static FX hand(List<IFXObject> parts, IFXObject... shared) {
        for (var s : shared) {
            // Reads the current local position into a new vector, adds the offset and writes it
            // back. Any height set earlier, such as the heart and fingertip lights, is kept and
            // shifted rather than replaced.
            s.transform().localPosition(new Vector3f(s.transform().localPosition()).add(0, 2.1f, 0));
            parts.add(s);
        }
        return fx(parts.toArray(new IFXObject[0]));
    }

    /**
     * mirror flips every x coordinate and x direction (-1 for left, 1 for right). pale to palePale
     * and amber to deep are the core and halo blends. Each bone is blended further towards the
     * second colour the further out it lies, and glow is passed through to every core beam.
     */
    private static void handShape(List<IFXObject> parts, float mirror, int pale, int palePale, int amber, int deep, float glow) {
        // The wrist rises 0.75 straight up from the origin.
        big(parts, "wrist", 0, 0, 0, 0, .75f, 0, .42f, pale, amber, glow);
        for (int i = 0; i < 3; i++) {
            // Three palm bones sit at x = -0.5, 0 and 0.5 (times mirror), start at 0.7 and each
            // rise 1.45.
            float x = (-0.5f + i * 0.5f) * mirror;
            big(parts, "palm up " + i, x, .7f, 0, 0, 1.45f, 0, .34f, mix(pale, palePale, .1f), mix(amber, deep, .1f), glow);
        }
        for (int i = 0; i < 2; i++) {
            // Two cross bones start at x = -0.7*mirror at heights 1.05 and 1.65 and run 1.6 along
            // x, so they reach 0.9*mirror.
            big(parts, "palm across " + i, -0.7f * mirror, 1.05f + i * .6f, 0.02f, 1.6f * mirror, 0, 0, .30f, mix(pale, palePale, .15f), mix(amber, deep, .15f), glow);
        }
        // Each row is {x at the knuckle, total finger length, base width}.
        float[][] fingers = {
            {-0.59f, 1.6f, 0.19f},
            {-0.19f, 1.9f, 0.20f},
            {0.44f, 1.75f, 0.19f},
            {0.91f, 1.05f, 0.15f}
        };
        // Bend angles in degrees away from vertical towards +z: 14 for the first segment and 32
        // for the second.
        float[] seg = {14, 32};
        for (int f = 0; f < fingers.length; f++) {
            // Every finger starts at height 2.1, the top of the palm, and 0.1 forward.
            Vector3f p = new Vector3f(fingers[f][0] * mirror, 2.1f, 0.1f);
            // The length is split evenly over the two segments. For the second finger, 1.9 gives
            // 0.95 each.
            float segLen = fingers[f][1] / seg.length;
            for (int s = 0; s < seg.length; s++) {
                double rad = Math.toRadians(seg[s]);
                // The segment vector tilts in the y-z plane. For the second finger, 14° gives (0,
                // 0.922, 0.230) and 32° gives (0, 0.806, 0.503).
                Vector3f d = new Vector3f(0, (float) Math.cos(rad) * segLen, (float) Math.sin(rad) * segLen);
                // The blend fraction is 0.4 for the first segment and 0.9 for the second, so
                // fingertips lie close to palePale and deep.
                float t = 0.4f + 0.5f * s;
                // The second segment is 15% narrower, so 0.20 becomes 0.17.
                big(parts, "finger " + f + " " + s, p.x, p.y, p.z, d.x, d.y, d.z, fingers[f][2] * (1f - s * 0.15f), mix(pale, palePale, t), mix(amber, deep, t), glow);
                // The next segment starts where this one ends. This works because big sets the
                // beam end as an offset from its start.
                p.add(d);
            }
        }
        // The thumb leaves the palm side at -0.75*mirror and angles outward, up and forward by
        // (-0.6*mirror, 1.45, 0.35).
        big(parts, "thumb", -0.75f * mirror, 0.9f, 0.10f, -0.60f * mirror, 1.45f, 0.35f, 0.20f, mix(pale, palePale, 0.7f), mix(amber, deep, 0.7f), glow);
    }

    /**
     * Adds two beams per bone along the same vector: a core of the given width at 60% alpha with
     * the glow factor, and a halo 1.6 times wider at 20% alpha with glow 1. A width of 0.42 gives
     * a 0.672 halo.
     */
    private static void big(List<IFXObject> parts, String name, float x, float y, float z, float dx, float dy, float dz, float width, int core, int halo, float glow) {
        var bone = at(beam(name, width, color(alpha(core, .6f)), glow, 20, true), x, y, z);
        // The end is set as the (dx, dy, dz) offset after the beam has been placed at (x, y, z).
        bone.getConfig().getEnd().set(dx, dy, dz);
        parts.add(bone);
        var aura = at(beam(name + " glow", width * 1.6f, color(alpha(halo, .2f)), 1f, 20, true), x, y, z);
        aura.getConfig().getEnd().set(dx, dy, dz);
        parts.add(aura);
    }

    /**
     * Blends each RGB channel linearly from from to to and rounds the result. Alpha is always
     * forced to 0xFF. t=0 returns from and t=1 returns to. Red 200 towards 100 at t=0.1 gives 200
     * - 10 = 190. In handShape, t stays between 0.1 and 0.9, so each channel stays within 0 to
     * 255.
     */
    private static int mix(int from, int to, float t) {
        int r = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
        int g = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
        int bl = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    /**
     * Runs over about 40 ticks. Mercury gathers inward over 26 ticks while a bead holds for 26
     * ticks. Drips start after a delay of 18, and a single glint bursts at offset 34.
     */
    private static FX silverRapierForm() {
        int pale = 0xFFD9DEE6;
        int dark = 0xFFA9B2BE;
        int glow = 0xFFF8FBFF;
        var parts = new ArrayList<IFXObject>();
        // Negative speeds (-3.2 to -2.6) on a sphere of radius 1.4 with the spread argument at 0.
        // Particles live 10 to 12 ticks, about the time that speed takes to cover the 1.4 radius.
        parts.add(particles("gathering mercury").sphere(1.4f, 0f).shapeAt(0, .5f, 0).once(26).rate(3f).max(70)
                .life(10, 12).speed(-3.2f, -2.6f).size(.025f, .045f)
                .color(pale, dark).tex(MOTE, 1.6f).fadeLife(.2f, .2f, 1f).build());
        parts.add(particles("liquid bead").at(0, .5f, 0).once(30).burst(0, 1f).max(1).life(26, 26)
                .size(0.22f, 0.22f).grow(0, .2f, .5f, 1f, 1f, .2f)
                .color(alpha(pale, .5f)).solid(GLOW).fadeLife(.15f, .3f, 1f).build());
        // A thin vertical box 1.3 high centred at 0.75, starting after a delay of 18, when the
        // bead is past its midpoint.
        parts.add(particles("drips #detail").box(.04f, 1.3f, .04f).shapeAt(0, .75f, 0).delay(18)
                .rate(.4f).max(10).life(8, 12).gravity(1.5f).size(.012f, .02f)
                .color(glow, pale).tex(MOTE, 1.5f).fadeLife(.1f, .3f, 1f).build());
        parts.add(particles("glint").at(0, 1f, 0).once(40).burst(34, 1f).max(1).life(6, 6)
                .size(0.35f, 0.35f).randomRoll().color(alpha(glow, .9f))
                .tex(FLARE, 2.2f).fadeLife(0, .6f, 1f).build());
        parts.add(at(light("sheen light #detail", 0xFFC8D4E2, 1.5f, 2.5f, .2f), 0, .5f, 0));
        return fx(parts.toArray(new IFXObject[0]));
    }

    /**
     * A two-stage effect. For build = 50 ticks, lines and motes converge and a glow builds. Then
     * every part delayed by build fires together as a sphere, rim, three bands, streaks and a
     * flash. One non-looping light spans both stages.
     */
    private static FX proxy() {
        int core = 0xFFFF3A1A;
        int roar = 0xFFFFD040;
        // build sets the converge window, the delay of every release part and the light timing, so
        // changing it keeps all three in step.
        int build = 50;
        var parts = new ArrayList<IFXObject>();
        parts.add(particles("converging lines").sphere(5f, 0f).once(build).rate(6f).max(110)
                .life(14, 16).speed(-7f, -6f).stretched(5f)
                .size(.03f, .05f).color(core, roar).tex(STREAK, 2f).fadeLife(.2f, .1f, 1f).build());
        parts.add(particles("converging motes #detail").sphere(4f, 0f).once(build).rate(2f).max(50)
                .life(14, 16).speed(-5f, -4.5f).size(.03f, .05f)
                .color(HOT_ORANGE, roar).tex(MOTE, 2f).fadeLife(.2f, .1f, 1f).build());
        // release is the fraction of the light's 74-tick life at which the burst happens: 50/74 ≈
        // 0.676.
        float release = build / (float) (build + 24);
        var fire = light("proxy light", HOT_ORANGE, 7f, 6f, .6f);
        fire.config.setLooping(false);
        fire.config.setLifetime(build + 24);
        // Intensity holds at 0 until ≈0.646 (tick 47.8), rises to 3, jumps to 7 at ≈0.686 (tick
        // 50.7) just after the delayed parts fire, eases to 5.5 by ≈0.736, and then fades to 0 at
        // tick 74.
        fire.config.setIntensity(curve(0f, 0f, release - .03f, 3f, release + .01f, 7f, release + .06f, 5.5f, 1f, 0f));
        parts.add(fire);
        parts.add(particles("building glow").upright().once(build).rate(.5f).max(8).life(10, 10)
                .dims(.5f, 1f).grow(0, .4f, 1f, 1f)
                .color(alpha(HOT_ORANGE, .35f)).tex(GLOW, 1.5f).fadeLife(.3f, .4f, .8f).build());
        parts.add(particles("sphere body").once(60).delay(build).burst(0, 1f).max(1).life(45, 45)
                .size(4f, 4f).grow(0, .05f, .12f, .95f, 1f, 1.1f)
                .color(alpha(HOT_ORANGE, .3f)).tex(GLOW, 1.2f).fadeLife(0f, .92f, 1f).build());
        parts.add(particles("sphere rim").once(60).delay(build).burst(0, 1f).max(1).life(45, 45)
                .size(4.2f, 4.2f).grow(0, .05f, .12f, .95f, 1f, 1.1f)
                .color(alpha(roar, .7f)).tex(RING, 1.5f).fadeLife(0f, .92f, 1f).build());
        // Each row is {X degrees, Y degrees}: one flat band, one tilted 62°, and one tilted 62°
        // and turned 90° about Y.
        float[][] bands = {{0, 0}, {62, 0}, {62, 90}};
        for (int i = 0; i < bands.length; i++) {
            // Only band 0 uses the roar colour. The two tilted bands use core.
            var band = particles("band " + i).flatLocal().once(60).delay(build).burst(0, 1f).max(1).life(45, 45)
                    .size(4.4f, 4.4f).grow(0, .05f, .12f, .95f, 1f, 1.1f)
                    .color(alpha(i == 0 ? roar : core, .6f)).tex(RING, 1.5f).fadeLife(0f, .92f, 1f).build();
            // Y is applied before X here, so a band is first turned about Y and then tilted about
            // X.
            band.transform().localRotation(new Quaternionf()
                    .rotateY((float) Math.toRadians(bands[i][1]))
                    .rotateX((float) Math.toRadians(bands[i][0])));
            parts.add(band);
        }
        parts.add(particles("burst streaks").sphere(0.3f, 1f).once(30).delay(build).burst(0, 40f).max(42)
                .life(8, 14).speed(10, 16).slow(0, 1, 1, .2f).stretched(3f)
                .size(.04f, .06f).color(core, roar).tex(STREAK, 2.2f).fadeLife(0f, .5f, 1f).build());
        parts.add(particles("burst flash").once(12).delay(build).burst(0, 1f).max(1).life(8, 8)
                .size(1.6f, 1.6f).grow(0, .4f, .3f, 1.2f, 1f, 1.5f)
                .color(alpha(0xFFFFF0C0, .9f)).tex(GLOW, 2f).fadeLife(0f, .7f, 1f).build());
        return fx(parts.toArray(new IFXObject[0]));
    }

    /**
     * Every emitter is single-shot. The body glow, ash and glint fire early (ash and body at
     * offset 0, glint at 4), and the dust cloud bursts at offset 2. The silver vapour is set by
     * bursts(4, 6f, 5, 4) and drifts upward at 1.4.
     */
    private static FX mercuryResurrectionEvaporate() {
        int ash = 0xFF8C8478;
        int dust = 0xFFB8AE9C;
        int pale = 0xFFD9DEE6;
        return fx(
            particles("fading body").at(0, 0.95f, 0).upright().once(30).burst(0, 1f).max(1).life(26, 26)
                .dims(0.45f, 1f).grow(0, 1f, .6f, .9f, 1f, .4f)
                .color(alpha(pale, .5f)).tex(GLOW, 1.3f).fadeLife(0f, .8f, .6f).build(),
            particles("crumbling ash").box(0.6f, 1.8f, 0.6f).shapeAt(0, 0.9f, 0).once(30).burst(0, 40f).max(42)
                .life(18, 30).speed(0.1f, 0.4f).gravity(1.2f).size(.03f, .06f).randomRoll()
                .color(ash, dust).solid(SMOKE).fadeLife(0f, .5f, .9f).world().build(),
            particles("dust cloud").box(0.5f, 1.4f, 0.5f).shapeAt(0, 0.7f, 0).once(40).burst(2, 8f).max(10)
                .life(24, 36).speed(0.2f, 0.5f).drift(0, 0.3f, 0).size(0.30f, 0.45f)
                .grow(0, .6f, 1f, 1.5f).randomRoll().spin(-2f, 2f)
                .color(alpha(dust, .45f)).solid(SMOKE).fadeLife(.1f, .6f, .5f).world().build(),
            particles("silver vapour").box(0.6f, 1.6f, 0.6f).shapeAt(0, 0.9f, 0).once(40).bursts(4, 6f, 5, 4).max(40)
                .life(20, 30).drift(0, 1.4f, 0).noise(.05f, .6f).size(.12f, .2f)
                .grow(0, .5f, 1f, 1.4f).randomRoll().color(alpha(pale, .5f))
                .tex(WISP, 1.3f).fadeLife(.1f, .6f, .8f).world().build(),
            particles("glint").at(0, 1f, 0).once(10).burst(4, 1f).max(1).life(8, 8)
                .size(0.5f, 0.5f).randomRoll().color(alpha(pale, .8f))
                .tex(FLARE, 2f).fadeLife(0, .6f, 1f).build());
    }

    /**
     * Shared aura builder. gold and pale colour the glow, halo, sigil, waves and light. life is
     * the colour-over-life key list for both aging mote emitters. name labels the light. cross
     * adds the crossed-sword emblem.
     */
    private static FX aura(String name, int gold, int pale, int[] life, boolean cross) {
        // The list is copied into an ArrayList because List.of is immutable and the cross branch
        // must append to it.
        var parts = new ArrayList<IFXObject>(List.of(
                particles("radiance #core").at(0, 1f, 0).upright().rate(.25f).max(6).life(20, 20)
                    .dims(0.75f, 1.35f).color(alpha(gold, .28f)).tex(GLOW, 1.4f).fadeLife(.35f, .4f, .6f).build(),
                particles("halo #core").flat().at(0, 2.15f, 0).loop(30).burst(0, 1f).max(2).life(30, 30)
                    .size(0.32f, 0.32f).spin(1.5f, 1.5f).color(alpha(pale, .85f))
                    .tex(RING, 1.8f).fadeLife(.2f, .2f, 1f).build(),
                particles("sigil #ground").flat().at(0, 0.05f, 0).loop(60).burst(0, 1f).max(2).life(60, 60)
                    .size(1.1f, 1.1f).spin(0.5f, 0.5f).color(alpha(gold, .4f))
                    .tex(SIGIL, 1.4f).fadeLife(.25f, .25f, 1f).build(),
                particles("rising light #core").circle(0.45f, .3f).shapeAt(0, 0.1f, 0).upright().rate(.7f).max(20).life(14, 20)
                    .drift(0, 2.2f, 0).dims(.04f, .35f).color(alpha(pale, .6f), alpha(gold, .6f))
                    .tex(STREAK, 1.6f).fadeLife(.2f, .5f, .9f).build(),
                particles("glory wave #radius").flat().at(0, 0.04f, 0).loop(16).burst(0, 1f).max(2).life(16, 16)
                    .size(1.11f, 1.11f).grow(0, .02f, 1f, 1f)
                    .color(alpha(gold, .3f)).tex(SHOCKWAVE, 1.3f).fadeLife(.05f, .5f, .8f).build(),
                particles("wave edge #radius #detail").flat().at(0, 0.06f, 0).loop(16).burst(0, 1f).max(2).life(16, 16)
                    .size(1f, 1f).grow(0, .02f, 1f, 1f)
                    .color(alpha(pale, .35f)).tex(RING, 1.5f).fadeLife(.05f, .4f, .8f).build(),
                particles("aging motes #area").circle(0.45f, 1f).rate(5f).max(260).life(40, 60)
                    .drift(0, .8f, 0).noise(.06f, .4f).size(.04f, .07f)
                    .color(0xFFFFFFFF).colorLife(over(life)).tex(MOTE, 1.6f).world().build(),
                particles("aging motes near").sphere(1.2f, 1f).shapeAt(0, 1f, 0).rate(.8f).max(50)
                    .life(30, 45).drift(0, .6f, 0).noise(.04f, .5f).size(.03f, .05f)
                    .color(0xFFFFFFFF).colorLife(over(life)).tex(MOTE, 1.8f).world().build(),
                at(light(name, gold, 3f, 6f, .4f), 0, 1.2f, 0)));
        // Two sword sprites at 2.75, above the halo at 2.15, rolled +45° and -45°, plus a faint
        // glow behind them. All three share a 30-tick loop and life, the same as the halo.
        if (cross) {
            for (int i = 0; i < 2; i++) {
                parts.add(particles("crossed sword " + i + " #core").at(0, 2.75f, 0).loop(30).burst(0, 1f).max(2).life(30, 30)
                        .dims(0.11f, 0.44f).roll(i == 0 ? 45f : -45f)
                        .color(alpha(gold, .55f)).tex(SWORD, 1.05f).fadeLife(.2f, .2f, 1f).build());
            }
            parts.add(particles("sword glow #core").at(0, 2.75f, 0).loop(30).burst(0, 1f).max(2).life(30, 30)
                    .size(0.4f, 0.4f).color(alpha(gold, .1f)).tex(GLOW, 1.1f).fadeLife(.2f, .2f, 1f).build());
        }
        return fx(parts.toArray(new IFXObject[0]));
    }

    /**
     * Two tilted rings of radius 0.68. Each is built from a flat ring sprite, an orbiting streak
     * stream and orbiting motes, and the two rings turn in opposite directions.
     */
    private static FX globeOfTwilight(boolean shell) {
        int glow = 0xFFF97D37;
        int pale = 0xFFFFD9A8;
        int rim = 0xFFDA5F61;
        var parts = new ArrayList<IFXObject>();
        parts.add(particles("heart glow").rate(.2f).max(5).life(24, 24)
                .size(.55f, .55f).color(alpha(glow, .22f)).tex(GLOW, 1.3f).fadeLife(.3f, .3f, 1f).build());
        float r = 0.68f;
        for (int i = 0; i < 2; i++) {
            // spin is +1 for ring 0 and -1 for ring 1, so the orbit speed becomes 5 and -5.
            float spin = i == 0 ? 1f : -1f;
            // Ring 0 is tilted 35° about X. Ring 1 is first turned 90° about Y and then tilted
            // -35°, so the two rings cross.
            Quaternionf tilt = new Quaternionf()
                    .rotateY((float) Math.toRadians(i * 90))
                    .rotateX((float) Math.toRadians(i == 0 ? 35 : -35));
            var band = particles("ring " + i).flatLocal().loop(40).burst(0, 1f).max(2).life(40, 40)
                    .size(r, r).color(alpha(i == 0 ? pale : TW_MAUVE, .45f))
                    .tex(RING, 1.4f).fadeLife(.25f, .25f, 1f).build();
            // The band takes the tilt instance itself, and the stream and motes each get a new
            // copy, so no transform shares one quaternion object.
            band.transform().localRotation(tilt);
            parts.add(band);
            var stream = particles("ring " + i + " stream").circle(r, 0f).rate(4f).max(80).life(10, 16)
                    .orbit(5f * spin).stretched(2.2f).size(.012f, .02f)
                    .color(pale, i == 0 ? glow : rim).tex(STREAK, 1.8f).fadeLife(.15f, .5f, 1f).build();
            stream.transform().localRotation(new Quaternionf(tilt));
            parts.add(stream);
            var motes = particles("ring " + i + " motes #detail").circle(r, .05f).rate(2f).max(50).life(14, 22)
                    .orbit(5f * spin).size(.012f, .02f).color(pale, glow)
                    .tex(MOTE, 1.8f).fadeLife(.15f, .5f, 1f).build();
            motes.transform().localRotation(new Quaternionf(tilt));
            parts.add(motes);
        }
        // Only the full globe gets the body (0.5) and rim (0.525) sprites. They are sized just
        // inside the rings.
        if (shell) {
            parts.add(particles("sphere body").rate(.2f).max(5).life(24, 24)
                    .size(.5f, .5f).color(alpha(TW_VIOLET, .12f)).tex(GLOW, 1.1f).fadeLife(.3f, .3f, 1f).build());
            parts.add(particles("sphere rim").rate(.2f).max(5).life(24, 24)
                    .size(.525f, .525f).color(alpha(TW_CORAL, .25f)).tex(RING, 1.4f).fadeLife(.3f, .3f, 1f).build());
        }
        parts.add(light("globe light #detail", glow, 2f, 1.5f, .3f));
        return fx(parts.toArray(new IFXObject[0]));
    }

    /**
     * A quick 6-tick collapse: a shell and rim a little larger than the globe's own body and rim,
     * and motes drawn inward by negative speed from a sphere of radius 1.
     */
    private static FX globeOfTwilightClosing() {
        return fx(
            particles("shell").once(6).burst(0, 1f).max(1).life(6, 6)
                .size(1f, 1f).color(alpha(TW_VIOLET, .16f)).tex(GLOW, 1.1f).fadeLife(.3f, .4f, 1f).build(),
            particles("rim").once(6).burst(0, 1f).max(1).life(6, 6)
                .size(1.05f, 1.05f).color(alpha(TW_CORAL, .55f)).tex(RING, 1.4f).fadeLife(.3f, .4f, 1f).build(),
            particles("drawn motes #detail").sphere(1f, 0f).once(6).burst(0, 6f).max(8).life(6, 8)
                .speed(-0.6f, -0.4f).size(.012f, .02f).color(TW_GOLD, TW_CORAL)
                .tex(MOTE, 1.8f).fadeLife(.1f, .4f, 1f).build());
    }

    /**
     * A looping buff aura of motes rising at 1.6 from a ground circle and faster sparks rising at
     * 3 inside a body-sized box.
     */
    private static FX twilightAccelerate() {
        return fx(
            particles("rising motes").circle(0.45f, 1f).shapeAt(0, 0.1f, 0).rate(1.2f).max(50)
                .life(20, 30).drift(0, 1.6f, 0).noise(.04f, .6f).size(.025f, .045f)
                .color(TW_ORANGE, TW_CORAL).tex(MOTE, 1.8f).fadeLife(.15f, .5f, 1f).build(),
            particles("rising sparks #detail").box(0.7f, 1.6f, 0.7f).shapeAt(0, 0.9f, 0).rate(.6f).max(20)
                .life(8, 12).drift(0, 3f, 0).stretched(2f).size(.012f, .02f)
                .color(TW_GOLD, TW_ROSE).tex(STREAK, 1.8f).fadeLife(0f, .5f, 1f).build());
    }

    /**
     * The enemy's version of the twilight acceleration effect, in greys. Ash and motes spawn in
     * thin boxes about 3 up and drift downward, rings sink by -2.6 from 2.5, and a dark ring and
     * haze stay at the body.
     */
    private static FX twilightAccelerateEnemy() {
        int dark = 0xFF8C8C8C;
        int deep = 0xFF5E5E5E;
        int grey = 0xFFC8C8C8;
        return fx(
            particles("falling ash").box(1.8f, .3f, 1.8f).shapeAt(0, 3f, 0).rate(4f).max(160)
                .life(26, 36).drift(0, -1.5f, 0).noise(.06f, .6f).size(.05f, .09f).randomRoll().spin(-4f, 4f)
                .color(alpha(dark, .9f), alpha(deep, .9f)).solid(SMOKE).fadeLife(.1f, .3f, 1f).build(),
            particles("falling grey motes").box(1.6f, .3f, 1.6f).shapeAt(0, 2.9f, 0).rate(2.5f).max(90)
                .life(22, 30).drift(0, -1.9f, 0).size(.035f, .06f)
                .color(alpha(grey, .75f)).tex(MOTE, 1.4f).fadeLife(.1f, .3f, 1f).build(),
            particles("sinking rings").flat().at(0, 2.5f, 0).loop(10).burst(0, 1f).max(4).life(30, 30)
                .size(0.9f, 0.9f).drift(0, -2.6f, 0).grow(0, .8f, 1f, 1.15f)
                .color(alpha(grey, .6f)).tex(RING, 1.3f).fadeLife(.1f, .3f, 1f).build(),
            particles("ground ring #ground").flat().at(0, 0.05f, 0).loop(20).burst(0, 1f).max(2).life(20, 20)
                .size(1.1f, 1.1f).grow(0, .6f, 1f, 1.3f)
                .color(alpha(dark, .5f)).tex(SHOCKWAVE, 1.2f).fadeLife(.1f, .5f, 1f).build(),
            particles("grey haze").at(0, 1f, 0).upright().rate(.25f).max(8).life(30, 30)
                .dims(.9f, 1.6f).color(alpha(deep, .4f)).solid(GLOW).fadeLife(.3f, .3f, 1f).build(),
            particles("dull glow").at(0, 1f, 0).upright().rate(.2f).max(6).life(30, 30)
                .dims(.8f, 1.4f).color(alpha(grey, .18f)).tex(GLOW, 1.1f).fadeLife(.3f, .3f, 1f).build());
    }

    /**
     * Draws seven curved lines, each built from 12 beam segments placed one after another along a
     * bent path from height 0 to 1. Each segment starts one tick after the last, so the line grows
     * upward. The first four lines also get a wider glow beam per segment.
     */
    private static FX skillRevoke() {
        int core = 0xFFFF8A7A;
        int end = 0xFFFF2A2A;
        var parts = new ArrayList<IFXObject>();
        // With 7 lines of 12 segments, plus 12 halos for each of the first 4 lines, this adds 132
        // beams.
        int lines = 7, segs = 12;
        // Consecutive lines are turned by the golden angle, about 2.4 radians, so their directions
        // do not line up.
        float ga = (float) (Math.PI * (3 - Math.sqrt(5)));
        for (int i = 0; i < lines; i++) {
            float angle = i * ga;
            // i*5%7 takes each value from 0 to 6 once (0, 5, 3, 1, 6, 4, 2), so every line has a
            // different bow between 0.12 and 0.28. For example, i=1 gives 0.12 + 0.16*5/6 ≈ 0.253.
            float bow = 0.12f + 0.16f * (i * 5 % 7) / 6f;
            float sx = (float) Math.cos(angle), sz = (float) Math.sin(angle);
            // Odd lines use the S-shaped path in revokePoint, and even lines use the single arch.
            boolean lag = i % 2 == 1;
            String tag = i < 4 ? " #fixed" : " #fixed #fine";
            // Start phases are 0, 3, 2, 1, 0, 3, 2, so the lines begin growing at staggered ticks.
            int phase = i * 3 % 4;
            Vector3f prev = revokePoint(0, bow, sx, sz, lag);
            for (int s = 0; s < segs; s++) {
                Vector3f cur = revokePoint((s + 1f) / segs, bow, sx, sz, lag);
                // span is the offset from the previous point, and it becomes the beam end because
                // the beam is placed at prev.
                Vector3f span = new Vector3f(cur).sub(prev);
                // Width follows a sine over the segments: about 0.115 at the ends and 0.219 in the
                // middle (s=5 and s=6), so the lines taper at both ends.
                float w = 0.22f * (0.45f + 0.55f * (float) Math.sin(Math.PI * (s + .5f) / segs));
                var beam = beam("line " + i + " " + s + tag, w,
                        over(alpha(core, 0), alpha(core, .95f), alpha(end, .85f), alpha(CRIMSON, .5f), alpha(BLOOD_RED, 0)),
                        1.6f, 14, false);
                beam.getConfig().getEnd().set(span);
                // Segment s starts phase + s ticks late, so each line grows from the bottom up.
                beam.getConfig().setStartDelay(phase + s);
                parts.add(at(beam, prev.x, prev.y, prev.z));
                if (i < 4) {
                    var halo = beam("line glow " + i + " " + s + " #fixed #fine", w * 2.5f,
                            over(alpha(end, 0), alpha(end, .3f), alpha(CRIMSON, .2f), alpha(BLOOD_RED, 0)),
                            1.1f, 16, false);
                    // The halo gets its own copy of span, so the two beams do not share one
                    // vector.
                    halo.getConfig().getEnd().set(new Vector3f(span));
                    halo.getConfig().setStartDelay(phase + s);
                    parts.add(at(halo, prev.x, prev.y, prev.z));
                }
                // The next segment starts from the end of this one. This keeps the line
                // continuous.
                prev = cur;
            }
        }
        return fx(parts.toArray(new IFXObject[0]));
    }

    /**
     * Maps t (used directly as the height y) to a point pushed out along (sx, sz). Without lag,
     * the push is 4·bow·t(1-t), an arch that is 0 at both ends and reaches bow at t=0.5. With lag
     * it is 0.8·bow·sin(2πt), reaching +0.8·bow at t=0.25 and -0.8·bow at t=0.75. Every line
     * therefore starts near (0,0,0) and ends near (0,1,0).
     */
    private static Vector3f revokePoint(float t, float bow, float sx, float sz, boolean lag) {
        float drift = lag
                ? bow * 0.8f * (float) Math.sin(Math.PI * 2 * t)
                : bow * 4f * t * (1 - t);
        return new Vector3f(sx * drift, t, sz * drift);
    }

    /**
     * A single-shot snap in reds. The flash, sparks and ring burst at offset 0, and the motes
     * linger for up to 22 ticks.
     */
    private static FX skillRevokeTorn() {
        int red = 0xFFFF2A2A;
        return fx(
            particles("flash").once(10).burst(0, 1f).max(1).life(7, 7)
                .size(0.8f, 0.8f).grow(0, .5f, .3f, 1.2f, 1f, 1.4f)
                .color(alpha(red, .6f)).tex(GLOW, 1.6f).fadeLife(0f, .7f, 1f).build(),
            particles("torn sparks").sphere(0.4f, 1f).once(14).burst(0, 26f).max(28).life(8, 14)
                .speed(4, 8).slow(0, 1, 1, .2f).stretched(2.4f)
                .size(.025f, .045f).color(0xFFFF8A7A, CRIMSON).tex(STREAK, 2f).fadeLife(0f, .5f, 1f).build(),
            particles("snapping ring").once(12).burst(0, 1f).max(1).life(9, 9)
                .size(0.7f, 0.7f).grow(0, .5f, 1f, 1.6f)
                .color(alpha(CRIMSON, .6f)).tex(RING, 1.5f).fadeLife(0f, .6f, .8f).build(),
            particles("red motes #detail").sphere(0.5f, 1f).once(25).burst(0, 12f).max(14)
                .life(14, 22).speed(0.8f, 1.6f).slow(0, 1, 1, .1f).size(.02f, .035f)
                .color(red, BLOOD_RED).tex(MOTE, 1.8f).fadeLife(0f, .5f, .9f).build());
    }

    /**
     * A square cage with a half-width e of 0.55 and a height h of 0.9. Beads drip from 16 points
     * around the top edge, drops fall from the roof and glints flash on the walls. A splash, a
     * pool and a closing burst of glints mark it forming.
     */
    private static FX mercuryCage() {
        int water = 0xFFCBD3DC;
        int pale = 0xFF8C96A2;
        int glint = 0xFFF4F7FA;
        float e = 0.55f, h = 0.9f;
        var parts = new ArrayList<IFXObject>();
        // four points along each side of the cage's top edge
        float[][] top = new float[16][];
        for (int i = 0; i < 4; i++) {
            // t steps through -0.55, -0.275, 0 and 0.275 and never reaches +0.55.
            float t = -e + i * e / 2;
            // The four lines walk the top edge one side at a time. Each side starts at a different
            // corner and stops one step short of the next, so the 16 points cover each corner once
            // and never repeat one.
            top[i] = new float[]{t, -e};
            top[4 + i] = new float[]{e, t};
            top[8 + i] = new float[]{-t, e};
            top[12 + i] = new float[]{-e, -t};
        }
        for (int i = 0; i < top.length; i++) {
            // Every bead emitter waits a delay of 12, the same as the wall glints, and drifts down
            // at 0.9 from the edge height h.
            parts.add(particles("beads " + i + " #detail").at(top[i][0], h, top[i][1]).delay(12)
                    .rate(.12f).max(4).life(20, 28).drift(0, -0.9f, 0)
                    .size(.008f, .013f).color(glint, water).tex(MOTE, 1.6f).fadeLife(.1f, .2f, 1f).build());
        }
        // A flat box the size of the roof at height h. Its drops start after 15 ticks and are
        // pulled down by gravity instead of drift.
        parts.add(particles("roof drops #detail").box(e * 2, .001f, e * 2).shapeAt(0, h, 0).delay(15)
                .rate(.5f).max(24).life(16, 22).gravity(2.2f).stretched(1.4f)
                .size(.006f, .01f).color(glint, water).tex(MOTE, 1.5f).fadeLife(.05f, .25f, 1f).build());
        // The two glint emitters use boxes that are thin in z and thin in x, forming two crossed
        // vertical planes through the centre, each covering the full height.
        parts.add(particles("glints ns").box(e * 2, h, .001f).shapeAt(0, h / 2, 0).delay(12)
                .rate(.3f).max(10).life(5, 9)
                .size(.02f, .035f).randomRoll().color(alpha(glint, .9f))
                .tex(FLARE, 2f).fadeLife(.2f, .5f, 1f).build());
        parts.add(particles("glints ew").box(.001f, h, e * 2).shapeAt(0, h / 2, 0).delay(12)
                .rate(.3f).max(10).life(5, 9)
                .size(.02f, .035f).randomRoll().color(alpha(glint, .9f))
                .tex(FLARE, 2f).fadeLife(.2f, .5f, 1f).build());
        parts.add(at(light("cage sheen", 0xFFC8D4E2, 1.6f, .7f, .15f), 0, h / 2, 0));
        parts.add(particles("splash").circle(e, .15f).once(24).burst(0, 40f).max(42).life(12, 20)
                .speed(.1f, .25f).drift(0, .9f, 0).gravity(1.6f).size(.01f, .018f)
                .color(glint, pale).tex(MOTE, 1.8f).fadeLife(0f, .4f, 1f).build());
        parts.add(particles("pool").flat().at(0, .02f, 0).once(24).burst(0, 1f).max(1).life(18, 18)
                .size(.62f, .62f).grow(0, .2f, .4f, .9f, 1f, 1.05f)
                .color(alpha(pale, .6f)).tex(SHOCKWAVE, 1.3f).fadeLife(0f, .6f, .8f).build());
        // Closing glints burst at offset 12 inside a 20-tick window, in step with the 12-tick
        // delay of the beads and wall glints.
        parts.add(particles("closing glints").box(e * 2, h, e * 2).shapeAt(0, h / 2, 0).once(20).burst(12, 14f)
                .max(16).life(6, 10).size(.025f, .04f).randomRoll().color(alpha(glint, .9f))
                .tex(FLARE, 2.2f).fadeLife(0, .5f, 1f).build());
        parts.add(at(flashLight("forming light", 0xFFD9E2EE, 4f, .9f, .4f, 18), 0, h / 2, 0));
        return fx(parts.toArray(new IFXObject[0]));
    }

    /**
     * A lit box. Two steady lights sit at the crown and the ground, four flickering wall lights
     * stand around it, faint light shafts rise from the floor, and motes drift in the box. A
     * 24-tick flashLight adds a brighter light as it rises.
     */
    private static FX guardianBox() {
        var parts = new ArrayList<IFXObject>();
        parts.add(at(light("crown light", DAWN_LIGHT, 5f, 1.7f, 1.1f), 0, .65f, 0));
        parts.add(at(light("ground light", DAWN, 4f, 1.4f, .8f), 0, .05f, 0));
        // The four points lie on the x and z axes at 0.72, so the wall lights sit at the middle of
        // each side, not at the corners.
        float[][] corners = {{.72f, 0}, {-.72f, 0}, {0, .72f}, {0, -.72f}};
        for (int i = 0; i < corners.length; i++) {
            // The flicker speed is 2 + i, giving 2, 3, 4 and 5, so the four wall lights do not
            // flicker in step.
            parts.add(flickering(at(
                    light("wall light " + i + " #detail", SUN_GOLD, 3f, 1.1f, .9f),
                    corners[i][0], .3f, corners[i][1]), .12f, 2 + i));
        }
        parts.add(particles("light shafts").box(1.7f, .001f, 1.7f).shapeAt(0, .02f, 0).rate(.6f).max(16)
                .life(30, 45).drift(0, .12f, 0).dims(.06f, .9f)
                .color(alpha(DAWN_LIGHT, .12f), alpha(CALM_LIGHT, .12f)).tex(STREAK, 1.3f).fadeLife(.35f, .4f, 1f).build());
        parts.add(particles("drifting motes #detail").box(1.8f, .9f, 1.8f).shapeAt(0, .45f, 0).rate(2f).max(80)
                .life(40, 60).drift(0, .05f, 0).noise(.01f, .3f).size(.006f, .011f)
                .color(DAWN_LIGHT, SUN_GOLD).tex(MOTE, 1.7f).fadeLife(.3f, .4f, 1f).build());
        parts.add(at(flashLight("raising light", DAWN_LIGHT, 7f, 2f, 1.2f, 24), 0, .3f, 0));
        return fx(parts.toArray(new IFXObject[0]));
    }

    /**
     * A jolt followed by a held state. The flash, arcs and ring burst at offset 0 within a 20-tick
     * window, while the shell glow loops. Crackle starts after a delay of 8 and the stilled motes
     * after 4.
     */
    private static FX twilightHeld() {
        return fx(
            particles("jolt flash #core").once(20).burst(0, 1f).max(1).life(6, 6)
                .dims(0.8f, 1.3f).color(alpha(TW_PEACH, .55f)).tex(GLOW, 1.6f).fadeLife(0f, .3f, 1f).build(),
            particles("jolt arcs").sphere(0.45f, 1f).once(20).burst(0, 16f).max(16).life(3, 6)
                .speed(2f, 4f).slow(0, 1, 1, .2f).stretched(2.5f)
                .size(.012f, .02f).color(0xFFFFFFFF, TW_GOLD).tex(STREAK, 2f).fadeLife(0f, .4f, 1f).build(),
            particles("jolt ring").flat().once(20).burst(0, 1f).max(1).life(8, 8)
                .size(0.3f, 0.3f).grow(0, 1f, 1f, 4.5f)
                .color(alpha(TW_CORAL, .6f)).tex(RING, 1.6f).fadeLife(0f, .5f, .8f).build(),
            particles("held shell #core").upright().rate(.2f).max(4).life(30, 30)
                .dims(0.65f, 1.15f).color(alpha(TW_CORAL, .16f), alpha(TW_GOLD, .16f))
                .tex(GLOW, 1.2f).fadeLife(.4f, .4f, .7f).build(),
            particles("crackle").sphere(0.42f, 1f).delay(8).rate(1.2f).max(10).life(2, 4)
                .stretched(1.5f).randomRoll().size(.01f, .018f)
                .color(0xFFFFFFFF, TW_PEACH).tex(STREAK, 2f).fadeLife(0f, .5f, 1f).build(),
            particles("stilled motes").box(0.9f, 1.1f, 0.9f).delay(4).rate(1.5f).max(40).life(30, 45)
                .size(.008f, .014f).color(TW_PEACH, TW_ORANGE).tex(MOTE, 1.7f).fadeLife(.3f, .4f, 1f).build());
    }

    /**
     * The reverse of the evaporation effect. Streaks converge with negative speed from a sphere of
     * radius 2.2 for 12 to 14 ticks, then the pool bursts at offset 10 and the splash and rising
     * column at offset 12, near the end of that convergence.
     */
    private static FX mercuryResurrectionReborn() {
        int pale = 0xFFD9DEE6;
        int quick = 0xFFA9B2BE;
        return fx(
            particles("gathering mercury").sphere(2.2f, 0f).shapeAt(0, 0.9f, 0).once(14).burst(0, 30f).max(32)
                .life(12, 14).speed(-3.4f, -2.8f).stretched(2f).size(.03f, .05f)
                .color(pale, quick).tex(STREAK, 2f).fadeLife(.2f, .1f, 1f).build(),
            particles("pool").flat().at(0, 0.04f, 0).once(30).burst(10, 1f).max(1).life(20, 20)
                .size(1.11f, 1.11f).grow(0, .2f, .4f, .8f, 1f, 1f)
                .color(alpha(quick, .7f)).tex(SHOCKWAVE, 1.4f).fadeLife(0f, .6f, .8f).build(),
            particles("splash").circle(0.3f, 1f).shapeAt(0, 0.1f, 0).once(30).burst(12, 22f).max(24)
                .life(12, 20).speed(1.5f, 3f).drift(0, 2.5f, 0).gravity(6f).size(.04f, .07f)
                .color(pale, quick).tex(MOTE, 2f).fadeLife(0f, .5f, 1f).world().build(),
            particles("rising column").at(0, 0.95f, 0).upright().once(30).burst(12, 1f).max(1).life(18, 18)
                .dims(0.4f, 1.1f).grow(0, .3f, .3f, 1f, 1f, .8f)
                .color(alpha(pale, .6f)).tex(GLOW, 1.6f).fadeLife(0f, .7f, .7f).build()
        );
    }

    /**
     * hi, mid and lo run from the core colour to the haze. span scales particle rates and caps,
     * and lit adds a flickering ground light.
     */
    private static FX skyRay(int hi, int mid, int lo, float span, boolean lit) {
        // Any span below 1 widens every beam, box and radius by 1.5. The twilight rays use 0.4 and
        // get this factor.
        float k = span < 1 ? 1.5f : 1f;
        var big = beam("core #length", 1.8f * k, color(alpha(hi, .8f)), 1.4f, 40, true);
        // The core width moves over its life between 1.56k and 1.98k around the base of 1.8k. With
        // k = 1.5 that becomes 2.34 to 2.97.
        big.getConfig().setWidth(curve(0f, 1.65f * k, .3f, 1.98f * k, .55f, 1.56f * k, .8f, 1.92f * k, 1f, 1.65f * k));
        var aura = beam("glow #length", 5.1f * k, color(alpha(mid, .26f)), 1.1f, 30, true);
        // The glow beam's width curve ranges from 4.65k to 5.7k over its life.
        aura.getConfig().setWidth(curve(0f, 4.65f * k, .4f, 5.7f * k, .7f, 4.95f * k, 1f, 4.65f * k));
        var parts = new ArrayList<IFXObject>(List.of(
            big,
            aura,
            beam("haze #length #detail", 10.8f * k, color(alpha(lo, .1f)), 1f, 40, true),
            particles("pouring light #span").upright().box(1.65f * k, 1f, 1.65f * k).shapeAt(0, .5f, 0).rate(4f * span).max((int) (140 * span))
                .life(10, 16).drift(0, 30f, 0).dims(0.2f * k, 1.8f)
                .color(alpha(hi, .6f), alpha(mid, .6f))
                .tex(STREAK, 1.3f).fadeLife(.2f, .4f, .8f).build(),
            particles("falling light #span").box(3f * k, 1f, 3f * k).shapeAt(0, .5f, 0).rate(1.2f * span).max((int) (60 * span))
                .life(20, 30).drift(0, 5f, 0).noise(.04f, .5f).size(.04f, .07f)
                .color(hi, mid).tex(MOTE, 1.4f).fadeLife(.2f, .4f, .9f).build(),
            particles("pool #tip").flat().at(0, 1f, 0).rate(.25f).life(16, 16).max(5)
                .size(4.8f * k, 5.7f * k).color(alpha(mid, .25f))
                .tex(GLOW, 1f).fadeLife(.3f, .4f, .9f).build(),
            particles("ripple #tip").flat().at(0, 1f, 0).loop(20).burst(0, 1f).max(2).life(20, 20)
                .size(3.33f * k, 3.33f * k).grow(0, .6f, 1f, 2.2f)
                .color(alpha(hi, .4f)).tex(RING, 1.2f).fadeLife(.1f, .6f, .7f).build(),
            particles("rising motes #tip #detail").circle(4.8f * k, 1f).at(0, 1f, 0).rate(span).max((int) (30 * span))
                .life(20, 30).drift(0, -1.5f, 0).noise(.05f, .6f).size(.03f, .06f)
                .color(hi, mid).tex(MOTE, 1.4f).fadeLife(.2f, .5f, .9f).world().build()));
        // The ground light is placed at height 1 alongside the #tip pool and ripples, and has a
        // radius of 12k: 12 for dawn rays and 18 for the lit twilight ray.
        if (lit) {
            var puddle = light("ground light #tip #detail", mid, 6f, 12f * k, .7f);
            puddle.transform().localPosition(new Vector3f(0, 1f, 0));
            // The flicker is set directly on the config here rather than through flickering(),
            // because this light is positioned with its own transform call.
            puddle.config.setFlicker(.12f);
            puddle.config.setFlickerSpeed(3f);
            parts.add(puddle);
        }
        return fx(parts.toArray(new IFXObject[0]));
    }
}
