// Stand-in for NeoForge's net.neoforged.neoforge.common.damagesource.DamageContainer: one hit's source and current
// damage, from which the reductions (armor, effects...) are taken as the hurt code reports them.
package net.neoforged.neoforge.common.damagesource;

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
    private float newDamage;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }

    /** The hurt code reports a reduction: it is taken off the damage. */
    public void setReduction(Reduction type, float reduction) {
        newDamage = Math.max(0, newDamage - Math.max(0, reduction));
    }

    /** Ticks the entity cannot be hurt again after this hit, as the game's. */
    public int getPostAttackInvulnerabilityTicks() {
        // This is fixed here, unlike NeoForge, where handlers can set it.
        return 20;
    }
}
