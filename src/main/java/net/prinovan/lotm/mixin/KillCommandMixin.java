/*
 * Marks every Mob targeted by the kill command with an ignoreAttackEvent flag in its persistent
 * data, then removes the flag when kill returns. Other entity types are neither marked nor
 * unmarked.
 */
package net.prinovan.lotm.mixin;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.commands.KillCommand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(KillCommand.class)
public class KillCommandMixin {

    /**
     * Runs at HEAD, so the flag is in place before any target is killed.
     */
    @Inject(method = "kill", at = @At("HEAD"))
    private static void lotm$markEntities( CommandSourceStack source,
                                           Collection<? extends Entity> targets,
                                           CallbackInfoReturnable<Integer> cir) {
        for (Entity entity : targets) {
            if (entity instanceof Mob living) {
                living.getPersistentData().putBoolean("ignoreAttackEvent", true);
            }
        }
    }

    @Inject(method = "kill", at = @At("RETURN"))
    private static void lotm$unmarkEntities(
            CommandSourceStack source,
            Collection<? extends Entity> targets,
            CallbackInfoReturnable<Integer> cir) {
        for (Entity entity : targets) {
            if (entity instanceof Mob living) {
                // The key is removed rather than set to false, so no leftover entry stays in the
                // mob's persistent data.
                living.getPersistentData().remove("ignoreAttackEvent");
            }
        }
    }
}
