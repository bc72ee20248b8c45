/*
 * Tests that use each pathway's registered ability items the way a player would, all on one shared
 * server started through TestHost. Each test opens an AbilityUser for a pathway and sequence,
 * notes its spirituality, then calls use or useOn and asserts the InteractionResult. It then
 * checks what the ability left behind: persistent-data flags and timers, effects, messages,
 * cooldowns and the exact spirituality drop. Some tests tick the host so timed effects can act.
 * Some post events straight to the NeoForge bus, which reaches the handlers AbilityEventHooks
 * registers. Because the server is shared, every player has its own name and extra players are
 * removed in finally blocks.
 */
package net.prinovan.lotm.abilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.entity.BribeProjectileEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithPossession;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Possession.BlockPossessionUtil;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 4, one use per pathway with ability items: a Beyonder of the pathway and sequence uses the
 * registered ability item as the host's "use" line does, pays its spirituality and sees its effect.
 */
class PathwayAbilitiesTest {

    /**
     * This runs once, before any test in the class, so every test shares one running server.
     */
    @BeforeAll
    static void boot() {
        TestHost.host();
    }

    /**
     * Abilities keep their switches and timers in the player's persistent data, so most assertions
     * read them through this helper.
     */
    private static CompoundTag data(AbilityUser user) {
        return user.player.getPersistentData();
    }

    @Test
    void apprenticeTrickEscapesEightBlocks() {
        // Try-with-resources closes the user even when an assertion inside fails.
        try (AbilityUser user = new AbilityUser("AbilityApprentice", BeyonderClassInit.APPRENTICE.get(), 8)) {
            Vec3 start = user.player.position();
            int before = user.spirituality();
            assertEquals(InteractionResult.SUCCESS, user.use("trickescapetrick"));
            Vec3 moved = user.player.position().subtract(start);
            // Only horizontal distance counts, so a height change on landing cannot fail the test.
            // For example, a move of (6, 0.4, 5.29) gives sqrt(36 + 27.98), about 8.0, which
            // passes within the 0.75 tolerance.
            assertEquals(8.0, Math.sqrt(moved.x * moved.x + moved.z * moved.z), 0.75);
            // The trick records each use, so one call must leave the count at exactly 1.
            assertEquals(1, data(user).getInt("escapeTrickCount"));
            // The spirituality drop is exact. A Sequence 8 Apprentice starting at S must end at S
            // minus 50.
            assertEquals(before - 50, user.spirituality());
            assertTrue(user.player.getCooldowns().isOnCooldown(AbilityUser.ability("trickescapetrick")));
        }
    }

    @Test
    void assassinMightyBlowChargesTheNextHit() {
        try (AbilityUser user = new AbilityUser("AbilityAssassin", BeyonderClassInit.ASSASSIN.get(), 9)) {
            // The zombie stands two blocks ahead, but the first assertions check only the charge
            // and its cost.
            Zombie zombie = user.zombieAhead(2);
            int before = user.spirituality();
            assertEquals(InteractionResult.SUCCESS, user.use("mighty_blow"));
            assertTrue(data(user).getBoolean("mightyblow"));
            assertEquals(before - 100, user.spirituality());

            // A 1.0 player-attack hit goes through the damage hook AbilityEventHooks.onDamage,
            // which calls MightyBlow.onMightyBlow.
            zombie.hurt(user.player.damageSources().playerAttack(user.player), 1.0f);
            // The zombie must lose more than 5 health from a 1.0 hit, so the charge adds at least
            // 4 bonus damage. With 20 max health, health must end below 15.
            assertTrue(zombie.getHealth() < zombie.getMaxHealth() - 5, "no bonus damage: " + zombie.getHealth());
            // The charge is spent on that hit, so the flag is cleared afterwards.
            assertFalse(data(user).getBoolean("mightyblow"));
        }
    }

