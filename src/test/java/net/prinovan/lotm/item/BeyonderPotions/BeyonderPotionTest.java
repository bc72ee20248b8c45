/*
 * Exercises drinking Beyonder potions through ItemStack.use on hosted players, checking both the
 * player's state and the chat lines caught in a message list. An accepted potion is consumed and
 * starts an advance, which sets pathway and sequence only after ticks pass, unless acting and
 * rituals are switched off. A refused potion stays in the hand at count 1 and leaves pathway and
 * sequence unchanged. Config values and the held sequence 0 slot are reset in finally blocks,
 * because they outlive the test.
 */
package net.prinovan.lotm.item.BeyonderPotions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AdvancingSequenceLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import org.junit.jupiter.api.Test;

/** Job 2: drinking a Beyonder potion, and the rules that refuse or shorten it. */
class BeyonderPotionTest {

    /** Puts the potion in the main hand and uses it, as the host's "use" line does. */
    static ItemStack drink(ServerPlayer player, ItemStack potion) {
        player.setItemInHand(InteractionHand.MAIN_HAND, potion);
        player.getItemInHand(InteractionHand.MAIN_HAND).use(player.level(), player, InteractionHand.MAIN_HAND);
        // Returns what is left in the main hand after use: an empty stack means the potion was
        // consumed, and count 1 means it was refused.
        return player.getItemInHand(InteractionHand.MAIN_HAND);
    }

    @Test
    void drinkingAPotionMakesTheDrinkerABeyonderOnceTheAdvanceSettles() {
        List<String> messages = new ArrayList<>();
        ServerPlayer player = TestHost.player("PotionDrinker", messages);
        try {
            BeyonderClass sailor = BeyonderClassInit.SAILOR.get();
            // Right after drinking, the player is advancing but not yet a Beyonder.
            assertTrue(drink(player, BeyonderPotion.createPotion(sailor, 9)).isEmpty(), "the potion is used up");
            assertTrue(messages.contains("The potion takes hold. You begin advancing towards Sailor..."), messages.toString());
            assertFalse(BeyonderUtil.isBeyonder(player));

            // The advance is still running 200 ticks in, so a second potion is refused and kept.
            TestHost.tick(200);
            ItemStack second = drink(player, BeyonderPotion.createPotion(sailor, 9));
            assertEquals(1, second.getCount(), "a potion refused while advancing is kept");
            assertTrue(messages.contains("You're already in the middle of advancing."), messages.toString());

            // 220 more ticks, 420 in all, let the advance finish, which sets the pathway, sequence
            // 9 and spirituality.
            TestHost.tick(220);
            assertFalse(AdvancingSequenceLayer.isAdvancing(player));
            assertTrue(messages.contains("You have advanced to Sequence 9: Sailor."), messages.toString());
            assertEquals(sailor, BeyonderUtil.getPathway(player));
            assertEquals(9, BeyonderUtil.getSequence(player));
            // spiritualityLevels is indexed by sequence. Its sequence 9 entry must be positive and
            // must equal both the new maximum and the current spirituality.
            int max = sailor.spiritualityLevels().get(9);
            assertTrue(max > 0);
            assertEquals(max, BeyonderUtil.getMaxSpirituality(player));
            assertEquals(max, BeyonderUtil.getSpirituality(player), "a new Beyonder starts with full spirituality");
        } finally {
            TestHost.server().getPlayerList().remove(player);
        }
    }

    @Test
    void potionsThePathwayCannotTakeAreRefusedAndKept() {
        List<String> messages = new ArrayList<>();
        ServerPlayer player = TestHost.player("PotionRefused", messages);
        try {
            BeyonderClass sailor = BeyonderClassInit.SAILOR.get();
            // A Sailor at sequence 8 sets up all three refusals: a potion of another pathway, a
            // sequence already held (8) and a sequence locked in config (7).
            BeyonderUtil.setPathwayAndSequence(player, sailor, 8);

            assertEquals(1, drink(player, BeyonderPotion.createPotion(BeyonderClassInit.SPECTATOR.get(), 9)).getCount());
            assertTrue(messages.contains("Your characteristics reject a potion of another pathway."), messages.toString());
            assertEquals(1, drink(player, BeyonderPotion.createPotion(sailor, 8)).getCount());
            assertTrue(messages.contains("This potion holds nothing you do not already have."), messages.toString());

            // lockedSequences is a shared config value. The inner finally clears it even if the
            // drink assertion fails, so the lock cannot reach other tests.
            Configs.COMMON.lockedSequences.set(List.of(7));
            try {
                assertEquals(1, drink(player, BeyonderPotion.createPotion(sailor, 7)).getCount());
            } finally {
                Configs.COMMON.lockedSequences.set(List.of());
            }
            assertTrue(messages.contains("No matter how much you drink, you can't seem to grasp this sequence..."), messages.toString());

            // None of the refusals starts an advance or moves the player off Sailor 8.
            assertFalse(AdvancingSequenceLayer.isAdvancing(player));
            assertEquals(sailor, BeyonderUtil.getPathway(player));
            assertEquals(8, BeyonderUtil.getSequence(player));
        } finally {
            TestHost.server().getPlayerList().remove(player);
        }
    }

