/*
 * Checks the mod's per-entity event loop through EventManager: which layers an entity holds in its
 * regular or world loop, and what those layers do as TestHost.tick advances the server. Players
 * come from beyonder(), which gives them a pathway and sequence unless the pathway is null, and
 * they are removed after each test. Most tests change only pathway, sequence, corruption, held
 * items or saved data, then check that the matching layer joined or left by itself. The last test
 * adds layers of its own: one throws on every run without stopping the others, and a second layer
 * under an ID already held is not run.
 */
package net.prinovan.lotm.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.ApotheosisLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 5: the mod's event loop runs layers each tick; pathway passives react to hits; corruption ticks. */
class EventLoopTest {
    /**
     * Players to take out of the server's player list after each test; the reload test swaps the
     * old player for the loaded one here.
     */
    private final List<ServerPlayer> players = new ArrayList<>();

    /**
     * With a null pathway the player has none, and the sequence is ignored.
     */
    private ServerPlayer beyonder(String name, BeyonderClass pathway, int sequence) {
        ServerPlayer player = TestHost.player(name);
        players.add(player);
        if (pathway != null) {
            BeyonderUtil.setPathwayAndSequence(player, pathway, sequence);
        }
        return player;
    }

    /**
     * Runs once, before any test in the class.
     */
    @BeforeAll
    static void boot() {
        TestHost.host();
    }

    @AfterEach
    void removePlayers() {
        players.forEach(p -> TestHost.server().getPlayerList().remove(p));
    }

