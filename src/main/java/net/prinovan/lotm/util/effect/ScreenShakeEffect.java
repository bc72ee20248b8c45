/*
 * A marker effect with no tick behaviour of its own, whose fillEffectCures registers no cures.
 */
package net.prinovan.lotm.util.effect;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.common.EffectCure;

public class ScreenShakeEffect extends MobEffect {
    public ScreenShakeEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effectInstance) {
    }

    /**
     * Supplies one client extension whose two overrides return false, so the effect never shows in
     * the inventory screen or on the HUD.
     */
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
        consumer.accept(new IClientMobEffectExtensions() {
            @Override
            public boolean isVisibleInInventory(MobEffectInstance mobEffectInstance) {
                return false;
            }

            @Override
            public boolean isVisibleInGui(MobEffectInstance mobEffectInstance) {
                return false;
            }
        });
    }
}
