/*
 * Tests the spirit world dimension on a server hosted for the test class. They check that its
 * level uses the mod's chunk generator with the dimension type's height and generates ground. They
 * check that the traversal packet moves a Seer of sequence 3 in and back out at the positions
 * SpiritWorldChunkMapper gives, and that sequence 4 is refused. They also check that the door
 * item's entity pulls a nearby zombie toward the underworld centre but leaves a distant one. Each
 * test records its players and spawned entities so leave can remove them, and each test uses its
 * own far-off X coordinate.
 */
package net.prinovan.lotm.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.entity.ApprenticeDoorEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SpiritWorldTraversalC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.world.worlddata.SpiritWorldChunkMapper;
import net.prinovan.lotm.world.worldgen.SpiritWorldChunkGenerator;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 10: the spirit world level made from the mod's dimension data with its own generator, and the
 * ways the code moves living things between the overworld and it.
 */
class SpiritWorldTest {
    /**
     * Filled by player(); each one is taken off the server's player list after every test.
     */
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Zombies and door entities spawned by a test, discarded after it. Doors are added before
     * their count is asserted, so they are discarded even when that assertion fails.
     */
    private final List<Entity> entities = new ArrayList<>();

    @BeforeAll
    static void boot() {
        // Runs once for the class, before any test, because every test reaches levels and players
        // through TestHost.
        TestHost.host();
    }

    @AfterEach
    void leave() {
        entities.forEach(Entity::discard);
        players.forEach(player -> TestHost.server().getPlayerList().remove(player));
        // Clears the supplier set by send, so a later test never sends as a player already
        // removed.
        PacketDistributor.setLocalPlayer(null);
    }

    @Test
    void spiritWorldLevelComesFromTheDimensionDataAndHasGround() {
        ServerLevel spiritWorld = TestHost.server().getLevel(DimensionInit.SPIRIT_WORLD_LEVEL_KEY);
        assertInstanceOf(SpiritWorldChunkGenerator.class, spiritWorld.getChunkSource().getGenerator());
        // The dimension type data gives the spirit world its own height.
        assertEquals(-64, spiritWorld.getMinBuildHeight());
        assertEquals(960, spiritWorld.getMaxBuildHeight());

        // Forces chunk 0,0 to generate so the heightmap below reads real terrain; block 8,8 lies
        // in that chunk, which covers blocks 0 to 15.
        spiritWorld.getChunk(0, 0);
        // MOTION_BLOCKING gives the first y above the highest blocking block, so the block at top
        // - 1 must be solid and the block at top must be air.
        int top = spiritWorld.getHeight(Heightmap.Types.MOTION_BLOCKING, 8, 8);
        assertTrue(top > spiritWorld.getMinBuildHeight(), "no ground at 8, 8");
        assertFalse(spiritWorld.getBlockState(new BlockPos(8, top - 1, 8)).isAir());
        assertTrue(spiritWorld.getBlockState(new BlockPos(8, top, 8)).isAir());
    }

    @Test
    void traversalKeyCrossesIntoTheSpiritWorldAndBackOut() {
        ServerPlayer traveller = player("SwTraveller", -2000.5, 100, -2000.5);
        // Sequence 3 is accepted here, while the next test shows sequence 4 is refused.
        BeyonderUtil.setPathwayAndSequence(traveller, BeyonderClassInit.SEER.get(), 3);
        // Taken before sending, because the crossing moves the player.
        BlockPos from = traveller.blockPosition();

        send(traveller);
        TestHost.tick(2);
        assertSame(DimensionInit.SPIRIT_WORLD_LEVEL_KEY, traveller.level().dimension());
        // The expected spot uses the same mapper and border limit, with the starting y; only X and
        // Z are compared.
        BlockPos mapped = SpiritWorldChunkMapper.overworldBlockToSpiritWorld(from, from.getY(),
                SpiritWorldChunkMapper.effectiveBorderLimit(traveller));
        assertEquals(mapped.getX(), traveller.getBlockX());
        assertEquals(mapped.getZ(), traveller.getBlockZ());
        // The persistent "spiritWorldTraversal" value must be 0 once a crossing has happened.
        assertEquals(0, traveller.getPersistentData().getInt("spiritWorldTraversal"));

        // Out again, to the dimension and place the spirit world position maps to.
        SpiritWorldChunkMapper.DimensionMapping back = SpiritWorldChunkMapper.spiritWorldBlockToDimension(
                traveller.blockPosition(), SpiritWorldChunkMapper.effectiveBorderLimit(traveller));
        // A second send from inside the spirit world is expected to take the player out. The
        // target was computed from the spirit world position before sending.
        send(traveller);
        TestHost.tick(2);
        assertSame(back.dimension, traveller.level().dimension());
        assertEquals(back.blockPos.getX(), traveller.getBlockX());
        assertEquals(back.blockPos.getZ(), traveller.getBlockZ());
    }