    @Test
    void bardSingingStrengthensTheSinger() {
        try (AbilityUser user = new AbilityUser("AbilityBard", BeyonderClassInit.BARD.get(), 9)) {
            int before = user.spirituality();
            assertEquals(InteractionResult.SUCCESS, user.use("singing"));
            // The song runs for 400 ticks and gives Strength while it is active.
            assertEquals(400, data(user).getInt("singingDuration"));
            assertTrue(user.player.hasEffect(MobEffects.DAMAGE_BOOST));
            assertEquals(before - 100, user.spirituality());
        }
    }

    @Test
    void corpseCollectorDeathGazeStrikesWhatItLooksAt() {
        try (AbilityUser user = new AbilityUser("AbilityCorpseCollector", BeyonderClassInit.CORPSECOLLECTOR.get(), 3)) {
            Zombie zombie = user.zombieAhead(6);
            assertEquals(InteractionResult.SUCCESS, user.use("death_gaze"));
            assertTrue(data(user).getBoolean("deathGaze"));
            // Messages sent to the player are collected in user.messages, which is also printed if
            // the assertion fails.
            assertTrue(user.messages.contains("Death Gaze On"), user.messages.toString());
            // Five ticks let the active gaze act on the zombie six blocks ahead.
            TestHost.tick(5);
            // Withered when it does not meet the gaze, killed when it does.
            assertTrue(!zombie.isAlive() || zombie.hasEffect(MobEffects.WITHER));
        }
    }

    @Test
    void corpseCollectorVesselThatDiedWhileTheOwnerWasAwayBringsNoOneBack() {
        try (AbilityUser user = new AbilityUser("AbilitySplitSoul", BeyonderClassInit.CORPSECOLLECTOR.get(), 1)) {
            Zombie vessel = user.zombieAhead(3);
            // Using the ability on the zombie makes it the soul's vessel. The player's data is
            // then saved so the same player can come back later.
            assertEquals(InteractionResult.SUCCESS, user.useOn("split_soul_resurrection", vessel));
            CompoundTag saved = user.player.saveWithoutId(new CompoundTag());
            // Removing the player from the player list stands in for a logout. The vessel is then
            // killed while its owner is away.
            TestHost.server().getPlayerList().remove(user.player);
            vessel.kill();
            // The 25 ticks let the dead vessel finish dying and be removed, which the next line
            // confirms.
            TestHost.tick(25);
            assertTrue(vessel.isRemoved());

            List<String> heard = new ArrayList<>();
            // A new player object with the same name comes back, and its messages are collected in
            // heard.
            ServerPlayer back = TestHost.player("AbilitySplitSoul", heard);
            try {
                // Loading the snapshot gives the returning player the data it had when it left,
                // including its link to the vessel.
                back.load(saved);
                back.getPersistentData().putBoolean("corpseCollectorPermanentDeath", true);
                // The returning player then dies. No message about being dragged into another
                // vessel may arrive, because that vessel is already gone.
                back.kill();
                assertFalse(back.isAlive());
                assertFalse(heard.contains("Your body dies, but a fragment of your soul drags you into another vessel."), heard.toString());
            } finally {
                // The player is removed even if an assertion failed, so no extra player stays on
                // the shared server.
                TestHost.server().getPlayerList().remove(back);
            }
        }
    }

    @Test
    void criminalLanguageOfFoulnessTurnsOn() {
        try (AbilityUser user = new AbilityUser("AbilityCriminal", BeyonderClassInit.CRIMINAL.get(), 6)) {
            int before = user.spirituality();
            assertEquals(InteractionResult.SUCCESS, user.use("language_of_foulness"));
            assertTrue(data(user).getBoolean("LanguageOfFoulness"));
            assertTrue(user.messages.contains("Language of Foulness Turned On"), user.messages.toString());
            assertEquals(before - 100, user.spirituality());
        }
    }

