package net.prinovan.lotm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.client.suggest.DivinationSettingsScreen;
import net.prinovan.lotm.commands.AbilityRegisterCommand;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSlotLoadoutData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Job 12: the client part, registered through the client events when the host boots as the
 * client (single player), run on the stand-in client that plays as the host's player.
 */
class ClientTest {
    private Minecraft mc;
    private ServerPlayer player;

    @BeforeEach
    void joinAsHostPlayer() {
        player = TestHost.host().player;
        mc = Minecraft.getInstance();
        mc.setScreen(null);
    }

    @AfterEach
    void leaveHostPlayerAsFound() {
        mc.setScreen(null);
        // Everything the tests set on the shared host player is undone, so the next test starts
        // from no pathway, no loadout and no loops.
        EventManager.removeFromRegularLoop(player, EFunctions.SPIRIT_WORLD_TRAVERSAL_TICK.get());
        EventManager.removeFromRegularLoop(player, EFunctions.IN_COMBAT_TICK.get());
        player.getPersistentData().remove("LOTMinCombat");
        player.getPersistentData().remove("spiritWorldTraversal");
        player.getPersistentData().remove("spiritWorldTraversalHurtAmount");
        BeyonderUtil.removePathway(player);
        AbilityRegisterCommand.setLoadout(player, Map.of());
        player.getPersistentData().remove("spiritVision");
        player.getCooldowns().removeCooldown(ItemInit.SPIRIT_VISION.get());
    }

    private static boolean drew(List<String> text, String part) {
        return text.stream().anyMatch(line -> line.contains(part));
    }

    /** Job 12: a Spectator at sequence 2 sees the traversal hint and pressing N crosses over. */
    @Test
    void spectatorSeesHintAndTraversalKeyReachesServer() {
        // Sequence 2 draws the hint and sequence 3 does not: a lower number ranks higher, and 2 is
        // the sequence traversal needs.
        BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.SPECTATOR.get(), 2);
        assertTrue(drew(mc.renderFrame(0).getDrawnText(), "to teleport to Spirit World"));

        mc.keyboardHandler.pressAndRelease(InputConstants.KEY_N);
        mc.tick();