    @Test
    void singingCountsDownEachTickAndLeavesTheLoopAtZero() {
        ServerPlayer bard = beyonder("LoopBard", BeyonderClassInit.BARD.get(), 9);
        // Using the Singing item sets singingDuration to 400, gives Strength, and puts the SINGING
        // layer in the regular loop.
        bard.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.SINGING.get()));
        bard.getItemInHand(InteractionHand.MAIN_HAND).use(bard.level(), bard, InteractionHand.MAIN_HAND);

        CompoundTag data = bard.getPersistentData();
        assertEquals(400, data.getInt("singingDuration"));
        assertTrue(bard.hasEffect(MobEffects.DAMAGE_BOOST));
        assertTrue(EventManager.isInRegularLoop(bard, EFunctions.SINGING.get()));

        // Each tick lowers the duration by one: 400 becomes 399.
        TestHost.tick(1);
        assertEquals(399, data.getInt("singingDuration"));
        // After 399 more ticks the duration is 0, yet the layer is still held; it leaves on the
        // next tick, 401 ticks after the song began.
        TestHost.tick(399);
        assertEquals(0, data.getInt("singingDuration"));
        assertTrue(EventManager.isInRegularLoop(bard, EFunctions.SINGING.get()));
        TestHost.tick(1);
        assertFalse(EventManager.isInRegularLoop(bard, EFunctions.SINGING.get()));
    }

    @Test
    void prisonerTakesHalfOfAnExplosionAndOthersTakeItAll() {
        ServerPlayer prisoner = beyonder("LoopPrisoner", BeyonderClassInit.PRISONER.get(), 9);
        ServerPlayer plain = beyonder("LoopPlain", null, 0);
        // Equal armor, so the pathway is the only difference between them.
        plain.getAttribute(Attributes.ARMOR).setBaseValue(prisoner.getArmorValue());
        // One explosion source, taken from the plain player's level, is used for both hits.
        DamageSource blast = plain.level().damageSources().source(DamageTypes.EXPLOSION);

        float prisonerBefore = prisoner.getHealth();
        float plainBefore = plain.getHealth();
        prisoner.hurt(blast, 8);
        plain.hurt(blast, 8);

        float plainLoss = plainBefore - plain.getHealth();
        // Armor leaves the plain player losing more than 7 of the 8 points.
        assertTrue(plainLoss > 7);
        // The prisoner loses half of that, within 0.001: if the plain player loses 7.5, the
        // prisoner loses 3.75.
        assertEquals(plainLoss / 2, prisonerBefore - prisoner.getHealth(), 0.001);
    }

    @Test
    void corpseCollectorStopsAtTenHealthThenHoldsAtOne() {
        ServerPlayer collector = beyonder("LoopCollector", BeyonderClassInit.CORPSECOLLECTOR.get(), 4);
        // Starting from full health, the 100-point fall stops at 10 rather than killing.
        collector.setHealth(collector.getMaxHealth());
        DamageSource fall = collector.damageSources().fall();

        collector.hurt(fall, 100);
        assertEquals(10, collector.getHealth(), 0.001);
        TestHost.tick(20); // past the hit's invulnerability
        collector.setHealth(5); // below 10 (it regenerates meanwhile)
        collector.hurt(fall, 100);
        // Starting below 10, the same fall leaves exactly 1 health and the collector alive.
        assertEquals(1, collector.getHealth(), 0.001);
        assertTrue(collector.isAlive());
    }

    @Test
    void passiveLayersFollowPathwayAndSequence() {
        ServerPlayer prisoner = beyonder("LoopPrisoner2", BeyonderClassInit.PRISONER.get(), 9);
        // The prisoner's passive layer sits in the world loop, not the regular one, and removing
        // the pathway drops it.
        assertTrue(EventManager.isInWorldLoop(prisoner, EFunctions.PRISONER_TICK.get()));
        BeyonderUtil.removePathway(prisoner);
        assertFalse(EventManager.isInWorldLoop(prisoner, EFunctions.PRISONER_TICK.get()));

        // Danger sense comes with sequence 8, not before.
        ServerPlayer assassin = beyonder("LoopAssassin", BeyonderClassInit.ASSASSIN.get(), 9);
        assertFalse(EventManager.isInRegularLoop(assassin, EFunctions.ASSASSIN_DANGER_SENSE.get()));
        // Changing the sequence adds the layer right away, without a tick.
        BeyonderUtil.setSequence(assassin, 8);
        assertTrue(EventManager.isInRegularLoop(assassin, EFunctions.ASSASSIN_DANGER_SENSE.get()));
    }

    @Test
    void bardCorruptionDecaysOverTimeAndIsClearedAtSequenceTwo() {
        BeyonderClass bardPathway = BeyonderClassInit.BARD.get();
        ServerPlayer bard = beyonder("LoopCorruptBard", bardPathway, 9);
        // Ten points of Bard corruption put the BARD_CORRUPTION layer in the regular loop.
        BeyonderUtil.addCorruption(bard, bardPathway, 10);
        assertTrue(EventManager.isInRegularLoop(bard, EFunctions.BARD_CORRUPTION.get()));

        // One point drops every 200 ticks; the layer stays while any corruption is left.
        TestHost.tick(200);
        // 200 ticks take 10 down to 9.
        assertEquals(9, BeyonderUtil.getCorruption(bard, bardPathway));
        assertTrue(EventManager.isInRegularLoop(bard, EFunctions.BARD_CORRUPTION.get()));

        // Reaching Sequence 2 and ticking once clears all corruption to 0 and drops the layer.
        BeyonderUtil.setSequence(bard, 2);
        TestHost.tick(1);
        assertEquals(0, BeyonderUtil.getCorruption(bard, bardPathway));
        assertFalse(EventManager.isInRegularLoop(bard, EFunctions.BARD_CORRUPTION.get()));
    }

    @Test
    void aReloadedBeyonderGetsItsPassiveAndCorruptionLayersBack() {
        BeyonderClass prisonerPathway = BeyonderClassInit.PRISONER.get();
        ServerPlayer prisoner = beyonder("LoopReloaded", prisonerPathway, 9);
        BeyonderUtil.addCorruption(prisoner, prisonerPathway, 10);
        // The saved tag holds the player's data, corruption included; the old player is taken out
        // of both the server and the cleanup list, since the loaded copy replaces it.
        CompoundTag saved = prisoner.saveWithoutId(new CompoundTag());
        TestHost.server().getPlayerList().remove(prisoner);
        players.remove(prisoner);

        MinecraftServer server = TestHost.server();
        // A new player with the same UUID and name is loaded from the saved tag and added to the
        // player list, with no pathway call made.
        ServerPlayer loaded = new ServerPlayer(server, server.overworld(), new GameProfile(prisoner.getUUID(), "LoopReloaded"));
        loaded.load(saved);
        server.getPlayerList().addPlayer(loaded);
        players.add(loaded);

        // Corruption comes back as 10, and both the passive and the corruption layers are held
        // again.
        assertEquals(10, BeyonderUtil.getCorruption(loaded, prisonerPathway));
        assertTrue(EventManager.isInWorldLoop(loaded, EFunctions.PRISONER_TICK.get()));
        assertTrue(EventManager.isInRegularLoop(loaded, EFunctions.PRISONER_CORRUPTION.get()));
    }

    @Test
    void anApotheosisLeftAtAnotherSequenceIsNoLongerUnderway() {
        BeyonderClass bardPathway = BeyonderClassInit.BARD.get();
        // A Sequence 1 Bard begins the apotheosis layer.
        ServerPlayer bard = beyonder("LoopAscendant", bardPathway, 1);
        ApotheosisLayer.begin(bard, bardPathway);
        assertTrue(ApotheosisLayer.isAscending(bard));

        // Moving to Sequence 2 and ticking once removes the layer and ends the ascent.
        BeyonderUtil.setSequence(bard, 2);
        TestHost.tick(1);
        assertFalse(EventManager.isInRegularLoop(bard, EFunctions.APOTHEOSIS.get()));
        assertFalse(ApotheosisLayer.isAscending(bard));
    }

    @Test
    void warriorCorruptionMovesTheOffHandItemIntoTheSwordsSlot() {
        BeyonderClass warriorPathway = BeyonderClassInit.WARRIOR.get();
        ServerPlayer warrior = beyonder("LoopCorruptWarrior", warriorPathway, 9);
        // Book in the main hand, three emeralds in the off hand, and an iron sword in inventory
        // slot 20.
        warrior.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOOK));
        warrior.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.EMERALD, 3));
        warrior.getInventory().setItem(20, new ItemStack(Items.IRON_SWORD));
        BeyonderUtil.addCorruption(warrior, warriorPathway, 26); // 52% of 50

        // One tick swaps them: the sword moves to the off hand, and the emeralds move to slot 20
        // with their count of 3 kept.
        TestHost.tick(1);
        assertTrue(warrior.getOffhandItem().is(Items.IRON_SWORD));
        assertTrue(warrior.getInventory().getItem(20).is(Items.EMERALD));
        assertEquals(3, warrior.getInventory().getItem(20).getCount());
    }

    @Test
    void aFailingLayerDoesNotStopTheOthersAndALayerIsHeldOncePerId() {
        ServerPlayer player = beyonder("LoopPlain2", null, 0);
        // A one-element array, so the lambdas can change the count.
        int[] runs = new int[1];
        IFunction failing = layer("TestFailingID", () -> {
            throw new IllegalStateException("layer failure");
        });
        IFunction counting = layer("TestCountingID", () -> runs[0]++);
        EventManager.addToRegularLoop(player, failing);
        EventManager.addToRegularLoop(player, counting);
        // If this layer were held, each tick would add 100; the count of 2 after two ticks shows
        // only the first layer with this ID ran, and the failing layer did not stop it either
        // tick.
        EventManager.addToRegularLoop(player, layer("TestCountingID", () -> runs[0] += 100));

        TestHost.tick(2);
        assertEquals(2, runs[0]);
        // Once the counting layer is removed, another tick adds nothing, so no layer with that ID
        // is left.
        EventManager.removeFromRegularLoop(player, counting);
        TestHost.tick(1);
        assertEquals(2, runs[0]);
    }

    /**
     * Builds a layer whose use ignores the tick event and runs the given work under the given ID;
     * EventManager tells layers apart by this ID.
     */
    private static IFunction layer(String id, Runnable work) {
        return new IFunction() {
            @Override
            public void use(LivingTickEvent event) {
                work.run();
            }

            @Override
            public String getID() {
                return id;
            }
        };
    }
}
