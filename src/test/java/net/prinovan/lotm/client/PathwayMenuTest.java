package net.prinovan.lotm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.screen.AbilityLoadoutScreen;
import net.prinovan.lotm.screen.BeyonderAbilitiesItemScreen;
import net.prinovan.lotm.screen.PathwayScreen;
import net.prinovan.lotm.screen.RecipesScreen;
import net.prinovan.lotm.screen.SequenceInfoScreen;
import net.prinovan.lotm.screen.SlotLoadoutScreen;
import net.prinovan.lotm.util.BeyonderUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 12: the pathway menu key asks the server for the menu, which opens with the pathway's data. */
class PathwayMenuTest {
    private Minecraft mc;
    private ServerPlayer player;

    @BeforeEach
    void joinAsHostPlayer() {
        player = TestHost.host().player;
        mc = Minecraft.getInstance();
        // The host's client is shared, so any screen left open by an earlier test class is cleared
        // first.
        mc.setScreen(null);
    }

    @AfterEach
    void leaveHostPlayerAsFound() {
        mc.setScreen(null);
        BeyonderUtil.removePathway(player);
    }

    /** Keys reach the mod only with no screen open, so whatever is open is closed first. */
    private PathwayScreen pressMenuKey() {
        if (mc.screen != null) mc.screen.onClose();
        mc.keyboardHandler.pressAndRelease(GLFW.GLFW_KEY_J);
        // The key press is only handled on the tick, which then leads to the pathway screen
        // opening.
        mc.tick();
        return assertInstanceOf(PathwayScreen.class, mc.screen);
    }

    private AbstractWidget button(String label) {
        // The first widget with exactly this label is used. orElseThrow fails the test when no
        // widget has that label.
        return mc.screen.renderables.stream().filter(r -> r instanceof AbstractWidget w
                && w.getMessage().getString().equals(label)).map(AbstractWidget.class::cast).findFirst().orElseThrow();
    }

    private void click(String label) {
        // A frame is drawn first so the screen's widgets are in place before their positions are
        // read.
        mc.renderFrame(0);
        AbstractWidget widget = button(label);
        // The screen lays out in its own virtual pixels; the mouse works in window pixels.
        double perPixel = (double) mc.getWindow().getScreenWidth() / mc.screen.width;
        // One scale serves both axes. For example, a 1708-pixel-wide window over an 854-wide
        // screen gives 2, so a button centred at x 100 is clicked at window x 200.
        mc.mouseHandler.onMove(0L, (widget.getX() + widget.getWidth() / 2.0) * perPixel,
                (widget.getY() + widget.getHeight() / 2.0) * perPixel);
        // The press is followed by a release so the left button is never left held for the next
        // click.
        mc.mouseHandler.onPress(0L, 0, InputConstants.PRESS, 0);
        mc.mouseHandler.onPress(0L, 0, InputConstants.RELEASE, 0);
        mc.tick();
    }

    private List<String> drawn() {
        return mc.renderFrame(0).getDrawnText();
    }

    /** A non-Beyonder gets the menu with its pathway info, abilities, loadout and quick menu off. */
    @Test
    void nonBeyonderOpensMenuWithBeyonderPartsOff() {
        pressMenuKey();
        mc.renderFrame(0);
        // Inactive buttons must still be present, since button() throws when a label is missing.
        for (String label : List.of("Pathway Info", "Abilities", "Loadout", "Quick Menu")) {
            assertFalse(button(label).active, label);
        }
        // With no pathway, no sequence line is drawn.
        assertFalse(drawn().stream().anyMatch(line -> line.startsWith("Sequence ")));
    }

    /**
     * A Corpse Collector at sequence 7 sees the pathway's name and sequence name, and the info
     * lists the sequences 9 down to 7, each with its name from the pathway data.
     */
    @Test
    void beyonderSeesPathwayAndEntriesDownToTheirSequence() {
        BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.CORPSECOLLECTOR.get(), 7);
        PathwayScreen screen = pressMenuKey();
        assertEquals("Corpse Collector", screen.getPathwayName());
        assertTrue(drawn().contains("Sequence 7 - Spirit Medium"), drawn().toString());

        click("Pathway Info");
        assertInstanceOf(SequenceInfoScreen.class, mc.screen);
        assertTrue(drawn().contains("Spirit Medium"), drawn().toString());
        // The dropdown header opens the list of sequences.
        double perPixel = (double) mc.getWindow().getScreenWidth() / mc.screen.width;
        // The point 40, 40 is in screen pixels, scaled the same way as in click().
        mc.mouseHandler.onMove(0L, 40 * perPixel, 40 * perPixel);
        mc.mouseHandler.onPress(0L, 0, InputConstants.PRESS, 0);
        mc.mouseHandler.onPress(0L, 0, InputConstants.RELEASE, 0);
        // The header names the picked sequence, then the options follow from 9 down.
        List<String> options = drawn().stream().filter(line -> line.startsWith("Sequence ")).toList();
        assertEquals(List.of("Sequence 7", "Sequence 9", "Sequence 8", "Sequence 7"), options);
    }

    /**
     * The Recipes, Loadout and Quick Menu buttons open their screens; Abilities opens the abilities
     * menu's own screen over a client copy holding what the server filled.
     */
    @Test
    void menuButtonsOpenTheirScreens() {
        BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.SAILOR.get(), 9);
        pressMenuKey();
        click("Abilities");
        assertInstanceOf(BeyonderAbilitiesItemScreen.class, mc.screen);
        // The server's copy is read to find what the abilities menu was filled with. The client
        // copy must then hold the same item in slot 0.
        ItemStack first = player.containerMenu.getSlot(0).getItem();
        assertFalse(first.isEmpty());
        assertSame(first.getItem(), mc.player.containerMenu.getSlot(0).getItem().getItem());
        // The server menu is closed before the next key press, which itself closes only the client
        // screen.
        player.closeContainer();

        pressMenuKey();
        click("Recipes");
        assertInstanceOf(RecipesScreen.class, mc.screen);

        pressMenuKey();
        click("Loadout");
        assertInstanceOf(AbilityLoadoutScreen.class, mc.screen);

        pressMenuKey();
        click("Quick Menu");
        assertInstanceOf(SlotLoadoutScreen.class, mc.screen);
    }
}
