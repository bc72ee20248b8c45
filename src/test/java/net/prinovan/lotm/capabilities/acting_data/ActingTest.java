/*
 * Runs the acting system end to end on a shared test server. Each test makes a named player
 * through TestHost, then either sets a pathway and sequence or drinks a potion. It runs server
 * ticks and then checks digestion, immersion, sanity, death and the chat lines gathered into a
 * list. Items go through the private use helper, so each item's own handler runs. Each test
 * removes its players, and any mob it spawned, in a finally block, so later tests on the same
 * server start without them.
 */
package net.prinovan.lotm.capabilities.acting_data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderPotion;
import net.prinovan.lotm.util.BeyonderUtil;
import org.junit.jupiter.api.Test;

/** Job 3: acting digests a sequence, advancing moves on to the next; failing or losing sanity costs control. */
class ActingTest {

    /**
     * Puts the stack in the main hand and then reads it back, so use acts on the stack the player
     * now holds. The result of use is thrown away, because the tests check only its effects.
     */
    private static void use(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.getItemInHand(InteractionHand.MAIN_HAND).use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    /**
     * Looks up an item by its path in the lotm namespace and wraps it in a new stack of one.
     */
    private static ItemStack item(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lotm", id)));
    }

    /**
     * The sequence is set directly to 9, so digestion can come only from the two recipe items.
     * Once it is full, the sequence 8 potion succeeds and the player lives, unlike the undigested
     * case further down.
     */
    @Test
    void anApprenticeDigestsByLearningRecipesAndAdvancesToTrickmaster() {
        List<String> messages = new ArrayList<>();
        ServerPlayer player = TestHost.player("ActingApprentice", messages);
        try {
            BeyonderClass apprentice = BeyonderClassInit.APPRENTICE.get();
            BeyonderUtil.setPathwayAndSequence(player, apprentice, 9);

            // Learning a new sequence-0 recipe is worth 50 points of the 100 sequence 9 needs
            // (more with a mentor near), so it takes a second one.
            use(player, item("spectator_0_recipe"));
            // Only a lower bound is checked here. The next line confirms that one recipe alone
            // does not finish the sequence.
            assertTrue(ActingUtils.getDigestionPercentage(player, SequenceInit.APPRENTICE) >= 50);
            assertFalse(ActingUtils.hasFullyDigested(player, SequenceInit.APPRENTICE));
            use(player, item("warrior_0_recipe"));
            assertTrue(ActingUtils.hasFullyDigested(player, SequenceInit.APPRENTICE));
            // The message reports 100%, so it is sent at the moment digestion completes, not only
            // while it is rising.
            assertTrue(messages.contains("You feel your Apprentice Characteristic being digested... (100%)"), messages.toString());

            use(player, BeyonderPotion.createPotion(apprentice, 8));
            // Advancing is not instant. 420 ticks is the wait every potion test here uses before
            // checking the result.
            TestHost.tick(420);
            assertTrue(messages.contains("You have advanced to Sequence 8: Trickmaster."), messages.toString());
            // The pathway stays the same while the sequence number drops by one, from 9 to 8.
            assertEquals(apprentice, BeyonderUtil.getPathway(player));
            assertEquals(8, BeyonderUtil.getSequence(player));
            assertTrue(player.isAlive());
        } finally {
            TestHost.server().getPlayerList().remove(player);
        }
    }

    /** Kill acting is fed by the death event: a Warrior who slaughters a harmless cow sinks deeper. */
    @Test
    void aWarriorKillingTheHarmlessIsImmersedFurther() {
        List<String> messages = new ArrayList<>();
        ServerPlayer player = TestHost.player("ActingWarrior", messages);
        // The cow is made before the try block so that the finally block can discard it even when
        // an assertion fails.
        Cow cow = EntityType.COW.create(player.serverLevel());
        try {
            // Unlike the other tests, this Warrior is made by drinking a sequence 9 potion as a
            // non-Beyonder, so it goes through the normal advance.
            use(player, BeyonderPotion.createPotion(BeyonderClassInit.WARRIOR.get(), 9));
            TestHost.tick(420);
            assertEquals(9, BeyonderUtil.getSequence(player), messages.toString());
            // Immersion is read after the advance has finished, so only the kill's change is
            // measured.
            int before = ActingUtils.getImmersionPercentage(player, SequenceInit.WARRIOR);

            cow.moveTo(player.getX() + 2, player.getY(), player.getZ(), 0, 0);
            player.serverLevel().addFreshEntity(cow);
            // 1000 damage from a player-attack source kills the cow at once, and the death event
            // sees the player as its cause. Immersion must then rise by exactly one point.
            cow.hurt(player.damageSources().playerAttack(player), 1000f);
            assertTrue(cow.isDeadOrDying());
            assertEquals(before + 1, ActingUtils.getImmersionPercentage(player, SequenceInit.WARRIOR));
            assertTrue(messages.contains("You feel more immersed in your Warrior Characteristic..."), messages.toString());
        } finally {
            cow.discard();
            TestHost.server().getPlayerList().remove(player);
        }
    }

    /**
     * The sequence is set to 9 with no acting done, and the sequence 8 potion is drunk at once.
     * Nothing has been digested when the advance starts.
     */
    @Test
    void advancingBeforeTheSequenceIsDigestedCostsControl() {
        List<String> messages = new ArrayList<>();
        ServerPlayer player = TestHost.player("ActingUndigested", messages);
        PlayerMobEntity persona = null;
        try {
            BeyonderClass apprentice = BeyonderClassInit.APPRENTICE.get();
            BeyonderUtil.setPathwayAndSequence(player, apprentice, 9);
            use(player, BeyonderPotion.createPotion(apprentice, 8));
            TestHost.tick(420);

            assertTrue(messages.contains("The power of Trickmaster is more than you can hold. You lose control."), messages.toString());
            assertTrue(player.isDeadOrDying());
            // Searches a box 4 blocks wider than the player's for a PlayerMobEntity whose
            // persistent data names this player's UUID as its owner. It takes the first match, or
            // null if there is none.
            persona = player.serverLevel().getEntitiesOfClass(PlayerMobEntity.class, player.getBoundingBox().inflate(4),
                    mob -> mob.getPersistentData().getString("fallenPersonaOwnerUuid").equals(player.getStringUUID()))
                    .stream().findFirst().orElse(null);
            assertNotNull(persona, "the fallen persona is spawned where the player stood");
            assertTrue(persona.getPersistentData().getBoolean("isFallenPersona"));
            // The persona carries the sequence the player failed to hold (8), not the one they had
            // before (9).
            assertEquals(8, persona.getCurrentSequence());
        } finally {
            if (persona != null) persona.discard();
            TestHost.server().getPlayerList().remove(player);
        }
    }

    /**
     * A Sailor at sequence 7 with sanity set to 0 loses control within a single tick.
     */
    @Test
    void aBeyonderWhoseSanityRunsOutLosesControl() {
        List<String> messages = new ArrayList<>();
        ServerPlayer player = TestHost.player("ActingNoSanity", messages);
        try {
            BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.SAILOR.get(), 7);
            SanityUtil.setSanity(player, 0);
            TestHost.tick(1);
            assertTrue(messages.contains("Your mind gives way, and you lose control."), messages.toString());
            assertTrue(player.isDeadOrDying());
        } finally {
            TestHost.server().getPlayerList().remove(player);
        }
    }

