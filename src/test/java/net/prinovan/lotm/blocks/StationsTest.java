/*
 * Exercises the potion cauldron, the condensation chamber, the ritual table and the faction chest
 * the way a player would: the block is placed from its item, right clicked, and items are moved
 * with menu slot clicks while the shared server ticks. Each test takes its own surface spot along
 * x at z 0, from site(). Players stand two blocks south of that spot and are recorded, so leave()
 * can close their menus and remove them after the test. Faction tests create and disband their
 * faction with chat commands inside try/finally. Some tests save a block entity and load it back,
 * to check that state survives a chunk reload.
 */
package net.prinovan.lotm.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.blocks.faction_chest.FactionChestBlockEntity;
import net.prinovan.lotm.blocks.stations.condensation_chamber.gui.CondensationChamberMenu;
import net.prinovan.lotm.blocks.stations.potion_cauldron.block.PotionCauldron;
import net.prinovan.lotm.blocks.stations.potion_cauldron.block.PotionCauldronBlockEntity;
import net.prinovan.lotm.blocks.stations.ritual_table.block.RitualTableBlockEntity;
import net.prinovan.lotm.capabilities.potion_recipes_data.PotionRecipesUtil;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderCharacteristic;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderPotion;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 7: the potion cauldron, condensation chamber, ritual table and faction chest, placed from
 * their items and used through right clicks and their menus as a player does, with the server
 * ticking them; then the rules they rest on.
 */
class StationsTest {
    /**
     * Set once in boot and shared by every test, so the helper methods can be static.
     */
    private static ServerLevel level;
    /**
     * JUnit makes a new instance for each test by default, so this list holds only the current
     * test's players.
     */
    private final List<ServerPlayer> players = new ArrayList<>();

    @BeforeAll
    static void boot() {
        TestHost.host();
        level = TestHost.server().overworld();
    }

    /**
     * Closing menus before removal leaves no container open on a player who has left the server.
     */
    @AfterEach
    void leave() {
        for (ServerPlayer player : players) {
            player.closeContainer();
            TestHost.server().getPlayerList().remove(player);
        }
    }

    // ---- the jobs ----

    @Test
    void potionCauldronBrewsTheSpectatorPotion() {
        // In the cauldron menu, slot 0 takes the characteristic, slots 2 to 4 the pure water, slot
        // 5 the empty flask, and slot 6 is the output.
        BlockPos at = site(1000);
        ServerPlayer brewer = player("CauldronBrewer", new ArrayList<>(), at);
        place(brewer, BlockInit.POTION_CAULDRON.get().asItem(), at);
        rightClick(brewer, at);
        assertInstanceOf(PotionCauldronBlockEntity.Menu.class, brewer.containerMenu);

        put(brewer, 0, characteristic(spectator(), 9));
        for (int slot = 2; slot <= 4; slot++) {
            put(brewer, slot, new ItemStack(ItemInit.PURE_WATER.get()));
        }
        put(brewer, 5, new ItemStack(Items.GLASS_BOTTLE));
        // After 99 ticks the cauldron is lit but no potion is out yet; the 100th tick finishes the
        // brew.
        TestHost.tick(99);
        assertTrue(level.getBlockState(at).getValue(PotionCauldron.LIT));
        assertTrue(brewer.containerMenu.getSlot(6).getItem().isEmpty());

        TestHost.tick(1);
        ItemStack potion = brewer.containerMenu.getSlot(6).getItem();
        assertSame(ItemInit.POTION.get(), potion.getItem());
        assertSame(spectator(), BeyonderPotion.getPathway(potion));
        assertEquals(9, BeyonderPotion.getSequence(potion));
        assertTrue(brewer.containerMenu.getSlot(0).getItem().isEmpty(), "the characteristic is used up");
        assertTrue(brewer.containerMenu.getSlot(5).getItem().isEmpty(), "the flask is used up");
    }

