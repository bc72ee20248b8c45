/*
 * Charges server players spirituality while Spirit Vision is on, running as a per-tick handler in
 * the event manager's regular loop. Each tick it turns vision off when the persisted
 * "spiritVision" flag is false or the player fails canUseSpiritVision. Only after those checks
 * does it charge a fixed cost. Entities that are not server players take this handler out of their
 * loop on the first call.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.networking.packet.SpiritVisionC2S;
import net.prinovan.lotm.util.BeyonderUtil;

public class SpiritVisionDrainLayer implements IFunction {
    /**
     * Charged once per 20-tick cycle, so this is also the minimum spirituality needed to keep
     * vision on.
     */
    private static final int SPIRITUALITY_PER_SECOND = 20;

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        if(livingEntity instanceof ServerPlayer player) {
            if (!player.getPersistentData().getBoolean("spiritVision")) {
                SpiritVisionC2S.setSpiritVision(player, false);
                return;
            }
            if (!BeyonderUtil.canUseSpiritVision(player)) {
                SpiritVisionC2S.setSpiritVision(player, false);
                return;
            }
            // The checks above run every tick, but the charge runs only when tickCount is a
            // multiple of 20: tick 40 charges, tick 41 skips.
            if (player.tickCount % 20 != 0) return;
            if (BeyonderUtil.isCreative(player)) return;
            // A player holding 19 spirituality gets vision forced off with the message, and
            // nothing is deducted.
            if (BeyonderUtil.getSpirituality(player) < SPIRITUALITY_PER_SECOND) {
                SpiritVisionC2S.setSpiritVision(player, false);
                player.displayClientMessage(Component.literal("You don't have enough spirituality to maintain Spirit Vision").withStyle(ChatFormatting.AQUA), true);
                return;
            }
            BeyonderUtil.useSpirituality(player, SPIRITUALITY_PER_SECOND);
        } else {
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.SPIRIT_VISION_DRAIN.get());
        }
    }

    @Override
    public String getID() { return "SpiritVisionDrainEventID"; }
}
