package net.prinovan.lotm.client.fx;

import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.emitter.beam.BeamEmitter;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;
import com.lowdragmc.photon.client.gameobject.light.LightObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.prinovan.lotm.util.LOTMFX;

import org.joml.Vector3f;

/**
 * A single continuous beam. The near end is a flaring mouth; the far end has a
 * glare, sparks and a flickering light.
 *
 * All six kinds are the one beam and differ only in color, so the shared shape is
 * built once here and each kind in register only picks its colors.
 */
@OnlyIn(Dist.CLIENT)
final class BeamEffects {

    private BeamEffects() {}

    static void register(Map<ResourceLocation, Supplier<FX>> effects) {
        // Each supplier builds a fresh FX on every call, so an effect is rebuilt each time it is
        // fetched rather than shared.
        effects.put(LOTMFX.BEAM_GOLD,     () -> beamOf(0xFFFFF6D8, 0xFFFFC23A, 0xFFFF8A1E));    // pale core, amber fire
        effects.put(LOTMFX.BEAM_TWILIGHT, () -> beamOf(0xFFFFD9A8, 0xFFF86F51, 0xFF66487A));    // peach core, coral, dusky violet haze
        effects.put(LOTMFX.BEAM_FIRE,     () -> beamOf(0xFFFFE8B8, 0xFFFF7A1A, 0xFFC0300A));    // pale core, orange, deep red
        effects.put(LOTMFX.BEAM_GAMMA,    () -> beamOf(0xFFF4E8FF, 0xFFB070FF, 0xFF6A2EC8));    // lavender core, violet, purple haze
        effects.put(LOTMFX.BEAM_GREEN,    () -> beamOf(0xFFE8FFE8, 0xFF4CFF5A, 0xFF128A2A));    // pale core, green, deep green haze
        effects.put(LOTMFX.BEAM_WHITE,    () -> beamOf(0xFFFFFFFF, 0xFFEEF4FF, 0xFFB8CCFF));    // white core, ice glow
    }