    @Test
    void condensationChamberCondensesPureWater() {
        BlockPos at = site(1020);
        ServerPlayer maker = player("ChamberMaker", new ArrayList<>(), at);
        place(maker, ItemInit.CONDENSATION_CHAMBER.get(), at);
        rightClick(maker, at);
        assertInstanceOf(CondensationChamberMenu.class, maker.containerMenu);

        // Slot 1 holds the water, slot 2 the bottle, slot 3 the blaze rod as fuel, and slot 4 is
        // the output. Pure water is done within 80 ticks.
        put(maker, 1, new ItemStack(Items.WATER_BUCKET));
        put(maker, 2, new ItemStack(Items.GLASS_BOTTLE));
        put(maker, 3, new ItemStack(Items.BLAZE_ROD));
        TestHost.tick(80);
        assertSame(ItemInit.PURE_WATER.get(), maker.containerMenu.getSlot(4).getItem().getItem());
        assertSame(Items.BUCKET, maker.containerMenu.getSlot(1).getItem().getItem(), "the water is poured out");
        assertTrue(maker.containerMenu.getSlot(2).getItem().isEmpty(), "the bottle is filled");
    }

    @Test
    void ritualTableRitualRevealsAPotionFormula() {
        BlockPos at = site(1040);
        List<String> heard = new ArrayList<>();
        ServerPlayer priest = player("RitualPriest", heard, at);
        place(priest, ItemInit.RITUAL_TABLE.get(), at);
        // The Hypnotist formula, Sequence 6 of the Spectator pathway, is unknown before the
        // ritual. This confirms the ritual is what grants it.
        assertFalse(PotionRecipesUtil.haveRecipe(priest, spectator(), 6));

        // The candle stack gets three clicks and the two characteristics get two. The prayer is
        // the paper's name, and flint and steel lights the ritual.
        offer(priest, at, new ItemStack(Items.CANDLE, 3), 3);
        offer(priest, at, namedPaper("Hypnotist"), 1);
        offer(priest, at, characteristic(spectator(), 9).copyWithCount(2), 2);
        offer(priest, at, new ItemStack(Items.FLINT_AND_STEEL), 1);
        // 240 ticks let the prayer run its course before the formula and the messages are checked.
        TestHost.tick(240);

        assertTrue(PotionRecipesUtil.haveRecipe(priest, spectator(), 6));
        assertTrue(heard.contains("The candles flicker as your prayer rises to the Visionary..."), heard::toString);
        assertTrue(heard.contains("The Visionary reveals to you the formula of the Hypnotist potion."), heard::toString);
        RitualTableBlockEntity table = (RitualTableBlockEntity) level.getBlockEntity(at);
        assertTrue(table.getPaper().isEmpty() && table.getSacrifices()[0].isEmpty() && table.getSacrifices()[1].isEmpty(),
                "the paper and the sacrifices are consumed");
        assertEquals(3, table.getDataCandles(), "the candles stay");
    }

    @Test
    void factionChestKeepsItsFactionsItemsForItsMembers() {
        BlockPos at = site(1060);
        ServerPlayer leader = player("ChestLeader", new ArrayList<>(), at);
        ServerPlayer member = player("ChestMember", new ArrayList<>(), at);
        List<String> outsiderHeard = new ArrayList<>();
        ServerPlayer outsider = player("ChestOutsider", outsiderHeard, at);
        // The chest is Sequence 7 tier, so the invited member is made a Sequence 7 Spectator to be
        // let in.
        TestHost.run(leader, "/faction create ChestKeepers");
        TestHost.run(leader, "/faction invite ChestMember");
        beyonder(member, spectator(), 7);
        try {
            place(leader, BlockInit.SEQUENCE_7_FACTION_CHEST.get().asItem(), at);
            rightClick(leader, at);
            assertInstanceOf(ChestMenu.class, leader.containerMenu);
            put(leader, 0, new ItemStack(Items.DIAMOND, 5));
            // Slots 0 and 26 are the first and last of the chest's 27 slots, so both ends must
            // survive the reload.
            put(leader, 26, new ItemStack(Items.PAPER));
            leader.closeContainer();

            // Saved and loaded back as its chunk would be.
            BlockEntity saved = level.getBlockEntity(at);
            CompoundTag tag = saved.saveWithFullMetadata(level.registryAccess());
            level.setBlockEntity(BlockEntity.loadStatic(at, level.getBlockState(at), tag, level.registryAccess()));
            assertInstanceOf(FactionChestBlockEntity.class, level.getBlockEntity(at));

            rightClick(member, at);
            assertInstanceOf(ChestMenu.class, member.containerMenu);
            assertEquals(5, member.containerMenu.getSlot(0).getItem().getCount());
            assertSame(Items.DIAMOND, member.containerMenu.getSlot(0).getItem().getItem());
            assertSame(Items.PAPER, member.containerMenu.getSlot(26).getItem().getItem());

            rightClick(outsider, at);
            // A refused player keeps their own inventory menu as the open container; no chest menu
            // opens.
            assertSame(outsider.inventoryMenu, outsider.containerMenu);
            assertTrue(outsiderHeard.contains("This chest belongs to another faction."), outsiderHeard::toString);
        } finally {
            // The faction is disbanded even if an assertion fails, so it cannot carry over into
            // later tests on the shared server.
            TestHost.run(leader, "/faction disband");
        }
    }