    @Test
    void lawyerBribeThrowsTheCoin() {
        try (AbilityUser user = new AbilityUser("AbilityLawyer", BeyonderClassInit.LAWYER.get(), 7)) {
            // Beside the hotbar slot the ability is held in.
            user.player.getInventory().items.set(9, new ItemStack(ItemInit.LUCKYGOLDCOIN.get()));
            int before = user.spirituality();
            assertEquals(InteractionResult.SUCCESS, user.use("lawyer_bribe"));
            // The thrown coin is found by searching a box inflated 4 blocks around the player,
            // just after the throw.
            List<BribeProjectileEntity> bribes = user.player.level().getEntitiesOfClass(BribeProjectileEntity.class,
                    user.player.getBoundingBox().inflate(4));
            assertEquals(1, bribes.size());
            assertEquals(user.player, bribes.get(0).getOwner());
            // The throw uses up the lucky gold coin from the inventory.
            assertFalse(user.player.getInventory().contains(new ItemStack(ItemInit.LUCKYGOLDCOIN.get())));
            assertEquals(before - 100, user.spirituality());
            // The projectile is discarded so it cannot hit anything in later tests on the shared
            // server.
            bribes.forEach(BribeProjectileEntity::discard);
        }
    }

    @Test
    void marauderMisdirectsTheZombieAhead() {
        try (AbilityUser user = new AbilityUser("AbilityMarauder", BeyonderClassInit.MARAUDER.get(), 8)) {
            Zombie zombie = user.zombieAhead(3);
            int before = user.spirituality();
            assertEquals(InteractionResult.SUCCESS, user.use("thought_misdirection"));
            // Misdirection starts a 100-tick timer on the target's data and costs 80 spirituality.
            assertEquals(100, zombie.getPersistentData().getInt("thoughtMisdirectionTimer"));
            assertEquals(before - 80, user.spirituality());
        }
    }

    /** A player standing 45 degrees off the aim, with nothing on it, is neither robbed nor misdirected. */
    @Test
    void marauderAimPassesOverAPlayerBesideIt() {
        try (AbilityUser user = new AbilityUser("AbilityMarauderAim", BeyonderClassInit.MARAUDER.get(), 5)) {
            ServerPlayer bystander = TestHost.player("AbilityMarauderBystander");
            try {
                // The player faces +z, and the bystander stands at (+5, +5) from the user. That
                // puts it at atan(5/5) = 45 degrees off the aim, about 7.07 blocks away.
                bystander.moveTo(user.player.getX() + 5, user.player.getY(), user.player.getZ() + 5, 0, 0);
                // With no one in the aim, the theft fails.
                assertEquals(InteractionResult.FAIL, user.use("thoughts_theft"));
                // The result of misdirection is not checked here. Only the bystander's timer
                // matters, and it must stay at 0.
                user.use("thought_misdirection");
                assertEquals(0, bystander.getPersistentData().getInt("thoughtMisdirectionTimer"));
            } finally {
                // The bystander is removed even when an assertion fails.
                TestHost.server().getPlayerList().remove(bystander);
            }
        }
    }

    @Test
    void prisonerGoesBerserk() {
        try (AbilityUser user = new AbilityUser("AbilityPrisoner", BeyonderClassInit.PRISONER.get(), 8)) {
            int before = user.spirituality();
            assertEquals(InteractionResult.SUCCESS, user.use("berserk"));
            // Berserk runs for 600 ticks and gives Resistance.
            assertEquals(600, data(user).getInt("prisonerBerserk"));
            assertTrue(user.player.hasEffect(MobEffects.DAMAGE_RESISTANCE));
            assertEquals(before - 100, user.spirituality());
        }
    }

    /** Rammed by a Prisoner possessing honey, the zombie is held where it stands, not sent jumping. */
    @Test
    void prisonerRammingAsHoneyHoldsTheZombieDown() {
        try (AbilityUser user = new AbilityUser("AbilityHoneyPrisoner", BeyonderClassInit.PRISONER.get(), 3)) {
            Zombie zombie = user.zombieAhead(1);
            // The Prisoner takes the form of a honey block, and ten ticks let the possession
            // settle before the ram.
            BlockPossessionUtil.possess(user.player, Blocks.HONEY_BLOCK.defaultBlockState());
            TestHost.tick(10);
            // Half a block short on z, the possessed player overlaps the zombie, and the next tick
            // resolves the contact.
            user.player.teleportTo(zombie.getX(), zombie.getY(), zombie.getZ() - 0.5);
            TestHost.tick(1);
            assertTrue(BeyonderUtil.isStunned(zombie));
            assertFalse(zombie.hasEffect(MobEffects.JUMP));
            // The possession is released at the end so the player is not left in block form.
            BlockPossessionUtil.release(user.player);
        }
    }

