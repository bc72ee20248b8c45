package net.prinovan.lotm.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Opens LivingEntity's protected jump to the mod, so a controlled entity can be made to jump.
 */
@Mixin(LivingEntity.class)
public interface LivingEntityInvoker {

    /**
     * Runs the entity's own jump logic rather than setting its velocity by hand.
     */
    @Invoker("jumpFromGround")
    void invokeJumpFromGround();
}
