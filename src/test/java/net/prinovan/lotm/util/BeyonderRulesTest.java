package net.prinovan.lotm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.entity.HolyWaterEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SpiritVisionC2S;
import net.prinovan.lotm.util.AllyInformation.PlayerAllyData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shared Beyonder rules (spirituality spent and refused, allies spared by area effects, strength
 * scaling with sequence), through callers that are no ability items: the spirit vision drain that
 * the client's key toggles, and the lingering holy water entity.
 */
class BeyonderRulesTest {
    /**
     * The overworld of the shared server, set once in boot and used by every helper.
     */
    private static ServerLevel level;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();

    @BeforeAll
    static void boot() {
        // Called before TestHost.server() is read.
        TestHost.host();
        level = TestHost.server().overworld();
    }

    @AfterEach
    void leave() {
        entities.forEach(Entity::discard);
        players.forEach(player -> TestHost.server().getPlayerList().remove(player));
        // Cleared so no later test sends packets as a player removed here.
        PacketDistributor.setLocalPlayer(null);
    }

    @Test
    void spiritVisionSpendsSpiritualityAndClosesWhenTooLittleIsLeft() {
        List<String> heard = new ArrayList<>();
        // Each test works at its own x, so their players, spirits and holy water stay apart.
        ServerPlayer seer = player("VisionSeer", heard, 1200);
        beyonder(seer, BeyonderClassInit.SPECTATOR.get(), 9);
        int full = BeyonderUtil.getMaxSpirituality(seer);
        // The client's key sends the toggle with this player as the sender.
        PacketDistributor.setLocalPlayer(() -> seer);
        LOTMNetworkHandler.sendToServer(new SpiritVisionC2S());
        assertTrue(SpiritVisionHelper.isActive(seer));

        TestHost.tick(20);
        int left = BeyonderUtil.getSpirituality(seer);
        // Twenty a second are spent; the regeneration of the same second gives back at most its 2.
        assertTrue(left <= full - 18 && left >= full - 20, "spirituality " + left + " of " + full);

        // Ten is less than one second's cost of 20.
        BeyonderUtil.setSpirituality(seer, 10);
        TestHost.tick(20);
        assertFalse(SpiritVisionHelper.isActive(seer), "refused below the cost of a second");
        assertTrue(heard.contains("You don't have enough spirituality to maintain Spirit Vision"), heard::toString);
        // At least 10 rather than exactly 10, since regeneration may still add some.
        assertTrue(BeyonderUtil.getSpirituality(seer) >= 10, "nothing is taken when refused");
    }

    @Test
    void holyWaterSparesOnlyMutualAlliesOfItsThrower() {
        BlockPos at = ground(1240);
        // Forty blocks off, out of the water's reach at Sequence 7 (9 blocks) or 4 (12 blocks).
        ServerPlayer thrower = player("HolyThrower", new ArrayList<>(), 1240 + 40);
        beyonder(thrower, BeyonderClassInit.SAILOR.get(), 7);
        // Three blocks from the landing spot, well inside the 9-block reach.
        Vex ally = spirit(at.offset(3, 0, 0));
        Vex stranger = spirit(at.offset(-3, 0, 0));
        Vex offered = spirit(at.offset(0, 0, 3));
        // Makes the alliance mutual, unlike the one-way listing of the offered vex below.
        BeyonderUtil.forceAlly(thrower, ally);
        // Listed by the thrower only: an offer the vex never returned.
        PlayerAllyData.get(level).addAlly(thrower.getUUID(), offered.getUUID());
        try {
            holyWater(thrower, at);
            TestHost.tick(12);
            assertEquals(ally.getMaxHealth(), ally.getHealth(), "the ally is spared");
            assertTrue(stranger.getHealth() < stranger.getMaxHealth(), "the stranger is purified");
            assertTrue(offered.getHealth() < offered.getMaxHealth(), "a one-sided listing is no alliance");
        } finally {
            // The ally lists are kept on the level and outlive the test, so they are undone here
            // even when an assertion fails.
            BeyonderUtil.forceRemoveAlly(thrower, ally);
            PlayerAllyData.get(level).removeAlly(thrower.getUUID(), offered.getUUID());
        }
    }

    @Test
    void holyWaterReachesFartherForAStrongerSequence() {
        BlockPos at = ground(1300);
        ServerPlayer thrower = player("HolyAscender", new ArrayList<>(), 1300 + 40);
        beyonder(thrower, BeyonderClassInit.SAILOR.get(), 7);
        // Radius 3 + 0.4 x strength; strength 10 x (1 + a quarter per sequence above 9): 9 blocks
        // at Sequence 7, 12 at Sequence 4.
        Vex far = spirit(at.offset(10, 0, 0));
        holyWater(thrower, at);
        TestHost.tick(12);
        assertEquals(far.getMaxHealth(), far.getHealth(), "out of reach at Sequence 7");

        // The same lingering water reaches farther once its thrower's sequence rises; no new
        // bottle is thrown.
        beyonder(thrower, BeyonderClassInit.SAILOR.get(), 4);
        TestHost.tick(10);
        assertTrue(far.getHealth() < far.getMaxHealth(), "within reach at Sequence 4");
    }

    // ---- helpers ----

    private ServerPlayer player(String name, List<String> messages, int x) {
        ServerPlayer player = TestHost.player(name, messages);
        BlockPos at = ground(x);
        player.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        players.add(player);
        return player;
    }

    /** The top of the solid ground at x (under water there may be), where holy water comes to rest. */
    private static BlockPos ground(int x) {
        // z is always 0: every spot in this class lies along the x axis.
        return new BlockPos(x, level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, 0), 0);
    }

    private static void beyonder(ServerPlayer player, BeyonderClass pathway, int sequence) {
        BeyonderHolderAttacher.getHolderUnwrap(player).setPathwayAndSequence(pathway, sequence);
    }

    /** A vex (a spirit, so holy water purifies it) held still there, at the height of the spot. */
    private Vex spirit(BlockPos pos) {
        Vex vex = EntityType.VEX.create(level);
        vex.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        // Vexes fly; without AI they stay where they are put.
        vex.setNoAi(true);
        level.addFreshEntity(vex);
        entities.add(vex);
        return vex;
    }

    /** A bottle of holy water of the thrower's, falling onto the ground there, where it lingers. */
    private void holyWater(ServerPlayer thrower, BlockPos at) {
        HolyWaterEntity water = EntityInit.HOLY_WATER_ENTITY.get().create(level);
        water.setOwner(thrower);
        // Starting 0.3 above the ground and falling 0.5 a tick, it lands on its first tick.
        water.moveTo(at.getX() + 0.5, at.getY() + 0.3, at.getZ() + 0.5, 0.0F, 0.0F);
        water.setDeltaMovement(new Vec3(0, -0.5, 0));
        level.addFreshEntity(water);
        entities.add(water);
    }
}