    // ---- the rules they rest on ----

    @Test
    void potionCauldronRefusesAWrongSetAndStartsOverWhenAnIngredientIsTakenOut() {
        BlockPos at = site(1080);
        ServerPlayer brewer = player("CauldronDoubter", new ArrayList<>(), at);
        place(brewer, BlockInit.POTION_CAULDRON.get().asItem(), at);
        rightClick(brewer, at);
        // The characteristic goes in slot 1 this time, and the brew further down still completes
        // with it there.
        put(brewer, 1, characteristic(spectator(), 9));
        for (int slot = 2; slot <= 4; slot++) {
            put(brewer, slot, new ItemStack(Items.PAPER));
        }
        put(brewer, 5, new ItemStack(Items.GLASS_BOTTLE));
        // Paper in the water slots matches no recipe. After a full 100 ticks the cauldron is not
        // lit and nothing is made.
        TestHost.tick(100);
        assertTrue(brewer.containerMenu.getSlot(6).getItem().isEmpty(), "paper is no pure water");
        assertFalse(level.getBlockState(at).getValue(PotionCauldron.LIT));

        // With pure water in place the brew runs; taking the flask out halfway starts it over.
        takeOut(brewer, 2);
        put(brewer, 2, new ItemStack(ItemInit.PURE_WATER.get()));
        TestHost.tick(60);
        // Taking the flask out after 60 ticks stops the brew within a tick. Putting it back then
        // takes another full 100 ticks, not the 40 that were left, so progress was reset to zero.
        ItemStack flask = takeOut(brewer, 5);
        TestHost.tick(1);
        assertFalse(level.getBlockState(at).getValue(PotionCauldron.LIT));
        put(brewer, 5, flask);
        TestHost.tick(99);
        assertTrue(brewer.containerMenu.getSlot(6).getItem().isEmpty(), "the brew started over");
        TestHost.tick(1);
        assertSame(ItemInit.POTION.get(), brewer.containerMenu.getSlot(6).getItem().getItem());
    }

    @Test
    void potionCauldronServesOnePlayerAtATime() {
        BlockPos at = site(1100);
        ServerPlayer first = player("CauldronFirst", new ArrayList<>(), at);
        List<String> secondHeard = new ArrayList<>();
        ServerPlayer second = player("CauldronSecond", secondHeard, at);
        place(first, BlockInit.POTION_CAULDRON.get().asItem(), at);
        rightClick(first, at);

        // While the first player has the menu open, the second is refused by name and keeps their
        // own inventory menu.
        rightClick(second, at);
        assertSame(second.inventoryMenu, second.containerMenu);
        assertTrue(secondHeard.contains("CauldronFirst is currently using this cauldron"), secondHeard::toString);

        first.closeContainer();
        rightClick(second, at);
        assertInstanceOf(PotionCauldronBlockEntity.Menu.class, second.containerMenu);
    }