    /**
     * @param core the hot centre, usually near white
     * @param glow the body colour
     * @param deep colour of the wide low-density haze at the edges of the beam
     */
    private static FX beamOf(int core, int glow, int deep) {
        // Parts are added mouth first, then pulses, then tip; this list order is the order the FX
        // receives them.
        List<IFXObject> parts = new ArrayList<>();

        // ── the beam itself ──────────────────────────────────────────────
        var coreBeam = (BeamEmitter) FXKit.beam("line #length #thick", 0.12f,
            NumberFunction.color(FXKit.alpha(core, 0.75f)), 1.2f, 10, true);
        // thin line whose width wobbles slightly along its length
        coreBeam.getConfig().setWidth(FXKit.curve(0, 0.10f, 0.25f, 0.13f, 0.5f, 0.10f, 0.75f, 0.12f, 1, 0.10f));

        // a fatter copy around the core, so the beam has a bright heart and a glow
        var glowBeam = (BeamEmitter) FXKit.beam("glow #length #thick", 0.50f,
            NumberFunction.color(FXKit.alpha(glow, 0.80f)), 1.15f, 14, true);
        // The glow and haze swell towards the middle (0.46 to 0.58, 0.80 to 0.95) and narrow again
        // at both ends.
        glowBeam.getConfig().setWidth(FXKit.curve(0, 0.46f, 0.5f, 0.58f, 1, 0.46f));

        // the wide, see-through haze that hangs around the beam
        var hazeBeam = (BeamEmitter) FXKit.beam("haze #length #thick #detail", 0.85f,
            NumberFunction.color(FXKit.alpha(deep, 0.30f)), 1.0f, 20, true);
        hazeBeam.getConfig().setWidth(FXKit.curve(0, 0.80f, 0.5f, 0.95f, 1, 0.80f));
        // the haze swaps its default material for the blended beam material
        hazeBeam.getConfig().renderer.getMaterials().clear();
        hazeBeam.getConfig().renderer.getMaterials().add(FXKit.blended(FXKit.BEAM));

        parts.add(coreBeam);
        parts.add(glowBeam);
        parts.add(hazeBeam);

        // ── the mouth: a bright flare and rings at the source ────────────
        parts.add(FXKit.particles("start flare #core #radius")
            .flatLocal().rate(1).max(6).life(5, 5).size(1.3f, 1.3f)
            .color(FXKit.alpha(core, 0.90f)).tex(FXKit.GLOW, 2f).fadeLife(0.2f, 0.4f, 1f).build());
        parts.add(FXKit.particles("start rings #radius")
            .flatLocal().loop(5).burst(0, 1).max(3).life(10, 10).size(1f, 1f)
            .grow(0, 0.5f, 1, 2f).color(FXKit.alpha(glow, 0.85f)).tex(FXKit.RING, 1.6f).fadeLife(0, 0.5f, 0.8f).build());
        // hot gas puffing out of the mouth in a cone
        parts.add(FXKit.particles("breath #radius #detail")
            .cone(10, 0.4f).rate(5).max(70).life(6, 10).speed(10, 16).slow(0, 1, 1, 0.6f)
            .size(0.6f, 0.9f).grow(0, 0.6f, 1, 1.6f).randomRoll().spin(-3, 3)
            .color(FXKit.alpha(glow, 0.55f), FXKit.alpha(deep, 0.45f))
            .tex(FXKit.GLOW, 1.6f).fadeLife(0.05f, 0.5f, 0.9f).build());
        // The light at the mouth is kept in a local only to add it; unlike the far-end light it
        // keeps its default position and has no flicker set.
        var startLight = FXKit.light("start light #detail", glow, 5, 8, 0.6f);
        parts.add(startLight);

        // ── pulses along the beam ────────────────────────────────────────
        // Evenly spaced stations, each with a ring and a flash that burst on
        // alternating offsets, so neighbouring stations don't fire together.
        int stations = 14;
        // Each station sits at the middle of its fourteenth of the beam, so for 14 stations the
        // first is at 0.5/14 ≈ 0.036 and the last at 13.5/14 ≈ 0.964; none lands exactly on the
        // mouth or the tip.
        for (int i = 0; i < stations; i++) {
            float at = (i + 0.5f) / stations;
            // Rings burst on offset i % 2 and flashes on (i + 1) % 2, so within one station the
            // ring and the flash also alternate; the index in the name keeps each of the 28
            // emitters distinct.
            parts.add(FXKit.particles("pulse ring " + i + " #tip #radius")
                .flatLocal().at(0, at, 0).loop(2).burstChance(i % 2, 1, 0.14f)
                .max(3).life(6, 9).size(0.8f, 1.1f).grow(0, 0.7f, 1, 1.8f)
                .color(FXKit.alpha(glow, 0.80f)).tex(FXKit.RING, 1.7f).fadeLife(0, 0.4f, 0.9f).build());
            parts.add(FXKit.particles("pulse flash " + i + " #tip #radius")
                .at(0, at, 0).loop(2).burstChance((i + 1) % 2, 1, 0.12f)
                .max(3).life(3, 5).size(1f, 1.6f).randomRoll()
                .color(FXKit.alpha(glow, 0.90f), FXKit.alpha(deep, 0.80f))
                .tex(FXKit.FLARE, 2.2f).fadeLife(0, 0.3f, 1f).build());
        }

        // ── the tip: a bright glare right where the beam ends ────────────
        parts.add(FXKit.particles("impact glare #tip #radius")
            .at(0, 1, 0).rate(1).max(6).life(5, 5).size(1.8f, 2.2f).randomRoll()
            .color(FXKit.alpha(glow, 0.8f))
            .tex(FXKit.GLOW, 2f).fadeLife(0.2f, 0.4f, 1f).build());
        // sparks thrown off at the tip, falling under gravity
        parts.add(FXKit.particles("impact sparks #tip #radius")
            .sphere(0.4f, 1).at(0, 1, 0).rate(4).max(50).life(5, 10)
            .speed(4, 8).slow(0, 1, 1, 0.15f).gravity(1)
            .stretched(2.2f).size(0.05f, 0.09f)
            .color(core, glow).tex(FXKit.STREAK_H, 1.8f).fadeLife(0, 0.5f, 0.9f).build());
        var endLight = FXKit.light("end light #tip #detail", glow, 6, 10, 0.6f);
        // The light is moved to 0,1,0, the same spot the glare and sparks use, so all three mark
        // the far end.
        endLight.transform().localPosition(new Vector3f(0, 1, 0));
        endLight.config.setFlicker(0.15f);
        endLight.config.setFlickerSpeed(4);
        parts.add(endLight);

        // The array holds 3 beams, 3 mouth emitters, 28 pulse emitters, 2 tip emitters and 2
        // lights, 38 parts in all.
        return FXKit.fx(parts.toArray(IFXObject[]::new));
    }
}
