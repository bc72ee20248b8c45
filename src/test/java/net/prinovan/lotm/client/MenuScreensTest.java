/*
 * Checks that a container menu opened on the server for the host's player shows its matching
 * screen on the client, over a separate client menu whose slots and state follow the server's.
 * Each block test places a block with placeAndFace, opens it with rightClick, then compares
 * mc.screen and mc.player.containerMenu against the server side. The teleportation test skips the
 * block and opens its menu straight from the server player. Setup records the player's position,
 * and teardown closes both menus, clears the pathway and hand, and moves the player back, so each
 * test starts from the same spot.
 */
package net.prinovan.lotm.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.blocks.stations.condensation_chamber.block.CondensationChamberBlockEntity;
import net.prinovan.lotm.blocks.stations.condensation_chamber.gui.CondensationChamberMenu;
import net.prinovan.lotm.blocks.stations.condensation_chamber.gui.CondensationChamberScreen;
import net.prinovan.lotm.blocks.stations.potion_cauldron.block.PotionCauldronBlockEntity;
import net.prinovan.lotm.blocks.stations.potion_cauldron.gui.PotionCauldronScreen;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.menu.TeleportationAbilitySelectionMenu;
import net.prinovan.lotm.screen.TeleportationAbilityToggleScreen;
import net.prinovan.lotm.util.BeyonderUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 12: a menu the server opens for the host's player shows its own screen on the stand-in
 * client, over the client's copy of the menu built from its type, holding what the server's holds.
 */
class MenuScreensTest {
    private Minecraft mc;
    private ServerPlayer player;
    private ServerLevel level;
    /**
     * Start position of each test, restored in teardown because placeAndFace moves the player far
     * off.
     */
    private Vec3 home;

    @BeforeEach
    void joinAsHostPlayer() {
        player = TestHost.host().player;
        level = TestHost.server().overworld();
        mc = Minecraft.getInstance();
        home = player.position();
    }

    @AfterEach
    void leaveHostPlayerAsFound() {
        // Closes the server's menu; clearing mc.screen alone would leave the server container open
        // into the next test.
        player.closeContainer();
        mc.setScreen(null);
        BeyonderUtil.removePathway(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.moveTo(home.x, home.y, home.z);
    }

    @Test
    void potionCauldronOpensItsScreen() {
        // Slot 5 is filled before the block is opened, so the bottle has to arrive with the menu's
        // first contents; x 1200 keeps this block away from the chamber test's at 1220.
        BlockPos at = placeAndFace(BlockInit.POTION_CAULDRON.get().asItem(), 1200);
        ((PotionCauldronBlockEntity) level.getBlockEntity(at)).getInventory().setItem(5, new ItemStack(Items.GLASS_BOTTLE));
        rightClick(at);

        assertInstanceOf(PotionCauldronScreen.class, mc.screen);
        // The client menu must be a separate object, so the slot check below can only pass if the
        // contents were sent across.
        assertNotSame(player.containerMenu, mc.player.containerMenu, "the client builds its own copy");
        assertSame(Items.GLASS_BOTTLE, mc.player.containerMenu.getSlot(5).getItem().getItem());
        assertTrue(mc.renderFrame(0).getDrawnText().contains("Potion Cauldron"));
    }

    /** The chamber's copy follows the server's as it works: its slots and the progress arrow. */
    @Test
    void condensationChamberOpensItsScreenAndFollowsTheServer() {
        BlockPos at = placeAndFace(ItemInit.CONDENSATION_CHAMBER.get(), 1220);
        rightClick(at);
        assertInstanceOf(CondensationChamberScreen.class, mc.screen);
        CondensationChamberMenu copy = (CondensationChamberMenu) mc.player.containerMenu;
        assertFalse(copy.isCrafting());

        // The slots are filled on the server's block entity after the screen is open, so the
        // client copy can only learn of them through later updates.
        var handler = ((CondensationChamberBlockEntity) level.getBlockEntity(at)).getItemHandler();
        handler.setStackInSlot(1, new ItemStack(Items.WATER_BUCKET));
        handler.setStackInSlot(2, new ItemStack(Items.GLASS_BOTTLE));
        handler.setStackInSlot(3, new ItemStack(Items.BLAZE_ROD));
        // Ten server ticks give the chamber time to start working and send its slots and progress
        // to the open copy.
        TestHost.tick(10);

        // These are read from the client copy, not the block entity.
        assertTrue(copy.isCrafting());
        assertTrue(copy.getScaledProgress() > 0);
        assertSame(Items.WATER_BUCKET, copy.getSlot(1).getItem().getItem());
    }

    /** Nothing in the mod opens the teleportation menu yet; opened, it shows its own screen and page. */
    @Test
    void teleportationMenuOpensItsScreen() {
        // Opened directly with openMenu; slot 1 is expected to hold the second item of this list.
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new TeleportationAbilitySelectionMenu(id, inventory,
                List.of(ItemInit.BLINK.get(), ItemInit.TELEPORTATION.get())), Component.literal("Teleportation")));

        assertInstanceOf(TeleportationAbilityToggleScreen.class, mc.screen);
        assertSame(ItemInit.TELEPORTATION.get(), mc.player.containerMenu.getSlot(1).getItem().getItem());
    }

    // ---- helpers ----

    /** Places the block's item on the ground at x, 0 and stands the player two blocks south, facing it. */
    private BlockPos placeAndFace(Item item, int x) {
        // The heightmap gives the first free height at (x, 0), so the block goes on the surface.
        BlockPos at = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, 0), 0);
        // Standing at z + 2.5 puts the player two blocks south of the block's centre at z + 0.5;
        // yaw 180 faces north, toward it.
        player.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 2.5, 180.0F, 0.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        BlockHitResult floor = new BlockHitResult(Vec3.atCenterOf(at.below()), Direction.UP, at.below(), false);
        // Uses the held item on the top face of the block below, placing the block at at; the
        // returned position assumes that placement worked.
        player.getItemInHand(InteractionHand.MAIN_HAND).useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, floor));
        return at;
    }

    private void rightClick(BlockPos at) {
        // Calls the block's empty-hand use directly with a hit on its south face, the side the
        // player stands on.
        level.getBlockState(at).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(at), Direction.SOUTH, at, false));
    }
}