    @Test
    void condensationChamberKeepsItsFuelUntilARecipeCanRunAndServesEveryPart() {
        BlockPos at = site(1120);
        ServerPlayer maker = player("ChamberSaver", new ArrayList<>(), at);
        place(maker, ItemInit.CONDENSATION_CHAMBER.get(), at);
        // Opened from the top of the structure, the menu is the master's.
        rightClick(maker, at.above(2));
        put(maker, 1, new ItemStack(Items.WATER_BUCKET));
        put(maker, 3, new ItemStack(Items.BLAZE_ROD));
        // Without a bottle no recipe can run, so after 20 ticks the blaze rod is still unburnt and
        // the output is empty.
        TestHost.tick(20);
        assertSame(Items.BLAZE_ROD, maker.containerMenu.getSlot(3).getItem().getItem(), "no bottle, no burning");
        assertTrue(maker.containerMenu.getSlot(4).getItem().isEmpty());

        put(maker, 2, new ItemStack(Items.GLASS_BOTTLE));
        // Once the bottle is in, the rod is consumed and pure water appears within 80 ticks.
        TestHost.tick(80);
        assertTrue(maker.containerMenu.getSlot(3).getItem().isEmpty(), "the rod burns once a recipe runs");
        assertSame(ItemInit.PURE_WATER.get(), maker.containerMenu.getSlot(4).getItem().getItem());
    }

    @Test
    void potionCauldronKeepsEachStackInItsSlotOverASaveAndLoad() {
        BlockPos at = site(1160);
        ServerPlayer brewer = player("CauldronKeeper", new ArrayList<>(), at);
        place(brewer, BlockInit.POTION_CAULDRON.get().asItem(), at);
        rightClick(brewer, at);
        put(brewer, 0, characteristic(spectator(), 9));
        for (int slot = 2; slot <= 4; slot++) {
            put(brewer, slot, new ItemStack(ItemInit.PURE_WATER.get()));
        }
        put(brewer, 5, new ItemStack(Items.GLASS_BOTTLE));
        // The full 100 ticks finish the brew, which empties slot 0 and puts a potion in slot 6. A
        // fresh pure water in slot 4 then gives the reload a stack in the middle slots to keep
        // too.
        TestHost.tick(100);
        put(brewer, 4, new ItemStack(ItemInit.PURE_WATER.get()));
        brewer.closeContainer();

        // Saved and loaded back as its chunk would be.
        CompoundTag tag = level.getBlockEntity(at).saveWithFullMetadata(level.registryAccess());
        level.setBlockEntity(BlockEntity.loadStatic(at, level.getBlockState(at), tag, level.registryAccess()));
        rightClick(brewer, at);
        assertTrue(brewer.containerMenu.getSlot(0).getItem().isEmpty());
        assertSame(ItemInit.PURE_WATER.get(), brewer.containerMenu.getSlot(4).getItem().getItem());
        assertSame(ItemInit.POTION.get(), brewer.containerMenu.getSlot(6).getItem().getItem(), "the potion stays in the output slot");
    }

    @Test
    void condensationChamberFinishesWhenASwapShortensTheRecipe() {
        BlockPos at = site(1180);
        ServerPlayer maker = player("ChamberSwapper", new ArrayList<>(), at);
        place(maker, ItemInit.CONDENSATION_CHAMBER.get(), at);
        rightClick(maker, at);
        // The goat beard strand in slot 0 turns the same water, bottle and fuel into the hydrosol
        // recipe, which needs 100 ticks.
        put(maker, 0, new ItemStack(ItemInit.GOAT_BEARD_STRAND.get()));
        put(maker, 1, new ItemStack(Items.WATER_BUCKET));
        put(maker, 2, new ItemStack(Items.GLASS_BOTTLE));
        put(maker, 3, new ItemStack(Items.BLAZE_ROD));
        TestHost.tick(90);
        assertTrue(maker.containerMenu.getSlot(4).getItem().isEmpty(), "the hydrosol takes 100 ticks");

        // Without the strand the 80-tick pure water recipe runs, already past its length.
        takeOut(maker, 0);
        TestHost.tick(2);
        assertSame(ItemInit.PURE_WATER.get(), maker.containerMenu.getSlot(4).getItem().getItem());
    }

