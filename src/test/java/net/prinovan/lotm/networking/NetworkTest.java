/*
 * Drives mod packets end to end on a hosted test server. Server-to-client packets go out through
 * LOTMNetworkHandler.sendToPlayer and are checked in the client-side data holders.
 * Client-to-server packets go out through sendToServer after PacketDistributor.setLocalPlayer
 * names the sending player, and their effects are checked on that player. Each test makes its own
 * named players and sets their pathway and sequence, held items or persistent data, then asserts
 * right after each send, so it relies on the packet being handled before the send call returns.
 * Every test removes its players in a finally block, and the tests that set a local player also
 * clear it there.
 */
package net.prinovan.lotm.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.TornadoEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.networking.packet.AngelWingsToggleC2S;
import net.prinovan.lotm.networking.packet.SealStrengtheningLeftClickC2S;
import net.prinovan.lotm.networking.packet.ShadowSaberC2S;
import net.prinovan.lotm.networking.packet.SyncPathwaySequencePacketS2C;
import net.prinovan.lotm.networking.packet.TornadoSailorC2S;
import net.prinovan.lotm.util.AngelWingsUtil;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneTwists;
import net.prinovan.lotm.util.ClientData.ClientAngelWingsData;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import org.junit.jupiter.api.Test;

/** Issue 14: packets travel through their codecs to their handlers, both ways. */
class NetworkTest {

    @Test
    void thePathwayAndSequenceSentToAPlayerReachTheClientData() {
        ServerPlayer player = TestHost.player("NetReceiver");
        try {
            BeyonderClass supplicant = BeyonderClassInit.SECRETSSUPPLICANT.get();
            // The results are read from static client-side holders, not from the player, so this
            // checks the packet's codec and client handler rather than server state.
            LOTMNetworkHandler.sendToPlayer(new SyncPathwaySequencePacketS2C(4, supplicant), player);
            assertEquals(4, ClientSequenceData.getCurrentSequence());
            assertEquals(supplicant, ClientSequenceData.getPathway());

            // A non-Beyonder is sent as sequence -1 and no pathway.
            LOTMNetworkHandler.sendToPlayer(new SyncPathwaySequencePacketS2C(-1, null), player);
            assertEquals(-1, ClientSequenceData.getCurrentSequence());
            // The null pathway has to survive the codec round trip and reach the client data as
            // null.
            assertNull(ClientSequenceData.getPathway());
        } finally {
            // Removing the player in finally keeps a failed assertion from leaving this named
            // player on the shared server for later tests.
            TestHost.server().getPlayerList().remove(player);
        }
    }

    @Test
    void theWingToggleSentToTheServerActsForItsSenderOnlyFromSequenceTwo() {
        List<String> angelMessages = new ArrayList<>();
        List<String> novMessages = new ArrayList<>();
        ServerPlayer angel = TestHost.player("NetAngel", angelMessages);
        ServerPlayer novice = TestHost.player("NetNovice", novMessages);
        try {
            // Both players use the Warrior pathway so only the sequence differs: 2, the level the
            // test name gives for wings, against 9, which must be refused.
            BeyonderUtil.setPathwayAndSequence(angel, BeyonderClassInit.WARRIOR.get(), 2);
            BeyonderUtil.setPathwayAndSequence(novice, BeyonderClassInit.WARRIOR.get(), 9);

            // The supplier makes the following sendToServer calls count as sent by the angel, so
            // the handler acts on that player.
            PacketDistributor.setLocalPlayer(() -> angel);
            LOTMNetworkHandler.sendToServer(new AngelWingsToggleC2S());
            assertTrue(AngelWingsUtil.isActive(angel));
            assertTrue(ClientAngelWingsData.isActive(angel.getUUID()), "the new state is sent back to the clients");
            // The colour sent to clients must be the one AngelWingsUtil derives from the sender's
            // pathway, here Warrior.
            assertEquals(AngelWingsUtil.wingColor(BeyonderClassInit.WARRIOR.get()), ClientAngelWingsData.getColor(angel.getUUID()));
            // A second identical packet switches the wings off, so the packet toggles the state
            // rather than setting it.
            LOTMNetworkHandler.sendToServer(new AngelWingsToggleC2S());
            assertFalse(AngelWingsUtil.isActive(angel));

            PacketDistributor.setLocalPlayer(() -> novice);
            LOTMNetworkHandler.sendToServer(new AngelWingsToggleC2S());
            assertFalse(AngelWingsUtil.isActive(novice));
            assertFalse(ClientAngelWingsData.isActive(novice.getUUID()));
            assertTrue(novMessages.contains("Your wings have not yet grown."), novMessages.toString());
            // The refusal goes only to the sender: the angel, whose two toggles succeeded, must
            // have heard no line about wings.
            assertTrue(angelMessages.stream().noneMatch(m -> m.contains("wings")), angelMessages.toString());
        } finally {
            // Clearing the supplier stops later tests from sending packets as a player that has
            // been removed.
            PacketDistributor.setLocalPlayer(null);
            TestHost.server().getPlayerList().remove(angel);
            TestHost.server().getPlayerList().remove(novice);
        }
    }

