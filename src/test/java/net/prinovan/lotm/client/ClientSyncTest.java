package net.prinovan.lotm.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SetSlotLoadoutC2S;
import net.prinovan.lotm.screen.AlliesScreen;
import net.prinovan.lotm.util.AllyInformation.PlayerAllyData;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSlotLoadoutData;
import net.prinovan.lotm.util.SlotLoadout;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Issue 23: what the client shows of its own player comes from the server, through the packets
 * the server sends when that state changes.
 */
class ClientSyncTest {
    private Minecraft mc;
    private ServerPlayer player;
    private Vec3 at;

    @BeforeEach
    void joinAsHostPlayer() {
        player = TestHost.host().player;
        mc = Minecraft.getInstance();
        // Kept so the host player, shared by every test, goes back where it stood.
        at = player.position();
        mc.setScreen(null);
    }

    @AfterEach
    void leaveHostPlayerAsFound() {
        mc.setScreen(null);
        player.setPos(at.x, at.y, at.z);
        // The host player is reused by later tests, so the loadout, cooldown and pathway set here
        // are taken off.
        player.getPersistentData().remove(SlotLoadout.SLOT_LOADOUT_KEY);
        player.getCooldowns().removeCooldown(ItemInit.SINGING.get());
        BeyonderUtil.removePathway(player);
    }

    private static boolean drew(List<String> text, String part) {
        return text.stream().anyMatch(line -> line.contains(part));
    }

    /**
     * Holds the wheel key until the wheel is open, points at the top slot if asked (nothing moves
     * the wheel's cursor from the mouse yet, so it is moved as the mouse would), and draws a frame.
     */
    private List<String> wheel(boolean pointAtTopSlot) {
        mc.keyboardHandler.keyPress(0L, InputConstants.KEY_R, 0, InputConstants.PRESS, 0);
        // Five client ticks with the key held give the wheel time to open.
        for (int i = 0; i < 5; i++) mc.tick();
        // A negative y moves the cursor up the screen, toward the top slot.
        if (pointAtTopSlot) ClientSlotLoadoutData.moveCursor(0, -200);
        return mc.renderFrame(0).getDrawnText();
    }

    private void releaseWheel() {
        mc.keyboardHandler.keyPress(0L, InputConstants.KEY_R, 0, InputConstants.RELEASE, 0);
        mc.tick();
    }

    /** A Sequence 7 Bard's wheel shows the server's pathway, sequence and spirituality, and a cast's spend. */
    @Test
    void wheelShowsTheServersBeyonderAndFollowsASpend() {
        // Both settings are kept and put back in the finally block, since the client config
        // outlives this test.
        ClientConfigs.AbilityInputMode mode = ClientConfigs.ABILITY_INPUT_MODE.get();
        ClientConfigs.AbilityUiMode ui = ClientConfigs.ABILITY_UI_MODE.get();
        ClientConfigs.ABILITY_UI_MODE.set(ClientConfigs.AbilityUiMode.WHEEL);
        ClientConfigs.ABILITY_INPUT_MODE.set(ClientConfigs.AbilityInputMode.BOTH);
        BeyonderClass bard = BeyonderClassInit.BARD.get();
        int cost = ((SimpleAbilityItem) ItemInit.SINGING.get()).getRequiredSpirituality();
        try {
            BeyonderUtil.setPathwayAndSequence(player, bard, 7);
            // The ability sits at index 0, which the wheel shows as its top slot.
            LOTMNetworkHandler.sendToServer(new SetSlotLoadoutC2S(Map.of(0, Map.of(0, "lotm:singing"))));

            List<String> hub = wheel(false);
            assertTrue(drew(hub, "Sequence 7"), hub.toString());
            assertTrue(String.join(" ", hub).contains(bard.sequenceNames().get(7).getString()), hub.toString());
            int before = BeyonderUtil.getSpirituality(player);
            List<String> slot = wheel(true);
            // The slot label reads "cost / current", e.g. a cost of 20 with 100 spirituality shows
            // "20 / 100".
            assertTrue(slot.contains(cost + " / " + before), slot.toString());

            // Let go on the top slot and cast it: the server spends, and its next tick tells the client.
            releaseWheel();
            mc.keyboardHandler.pressAndRelease(GLFW.GLFW_KEY_G);
            mc.tick();
            TestHost.tick(1);
            int left = BeyonderUtil.getSpirituality(player);
            assertTrue(left < before, "the cast did not spend");
            slot = wheel(true);
            assertTrue(slot.contains(cost + " / " + left), slot.toString());
        } finally {
            // Releasing again in the finally block keeps the key from staying held if an assertion
            // fails.
            releaseWheel();
            ClientConfigs.ABILITY_INPUT_MODE.set(mode);
            ClientConfigs.ABILITY_UI_MODE.set(ui);
        }
    }

