/*
 * Each test builds one or two AbilityUser players in try-with-resources, so they and the zombies
 * they summoned are removed even when an assertion fails. An ability is used through its item
 * stack, and the test checks both the returned InteractionResult and the state the ability
 * touches: persistent data keys, spirituality, cooldowns, scale, movement and health. For every
 * refusal the test checks that none of that state changed and that the player got an exact message
 * naming what was lacking.
 */
package net.prinovan.lotm.abilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.monster.Zombie;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules every ability use rests on (SimpleAbilityItem's gate and checks, BeyonderUtil's
 * allies and damage): pathway, sequence, spirituality and cooldown are checked before anything
 * happens, the cost is spent only by a cast that happens, area effects spare allies, and a
 * stronger user hits harder.
 */
class AbilityUseTest {

    @BeforeAll
    static void boot() {
        TestHost.host();
    }

    @Test
    void anotherPathwaysAbilityIsRefused() {
        // A Sailor trying the Bard's singing ability.
        try (AbilityUser sailor = new AbilityUser("RuleWrongPathway", BeyonderClassInit.SAILOR.get(), 7)) {
            int before = sailor.spirituality();
            assertEquals(InteractionResult.FAIL, sailor.use("singing"));
            // The refused use leaves no singing time set, spends nothing and starts no cooldown.
            assertEquals(0, sailor.player.getPersistentData().getInt("singingDuration"));
            assertEquals(before, sailor.spirituality());
            assertFalse(sailor.player.getCooldowns().isOnCooldown(AbilityUser.ability("singing")));
            assertTrue(sailor.messages.contains("You need to be a Bard of Sequence 9 or stronger to use this ability."),
                    sailor.messages.toString());
        }
    }

    @Test
    void aWeakerSequenceIsRefused() {
        // A lower sequence number is stronger: Sequence 7 is weaker than the 6 that
        // gigantification requires.
        try (AbilityUser warrior = new AbilityUser("RuleWeakSequence", BeyonderClassInit.WARRIOR.get(), 7)) {
            assertEquals(InteractionResult.FAIL, warrior.use("gigantification"));
            assertFalse(warrior.player.getPersistentData().getBoolean("warriorGiant"));
            // The player's scale stays at its normal 1.0.
            assertEquals(1.0f, BeyonderUtil.getScale(warrior.player), 1e-4);
            assertTrue(warrior.messages.contains("You need to be a Warrior of Sequence 6 or stronger to use this ability."),
                    warrior.messages.toString());
        }
    }

    @Test
    void tooLittleSpiritualityRefusesAndSpendsNothingEnoughSpendsTheCost() {
        try (AbilityUser prisoner = new AbilityUser("RuleSpirituality", BeyonderClassInit.PRISONER.get(), 8)) {
            // Sixty is below berserk's cost of 100.
            BeyonderUtil.setSpirituality(prisoner.player, 60);
            assertEquals(InteractionResult.FAIL, prisoner.use("berserk"));
            assertEquals(60, prisoner.spirituality());
            assertEquals(0, prisoner.player.getPersistentData().getInt("prisonerBerserk"));
            assertTrue(prisoner.messages.contains("You need 100 spirituality to use this ability, and you have 60."),
                    prisoner.messages.toString());

            BeyonderUtil.setSpirituality(prisoner.player, 130);
            assertEquals(InteractionResult.SUCCESS, prisoner.use("berserk"));
            // Spending the cost takes 130 down to 30.
            assertEquals(30, prisoner.spirituality());
        }
    }

    @Test
    void aCooldownRefusesUntilItHasTickedAway() {
        try (AbilityUser supplicant = new AbilityUser("RuleCooldown", BeyonderClassInit.SECRETSSUPPLICANT.get(), 7)) {
            assertEquals(InteractionResult.SUCCESS, supplicant.use("listening"));
            // An immediate second use hits the cooldown, so the flag the first use set stays on.
            assertEquals(InteractionResult.FAIL, supplicant.use("listening"));
            assertTrue(supplicant.player.getPersistentData().getBoolean("ignoreListening"));
            assertTrue(supplicant.messages.contains("This ability is on cooldown for 1 more seconds."),
                    supplicant.messages.toString());

            // Twenty ticks are one second at the server's usual rate, enough for the cooldown to
            // run out.
            TestHost.tick(20);
            assertEquals(InteractionResult.SUCCESS, supplicant.use("listening"));
            // The third use turns the flag back off, so listening toggles with each use that goes
            // through.
            assertFalse(supplicant.player.getPersistentData().getBoolean("ignoreListening"));
        }
    }

    @Test
    void anAreaAbilitySparesAllies() {
        try (AbilityUser sailor = new AbilityUser("RuleAllies", BeyonderClassInit.SAILOR.get(), 6)) {
            Zombie foe = sailor.zombieAhead(3);
            // A negative distance puts the ally 3 blocks behind the player, on the other side from
            // the foe.
            Zombie ally = sailor.zombieAhead(-3);
            BeyonderUtil.forceAlly(sailor.player, ally);
            sailor.player.getPersistentData().putInt("waterManipulationItem", 3); // Tidal Push
            // The foe is pushed along +z faster than 1 block per tick while the ally does not move
            // at all.
            assertEquals(InteractionResult.SUCCESS, sailor.use("water_manipulation"));
            assertTrue(foe.getDeltaMovement().z > 1.0, foe.getDeltaMovement().toString());
            assertEquals(0.0, ally.getDeltaMovement().horizontalDistance(), 1e-6);
            // Ends the alliance before close removes the player.
            BeyonderUtil.forceRemoveAlly(sailor.player, ally);
        }
    }

    @Test
    void aStrongerUserHitsHarder() {
        try (AbilityUser seven = new AbilityUser("RuleDamageSeven", BeyonderClassInit.SAILOR.get(), 7);
             AbilityUser five = new AbilityUser("RuleDamageFive", BeyonderClassInit.SAILOR.get(), 5)) {
            float base = BeyonderUtil.getDamage(seven.player, AbilityUser.ability("water_manipulation"));
            // Sequence 5 deals one and a half times the damage of Sequence 7: a base of 10 becomes
            // 15.
            assertEquals(base * 1.5f, BeyonderUtil.getDamage(five.player, AbilityUser.ability("water_manipulation")), 1e-4);

            // Each zombie stands 3 blocks ahead of its own caster, and the casters are 200 blocks
            // apart, so each is hit only by its own caster.
            Zombie hitBySeven = seven.zombieAhead(3);
            Zombie hitByFive = five.zombieAhead(3);
            assertEquals(InteractionResult.SUCCESS, seven.use("water_manipulation"));
            assertEquals(InteractionResult.SUCCESS, five.use("water_manipulation"));
            float lostToSeven = hitBySeven.getMaxHealth() - hitBySeven.getHealth();
            float lostToFive = hitByFive.getMaxHealth() - hitByFive.getHealth();
            assertTrue(lostToSeven > 0 && lostToFive > lostToSeven, lostToSeven + " then " + lostToFive);
        }
    }
}