    @Test
    void withActingAndRitualsOffAPotionAdvancesAtOnce() {
        List<String> messages = new ArrayList<>();
        ServerPlayer player = TestHost.player("PotionInstant", messages);
        // The config is switched off before the drink and back on in finally. With it off, the
        // advance completes inside use, with no ticks needed.
        Configs.COMMON.actingAndRitualsEnabled.set(false);
        try {
            assertTrue(drink(player, BeyonderPotion.createPotion(BeyonderClassInit.WARRIOR.get(), 9)).isEmpty());
            assertFalse(AdvancingSequenceLayer.isAdvancing(player));
            assertEquals(BeyonderClassInit.WARRIOR.get(), BeyonderUtil.getPathway(player));
            assertEquals(9, BeyonderUtil.getSequence(player));
            assertTrue(messages.contains("You have advanced to Sequence 9: Warrior."), messages.toString());
        } finally {
            Configs.COMMON.actingAndRitualsEnabled.set(true);
            TestHost.server().getPlayerList().remove(player);
        }
    }

    /** The host's "use lotm:potion" line hands over a potion with no tags at all. */
    @Test
    void anUntaggedPotionSettlesOnASequenceNineOfOneOfThreePathways() {
        List<String> messages = new ArrayList<>();
        ServerPlayer player = TestHost.player("PotionUntagged", messages);
        try {
            // A bare POTION stack with no pathway or sequence tags is still consumed and starts an
            // advance.
            assertTrue(drink(player, new ItemStack(ItemInit.POTION.get())).isEmpty());
            assertTrue(AdvancingSequenceLayer.isAdvancing(player), messages.toString());
            // 420 ticks is the same total the tagged potion needed above. The test accepts any of
            // the three pathways, so it only checks membership.
            TestHost.tick(420);
            assertTrue(List.of(BeyonderClassInit.APPRENTICE.get(), BeyonderClassInit.SPECTATOR.get(), BeyonderClassInit.MONSTER.get())
                    .contains(BeyonderUtil.getPathway(player)), messages.toString());
            assertEquals(9, BeyonderUtil.getSequence(player));
        } finally {
            TestHost.server().getPlayerList().remove(player);
        }
    }

    @Test
    void aHeldSequenceZeroThroneRefusesEveryOtherDrinker() {
        List<String> messages = new ArrayList<>();
        ServerPlayer holder = TestHost.player("ThroneHolder");
        ServerPlayer drinker = TestHost.player("ThroneSeeker", messages);
        BeyonderClass sailor = BeyonderClassInit.SAILOR.get();
        try {
            // The holder is set to Sailor 0, and reconcileLimitedSequenceSlot then records them in
            // that pathway's sequence 0 slot. The refusal below depends on that slot being held.
            BeyonderUtil.setPathwayAndSequence(holder, sailor, 0);
            BeyonderUtil.reconcileLimitedSequenceSlot(holder);

            // The seeker's potion is kept, and the refusal message names the player who holds the
            // throne.
            assertEquals(1, drink(drinker, BeyonderPotion.createPotion(sailor, 0)).getCount());
            assertTrue(messages.contains("The throne of the Sailor pathway is already occupied by ThroneHolder. The potion would find nowhere to settle."),
                    messages.toString());
            assertFalse(AdvancingSequenceLayer.isAdvancing(drinker));
            // A player who was never given a pathway reads back null.
            assertNull(BeyonderUtil.getPathway(drinker));
        } finally {
            // Removing the pathway and then reconciling again frees the throne, so later tests can
            // reach Sailor 0.
            BeyonderUtil.removePathway(holder);
            BeyonderUtil.reconcileLimitedSequenceSlot(holder);
            TestHost.server().getPlayerList().remove(holder);
            TestHost.server().getPlayerList().remove(drinker);
        }
    }
}
