/*
 * Gives PlayerMobEntity an AI goal that spawns a cow at the mob's position when the Envision Life
 * ability is usable, then waits out a cooldown.
 */
package net.prinovan.lotm.entity.EntityGoals;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Cow;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class PlayerMobGoals {

    /**
     * Goal for the Envision Life ability: spawns a cow at the mob's position.
     */
    public static class PlayerMobSpawnCowGoals extends Goal {

        private final PlayerMobEntity playerMob;
        /**
         * Counts down refused canUse calls; at zero the ability check runs.
         */
        private int cooldown = 0;

        public PlayerMobSpawnCowGoals(PlayerMobEntity playerMob) {
            this.playerMob = playerMob;
        }

        @Override
        public boolean canUse() {
            // After start sets 200, each of the next 200 checks only decrements the cooldown and
            // returns false.
            if (cooldown > 0) {
                cooldown--;
                return false;
            }
            return BeyonderUtil.canUseAbility(playerMob, ItemInit.ENVISION_LIFE.get());
        }

        @Override
        public void start() {
            Cow cow = EntityType.COW.create(playerMob.level());
            // If create returns null, no cow spawns but the cooldown still resets.
            if (cow != null) {
                // The cow takes the mob's coordinates and yaw, with pitch fixed at zero.
                cow.moveTo(playerMob.getX(), playerMob.getY(), playerMob.getZ(), playerMob.getYRot(), 0.0F);
                playerMob.level().addFreshEntity(cow);
            }
            cooldown = 200;
        }
    }

}