    @Test
    void deepImmersionWearsSanityDownAndFadesOverTime() {
        ServerPlayer player = TestHost.player("ActingImmersed");
        try {
            BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.APPRENTICE.get(), 9);
            TestHost.tick(1); // past the player's tick 0, on which every interval check falls
            // Immersion is set after that first tick, so the 405-tick wait below starts from
            // exactly 90.
            ActingUtils.setImmersionPercentage(player, SequenceInit.APPRENTICE, 90);
            int max = SanityUtil.getMaxSanity(player);
            SanityUtil.setSanity(player, max);
            // Over 405 ticks, sanity must fall below its maximum and immersion must fade by
            // exactly one point, from 90 to 89. The player stays alive, so the sanity loss alone
            // does not cause a loss of control.
            TestHost.tick(405);
            assertTrue(SanityUtil.getSanity(player) < max, "sanity " + SanityUtil.getSanity(player) + " of " + max);
            assertEquals(89, ActingUtils.getImmersionPercentage(player, SequenceInit.APPRENTICE));
            assertTrue(player.isAlive());
        } finally {
            TestHost.server().getPlayerList().remove(player);
        }
    }

    /** What a sanity collapse does once the loss-of-control roll has come up. */
    @Test
    void aSanityCollapseDropsOneSequenceOrThePathwayAndLeavesAFallenPersona() {
        ServerPlayer trickmaster = TestHost.player("ActingCollapse8");
        ServerPlayer apprentice = TestHost.player("ActingCollapse9");
        List<PlayerMobEntity> personas = new ArrayList<>();
        try {
            BeyonderClass pathway = BeyonderClassInit.APPRENTICE.get();
            BeyonderUtil.setPathwayAndSequence(trickmaster, pathway, 8);
            BeyonderUtil.setPathwayAndSequence(apprentice, pathway, 9);
            // Apprentice digestion is filled to 100 on the sequence 8 player, so the later check
            // for 0 shows that the drop reset it.
            ActingUtils.setDigestionPoints(trickmaster, SequenceInit.APPRENTICE, 100);

            // Calling the handler directly skips the roll that would normally decide whether the
            // collapse happens.
            LossOfControlHandler.triggerFromSanityCollapse(trickmaster);
            LossOfControlHandler.triggerFromSanityCollapse(apprentice);

            assertEquals(9, BeyonderUtil.getSequence(trickmaster));
            assertEquals(0, ActingUtils.getDigestionPercentage(trickmaster, SequenceInit.APPRENTICE),
                    "the acting of the sequence dropped to is reset");
            assertFalse(BeyonderUtil.isBeyonder(apprentice));
            assertTrue(trickmaster.isDeadOrDying());
            assertTrue(apprentice.isDeadOrDying());
            // Each player gets its own search, filtered by its own UUID. A total of 2 therefore
            // means one persona per collapse.
            for (ServerPlayer player : List.of(trickmaster, apprentice)) {
                personas.addAll(player.serverLevel().getEntitiesOfClass(PlayerMobEntity.class, player.getBoundingBox().inflate(4),
                        mob -> mob.getPersistentData().getString("fallenPersonaOwnerUuid").equals(player.getStringUUID())));
            }
            assertEquals(2, personas.size());
        } finally {
            personas.forEach(PlayerMobEntity::discard);
            TestHost.server().getPlayerList().remove(trickmaster);
            TestHost.server().getPlayerList().remove(apprentice);
        }
    }

    @Test
    void withLossOfControlOffAFailedAdvanceOnlyKillsAndACollapseDoesNothing() {
        List<String> messages = new ArrayList<>();
        ServerPlayer drinker = TestHost.player("ActingNoLossDrinker", messages);
        ServerPlayer collapsing = TestHost.player("ActingNoLossCollapse");
        // The option is turned off before anything happens. The finally block sets it back to
        // true, whatever it was before.
        Configs.COMMON.lossOfControlEnabled.set(false);
        try {
            // A non-Beyonder skipping straight to sequence 8 cannot hold it.
            use(drinker, BeyonderPotion.createPotion(BeyonderClassInit.SAILOR.get(), 8));
            BeyonderUtil.setPathwayAndSequence(collapsing, BeyonderClassInit.SAILOR.get(), 8);
            TestHost.tick(420);
            // The drinker still dies, but the search below must find no persona near the spot.
            assertTrue(drinker.isDeadOrDying(), messages.toString());
            assertTrue(drinker.serverLevel().getEntitiesOfClass(PlayerMobEntity.class, drinker.getBoundingBox().inflate(4),
                    mob -> mob.getPersistentData().getString("fallenPersonaOwnerUuid").equals(drinker.getStringUUID())).isEmpty());

            // With the option off, the collapse call leaves the player alive and still at sequence
            // 8.
            LossOfControlHandler.triggerFromSanityCollapse(collapsing);
            assertTrue(collapsing.isAlive());
            assertEquals(8, BeyonderUtil.getSequence(collapsing));
        } finally {
            Configs.COMMON.lossOfControlEnabled.set(true);
            TestHost.server().getPlayerList().remove(drinker);
            TestHost.server().getPlayerList().remove(collapsing);
        }
    }
}
