/*
 * Uses Apprentice-pathway abilities from AbilityUser players in try-with-resources, on the air or
 * on a zombie placed straight ahead, and checks the effects each cast leaves: stun, damage, fire,
 * blindness, movement, absorbed blows and flags in persistent data. Trickmaster digestion is read
 * before and after a cast, so the difference is what that cast added. One test spawns an Asmann as
 * a spawn would and winds its fog timer down to see it cast in a fight. Further tests check that a
 * targeted trick with no one ahead costs nothing, that a blink under a roof lands on solid ground,
 * and that a second use ends lasting abilities early.
 */
package net.prinovan.lotm.abilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.entity.Mobs.AsmannEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.Conceptualization;
import net.prinovan.lotm.util.BeyonderUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tricks, blinks and door abilities that mobs cast: a Trickmaster's tricks act and digest, and
 * a mob casts them in its fight.
 */
class CastAbilitiesTest {

    @BeforeAll
    static void boot() {
        TestHost.host();
    }

    /**
     * The raw digestion value of the Trickmaster sequence, which the tests compare before and
     * after each cast.
     */
    private static int digestion(AbilityUser user) {
        return ActingUtils.getRawDigestion(user.player, SequenceInit.TRICKMASTER);
    }

    @Test
    void aTrickmastersTricksActOnAZombieAndDigest() {
        try (AbilityUser user = new AbilityUser("CastTrickmaster", BeyonderClassInit.APPRENTICE.get(), 8)) {
            Zombie zombie = user.zombieAhead(3);
            int before = digestion(user);
            // Used on the zombie itself: it must be stunned and lose health.
            assertEquals(InteractionResult.SUCCESS, user.useOn("tricktumble", zombie));
            assertTrue(BeyonderUtil.hasStun(zombie));
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            // A trick at a healthy pace (3) and a trick new to the repertoire (10).
            int afterTumble = digestion(user);
            assertTrue(afterTumble - before >= 13, "tumble digested " + (afterTumble - before));

            float health = zombie.getHealth();
            // Used on the air, not on a target, yet it must still set the zombie ahead on fire and
            // hurt it.
            assertEquals(InteractionResult.SUCCESS, user.use("trickburning"));
            assertTrue(zombie.isOnFire());
            assertTrue(zombie.getHealth() < health);
            assertTrue(digestion(user) - afterTumble >= 13, "burning digested " + (digestion(user) - afterTumble));
        }
    }

    @Test
    void anAsmannsFogBlindsThePlayerItFights() {
        try (AbilityUser prey = new AbilityUser("CastAsmannPrey", BeyonderClassInit.APPRENTICE.get(), 9)) {
            ServerLevel level = prey.player.serverLevel();
            AsmannEntity asmann = EntityInit.ASMANN.get().create(level);
            // Twelve blocks ahead along +z, with yaw 180 facing back toward the player.
            asmann.moveTo(prey.player.getX(), prey.player.getY(), prey.player.getZ() + 12, 180, 0);
            // As a spawn does: the mob comes with its full spirituality.
            asmann.finalizeSpawn(level, level.getCurrentDifficultyAt(asmann.blockPosition()), MobSpawnType.COMMAND, null);
            level.addFreshEntity(asmann);
            // AbilityUser's close only removes zombies it summoned, so the Asmann is discarded
            // here even when an assertion fails.
            try {
                asmann.setTarget(prey.player);
                // Its roll has wound up the fog, which falls when the timer runs out.
                asmann.setTrickFogTimer(2);
                // Two ticks run the timer down to zero, so the fog falls.
                TestHost.tick(2);
                assertTrue(prey.player.hasEffect(MobEffects.BLINDNESS));
                // Casting the fog spent some of the Asmann's spirituality.
                assertTrue(BeyonderUtil.getSpirituality(asmann) < BeyonderUtil.getMaxSpirituality(asmann));
            } finally {
                asmann.discard();
            }
        }
    }

    @Test
    void aTargetedTrickWithNoOneAheadFailsAndCostsNothing() {
        try (AbilityUser user = new AbilityUser("CastNoTarget", BeyonderClassInit.APPRENTICE.get(), 8)) {
            int before = user.spirituality();
            // No one stands ahead, so the shock is refused; it spends no spirituality and starts
            // no cooldown.
            assertEquals(InteractionResult.FAIL, user.use("trickelectricshock"));
            assertEquals(before, user.spirituality());
            assertFalse(user.player.getCooldowns().isOnCooldown(AbilityUser.ability("trickelectricshock")));
        }
    }

