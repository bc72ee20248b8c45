// Stand-in for the host's net.minecraft.world.item.alchemy.PotionContents: a potion, a custom colour and custom effects;
// its colour is the effects' colours averaged by amplifier.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor, List<MobEffectInstance> customEffects) {
    /** The colour of a potion with no effects. */
    private static final int BASE_POTION_COLOR = 0xFF385DC6;

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion), Optional.empty(), List.of());
    }

    public List<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>();
        potion.ifPresent(p -> all.addAll(p.value().getEffects()));
        all.addAll(customEffects);
        return all;
    }

    public int getColor() {
        return customColor.orElseGet(() -> getColor(getAllEffects()));
    }

    public static int getColor(Iterable<MobEffectInstance> effects) {
        int red = 0;
        int green = 0;
        int blue = 0;
        int weights = 0;
        for (MobEffectInstance effect : effects) {
            if (effect.isVisible()) {
                int color = effect.getEffect().value().getColor();
                int weight = effect.getAmplifier() + 1;
                red += weight * ((color >> 16) & 0xFF);
                green += weight * ((color >> 8) & 0xFF);
                blue += weight * (color & 0xFF);
                weights += weight;
            }
        }
        if (weights == 0) {
            return BASE_POTION_COLOR;
        }
        return 0xFF000000 | (red / weights) << 16 | (green / weights) << 8 | (blue / weights);
    }
}
