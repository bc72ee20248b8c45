// Stand-in for NeoForge's net.neoforged.neoforge.common.damagesource.DamageContainer: one hit's source, original and current damage, and the reductions (armor, effects...) taken from it.
package net.neoforged.neoforge.common.damagesource;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;

public class DamageContainer {
    public enum Reduction {
        INVULNERABILITY,
        MOB_EFFECTS,
        ARMOR,
        ENCHANTMENTS,
        ABSORPTION
    }

    private final DamageSource source;
    private final float originalDamage;
    private float newDamage;
    private final Map<Reduction, List<IReductionFunction>> modifiers = new EnumMap<>(Reduction.class);
    private final Map<Reduction, Float> reductions = new EnumMap<>(Reduction.class);
    private float blockedDamage;
    private float shieldDamage;
    private int invulnerabilityTicksAfterAttack = 20;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getOriginalDamage() {
        return originalDamage;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }

    /** Runs the modifiers over a reduction and returns the result (without storing it). */
    public float modifyReduction(Reduction type, float reduction) {
        for (IReductionFunction fn : modifiers.getOrDefault(type, List.of())) {
            reduction = fn.modify(this, reduction);
        }
        return reduction;
    }

    /** The hurt code reports a reduction: it is modified, stored and taken off the damage. */
    public void setReduction(Reduction type, float reduction) {
        float modified = modifyReduction(type, reduction);
        reductions.put(type, modified);
        newDamage = Math.max(0, newDamage - Math.max(0, modified));
    }

    public float getBlockedDamage() {
        return blockedDamage;
    }

    public float getShieldDamage() {
        return shieldDamage;
    }

    public int getPostAttackInvulnerabilityTicks() {
        return invulnerabilityTicksAfterAttack;
    }
}