    @Test
    void ritualNeedsThreeCandlesOneDeityAndOneOfItsSequences() {
        BlockPos at = site(1140);
        List<String> heard = new ArrayList<>();
        ServerPlayer priest = player("RitualDoubter", heard, at);
        place(priest, ItemInit.RITUAL_TABLE.get(), at);
        // Two candles, a Hypnotist paper and two characteristics from different pathways. Lighting
        // with only two candles gives no message at all.
        offer(priest, at, new ItemStack(Items.CANDLE, 2), 2);
        offer(priest, at, namedPaper("Hypnotist"), 1);
        offer(priest, at, characteristic(spectator(), 9), 1);
        offer(priest, at, characteristic(BeyonderClassInit.SAILOR.get(), 9), 1);

        offer(priest, at, new ItemStack(Items.FLINT_AND_STEEL), 1);
        assertTrue(heard.isEmpty(), "two candles light no ritual: " + heard);

        // A third candle lets the ritual start, but the mix of Spectator and Sailor
        // characteristics brings "No Deity answered".
        offer(priest, at, new ItemStack(Items.CANDLE), 1);
        offer(priest, at, new ItemStack(Items.FLINT_AND_STEEL), 1);
        assertTrue(heard.contains("No Deity answered your call."), heard::toString);

        // Sneaking takes back the last offerings: the paper, then the Sailor characteristic.
        priest.setShiftKeyDown(true);
        offer(priest, at, ItemStack.EMPTY, 2);
        priest.setShiftKeyDown(false);
        // Now there is one pathway, Spectator at Sequence 8, but the paper names Sailor, which is
        // not one of its sequences, so the Visionary does not answer.
        offer(priest, at, characteristic(spectator(), 8), 1);
        offer(priest, at, namedPaper("Sailor"), 1);
        offer(priest, at, new ItemStack(Items.FLINT_AND_STEEL), 1);
        assertTrue(heard.contains("The Visionary didn't answer your call."), heard::toString);

        // After a full ritual length nothing is pending in "prayTimerTick" and no formula was
        // learned for any pathway.
        TestHost.tick(240);
        assertFalse(priest.getPersistentData().contains("prayTimerTick"));
        assertTrue(PotionRecipesUtil.getRecipes(priest).values().stream().allMatch(Set::isEmpty));
        // Clears item entities around the table, such as offerings that ended up on the ground.
        level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(3)).forEach(ItemEntity::discard);
    }

    @Test
    void factionChestRefusesMembersWeakerThanItsTier() {
        // A member with no pathway and a Sequence 9 member are both refused; Sequence 7 opens the
        // chest. A lower sequence number is stronger.
        BlockPos at = site(1160);
        ServerPlayer leader = player("TierLeader", new ArrayList<>(), at);
        List<String> heard = new ArrayList<>();
        ServerPlayer member = player("TierMember", heard, at);
        TestHost.run(leader, "/faction create TierKeepers");
        TestHost.run(leader, "/faction invite TierMember");
        try {
            place(leader, BlockInit.SEQUENCE_7_FACTION_CHEST.get().asItem(), at);
            rightClick(member, at);
            assertSame(member.inventoryMenu, member.containerMenu, "a member who is no Beyonder");

            beyonder(member, spectator(), 9);
            rightClick(member, at);
            assertSame(member.inventoryMenu, member.containerMenu);
            assertTrue(heard.contains("Only Sequence 7 or stronger can open this chest."), heard::toString);

            beyonder(member, spectator(), 7);
            rightClick(member, at);
            assertInstanceOf(ChestMenu.class, member.containerMenu);
        } finally {
            TestHost.run(leader, "/faction disband");
        }
    }

    // ---- helpers ----

    private static BeyonderClass spectator() {
        return BeyonderClassInit.SPECTATOR.get();
    }

    /** A spot of its own for each test, on the ground. */
    private static BlockPos site(int x) {
        // y is the top of the MOTION_BLOCKING heightmap at (x, 0). The tests use x values 20
        // apart, so their blocks do not overlap.
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, 0), 0);
    }

    /** A player standing two blocks south of the spot, facing it. */
    private ServerPlayer player(String name, List<String> messages, BlockPos at) {
        // Standing at the block's centre on x and 2.5 south of it on z, yaw 180 faces north toward
        // the spot. The player is recorded so leave() removes them.
        ServerPlayer player = TestHost.player(name, messages);
        player.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 2.5, 180.0F, 0.0F);
        players.add(player);
        return player;
    }

    private static void beyonder(ServerPlayer player, BeyonderClass pathway, int sequence) {
        // Sets the pathway and sequence directly on the player's Beyonder holder, without drinking
        // a potion.
        BeyonderHolderAttacher.getHolderUnwrap(player).setPathwayAndSequence(pathway, sequence);
    }

    /** Places the block as a player does: its item used on the top of the floor under the spot. */
    private static void place(ServerPlayer player, Item item, BlockPos at) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // The hit targets the top face of the block below the spot, so the placed block lands on
        // the spot itself. The cast requires the item to be a BlockItem, and the assertion fails
        // early if the spot was not filled.
        BlockHitResult floor = new BlockHitResult(Vec3.atCenterOf(at.below()), Direction.UP, at.below(), false);
        player.getItemInHand(InteractionHand.MAIN_HAND).useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, floor));
        assertTrue(level.getBlockState(at).is(((BlockItem) item).getBlock()), "placed " + item);
    }

    private static void rightClick(ServerPlayer player, BlockPos at) {
        // Calls the block's empty-hand use directly, skipping any item-on-block handling. Blocks
        // that take offerings, like the ritual table, read the held stack from the player
        // themselves.
        level.getBlockState(at).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(at), Direction.SOUTH, at, false));
    }

    /** Holds the stack and right clicks the table the given number of times. */
    private static void offer(ServerPlayer player, BlockPos at, ItemStack stack, int clicks) {
        // The stack is set in the hand once, and each click works on whatever is left of it.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        for (int i = 0; i < clicks; i++) {
            rightClick(player, at);
        }
    }

    /** Puts the stack into a slot of the open menu: carried on the cursor and clicked into the slot. */
    private static void put(ServerPlayer player, int slot, ItemStack stack) {
        // A left PICKUP click drops the whole carried stack into the slot. An empty cursor
        // afterwards proves the slot took all of it.
        player.containerMenu.setCarried(stack);
        player.containerMenu.clicked(slot, 0, ClickType.PICKUP, player);
        assertTrue(player.containerMenu.getCarried().isEmpty(), "slot " + slot + " took " + stack);
    }

    /** Picks the stack out of a slot of the open menu onto the cursor, and takes it off the cursor. */
    private static ItemStack takeOut(ServerPlayer player, int slot) {
        // A left PICKUP click lifts the slot's whole stack onto the cursor. The cursor is then
        // cleared so the next put starts empty, and the returned stack can be put back as it was.
        player.containerMenu.clicked(slot, 0, ClickType.PICKUP, player);
        ItemStack taken = player.containerMenu.getCarried();
        player.containerMenu.setCarried(ItemStack.EMPTY);
        return taken;
    }

    private static ItemStack characteristic(BeyonderClass pathway, int sequence) {
        ItemStack stack = new ItemStack(ItemInit.BEYONDER_CHARACTERISTIC.get());
        // The characteristic's pathway and sequence are written into the stack's data, so the
        // cauldron and ritual table read them from the item.
        BeyonderCharacteristic.setData(stack, pathway, sequence, null);
        return stack;
    }

    /** A paper renamed to the prayer, as on an anvil. */
    private static ItemStack namedPaper(String prayer) {
        ItemStack paper = new ItemStack(Items.PAPER);
        // The ritual table takes this name as the prayer: "Hypnotist" reveals that formula, while
        // "Sailor" fails under the Visionary.
        paper.set(DataComponents.CUSTOM_NAME, Component.literal(prayer));
        return paper;
    }
}
