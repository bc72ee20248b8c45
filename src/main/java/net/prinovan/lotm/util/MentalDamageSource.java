/*
 * Carries an attacker and a target for mental attacks and scales damage by comparing their mental
 * strength. When both entities are present, calculateDamage also flags the target in its
 * persistent data and adds it to the regular event loop for a mental-hit handler.
 */
package net.prinovan.lotm.util;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;

import org.jetbrains.annotations.NotNull;

public class MentalDamageSource extends DamageSource {

    private final LivingEntity attacker;
    private final LivingEntity target;

    public MentalDamageSource(Holder<DamageType> pType, LivingEntity attacker, LivingEntity target) {
        // The attacker is passed as both the causing and the direct entity.
        super(pType, attacker, attacker);
        this.attacker = attacker;
        this.target = target;
    }

    @Override
    public @NotNull Component getLocalizedDeathMessage(@NotNull LivingEntity pLiving) {
        // The message names only the victim and ignores the attacker.
        return Component.translatable("death.attack.lotm.mental_damage", new Object[]{pLiving.getDisplayName()});
    }

    public float calculateDamage(float baseAmount) {
        // Without both entities, the base damage is returned unchanged, and no flag or loop entry
        // is set.
        if (attacker == null || target == null) {
            return baseAmount;
        }

        float attackerMental = BeyonderUtil.getMentalStrength(attacker);
        float targetMental = BeyonderUtil.getMentalStrength(target);
        if (Float.isNaN(attackerMental) || Float.isInfinite(attackerMental) || attackerMental < 0.0F) {
            attackerMental = 10.0F; // Default value when calculation fails
        }
        // Zero is replaced here as well, which keeps the division below from dividing by zero.
        if (Float.isNaN(targetMental) || Float.isInfinite(targetMental) || targetMental <= 0.0F) {
            targetMental = 10.0F; // Default value when calculation fails
        }
        // The ratio is capped at 2 but has no lower bound. For example, 30/10 gives 3, capped to
        // 2, while 5/20 gives 0.25.
        float multiplier = Math.min(2.0F, attackerMental / targetMental);
        float result = baseAmount * multiplier;
        // This case arises, for example, from an infinite baseAmount; it returns 1.2 times the
        // base and skips marking the target.
        if (Float.isNaN(result) || Float.isInfinite(result)) {
            return baseAmount * 1.2F;
        }
        // The membership check keeps the target from being added to the loop twice.
        if (!EventManager.isInRegularLoop(target, EFunctions.HIT_BY_MENTAL_ATTACK.get())) {
            EventManager.addToRegularLoop(target, EFunctions.HIT_BY_MENTAL_ATTACK.get());
        }
        // The value is reset to 20 on every hit, not increased.
        target.getPersistentData().putInt("gotHitByMentalAttack", 20);
        return baseAmount * multiplier;
    }
}