        // 1 here shows that the key press reached the server as a packet.
        assertEquals(1, player.getPersistentData().getInt("spiritWorldTraversal"));
    }

    @Test
    void everyModEntityTypeHasARenderer() {
        // The host is booted before the client's renderer providers are read.
        TestHost.host();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("lotm")) {
                assertTrue(mc.getEntityRendererProviders().containsKey(type),
                        "no renderer for " + BuiltInRegistries.ENTITY_TYPE.getKey(type));
            }
        }
    }

    /** Below the sequence its pathway needs, no hint is drawn and the key does nothing. */
    @Test
    void traversalNeedsTheRequiredSequence() {
        BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.SPECTATOR.get(), 3);
        assertFalse(drew(mc.renderFrame(0).getDrawnText(), "to teleport to Spirit World"));

        mc.keyboardHandler.pressAndRelease(InputConstants.KEY_N);
        mc.tick();

        assertEquals(0, player.getPersistentData().getInt("spiritWorldTraversal"));
    }

    /**
     * One client tick after each key, so each press is handled on its own.
     */
    private void type(int... keys) {
        for (int key : keys) {
            mc.keyboardHandler.pressAndRelease(key);
            mc.tick();
        }
    }

    /** Typing a registered X/O code casts its ability on the server: here spirit vision turns on. */
    @Test
    void combinationCodeCastsItsAbility() {
        BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.APPRENTICE.get(), 9);
        AbilityRegisterCommand.setLoadout(player, Map.of("XOXOX", "lotm:spirit_vision"));

        // Four of the five keys are not enough to cast.
        type(GLFW.GLFW_KEY_X, GLFW.GLFW_KEY_O, GLFW.GLFW_KEY_X, GLFW.GLFW_KEY_O);
        assertFalse(player.getPersistentData().getBoolean("spiritVision"));
        type(GLFW.GLFW_KEY_X);

        assertTrue(player.getPersistentData().getBoolean("spiritVision"));
    }

    /**
     * A half-typed code is dropped by the clear key and by five idle seconds, so the next code is
     * read from its first key; with combination input off the keys type nothing.
     */
    @Test
    void halfTypedCodesAreDroppedAndInputModeIsObeyed() {
        ClientConfigs.AbilityInputMode mode = ClientConfigs.ABILITY_INPUT_MODE.get();
        BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.APPRENTICE.get(), 9);
        AbilityRegisterCommand.setLoadout(player, Map.of("XOXOX", "lotm:spirit_vision"));
        try {
            // O, then the clear key, then O. The 100 idle ticks are 5 seconds at 20 a second,
            // which drops the second O.
            type(GLFW.GLFW_KEY_O, GLFW.GLFW_KEY_C, GLFW.GLFW_KEY_O);
            for (int i = 0; i < 100; i++) mc.tick();
            ClientConfigs.ABILITY_INPUT_MODE.set(ClientConfigs.AbilityInputMode.QUICK);
            // In quick mode this O must add nothing to the code. A leftover key would make the
            // next code read wrongly and fail to cast.
            type(GLFW.GLFW_KEY_O);
            ClientConfigs.ABILITY_INPUT_MODE.set(ClientConfigs.AbilityInputMode.COMBINATION);
            type(GLFW.GLFW_KEY_X, GLFW.GLFW_KEY_O, GLFW.GLFW_KEY_X, GLFW.GLFW_KEY_O, GLFW.GLFW_KEY_X);

            assertTrue(player.getPersistentData().getBoolean("spiritVision"));
        } finally {
            ClientConfigs.ABILITY_INPUT_MODE.set(mode);
        }
    }

    /** V works the artifact worn: Tinder in the hands slot looks over the mob in front of its wearer. */
    @Test
    void wornArtifactKeyWorksTinder() {
        List<String> messages = new ArrayList<>();
        var hands = CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("hands").orElseThrow().getStacks();
        Zombie zombie = new Zombie(EntityType.ZOMBIE, player.level());
        var at = player.position();
        // Away from what the other tests leave standing, facing south with the zombie in front.
        player.setPos(-3000, 150, -3000);
        player.setYRot(0);
        player.setXRot(0);
        zombie.setPos(-3000, 150, -2997);
        player.level().addFreshEntity(zombie);
        try {
            // Messages are caught here. The finally block sets the sink back to printing.
            player.setMessageSink((message, actionBar) -> messages.add(message.getString()));
            type(GLFW.GLFW_KEY_V);
            assertTrue(messages.contains("Nothing you are wearing answers."), messages.toString());

            // The same key with Tinder worn now reaches the zombie in front.
            hands.setStackInSlot(0, new ItemStack(ItemInit.TINDER.get()));
            type(GLFW.GLFW_KEY_V);
            assertTrue(messages.contains("There is nothing in them worth taking."), messages.toString());
        } finally {
            hands.setStackInSlot(0, ItemStack.EMPTY);
            zombie.discard();
            player.setPos(at.x, at.y, at.z);
            player.setMessageSink((message, actionBar) -> System.out.println(message.getString()));
        }
    }

    private void leftClick() {
        mc.mouseHandler.onPress(0L, 0, InputConstants.PRESS, 0);
        mc.mouseHandler.onPress(0L, 0, InputConstants.RELEASE, 0);
        mc.tick();
    }

    /**
     * A left click on the air sends the held ability's packet: Ice Magic moves to its next mode,
     * and the flesh and blood softening in the held slot becomes the mend.
     */
    @Test
    void leftClickOnAirCyclesTheHeldAbility() {
        var at = player.position();
        // Up in the open air, looking level, so the click lands on nothing.
        player.setPos(-3000, 300, -3000);
        // The client picks the click target from its own player, so both copies are moved.
        mc.player.setPos(-3000, 300, -3000);
        try {
            BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.ASSASSIN.get(), 7);
            player.getInventory().setItem(0, new ItemStack(ItemInit.ICE_MAGIC.get()));
            // The client reads the held item from its own player, and the server acts on its own,
            // so both hold it.
            mc.player.getInventory().setItem(0, new ItemStack(ItemInit.ICE_MAGIC.get()));
            leftClick();
            // The mode key is absent at the start and reads as 0. One click moves it to 1.
            assertEquals(1, player.getPersistentData().getInt("iceMagicMode"));

            player.getInventory().setItem(0, new ItemStack(ItemInit.FLESH_AND_BLOOD_SOFTENING.get()));
            mc.player.getInventory().setItem(0, new ItemStack(ItemInit.FLESH_AND_BLOOD_SOFTENING.get()));
            leftClick();
            // The click swaps the item in the slot itself.
            assertTrue(player.getInventory().getItem(0).is(ItemInit.FLESH_AND_BLOOD_MEND.get()));
        } finally {
            player.getInventory().setItem(0, ItemStack.EMPTY);
            mc.player.getInventory().setItem(0, ItemStack.EMPTY);
            player.getPersistentData().remove("iceMagicMode");
            player.setPos(at.x, at.y, at.z);
            mc.player.setPos(at.x, at.y, at.z);
        }
    }

    /** H hides or shows the quick-cast column. */
    @Test
    void hotbarToggleKeyFlipsTheConfig() {
        // The flipped value is put back in the finally block, since the config outlives the test.
        boolean shown = ClientConfigs.SHOW_ABILITY_HOTBAR.get();
        try {
            mc.keyboardHandler.pressAndRelease(InputConstants.KEY_H);
            mc.tick();
            assertEquals(!shown, ClientConfigs.SHOW_ABILITY_HOTBAR.get());
        } finally {
            ClientConfigs.SHOW_ABILITY_HOTBAR.set(shown);
        }
    }

    private boolean wheelOpenWhileHeld() {
        mc.keyboardHandler.keyPress(0L, InputConstants.KEY_R, 0, InputConstants.PRESS, 0);
        // One tick with the key held is enough for the wheel to open.
        mc.tick();
        boolean open = ClientSlotLoadoutData.isWheelOpen();
        mc.keyboardHandler.keyPress(0L, InputConstants.KEY_R, 0, InputConstants.RELEASE, 0);
        mc.tick();
        return open;
    }

    /** In wheel mode the held wheel key opens the wheel until it is let go; with quick casting off it does not. */
    @Test
    void wheelKeyOpensTheWheelOnlyWithQuickCasting() {
        ClientConfigs.AbilityInputMode mode = ClientConfigs.ABILITY_INPUT_MODE.get();
        ClientConfigs.AbilityUiMode ui = ClientConfigs.ABILITY_UI_MODE.get();
        try {
            ClientConfigs.ABILITY_UI_MODE.set(ClientConfigs.AbilityUiMode.WHEEL);
            ClientConfigs.ABILITY_INPUT_MODE.set(ClientConfigs.AbilityInputMode.BOTH);
            assertTrue(wheelOpenWhileHeld());
            // Letting go of the key closes the wheel.
            assertFalse(ClientSlotLoadoutData.isWheelOpen());

            ClientConfigs.ABILITY_INPUT_MODE.set(ClientConfigs.AbilityInputMode.COMBINATION);
            assertFalse(wheelOpenWhileHeld());
        } finally {
            ClientConfigs.ABILITY_INPUT_MODE.set(mode);
            ClientConfigs.ABILITY_UI_MODE.set(ui);
        }
    }

    /** Clicking the first button of the divination settings flips the bubble setting and its label. */
    @Test
    void divinationSettingsButtonFlipsBubbles() {
        boolean shown = ClientConfigs.SHOW_ANTI_DIV_BUBBLES.get();
        try {
            DivinationSettingsScreen screen = new DivinationSettingsScreen();
            mc.setScreen(screen);
            // The first renderable is the bubble setting's button.
            AbstractWidget bubbles = (AbstractWidget) screen.renderables.get(0);
            String before = bubbles.getMessage().getString();
            // The screen lays out in its own virtual pixels; the mouse works in window pixels.
            double perPixel = (double) mc.getWindow().getScreenWidth() / screen.width;
            mc.mouseHandler.onMove(0L, (bubbles.getX() + bubbles.getWidth() / 2.0) * perPixel,
                    (bubbles.getY() + bubbles.getHeight() / 2.0) * perPixel);
            mc.mouseHandler.onPress(0L, 0, InputConstants.PRESS, 0);
            mc.mouseHandler.onPress(0L, 0, InputConstants.RELEASE, 0);

            assertEquals(!shown, ClientConfigs.SHOW_ANTI_DIV_BUBBLES.get());
            assertNotEquals(before, bubbles.getMessage().getString());
            // Turning a shown setting off labels it "Hidden", and turning a hidden one on labels
            // it "Shown".
            assertTrue(drew(mc.renderFrame(0).getDrawnText(), shown ? "Hidden" : "Shown"));
        } finally {
            ClientConfigs.SHOW_ANTI_DIV_BUBBLES.set(shown);
        }
    }

    /**
     * A blow puts the player in combat; the server sends the timer and the HUD draws the seconds
     * left until the client has counted it down.
     */
    @Test
    void combatTimerOverlayShowsWhileInCombat() {
        BeyonderUtil.markInCombat(player);
        // The timer starts at 10 seconds as soon as the player is marked.
        assertTrue(mc.renderFrame(0).getDrawnText().contains("10s"));

        // 200 client ticks are 10 seconds at 20 a second, enough to count the timer down to
        // nothing.
        for (int i = 0; i < 200; i++) {
            mc.tick();
        }
        assertFalse(mc.renderFrame(0).getDrawnText().stream().anyMatch(line -> line.matches("\\d+s")));
    }
}
