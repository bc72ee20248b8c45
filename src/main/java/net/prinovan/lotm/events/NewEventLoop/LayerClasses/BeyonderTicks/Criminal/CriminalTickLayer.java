/*
 * Runs on the server each tick for an entity in the regular loop whose pathway matches the
 * Criminal class, and drops itself from the loop otherwise. In order, it may refill air
 * underwater, pins food for players at actual sequence 2 or lower, applies held-weapon effects,
 * counts down foulness-word cooldowns once a second, and every 40 ticks turns nearby iron golems
 * on entities above sequence 7. Its state lives in the entity's persistent data: the
 * warriorProxyHealthCap flag and one cooldown integer per foulness word.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Criminal;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.attributes.AttributeHelper;
import net.prinovan.lotm.beyonder.CriminalClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class CriminalTickLayer implements IFunction {
    @Override
    public String getID() {
        return "CriminalEventID";
    }

    @Override
    public void use(LivingTickEvent event) {
        var player = event.getEntity();
        var level = player.level();

        // Returning on the client keeps the persistent-data writes and loop removal on the server
        // side only.
        if (level.isClientSide) {
            return;
        }
        if (!BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.CRIMINAL.get())) {
            // After removal this layer stops running for an entity that has left the pathway; the
            // return skips the rest of this tick.
            EventManager.removeFromRegularLoop(player, EFunctions.CRIMINAL_TICK.get());
            return;
        }
        if (player.isUnderWater() && AttributeHelper.getWaterBreathing(player) == 1.0D) {
            // 300 is the default maximum air supply, so air never runs down while the attribute
            // reads exactly 1.0.
            player.setAirSupply(300);
        }
        int sequence = BeyonderUtil.getSequence(player);
        // The gate uses the actual sequence rather than getSequence, and only players have food
        // data to pin.
        if (player instanceof Player pPlayer && BeyonderUtil.getActualSequence(player) <= 2) {
            if (!player.getPersistentData().getBoolean("warriorProxyHealthCap")){
                pPlayer.getFoodData().setFoodLevel(20);
                pPlayer.getFoodData().setSaturation(20);
            }
            else {
                // Food 17 stays below the 18 that natural regeneration needs, and zero saturation
                // removes the saturation heal, so the cap flag blocks hunger healing.
                pPlayer.getFoodData().setFoodLevel(17);
                pPlayer.getFoodData().setSaturation(0);
            }
        }

        applyEffects(player, sequence);
        handleFoulnessCooldown(player);
        handleIronGolem(player);
    }
    private static void applyEffects(LivingEntity player, int sequence) {
        // Each effect lasts 20 ticks and is reapplied every tick, so it fades about a second after
        // the weapon leaves the main hand; the sword and axe checks are independent.
        Item itemHeld = player.getMainHandItem().getItem();
        if (itemHeld instanceof SwordItem) {
            BeyonderUtil.applyMobEffect(player, MobEffects.MOVEMENT_SPEED, 20, 0, true, true);
        }
        if (itemHeld instanceof AxeItem) {
            BeyonderUtil.applyMobEffect(player, MobEffects.DAMAGE_BOOST, 20, 0, true, true);
        }
    }
    private static void handleFoulnessCooldown(LivingEntity player) {
        Level level = player.level();
        // Cooldowns count in seconds: a stored 5 reaches 0 after 100 ticks, and a missing key
        // reads as 0 and is never written.
        if (!level.isClientSide && player.tickCount % 20 == 0) {
            CompoundTag tag = player.getPersistentData();
            for (String word : CriminalClass.FOULNESS_WORDS.keySet()) {
                String key = word.toLowerCase() + "FoulnessCooldown";
                int cooldown = tag.getInt(key);
                if (cooldown > 0) {
                    tag.putInt(key, cooldown - 1);
                }
            }
        }
    }
    private static void handleIronGolem(LivingEntity player) {
        Level level = player.level();
        if (!level.isClientSide && player.tickCount % 40 == 0) {
            int sequence = BeyonderUtil.getSequence(player);
            // Only entities whose sequence is above 7 provoke golems.
            if (sequence <= 7) {
                return;
            }
            // Inflating by 10 extends the box 10 blocks past the hitbox on every axis, so the
            // reach is a box, not a sphere.
            AABB area = player.getBoundingBox().inflate(10.0);
            List<LivingEntity> entities = BeyonderUtil.getEntitiesInArea(player, LivingEntity.class, area, e -> e != player);
            if (entities.isEmpty()) {
                return;
            }
            for (LivingEntity entity : entities) {
                if (entity instanceof IronGolem golem) {
                    // Clearing the player-created flag lets the golem target players; the 200-tick
                    // anger is renewed every 40 ticks while the entity stays in range.
                    golem.setPlayerCreated(false);
                    golem.setTarget(player);
                    golem.setRemainingPersistentAngerTime(200);
                }
            }
        }
    }
}