    @Test
    void traversalNeedsTheSequenceOfThePathway() {
        ServerPlayer novice = player("SwNovice", -2100.5, 100, -2000.5);
        // One sequence short of the 3 used above, so nothing should happen.
        BeyonderUtil.setPathwayAndSequence(novice, BeyonderClassInit.SEER.get(), 4);
        send(novice);
        TestHost.tick(2);
        assertSame(Level.OVERWORLD, novice.level().dimension());
        assertEquals(0, novice.getPersistentData().getInt("spiritWorldTraversal"));
    }

    @Test
    void doorToTheUnderworldDrawsTheLivingIntoTheUnderworld() {
        ServerPlayer collector = player("SwCollector", -2200.5, 120, -2000.5);
        ServerLevel overworld = collector.serverLevel();
        // Puts stone directly under the player's block, since the player stands at y 120 over x
        // -2201, z -2001.
        overworld.setBlockAndUpdate(new BlockPos(-2201, 119, -2001), Blocks.STONE.defaultBlockState());
        BeyonderUtil.setPathwayAndSequence(collector, BeyonderClassInit.CORPSECOLLECTOR.get(), 5);
        collector.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.DOOR_TO_THE_UNDERWORLD.get()));
        // Uses the item directly, as a right-click would.
        collector.getItemInHand(InteractionHand.MAIN_HAND).use(overworld, collector, InteractionHand.MAIN_HAND);

        List<ApprenticeDoorEntity> doors = overworld.getEntitiesOfClass(ApprenticeDoorEntity.class,
                collector.getBoundingBox().inflate(40));
        entities.addAll(doors);
        assertEquals(1, doors.size());
        ApprenticeDoorEntity door = doors.get(0);

        // The near zombie is 2 blocks from the door and the far one 20, so the pull range must
        // reach 2 but not 20.
        Zombie near = zombie(overworld, door.getX() + 2, door.getY(), door.getZ());
        Zombie far = zombie(overworld, door.getX() + 20, door.getY(), door.getZ());
        // Ten ticks let the door act on the zombies before the checks.
        TestHost.tick(10);

        assertSame(DimensionInit.SPIRIT_WORLD_LEVEL_KEY, near.level().dimension());
        // Arrival must be within 200 blocks of the underworld centre on both X and Z; the supplier
        // prints the zombie's position when this fails.
        assertTrue(Math.abs(near.getX() - SpiritWorldChunkGenerator.UNDERWORLD_CENTER_X) <= 200
                && Math.abs(near.getZ() - SpiritWorldChunkGenerator.UNDERWORLD_CENTER_Z) <= 200, near.position()::toString);
        assertSame(Level.OVERWORLD, far.level().dimension());
        // The door's owner is not pulled in with the other living things.
        assertSame(Level.OVERWORLD, collector.level().dimension());
    }

    private Zombie zombie(ServerLevel level, double x, double y, double z) {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(x, y, z, 0, 0);
        // Without gravity the zombie keeps the door's height instead of falling during the ticks.
        zombie.setNoGravity(true);
        level.addFreshEntity(zombie);
        entities.add(zombie);
        return zombie;
    }

    private ServerPlayer player(String name, double x, double y, double z) {
        ServerPlayer player = TestHost.player(name);
        // The player is placed before being recorded, so leave removes it even if the test fails
        // later.
        player.moveTo(x, y, z, 0, 0);
        players.add(player);
        return player;
    }

    /** As the client does on the spirit world key. */
    private static void send(ServerPlayer player) {
        // The supplier set here is what leave clears; the packet is built fresh on each call.
        PacketDistributor.setLocalPlayer(() -> player);
        LOTMNetworkHandler.sendToServer(new SpiritWorldTraversalC2S());
    }
}