    @Test
    void blowsMissAnAfterimageAndADoorMirageUntilTheyEnd() {
        // Sequence 4, one block from the zombie.
        try (AbilityUser user = new AbilityUser("CastDodger", BeyonderClassInit.APPRENTICE.get(), 4)) {
            Zombie zombie = user.zombieAhead(1);
            float health = user.player.getHealth();
            assertEquals(InteractionResult.SUCCESS, user.use("blinkafterimage"));
            Vec3 start = user.player.position();
            user.player.hurt(zombie.damageSources().mobAttack(zombie), 4);
            // The afterimage takes the blow: health stays what it was before the cast.
            assertEquals(health, user.player.getHealth());
            // The player is moved about 5 blocks sideways, anywhere between 4.25 and 5.75.
            assertEquals(5.0, user.player.position().subtract(start).horizontalDistance(), 0.75);
            // A second use ends the afterimage; its result is not checked.
            user.use("blinkafterimage");
            assertFalse(user.player.getPersistentData().getBoolean("travelerAfterimage"));

            assertEquals(InteractionResult.SUCCESS, user.use("door_mirage"));
            for (int blow = 0; blow < 3; blow++) {
                // Three blows in a row, all taken by the mirage.
                user.player.hurt(zombie.damageSources().mobAttack(zombie), 4);
            }
            assertEquals(health, user.player.getHealth());
            // The three blows used the mirage up, so the fourth reaches the player.
            assertFalse(user.player.getPersistentData().getBoolean("doorMirageIsActive"));
            user.player.hurt(zombie.damageSources().mobAttack(zombie), 4);
            assertTrue(user.player.getHealth() < health);
        }
    }

    @Test
    void aBlinkUnderARoofLandsOnTheGroundAhead() {
        try (AbilityUser user = new AbilityUser("CastCaveBlink", BeyonderClassInit.APPRENTICE.get(), 5)) {
            ServerLevel level = user.player.serverLevel();
            BlockPos feet = user.player.blockPosition();
            // A stone roof 6 blocks above the feet, 7 wide and running from 1 to 40 blocks ahead,
            // covers the whole path of the blink.
            for (BlockPos pos : BlockPos.betweenClosed(feet.offset(-3, 6, 1), feet.offset(3, 6, 40))) {
                level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
            }
            Vec3 start = user.player.position();
            assertEquals(InteractionResult.SUCCESS, user.use("blink"));
            // More than 5 blocks along +z.
            assertTrue(user.player.getZ() - start.z > 5, user.player.position().toString());
            // It lands below the roof, not on top of it.
            assertTrue(user.player.getY() < feet.getY() + 6, user.player.position().toString());
            // The block under the feet blocks motion, so the player stands on solid ground.
            assertTrue(level.getBlockState(user.player.blockPosition().below()).blocksMotion());
        }
    }

    @Test
    void aSecondUseEndsAConcealmentAConceptAndAHoldDuringTheirCooldowns() {
        // Sequence 1.
        try (AbilityUser user = new AbilityUser("CastEndEarly", BeyonderClassInit.APPRENTICE.get(), 1)) {
            assertEquals(InteractionResult.SUCCESS, user.use("door_concealment"));
            // A second use while the cooldown runs still succeeds and sets the concealment counter
            // back to 0.
            assertEquals(InteractionResult.SUCCESS, user.use("door_concealment"));
            assertEquals(0, user.player.getPersistentData().getInt("doorConcealment"));

            assertEquals(InteractionResult.SUCCESS, user.use("conceptualization"));
            // Likewise, the second use ends the conceptualized state.
            assertEquals(InteractionResult.SUCCESS, user.use("conceptualization"));
            assertFalse(Conceptualization.isConceptualized(user.player));

            Zombie zombie = user.zombieAhead(3);
            assertEquals(InteractionResult.SUCCESS, user.useOn("invisiblehand", zombie));
            // One tick lets the hold take effect, which turns the zombie's gravity off.
            TestHost.tick(1);
            assertTrue(zombie.isNoGravity());
            // The second use releases the zombie, and its gravity comes back.
            assertEquals(InteractionResult.SUCCESS, user.useOn("invisiblehand", zombie));
            assertFalse(zombie.isNoGravity());
        }
    }
}
