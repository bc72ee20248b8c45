package net.prinovan.lotm.client.fx;

import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.gameobject.IFXObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.prinovan.lotm.util.LOTMFX;

/** Proficiency glow effects: one effect per non-empty combination of stats, each with a core aura,
 *  a ground glow and one mote layer per stat in the combination. */
@OnlyIn(Dist.CLIENT)
final class WeaponProficiencyEffects {

    // Two mote colours per stat; bit i of a stat set selects COLORS[i].
    private static final int[][] COLORS = {{0xFFFFD34A, 0xFFFFF0A0}, {0xFF7CCBFF, 0xFFC8ECFF},
            {0xFFFF4A3C, 0xFFFF9A80}, {0xFF5EE86A, 0xFFB4FFB0}};

    private WeaponProficiencyEffects() {
    }

    static void register(Map<ResourceLocation, Supplier<FX>> out) {
        // Covers every non-empty subset of the four stats: masks 1 to 15, 15 effects. Zero is
        // skipped since glow divides by the count of stats.
        for (int stats = 1; stats < 1 << COLORS.length; stats++) {
            // A fresh local per pass, so each lambda captures its own mask.
            int used = stats;
            // Each supplier builds a new FX on every call; nothing is cached here.
            out.put(LOTMFX.proficiencyGlow(used), () -> glow(used));
        }
    }

    private static FX glow(int stats) {
        List<int[]> used = new ArrayList<>();
        for (int i = 0; i < COLORS.length; i++) {
            if ((stats & 1 << i) != 0) {
                used.add(COLORS[i]);
            }
        }
        int aura = mix(used);
        List<IFXObject> emitters = new ArrayList<>();
        emitters.add(FXKit.particles("aura #core")
                .at(0, 0.95f, 0).upright()
                .rate(0.25f).life(16, 16).max(6)
                .dims(0.6f, 1.25f)
                .color(FXKit.alpha(aura, 0.35f))
                .tex(FXKit.GLOW, 1.2f).fadeLife(0.3f, 0.4f, 0.45f)
                .build());
        emitters.add(FXKit.particles("ground glow #ground")
                .flat().at(0, 0.05f, 0)
                .rate(0.25f).life(16, 16).max(5)
                .size(0.6f, 0.65f)
                .color(FXKit.alpha(aura, 0.3f))
                .tex(FXKit.GLOW, 1.1f).fadeLife(0.3f, 0.4f, 0.8f)
                .build());
        // The mote budget is split evenly between the stats in play.
        float share = 1f / used.size();
        for (int[] colors : used) {
            emitters.add(FXKit.particles("motes")
                    .box(0.8f, 1.8f, 0.8f).shapeAt(0, 0.9f, 0)
                    .rate(0.4f * share).max(Math.max(6, Math.round(24 * share)))
                    .life(20, 30)
                    .drift(0, 0.5f, 0).noise(0.04f, 0.6f)
                    .size(0.025f, 0.04f)
                    .color(colors[0], colors[1])
                    .tex(FXKit.MOTE, 1.8f).fadeLife(0.2f, 0.5f, 0.9f).world()
                    .build());
        }
        return FXKit.fx(emitters.toArray(new IFXObject[0]));
    }

    /** Sums the first colour of each stat and scales the result so its brightest channel is 255. */
    private static int mix(List<int[]> used) {
        int r = 0;
        int g = 0;
        int b = 0;
        for (int[] colors : used) {
            r += (colors[0] >> 16) & 0xFF;
            g += (colors[0] >> 8) & 0xFF;
            b += colors[0] & 0xFF;
        }
        // Scale so the brightest summed channel lands exactly on 255. This keeps the sum from
        // overflowing a byte and keeps hue. Stats 1 and 3 sum to (0x17B, 0x11D, 0x86), divided by
        // about 1.486.
        float top = Math.max(r, Math.max(g, b)) / 255f;
        // Always fully opaque; callers set the alpha they want with FXKit.alpha.
        return 0xFF000000 | (Math.round(r / top) << 16) | (Math.round(g / top) << 8) | Math.round(b / top);
    }
}
