package net.prinovan.lotm.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.networking.packet.AngelWingsToggleC2S;
import net.prinovan.lotm.networking.packet.SyncPathwaySequencePacketS2C;
import net.prinovan.lotm.util.AngelWingsUtil;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientAngelWingsData;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import org.junit.jupiter.api.Test;

/** Issue 14: packets travel through their codecs to their handlers, both ways. */
class NetworkTest {

    @Test
    void thePathwayAndSequenceSentToAPlayerReachTheClientData() {
        // The player is removed in finally so a failed assertion does not leave it on the server.
        ServerPlayer player = TestHost.player("NetReceiver");
        try {
            BeyonderClass supplicant = BeyonderClassInit.SECRETSSUPPLICANT.get();
            // The client data is read right after the send, so delivery must be complete when
            // sendToPlayer returns.
            LOTMNetworkHandler.sendToPlayer(new SyncPathwaySequencePacketS2C(4, supplicant), player);
            assertEquals(4, ClientSequenceData.getCurrentSequence());
            assertEquals(supplicant, ClientSequenceData.getPathway());

            // A non-Beyonder is sent as sequence -1 and no pathway.
            LOTMNetworkHandler.sendToPlayer(new SyncPathwaySequencePacketS2C(-1, null), player);
            assertEquals(-1, ClientSequenceData.getCurrentSequence());
            assertNull(ClientSequenceData.getPathway());
        } finally {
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
            BeyonderUtil.setPathwayAndSequence(angel, BeyonderClassInit.WARRIOR.get(), 2);
            BeyonderUtil.setPathwayAndSequence(novice, BeyonderClassInit.WARRIOR.get(), 9);

            // The server handler takes this player as the packet's sender.
            PacketDistributor.setLocalPlayer(() -> angel);
            LOTMNetworkHandler.sendToServer(new AngelWingsToggleC2S());
            assertTrue(AngelWingsUtil.isActive(angel));
            assertTrue(ClientAngelWingsData.isActive(angel.getUUID()), "the new state is sent back to the clients");
            assertEquals(AngelWingsUtil.wingColor(BeyonderClassInit.WARRIOR.get()), ClientAngelWingsData.getColor(angel.getUUID()));
            // A second toggle from the same sender turns the wings off again.
            LOTMNetworkHandler.sendToServer(new AngelWingsToggleC2S());
            assertFalse(AngelWingsUtil.isActive(angel));

            PacketDistributor.setLocalPlayer(() -> novice);
            // At Sequence 9 the toggle is refused: no state is set and nothing is sent to the
            // clients.
            LOTMNetworkHandler.sendToServer(new AngelWingsToggleC2S());
            assertFalse(AngelWingsUtil.isActive(novice));
            assertFalse(ClientAngelWingsData.isActive(novice.getUUID()));
            assertTrue(novMessages.contains("Your wings have not yet grown."), novMessages.toString());
            // The refusal goes to its sender only; the angel hears nothing about wings.
            assertTrue(angelMessages.stream().noneMatch(m -> m.contains("wings")), angelMessages.toString());
        } finally {
            // Cleared so later tests do not send as a removed player.
            PacketDistributor.setLocalPlayer(null);
            TestHost.server().getPlayerList().remove(angel);
            TestHost.server().getPlayerList().remove(novice);
        }
    }
}
