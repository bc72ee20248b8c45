/*
 * Runs on each living tick for Spectator-pathway entities on the server, removing the
 * SPECTATOR_TICK layer once the pathway no longer matches. Otherwise it keeps air full underwater,
 * gives players invisibility while crouching and pinned hunger at low sequences, and gives
 * non-player entities periodic invisibility.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Spectator;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.attributes.AttributeHelper;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class SpectatorTickLayer implements IFunction{

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity player = event.getEntity();
        if (player.level().isClientSide()) return;
        if (!BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.SPECTATOR.get())) {
            EventManager.removeFromRegularLoop(player, EFunctions.SPECTATOR_TICK.get());
            return;
        }
        if (player.isUnderWater() && AttributeHelper.getWaterBreathing(player) == 1.0) {
            player.setAirSupply(300);
        }
        if (player instanceof Player humanPlayer) {
            // The 5-tick invisibility is requested on every tick spent crouching, so it runs out
            // soon after the player stands up.
            if (player.isCrouching()) {
                BeyonderUtil.applyMobEffect(player, MobEffects.INVISIBILITY, 5, -1,false, false);
            }
            // At actual sequence 2 or lower: full food and saturation, or 17 food and no
            // saturation when warriorProxyHealthCap is set.
            if (BeyonderUtil.getActualSequence(player) <= 2) {
                if (!player.getPersistentData().getBoolean("warriorProxyHealthCap")) {
                    humanPlayer.getFoodData().setFoodLevel(20);
                    humanPlayer.getFoodData().setSaturation(20);
                } else {
                    humanPlayer.getFoodData().setFoodLevel(17);
                    humanPlayer.getFoodData().setSaturation(0f);
                }
            }

        } else if (player.tickCount % 200 == 0) {
            // Non-players get 50 ticks of invisibility every 200 ticks, so they stay visible for
            // most of each cycle.
            BeyonderUtil.applyMobEffect(player, MobEffects.INVISIBILITY, 50, 1, false, false);
        }
    }

    @Override
    public String getID() {
        return "SpectatorTickEventID";
    }
}
