/*
 * Checks that a player's mod data survives three paths: saving to NBT and loading into a new
 * player, dying and respawning, and being saved partway through an advance. A loaded player is
 * built by hand as a new ServerPlayer with the same UUID, loaded from the saved tag, and only then
 * added through the player list. That addPlayer step is what drives login handling, such as the
 * client sync read back through ClientSequenceData. Each test removes whichever player object is
 * current at the end, so the shared server does not keep it.
 */
package net.prinovan.lotm.caps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.capabilities.potion_recipes_data.PotionRecipesUtil;
import net.prinovan.lotm.capabilities.sealed_data.ABILITIES_SEAL_TYPES;
import net.prinovan.lotm.capabilities.sealed_data.SEAL_TYPES;
import net.prinovan.lotm.capabilities.sealed_data.SealedUtils;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.AdvancingSequenceLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderPotion;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.world.worlddata.Sequence0Data;
import org.junit.jupiter.api.Test;

/** Job 11: a player's data is saved and loaded, synced to the client, and kept (or not) on respawn. */
class PlayerDataTest {

    /**
     * The original player is removed before the new one loads, so the new player can only get its
     * pathway, spirituality, money and recipes from the saved tag.
     */
    @Test
    void savedPlayerDataLoadsUnchangedIntoANewPlayerAndIsSyncedOnLogin() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = TestHost.player("DataSaved");
        BeyonderClass sailor = BeyonderClassInit.SAILOR.get();
        BeyonderUtil.setPathwayAndSequence(player, sailor, 7);
        // Spending 37 moves spirituality away from its maximum, so restoring it is a real check.
        // The value is read back rather than worked out.
        BeyonderUtil.useSpirituality(player, 37);
        int spirituality = BeyonderUtil.getSpirituality(player);
        MoneyHolderAttacher.getHolderUnwrap(player).addMoney(1234);
        PotionRecipesUtil.giveRecipe(player, BeyonderClassInit.SPECTATOR.get(), 5);
        // Max health is read after the pathway is set, so it already includes the pathway's bonus
        // that the load must bring back.
        float maxHealth = player.getMaxHealth();

