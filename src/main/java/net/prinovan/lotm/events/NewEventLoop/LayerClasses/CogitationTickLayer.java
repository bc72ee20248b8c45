/*
 * Keeps a cogitation session going on the server through Cogitation's helpers. It ends and
 * unregisters when the session is inactive, and stops when the entity can no longer cogitate,
 * leaves its posture or fails to recover spirituality. Otherwise it applies effects every 10 ticks
 * and a heartbeat plus a sanity gain every 20.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.Cogitation;

public class CogitationTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        if (!Cogitation.isActive(living)) {
            Cogitation.stop(living);
            EventManager.removeFromRegularLoop(living, EFunctions.COGITATION.get());
            return;
        }
        // This branch stops the session but leaves the layer registered; removal happens on a
        // later tick only if isActive then reports false. Passing true to displayClientMessage
        // shows the message on the action bar.
        if (!Cogitation.canCogitate(living) || !Cogitation.holdingPosture(living)) {
            Cogitation.stop(living);
            if (living instanceof Player player) {
                player.displayClientMessage(Component.literal("You surface from your thoughts.").withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }
        // Spirituality recovery runs every tick, before the periodic effects. A false result stops
        // the session without any message.
        if (!Cogitation.recoverSpirituality(living)) {
            Cogitation.stop(living);
            return;
        }
        if (living.tickCount % 10 == 0) {
            Cogitation.applyEffects(living);
        }
        if (living.tickCount % 20 == 0) {
            Cogitation.heartbeat(living);
            Cogitation.gainSanity(living);
        }
    }

    @Override
    public String getID() {
        return "CogitationTick";
    }

}
