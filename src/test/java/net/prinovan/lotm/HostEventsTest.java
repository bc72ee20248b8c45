/*
 * Drives the server's own code paths (item use and use-on-block through the player's game mode,
 * block destruction, the chat handler, a zombie's target choice) and checks that the mod's rules
 * show in what they return or leave behind. Each test gets players from player(), which puts each
 * one on the surface of its own column 200 blocks apart along x at z -6000. Players, spawned
 * entities and placed blocks are recorded so leave() can undo them after every test. Messages a
 * player receives land in a list handed to TestHost, and the assertions search that list by exact
 * text.
 */
package net.prinovan.lotm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ToggleFactionChatC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ShadowWorld;
import net.prinovan.lotm.world.worlddata.Faction.FactionData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The game's own paths reach the mod's handlers: right clicks on blocks and with items (the host's
 * "use" line), block breaking and placing, chat lines, how well a mob sees an entity, and the
 * game's vanilla tags (a zombie is undead).
 */
class HostEventsTest {
    /**
     * Static, so it keeps counting across the per-test instances JUnit creates and no two players
     * in the run share a spot.
     */
    private static int nextSpot;
    /**
     * These lists are per instance and start empty for each test; leave() empties the world of
     * what they hold.
     */
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<BlockPos> placed = new ArrayList<>();

    @BeforeAll
    static void boot() {
        // TestHost boots the host only on its first call, so every test class shares one server.
        TestHost.host();
    }