        CompoundTag saved = player.saveWithoutId(new CompoundTag());
        server.getPlayerList().remove(player);
        ServerPlayer loaded = new ServerPlayer(server, server.overworld(), new GameProfile(player.getUUID(), "DataSaved"));
        // The data is loaded before addPlayer, so it is already there when login handling syncs
        // it.
        loaded.load(saved);
        try {
            assertEquals(sailor, BeyonderUtil.getPathway(loaded));
            assertEquals(7, BeyonderUtil.getSequence(loaded));
            assertEquals(spirituality, BeyonderUtil.getSpirituality(loaded));
            assertEquals(1234, MoneyHolderAttacher.getHolderUnwrap(loaded).getMoney());
            assertTrue(PotionRecipesUtil.haveRecipe(loaded, BeyonderClassInit.SPECTATOR.get(), 5));
            // Only the sequence 5 recipe was given. Sequence 4 must stay absent, so recipes are
            // kept per sequence.
            assertFalse(PotionRecipesUtil.haveRecipe(loaded, BeyonderClassInit.SPECTATOR.get(), 4));

            // The client values are cleared to -1 and null, so the asserts below pass only if
            // adding the player sends fresh values.
            ClientSequenceData.setCurrentSequence(-1);
            ClientSequenceData.setCurrentPathway(null);
            server.getPlayerList().addPlayer(loaded);
            assertEquals(7, ClientSequenceData.getCurrentSequence());
            assertEquals(sailor, ClientSequenceData.getPathway());
            assertEquals(maxHealth, loaded.getMaxHealth(), "the pathway's health bonus is on the loaded player");
        } finally {
            server.getPlayerList().remove(loaded);
        }
    }

    /**
     * One player is killed and respawned. The kept data and the dropped data are each checked on
     * the new player object.
     */
    @Test
    void respawnKeepsBeyonderDataMoneyRecipesAndActingButDropsSeals() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = TestHost.player("DataRespawned");
        ServerPlayer fresh = null;
        try {
            BeyonderClass apprentice = BeyonderClassInit.APPRENTICE.get();
            BeyonderUtil.setPathwayAndSequence(player, apprentice, 9);
            MoneyHolderAttacher.getHolderUnwrap(player).addMoney(50);
            PotionRecipesUtil.giveRecipe(player, BeyonderClassInit.WARRIOR.get(), 0);
            // The test requires some digestion here, so finding the same value after respawn is a
            // meaningful check.
            int digestion = ActingUtils.getDigestionPercentage(player, SequenceInit.APPRENTICE);
            assertTrue(digestion > 0);
            // Acting counters the sequences keep in persistent data (here the Apprentice's books read).
            player.getPersistentData().putInt("LOTMApprenticeActingDigestionBookRead", 3);
            // An unrelated key, which must be gone after respawn while the Apprentice counter
            // stays. This shows persistent data is not copied over whole.
            player.getPersistentData().putBoolean("someOtherMark", true);
            // The seal must be created, so that the empty check after respawn shows seals were
            // dropped rather than never made.
            assertNotNull(SealedUtils.seal(player, null, 0, ABILITIES_SEAL_TYPES.ALL, null, false, null, SEAL_TYPES.NONE));
            float maxHealth = player.getMaxHealth();

            player.kill();
            assertTrue(player.isDeadOrDying());
            // Passing false is the death case, as opposed to coming back from the End. The method
            // returns a new player object, and every check below reads that object.
            fresh = server.getPlayerList().respawn(player, false);

            assertEquals(apprentice, BeyonderUtil.getPathway(fresh));
            assertEquals(9, BeyonderUtil.getSequence(fresh));
            // After respawn, spirituality is back at its maximum.
            assertEquals(BeyonderUtil.getMaxSpirituality(fresh), BeyonderUtil.getSpirituality(fresh));
            assertEquals(maxHealth, fresh.getMaxHealth());
            assertEquals(50, MoneyHolderAttacher.getHolderUnwrap(fresh).getMoney());
            assertTrue(PotionRecipesUtil.haveRecipe(fresh, BeyonderClassInit.WARRIOR.get(), 0));
            assertEquals(digestion, ActingUtils.getDigestionPercentage(fresh, SequenceInit.APPRENTICE));
            assertEquals(3, fresh.getPersistentData().getInt("LOTMApprenticeActingDigestionBookRead"));
            assertFalse(fresh.getPersistentData().contains("someOtherMark"));
            assertTrue(SealedUtils.getAllSeals(fresh).isEmpty());
        } finally {
            // Removes the respawned player if respawn got that far, and the original one if it did
            // not.
            server.getPlayerList().remove(fresh != null ? fresh : player);
        }
    }

    @Test
    void anAdvanceSavedMidwayGoesOnAfterThePlayerIsLoadedAgain() {
        MinecraftServer server = TestHost.server();
        ServerPlayer player = TestHost.player("DataAdvancing");
        BeyonderClass seer = BeyonderClassInit.SEER.get();
        player.setItemInHand(InteractionHand.MAIN_HAND, BeyonderPotion.createPotion(seer, 9));
        player.getItemInHand(InteractionHand.MAIN_HAND).use(player.level(), player, InteractionHand.MAIN_HAND);
        TestHost.tick(100);

        CompoundTag saved = player.saveWithoutId(new CompoundTag());
        server.getPlayerList().remove(player);
        ServerPlayer loaded = new ServerPlayer(server, server.overworld(), new GameProfile(player.getUUID(), "DataAdvancing"));
        loaded.load(saved);
        server.getPlayerList().addPlayer(loaded);
        try {
            // The advance must still be running on the loaded player, so its state comes back from
            // the saved tag.
            assertTrue(AdvancingSequenceLayer.isAdvancing(loaded));
            TestHost.tick(320);
            assertFalse(AdvancingSequenceLayer.isAdvancing(loaded));
            assertEquals(seer, BeyonderUtil.getPathway(loaded));
            assertEquals(9, BeyonderUtil.getSequence(loaded));
        } finally {
            server.getPlayerList().remove(loaded);
        }
    }

    /** A Beyonder who holds no Sequence 0 comes back from a long absence at the sequence they left at. */
    @Test
    void aLongAbsenceLeavesTheSequenceOfABeyonderWithoutAThroneAlone() {
        // Saves a sequence 7 Sailor, records a logout far in the past, and checks that reloading
        // leaves the sequence unchanged.
        MinecraftServer server = TestHost.server();
        ServerPlayer player = TestHost.player("DataAway");
        BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.SAILOR.get(), 7);
        CompoundTag saved = player.saveWithoutId(new CompoundTag());
        server.getPlayerList().remove(player);
        // Offline for the whole threshold: the logout was recorded 12,000,000 ticks ago.
        Sequence0Data.get(server).updateLastLoginTime(player.getUUID(), server.overworld().getGameTime() - 12_000_000L);
        ServerPlayer loaded = new ServerPlayer(server, server.overworld(), new GameProfile(player.getUUID(), "DataAway"));
        loaded.load(saved);
        server.getPlayerList().addPlayer(loaded);
        try {
            assertEquals(7, BeyonderUtil.getSequence(loaded));
        } finally {
            server.getPlayerList().remove(loaded);
        }
    }
}
