package net.prinovan.lotm.mixin;

import java.util.Stack;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads LivingEntity's stack of damage containers, whose top is the hit being applied right now.
 */
@Mixin(LivingEntity.class)
public interface LivingEntityHurtEventAccessor {

    /**
     * The name must match LivingEntity's field exactly, or the accessor fails to apply.
     */
    @Accessor("damageContainers")
    Stack<DamageContainer> lotm$getDamageContainers();
}
