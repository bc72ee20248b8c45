/*
 * Overrides how small fireballs hit entities when the shooter is a Blaze standing in the
 * spirit-world dimension. In that case the fireball deals a flat 12 thrown damage, and the vanilla
 * hit handling is skipped.
 */
package net.prinovan.lotm.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.phys.EntityHitResult;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SmallFireball.class)
public class SmallFireballMixin  {


    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true)
    private void onHitEntity(EntityHitResult pResult, CallbackInfo ci) {
        SmallFireball fireball = (SmallFireball)(Object)this;
        Entity owner = fireball.getOwner();

        if (owner instanceof Blaze blaze) {
            // The dimension is taken from the blaze's level, not the fireball's. Blazes elsewhere
            // keep vanilla behaviour.
            if (blaze.level().dimension() == DimensionInit.SPIRIT_WORLD_LEVEL_KEY) {
                Entity target = pResult.getEntity();
                float damage = 12.0f;

                // Damage is attributed to the fireball as the projectile and the blaze as the
                // owner.
                target.hurt(fireball.damageSources().thrown(fireball, owner), damage);

                // Cancelling stops vanilla onHitEntity from also applying its own damage.
                ci.cancel();
            }
        }
    }
}
