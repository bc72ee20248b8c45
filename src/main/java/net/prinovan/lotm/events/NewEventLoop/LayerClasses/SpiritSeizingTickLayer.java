/*
 * Keeps spirit passives running and paid for on the server. On any tick where the entity can use
 * neither spirit channeling nor sleepless spirit seizing, every passive is cleared. Every 20
 * ticks, each owned passive definition either ticks and charges its cost from spirituality, or is
 * switched off if the entity cannot pay.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import java.util.HashSet;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.spirit_data.LOTMSpiritDefinition;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.capabilities.spirit_data.SpiritDefinitionInit;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class SpiritSeizingTickLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity player = event.getEntity();
        Level level = player.level();
        if (level.isClientSide()) return;
        // This check runs on every tick, not only every 20, so passives are cleared as soon as
        // both abilities become unusable.
        if (!canUseAbility(player)) clearPassives(player);
        if (player.tickCount % 20 == 0) {
            // A copy of the set is iterated, so removing a passive inside the loop does not change
            // the collection being walked.
            for (LOTMSpiritDefinition definition : new HashSet<>(getAllPassives(player))) {
                if (hasEnoughSpirituality(player, definition)) {
                    definition.passiveTick(player);
                    // The cost is deducted after the passive ticks; the check beforehand
                    // guarantees spirituality covers it, so a cost of 5 against 5 spirituality
                    // runs and leaves 0.
                    BeyonderUtil.setSpirituality(player, BeyonderUtil.getSpirituality(player) - definition.getPassiveTickCost());
                } else {
                    OwnershipUtils.removePassive(player, definition);
                    // Only players are told that the passive was switched off; other living
                    // entities lose it silently.
                    if (player instanceof Player p) {
                        p.displayClientMessage(Component.literal(definition.getName() + " Passive has been turned off, due to lack of spirituality").withStyle(definition.getSpiritStyle()), false);
                    }
                }
            }
        }
    }

    private static boolean hasEnoughSpirituality(LivingEntity player, LOTMSpiritDefinition definition) {
        // The comparison uses >=, so spirituality exactly equal to the cost counts as enough.
        if (!(BeyonderUtil.getSpirituality(player) >= definition.getPassiveTickCost())) {
            return false;
        }
        return true;
    }

    private static HashSet<LOTMSpiritDefinition> getAllPassives(LivingEntity player) {
        return OwnershipUtils.getAllPassives(player);
    }

    private static boolean canUseAbility(LivingEntity player) {
        return BeyonderUtil.canUseAbility(player, (Item) ItemInit.SPIRIT_CHANNELING.get()) || BeyonderUtil.canUseAbility(player, (Item) ItemInit.SLEEPLESS_SPIRIT_SEIZING.get());
    }

    /**
     * After ownership is cleared, removeTick is called on every registered definition, not just
     * the ones this entity held.
     */
    private static void clearPassives(LivingEntity player) {
        OwnershipUtils.clearPassives(player);
        for (LOTMSpiritDefinition definition : SpiritDefinitionInit.getAllDefinitions()) {
            definition.removeTick(player);
        }
    }

    @Override
    public String getID() {
        return "SpiritSeizingTickEventID";
    }
}
