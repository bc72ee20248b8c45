/*
 * Effect with only a protected category-and-color constructor and no behaviour of its own.
 */
package net.prinovan.lotm.util.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class TwilightEffect extends MobEffect {

    protected TwilightEffect(MobEffectCategory pCategory, int pColor) {
        super(pCategory, pColor);
    }
}