    @Test
    void prisonerWraithLeavingForAnotherRealmComesOutOfItsHost() {
        try (AbilityUser user = new AbilityUser("AbilityWraith", BeyonderClassInit.PRISONER.get(), 5)) {
            Zombie host = user.zombieAhead(2);
            assertEquals(InteractionResult.SUCCESS, user.use("wraith_transformation"));
            // Posting the interact event reaches AbilityEventHooks.onEntityInteract, which calls
            // WraithPossession.wraithPossessOnInteract, just as a real right click on the host
            // would.
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(user.player, InteractionHand.MAIN_HAND, host));
            assertTrue(WraithPossession.isPossessed(host));
            // While it possesses a host, the wraith player cannot be hurt.
            assertTrue(user.player.isInvulnerable());

            // The wraith moves to the spirit world at height 200. Its join there, handled by
            // onEntityJoin, brings it out of the host left behind in the overworld.
            user.player.teleportTo(TestHost.server().getLevel(DimensionInit.SPIRIT_WORLD_LEVEL_KEY),
                    user.player.getX(), 200, user.player.getZ(), 0, 0);
            TestHost.tick(1);
            assertFalse(WraithPossession.isPossessed(host));
            assertFalse(WraithPossession.isPossessing(user.player));
            // Leaving the host also makes the player vulnerable again.
            assertFalse(user.player.isInvulnerable());
        }
    }

    @Test
    void aWraithsHostUnloadedWhileTheWraithWasAwayIsFreedWhenItLoadsAgain() {
        try (AbilityUser user = new AbilityUser("AbilityWraithAway", BeyonderClassInit.PRISONER.get(), 5)) {
            Zombie host = user.zombieAhead(2);
            assertEquals(InteractionResult.SUCCESS, user.use("wraith_transformation"));
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(user.player, InteractionHand.MAIN_HAND, host));
            // The host's data is saved before it is unloaded, as if its chunk had unloaded, so the
            // possession is still written in that data.
            CompoundTag saved = host.saveWithoutId(new CompoundTag());
            host.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            ServerLevel overworld = TestHost.server().overworld();
            // The wraith leaves for the spirit world and returns while the host is gone, so the
            // host is never told that the wraith left.
            user.player.teleportTo(TestHost.server().getLevel(DimensionInit.SPIRIT_WORLD_LEVEL_KEY),
                    user.player.getX(), 200, user.player.getZ(), 0, 0);
            user.player.teleportTo(overworld, host.getX(), host.getY(), host.getZ(), 0, 0);

            // The host is rebuilt from its saved data. Adding it to the level fires the join
            // event, and the join hook frees the host there.
            Zombie reloaded = EntityType.ZOMBIE.create(overworld);
            reloaded.load(saved);
            overworld.addFreshEntity(reloaded);
            TestHost.tick(2);
            assertFalse(WraithPossession.isPossessed(reloaded));
            // The freed host must not be left without AI.
            assertFalse(reloaded.isNoAi());
            reloaded.discard();
        }
    }

    @Test
    void sailorWaterBoltHurtsAndPushesTheZombie() {
        try (AbilityUser user = new AbilityUser("AbilitySailor", BeyonderClassInit.SAILOR.get(), 7)) {
            Zombie zombie = user.zombieAhead(3);
            int before = user.spirituality();
            assertEquals(InteractionResult.SUCCESS, user.use("water_manipulation"));
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            // The player faces +z, so away from it is +z.
            assertTrue(zombie.getDeltaMovement().z > 0.5, zombie.getDeltaMovement().toString());
            // Water manipulation costs a Sequence 7 Sailor 60 spirituality.
            assertEquals(before - 60, user.spirituality());
        }
    }

    @Test
    void secretsSupplicantTurnsListeningOff() {
        try (AbilityUser user = new AbilityUser("AbilitySecretsSupplicant", BeyonderClassInit.SECRETSSUPPLICANT.get(), 7)) {
            assertEquals(InteractionResult.SUCCESS, user.use("listening"));
            // Using Listening sets ignoreListening, which means listening is switched off, and it
            // also starts a cooldown.
            assertTrue(data(user).getBoolean("ignoreListening"));
            assertTrue(user.messages.contains("Listening Turned Off"), user.messages.toString());
            assertTrue(user.player.getCooldowns().isOnCooldown(AbilityUser.ability("listening")));
        }
    }

    @Test
    void sleeplessProjectileControlTurnsOn() {
        try (AbilityUser user = new AbilityUser("AbilitySleepless", BeyonderClassInit.SLEEPLESS.get(), 8)) {
            assertEquals(InteractionResult.SUCCESS, user.use("sleepless_projectile_control"));
            assertTrue(data(user).getBoolean("sleeplessProjectileMovement"));
            assertTrue(user.messages.contains("Projectile Movement Turned On"), user.messages.toString());
        }
    }

    @Test
    void spectatorPlacatesAZombie() {
        try (AbilityUser user = new AbilityUser("AbilitySpectator", BeyonderClassInit.SPECTATOR.get(), 7)) {
            Zombie zombie = user.zombieAhead(3);
            // Nausea is given first so that Placate visibly clears it.
            zombie.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200));
            int before = user.spirituality();
            assertEquals(InteractionResult.SUCCESS, user.useOn("placate", zombie));
            assertFalse(zombie.hasEffect(MobEffects.CONFUSION));
            assertEquals(before - 50, user.spirituality());
        }
    }

    @Test
    void secretsSupplicantShadowCrushWantsItsWholeCost() {
        try (AbilityUser user = new AbilityUser("AbilityShadowCrush", BeyonderClassInit.SECRETSSUPPLICANT.get(), 5)) {
            // Spirituality is set to 200, which is less than Shadow Crush needs. The use must fail
            // and leave spirituality at 200 with no cooldown started.
            BeyonderUtil.setSpirituality(user.player, 200);
            assertEquals(InteractionResult.FAIL, user.use("shadow_crush"));
            assertEquals(200, user.spirituality());
            assertFalse(user.player.getCooldowns().isOnCooldown(AbilityUser.ability("shadow_crush")));
        }
    }

    @Test
    void spectatorEndsAStrollAndADreamEarly() {
        try (AbilityUser user = new AbilityUser("AbilityStrollAndDream", BeyonderClassInit.SPECTATOR.get(), 1)) {
            Vec3 start = user.player.position();
            // The first use starts the stroll. The player then moves 10 blocks, and a second use
            // ends the stroll early.
            assertEquals(InteractionResult.SUCCESS, user.use("consciousness_stroll"));
            user.player.teleportTo(start.x + 10, start.y, start.z);
            assertEquals(InteractionResult.SUCCESS, user.use("consciousness_stroll"));
            // One tick returns the player to where the stroll began, within 0.01 blocks, and
            // resets the stroll counter to 0.
            TestHost.tick(1);
            assertEquals(0.0, user.player.position().distanceTo(start), 0.01);
            assertEquals(0, data(user).getInt("consciousnessStrollActivated"));

            // Dream into Reality works as a switch: one use turns flight on, and the next turns it
            // off.
            assertEquals(InteractionResult.SUCCESS, user.use("dream_into_reality"));
            assertTrue(data(user).getBoolean("CanFly"));
            assertEquals(InteractionResult.SUCCESS, user.use("dream_into_reality"));
            assertFalse(data(user).getBoolean("CanFly"));
        }
    }

    @Test
    void warriorGrowsIntoAGiant() {
        try (AbilityUser user = new AbilityUser("AbilityWarrior", BeyonderClassInit.WARRIOR.get(), 6)) {
            int before = user.spirituality();
            assertEquals(InteractionResult.SUCCESS, user.use("gigantification"));
            assertTrue(data(user).getBoolean("warriorGiant"));
            // Gigantification scales the player to 2.5, within 1e-4, and costs 300 spirituality.
            assertEquals(2.5f, BeyonderUtil.getScale(user.player), 1e-4);
            assertEquals(before - 300, user.spirituality());
        }
    }
}
