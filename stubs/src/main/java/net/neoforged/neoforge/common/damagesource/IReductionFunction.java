// Stand-in for NeoForge's net.neoforged.neoforge.common.damagesource.IReductionFunction: changes one kind of damage reduction.
package net.neoforged.neoforge.common.damagesource;

@FunctionalInterface
public interface IReductionFunction {
    /** Takes the reduction so far and returns the new one. */
    float modify(DamageContainer container, float reductionIn);
}
