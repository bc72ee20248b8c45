/*
 * Makes snowballs thrown by a snow golem deal a flat 18 thrown damage to the entity they hit,
 * replacing the vanilla hit handling. Snowballs from any other owner are unaffected.
 */
package net.prinovan.lotm.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Snowball.class)
public class SnowballMixin {

    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true)
    private void onHitEntity(EntityHitResult pResult, CallbackInfo ci) {
        Snowball snowball = (Snowball)(Object)this;
        Entity owner = snowball.getOwner();
        if (owner instanceof SnowGolem) {
            Entity target = pResult.getEntity();
            float damage = 18.0f;
            // The snowball is the direct source and the golem is the owner.
            target.hurt(snowball.damageSources().thrown(snowball, owner), damage);
            // Cancelling at HEAD skips the vanilla onHitEntity for golem snowballs.
            ci.cancel();
        }
    }
}
