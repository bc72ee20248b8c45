/*
 * Keeps an entity flying while the "LOTMFlying" countdown in its persistent data is at least 1,
 * spending one tick per call. The speed comes from "LOTMFlySpeed" and is scaled by a chain of
 * multipliers, then applied per entity kind: non-creative players, PlayerMobEntity, LOTMob, or
 * other mobs with a target. When the countdown runs out, flight is stopped for non-creative
 * entities and the layer removes itself from the loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.entity.SacrificeBarrierEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.DarknessDomain;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.DivineKingdomWorldOfShadows;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.MutationAuthorityChange;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneTwists;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneVoice;
import net.prinovan.lotm.util.ShadowWorld;

public class FlyingLayer implements IFunction {
    public void use(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        CompoundTag tag = livingEntity.getPersistentData();
        int flyTime = tag.getInt("LOTMFlying");
        // getFloat reads a missing key as 0, so flight with no stored speed still runs but at a
        // speed of 0.
        float flySpeed = tag.getFloat("LOTMFlySpeed");
        if (flyTime >= 1) {
            tag.putInt("LOTMFlying", flyTime - 1);
            // The slowdown lasts while the game time has not passed the stored tick; a speed of
            // 0.1 becomes 0.04.
            if (tag.getLong("divineKingdomSlowedUntil") >= livingEntity.level().getGameTime()) {
                flySpeed *= 0.4F;
            }
            // The effects below stack by multiplication, so each factor scales the result of the
            // ones before it.
            flySpeed *= ProfaneVoice.flightMultiplier(livingEntity) * ProfaneTwists.flightMultiplier(livingEntity);
            flySpeed *= SacrificeBarrierEntity.flightMultiplier(livingEntity);
            flySpeed *= DarknessDomain.DarknessWave.flightMultiplier(livingEntity);
            flySpeed *= MutationAuthorityChange.Mutation.flightMultiplier(livingEntity);
            flySpeed *= DivineKingdomWorldOfShadows.WorldOfShadows.flightMultiplier(livingEntity);
            flySpeed *= ShadowWorld.flightMultiplier(livingEntity);
            if (livingEntity instanceof Player pPlayer) {
                Abilities playerAbilities = pPlayer.getAbilities();
                // Creative players are skipped so that their own flight settings are never
                // overwritten.
                if (!pPlayer.isCreative()) {
                    // Recorded before mayfly is forced on, so the sync check below can tell that
                    // permission was just granted.
                    boolean mayflyChanged = !playerAbilities.mayfly;
                    playerAbilities.mayfly = true;
                    // The abilities are resent only when flight permission or the speed actually
                    // changed, which avoids a sync packet every tick.
                    if (mayflyChanged || playerAbilities.getFlyingSpeed() != flySpeed) {
                        playerAbilities.setFlyingSpeed(flySpeed);
                        if (pPlayer instanceof ServerPlayer serverPlayer) {serverPlayer.onUpdateAbilities();}
                    }
                }
            } else if (livingEntity instanceof PlayerMobEntity playerMobEntity) {
                playerMobEntity.setIsFlying(true);
                playerMobEntity.setFlySpeed(flySpeed);

            } else if (livingEntity instanceof LOTMob lotMob) {
                lotMob.setIsFlying(true);
                lotMob.setFlySpeed(flySpeed);
            } else if (livingEntity instanceof Mob mob) {
                LivingEntity target = mob.getTarget();
                if (target != null) {
                    BeyonderUtil.handleFlyingWithTarget(mob, target);
                }
            }
        } else {
            // Creative entities keep their flight; the layer is removed either way.
            if (!BeyonderUtil.isCreative(livingEntity)) {BeyonderUtil.stopFlying(livingEntity);}
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.FLYING_TICK.get());
        }
    }

    @Override
    public String getID() {
        return "FlyingEventID";
    }
}