    @AfterEach
    void leave() {
        // Entities go first, then blocks; each recorded position is set to air whatever it held
        // before the test.
        entities.forEach(Entity::discard);
        ServerLevel level = TestHost.server().overworld();
        placed.forEach(pos -> level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()));
        // Faction data lives on the level and outlives the test, so a faction a test player
        // belongs to is disbanded before the player is removed.
        FactionData factions = FactionData.getInstance(level);
        players.forEach(player -> {
            String name = factions.getPlayerFaction(player.getUUID());
            if (name != null) factions.disbandFaction(name, player.getUUID());
            TestHost.server().getPlayerList().remove(player);
        });
        // The chat test makes client sends act as one of its players; clearing it keeps later
        // sends from being attributed to a removed player.
        PacketDistributor.setLocalPlayer(null);
    }

    /** A player on the ground of a spot of its own, far from the other tests, facing +z. */
    private ServerPlayer player(String name, List<String> heard) {
        ServerPlayer player = TestHost.player(name, heard);
        ServerLevel level = player.serverLevel();
        // The first call gives x = -6000, the second -6200, the third -6400, keeping each test's
        // mobs and area effects apart.
        int x = -6000 - 200 * nextSpot++;
        int z = -6000;
        // The MOTION_BLOCKING height is the first free block above the ground, so the player
        // stands on the surface; yaw 0 faces +z.
        player.moveTo(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5, 0, 0);
        players.add(player);
        return player;
    }

    private <T extends Entity> T spawn(EntityType<T> type, ServerPlayer near, double dx, double dz) {
        T entity = type.create(near.serverLevel());
        // Same height as the player, offset only sideways; the entity is recorded so leave()
        // discards it.
        entity.moveTo(near.getX() + dx, near.getY(), near.getZ() + dz, 0, 0);
        near.serverLevel().addFreshEntity(entity);
        entities.add(entity);
        return entity;
    }

    private void place(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlockAndUpdate(pos, state);
        placed.add(pos);
    }

    /** As the host's "use" line: the item in the main hand, right-clicked in the air. */
    private static void use(ServerPlayer player, Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // The server's use path is taken instead of calling the item directly, so right-click
        // event handlers get the chance to refuse it.
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    /** A right click on the top face of the block. */
    private static void rightClick(ServerPlayer player, BlockPos pos) {
        // The hit is on the block's upward face at its centre; a held block would be placed on
        // top, at pos.above().
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void sneakingRightClickOnABlackBlockStepsIntoTheShadowWorld() {
        List<String> heard = new ArrayList<>();
        ServerPlayer player = player("HostShadowWalker", heard);
        // Sequence 0 of the Secrets Supplicant pathway.
        BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.SECRETSSUPPLICANT.get(), 0);
        BlockPos below = player.blockPosition().below();
        place(player.serverLevel(), below, BlockInit.BLACK.get().defaultBlockState());

        // Standing up, the click is an ordinary one.
        rightClick(player, below);
        assertFalse(ShadowWorld.isInside(player));
        // The same click, now sneaking, is what moves the player into the shadow world.
        player.setShiftKeyDown(true);
        rightClick(player, below);
        assertTrue(ShadowWorld.isInside(player));
        assertTrue(heard.contains("You step into the shadow world."), heard::toString);
    }

    @Test
    void fromInsideTheShadowWorldBucketsBreakingAndPlacingDoNotReachTheWorld() {
        List<String> heard = new ArrayList<>();
        ServerPlayer player = player("HostShadowBuilder", heard);
        ServerLevel level = player.serverLevel();
        BlockPos below = player.blockPosition().below();
        // Two blocks east, away from the block the player stands on, so placing and breaking there
        // do not touch the player's footing.
        BlockPos aside = below.east(2);
        place(level, below, Blocks.STONE.defaultBlockState());
        place(level, aside, Blocks.STONE.defaultBlockState());
        // Clearing the space above makes the isAir check meaningful and leaves room for the dirt
        // placement.
        place(level, aside.above(), Blocks.AIR.defaultBlockState());
        // Puts the player inside directly, without going through the black block.
        ShadowWorld.setInside(player, true);
        String refused = "Nothing you make from inside the shadow reaches the world outside.";

        use(player, Items.WATER_BUCKET);
        assertTrue(heard.contains(refused), heard::toString);
        // The refused use leaves the water bucket unemptied in the hand.
        assertTrue(player.getMainHandItem().is(Items.WATER_BUCKET));

        heard.clear();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIRT));
        rightClick(player, aside);
        // A block placed on aside's top face would land at aside.above(), so air there means the
        // placement was refused.
        assertTrue(level.getBlockState(aside.above()).isAir());
        assertTrue(heard.contains(refused), heard::toString);

        // destroyBlock reports false and the stone stays put.
        assertFalse(player.gameMode.destroyBlock(below));
        assertTrue(level.getBlockState(below).is(Blocks.STONE));

        // Back outside, the same block is placed and broken.
        ShadowWorld.setInside(player, false);
        // The dirt stack from before is still in hand because the refused placement did not use it
        // up.
        rightClick(player, aside);
        assertTrue(level.getBlockState(aside.above()).is(Blocks.DIRT));
        // Breaks the dirt just placed, so this position ends as air.
        assertTrue(player.gameMode.destroyBlock(aside.above()));
        assertTrue(level.getBlockState(aside.above()).isAir());
    }

    @Test
    void lightOfDawnPurifiesTheZombieAsUndeadButSparesThePig() {
        ServerPlayer warrior = player("HostDawnWarrior", new ArrayList<>());
        // A Warrior of Sequence 6.
        BeyonderUtil.setPathwayAndSequence(warrior, BeyonderClassInit.WARRIOR.get(), 6);
        // Both mobs stand 6 blocks from the warrior, so distance alone does not separate them.
        Zombie zombie = spawn(EntityType.ZOMBIE, warrior, 0, 6);
        LivingEntity pig = spawn(EntityType.PIG, warrior, 6, 0);

        use(warrior, ItemInit.LIGHT_OF_DAWN.get());
        // Two ticks give the ability time to hurt what it reaches before health is read.
        TestHost.tick(2);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), () -> "zombie health " + zombie.getHealth());
        assertEquals(pig.getMaxHealth(), pig.getHealth());
    }

    @Test
    void chatLinesGoThroughTheModsHandlersBeforeEveryoneHearsThem() {
        List<String> leaderHeard = new ArrayList<>();
        List<String> memberHeard = new ArrayList<>();
        List<String> outsiderHeard = new ArrayList<>();
        ServerPlayer leader = player("HostChatLeader", leaderHeard);
        // Only the member's message log is needed, so the player itself is not kept.
        player("HostChatMember", memberHeard);
        ServerPlayer outsider = player("HostChatOutsider", outsiderHeard);
        // Test players are operators, so these faction commands run with full permission.
        TestHost.run(leader, "/faction create Lanterns");
        TestHost.run(leader, "/faction invite HostChatMember");
        // Makes the client-side send below go out as the leader, so it toggles the leader's
        // faction chat.
        PacketDistributor.setLocalPlayer(() -> leader);
        LOTMNetworkHandler.sendToServer(new ToggleFactionChatC2S());

        leader.connection.handleChat("meet at dawn");
        // A faction line reaches members tagged with the faction name before the usual sender tag.
        assertTrue(memberHeard.contains("[Lanterns] <HostChatLeader> meet at dawn"), memberHeard::toString);
        // The outsider must hear no line containing the text at all, in any format.
        assertTrue(outsiderHeard.stream().noneMatch(line -> line.contains("meet at dawn")), outsiderHeard::toString);

        outsider.connection.handleChat("good evening");
        // The outsider has no faction chat on, so the line goes to everyone in the plain format,
        // faction members included.
        assertTrue(leaderHeard.contains("<HostChatOutsider> good evening"), leaderHeard::toString);
        assertTrue(memberHeard.contains("<HostChatOutsider> good evening"), memberHeard::toString);
    }

    @Test
    void aConcealedAssassinInTheDarkIsNotSeenByAZombie() {
        ServerPlayer assassin = player("HostHiddenAssassin", new ArrayList<>());
        ServerLevel level = assassin.serverLevel();
        // A Sequence 9 Assassin.
        BeyonderUtil.setPathwayAndSequence(assassin, BeyonderClassInit.ASSASSIN.get(), 9);
        // A roof over the head leaves the assassin in darkness.
        place(level, assassin.blockPosition().above(2), Blocks.STONE.defaultBlockState());
        use(assassin, ItemInit.SHADOW_CONCEALMENT.get());
        // Sixty ticks, three seconds at twenty ticks a second, let the concealment take hold in
        // the dark.
        TestHost.tick(60);

        // The zombie stands nearer to the assassin than to the one in plain sight.
        ServerPlayer bystander = TestHost.player("HostBystander", new ArrayList<>());
        players.add(bystander);
        int bx = assassin.getBlockX() + 6;
        bystander.moveTo(bx + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, assassin.getBlockZ()), assassin.getZ(), 0, 0);
        Zombie zombie = spawn(EntityType.ZOMBIE, assassin, 3, 0);
        // Ticks at most 200 times, stopping at the first tick the zombie picks a target, so the
        // assertion sees its first choice; with no choice the target stays null and the assertion
        // fails.
        for (int i = 0; i < 200 && zombie.getTarget() == null; i++) {
            TestHost.tick(1);
        }
        // The zombie must pick the bystander, never the concealed assassin.
        assertEquals(bystander, zombie.getTarget());
    }
}