    /** A Secrets Supplicant near a far stronger Beyonder is corrupted by its pathway, and the HUD shows how much. */
    @Test
    void corruptionOverlayShowsWhatAStrongBeyonderNearbyGives() {
        BeyonderClass warrior = BeyonderClassInit.WARRIOR.get();
        ServerPlayer strong = TestHost.player("SyncStrongBeyonder");
        try {
            // Far from the spawn, and 3 blocks apart, so nothing else nearby changes the
            // corruption given.
            player.setPos(-5000, at.y, -5000);
            strong.setPos(-5000, at.y, -4997);
            BeyonderUtil.setPathwayAndSequence(strong, warrior, 4);
            BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.SECRETSSUPPLICANT.get(), 9);
            // No corruption has been given yet, so the overlay stays hidden.
            assertFalse(drew(mc.renderFrame(0).getDrawnText(), "Corruption"));

            // The check runs on each 200th tick of the player's own count, which other tests advance.
            TestHost.tick(400);
            int percent = BeyonderUtil.getCorruptionPercent(player, warrior);
            assertTrue(percent > 0, "no corruption was given");
            List<String> hud = mc.renderFrame(0).getDrawnText();
            assertTrue(hud.contains(percent + "%") && hud.contains("Corruption"), hud.toString());

            // At zero the overlay is hidden again.
            BeyonderUtil.setCorruption(player, warrior, 0);
            assertFalse(drew(mc.renderFrame(0).getDrawnText(), "Corruption"));
        } finally {
            TestHost.server().getPlayerList().remove(strong);
        }
    }

    /** An ally made on the server is listed; one who has not allied back shows as pending, then neither once it ends. */
    @Test
    void alliesScreenListsAnAllyMadeOnTheServer() {
        ServerPlayer friend = TestHost.player("SyncFriend");
        // The screen lists a player by the first 8 characters of the UUID.
        String name = friend.getUUID().toString().substring(0, 8);
        PlayerAllyData allies = PlayerAllyData.get(player.serverLevel());
        try {
            BeyonderUtil.forceAlly(player, friend);
            // A new screen is opened each time so that the list is read again.
            mc.setScreen(new AlliesScreen(0xFFFFFFFF));
            List<String> screen = mc.renderFrame(0).getDrawnText();
            assertTrue(screen.contains(name), screen.toString());

            // Only one direction of the alliance is removed, so the player's side shows pending.
            allies.removeAlly(friend.getUUID(), player.getUUID());
            mc.setScreen(new AlliesScreen(0xFFFFFFFF));
            assertTrue(drew(mc.renderFrame(0).getDrawnText(), name + " (pending"));

            BeyonderUtil.forceRemoveAlly(player, friend);
            mc.setScreen(new AlliesScreen(0xFFFFFFFF));
            assertTrue(drew(mc.renderFrame(0).getDrawnText(), "No allies"));
        } finally {
            // Run again in the finally block so the host player's allies are cleared even if an
            // assertion failed.
            BeyonderUtil.forceRemoveAlly(player, friend);
            TestHost.server().getPlayerList().remove(friend);
        }
    }

    /** Years the server adds show on the HUD as a share of the player's life span. */
    @Test
    void ageOverlayShowsTheServersAge() {
        try {
            // 30 years shown as 30% means a life span of 100 years here.
            BeyonderUtil.addAge(player, 30);
            List<String> hud = mc.renderFrame(0).getDrawnText();
            assertTrue(hud.contains("Age: ") && hud.contains("30%"), hud.toString());
        } finally {
            player.getPersistentData().remove("lotmAge");
            // The key is removed on the server, then synced, so the client's age also goes back.
            BeyonderUtil.syncAge(player);
        }
    }
}
