/*
 * Stops wither rose blocks from affecting living entities whose persistent data has
 * "spawnedInUnderworld" set, by cancelling entityInside before vanilla applies the wither effect.
 */
package net.prinovan.lotm.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.WitherRoseBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WitherRoseBlock.class)
public class WitherRoseBlockMixin {

    @Inject(method = "entityInside", at = @At("HEAD"), cancellable = true)
    private void lotm$skipWitherForUnderworldMobs(BlockState state, Level level, BlockPos pos, Entity entity, CallbackInfo ci) {
        // Entities that are not living, and living ones without the flag, fall through to the
        // vanilla behaviour.
        if (entity instanceof LivingEntity living && living.getPersistentData().getBoolean("spawnedInUnderworld")) {
            ci.cancel();
        }
    }
}