    @Test
    void aSealStrengtheningLeftClickLeavesAnotherHeldAbilityInHand() {
        ServerPlayer sailor = TestHost.player("NetSealClicker");
        try {
            // No pathway is set, and the hand holds an ability item other than seal strengthening;
            // the click must leave that item in place.
            sailor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.WIND_MANIPULATION.get()));
            PacketDistributor.setLocalPlayer(() -> sailor);
            LOTMNetworkHandler.sendToServer(new SealStrengtheningLeftClickC2S());
            assertEquals(ItemInit.WIND_MANIPULATION.get(), sailor.getMainHandItem().getItem());
        } finally {
            PacketDistributor.setLocalPlayer(null);
            TestHost.server().getPlayerList().remove(sailor);
        }
    }

    @Test
    void theSailorTornadoTakesWindManipulationsSequenceCostAndCooldown() {
        ServerPlayer sailor = TestHost.player("NetTornadoSailor");
        ServerPlayer novice = TestHost.player("NetTornadoNovice");
        try {
            BeyonderUtil.setPathwayAndSequence(sailor, BeyonderClassInit.SAILOR.get(), 6);
            // Spirituality read before the sends is the baseline for the cost check below.
            int spirituality = BeyonderUtil.getSpirituality(sailor);
            PacketDistributor.setLocalPlayer(() -> sailor);
            LOTMNetworkHandler.sendToServer(new TornadoSailorC2S());
            // Sent back to back, the second packet falls inside the first cast's cooldown, so
            // there is one tornado and one charge: from a baseline S the result must be S - 80,
            // where two charges would give S - 160.
            LOTMNetworkHandler.sendToServer(new TornadoSailorC2S());
            assertEquals(1, tornadoesOf(sailor).size(), "the second is sent during the cooldown");
            assertEquals(spirituality - 80, BeyonderUtil.getSpirituality(sailor));

            PacketDistributor.setLocalPlayer(() -> novice);
            LOTMNetworkHandler.sendToServer(new TornadoSailorC2S());
            assertEquals(0, tornadoesOf(novice).size());
        } finally {
            PacketDistributor.setLocalPlayer(null);
            // Tornadoes are discarded before their owners are removed; only those inside the
            // search box of tornadoesOf are found.
            tornadoesOf(sailor).forEach(TornadoEntity::discard);
            tornadoesOf(novice).forEach(TornadoEntity::discard);
            TestHost.server().getPlayerList().remove(sailor);
            TestHost.server().getPlayerList().remove(novice);
        }
    }

    /**
     * Finds tornado entities within 16 blocks of the owner's bounding box in every direction whose
     * owner is this exact player object, compared by reference, so a nearby tornado of another
     * player is not counted.
     */
    private static List<TornadoEntity> tornadoesOf(ServerPlayer owner) {
        return owner.serverLevel().getEntitiesOfClass(TornadoEntity.class, owner.getBoundingBox().inflate(16),
                tornado -> tornado.getOwner() == owner);
    }

    @Test
    void onlyASecretsSupplicantsIronSwordTurnsIntoTheShadowSaber() {
        ServerPlayer supplicant = TestHost.player("NetSaberSupplicant");
        ServerPlayer knight = TestHost.player("NetSaberKnight");
        try {
            // The knight holds the same iron sword but has no pathway set, so only the pathway
            // decides whether the sword turns.
            BeyonderUtil.setPathwayAndSequence(supplicant, BeyonderClassInit.SECRETSSUPPLICANT.get(), 7);
            supplicant.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
            knight.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));

            PacketDistributor.setLocalPlayer(() -> supplicant);
            LOTMNetworkHandler.sendToServer(new ShadowSaberC2S());
            assertEquals(ItemInit.SHADOW_SABER.get(), supplicant.getMainHandItem().getItem());

            PacketDistributor.setLocalPlayer(() -> knight);
            LOTMNetworkHandler.sendToServer(new ShadowSaberC2S());
            assertEquals(Items.IRON_SWORD, knight.getMainHandItem().getItem());
        } finally {
            PacketDistributor.setLocalPlayer(null);
            TestHost.server().getPlayerList().remove(supplicant);
            TestHost.server().getPlayerList().remove(knight);
        }
    }

    @Test
    void aShadowAsceticWhoseTeleportsAreLockedStaysPutOnTheSaberPacket() {
        ServerPlayer shade = TestHost.player("NetSaberShade");
        try {
            BeyonderUtil.setPathwayAndSequence(shade, BeyonderClassInit.SECRETSSUPPLICANT.get(), 7);
            // -2300.8 floors to block -2301 and -2100.8 to -2101, so the player stands on the
            // stone at y 199 with the other stone at y 202 above its head, and pitch 90 makes it
            // look straight down.
            shade.serverLevel().setBlockAndUpdate(new BlockPos(-2301, 199, -2101), Blocks.STONE.defaultBlockState());
            shade.serverLevel().setBlockAndUpdate(new BlockPos(-2301, 202, -2101), Blocks.STONE.defaultBlockState());
            shade.teleportTo(-2300.8, 200, -2100.8);
            shade.setXRot(90);
            // Both flags go into persistent data: the shadow-ascetic marker and a teleport lock of
            // 100 under the key ProfaneTwists defines.
            shade.getPersistentData().putBoolean("shadowAscetic", true);
            shade.getPersistentData().putInt(ProfaneTwists.TELEPORT_LOCK, 100);

            PacketDistributor.setLocalPlayer(() -> shade);
            LOTMNetworkHandler.sendToServer(new ShadowSaberC2S());
            // Only X and Z are compared, within 1e-6, so a change in height alone would not fail
            // this test.
            assertEquals(-2300.8, shade.getX(), 1.0E-6);
            assertEquals(-2100.8, shade.getZ(), 1.0E-6);
        } finally {
            PacketDistributor.setLocalPlayer(null);
            TestHost.server().getPlayerList().remove(shade);
        }
    }
}
