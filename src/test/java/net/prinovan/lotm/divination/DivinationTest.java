/*
 * Drives the /divinate command through the shared TestHost server. Each test creates players and
 * places blocks in the overworld, then runs the command as a player. It then advances server ticks
 * one at a time until an expected chat line shows up in the list where that player's messages
 * collect. Every player and block position made through the helpers is recorded, so the after-each
 * hook can stop divination tasks, remove the players and turn the blocks back to air. Seers stand
 * far apart along x, and checks cover both what was heard and side state such as the thread cache
 * and corruption.
 */
package net.prinovan.lotm.divination;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.divination.task.DivinationTaskManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 10: divination typed as /divinate, searched over the server's ticks, and the queries it
 * refuses.
 */
class DivinationTest {
    /**
     * This line marks a search that found its target; tests also assert that it is absent when a
     * search must fail.
     */
    private static final String THREAD = "You begin channeling the guiding thread toward the target.";
    /**
     * Filled by player(...) and place(...), so that leave() can undo everything one test created
     * before the next test runs.
     */
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<BlockPos> placed = new ArrayList<>();

    @BeforeAll
    static void boot() {
        // Runs once before any test in the class; every helper below relies on TestHost.server()
        // being up.
        TestHost.host();
    }

    @AfterEach
    void leave() {
        ServerLevel level = TestHost.server().overworld();
        // Turning each recorded block back to air keeps one test's diamond block from being found
        // by a later test's search.
        placed.forEach(pos -> level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()));
        players.forEach(player -> {
            // Called for every player, including those that never divined, so no search keeps
            // running once the player is gone; the returned boolean is ignored.
            DivinationTaskManager.get().stopTask(player);
            TestHost.server().getPlayerList().remove(player);
        });
    }

    @Test
    void seerFindsTheBlockBeforeThem() {
        List<String> heard = new ArrayList<>();
        // With x = -2500 the seer stands at (-2499.5, 100, -2499.5), so blockPosition() is (-2500,
        // 100, -2500) and the diamond lands at (-2500, 100, -2497), three blocks ahead along z.
        ServerPlayer seer = standingSeer("DivSeer", heard, -2500);
        place(seer.blockPosition().offset(0, 0, 3), Blocks.DIAMOND_BLOCK);

        TestHost.run(seer, "/divinate minecraft:diamond_block");
        // The start line is heard as soon as the command runs, before any tick; the exact
        // one-element list shows the search has said nothing else yet.
        assertEquals(List.of("Divination started: BLOCK minecraft:diamond_block"), heard);
        // The supplier prints every line heard if the thread never appears within 600 ticks.
        assertTrue(tickUntil(heard, THREAD, 600), heard::toString);
        // The thread is drawn where the diviner stands.
        assertFalse(DivinationTaskManager.get().threadCache()
                .threadsNear(seer.serverLevel(), seer.getEyePosition(), 16).isEmpty());
    }

    @Test
    void aSearchWithNothingToFindFadesOrDrainsAWeakerSeer() {
        // A weaker Seer scans the prism slowly and runs out of spirituality first.
        List<String> weakHeard = new ArrayList<>();
        ServerPlayer weak = standingSeer("DivWeakSeeker", weakHeard, -2650);
        TestHost.run(weak, "/divinate minecraft:emerald_block");
        assertTrue(tickUntil(weakHeard, "Your spirituality runs dry, and the vision fades.", 1200), weakHeard::toString);

        // A Seer of sequence 1 spends the search budget before its spirituality.
        List<String> heard = new ArrayList<>();
        ServerPlayer seer = standingSeer("DivSeeker", heard, -2600);
        // Sequence 1 replaces the sequence 5 set by standingSeer, so spirituality is refilled from
        // the maximum read after the change.
        BeyonderUtil.setPathwayAndSequence(seer, BeyonderClassInit.SEER.get(), 1);
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(seer);
        holder.setSpirituality(holder.getMaxSpirituality());
        TestHost.run(seer, "/divinate minecraft:emerald_block");
        assertTrue(tickUntil(heard, "Your divination fades without finding a thread to follow.", 1200), heard::toString);
        // The budget ran out without a single find, so the thread line must never have been sent.
        assertFalse(heard.contains(THREAD));
    }

    @Test
    void movingBreaksTheVision() {
        List<String> heard = new ArrayList<>();
        ServerPlayer seer = standingSeer("DivWalker", heard, -2700);
        place(seer.blockPosition().offset(0, 0, 3), Blocks.DIAMOND_BLOCK);
        TestHost.run(seer, "/divinate minecraft:diamond_block");
        // The move happens right after the command, before any tick, so the search sees the
        // diviner off its starting block from the outset.
        seer.teleportTo(seer.getX() + 1, seer.getY(), seer.getZ());
        assertTrue(tickUntil(heard, "You shift your footing and the vision slips away.", 40), heard::toString);
        // Ticking on for 300 more shows that a broken search does not resume and go on to find the
        // diamond.
        TestHost.tick(300);
        assertFalse(heard.contains(THREAD));
    }

    @Test
    void aSeerInAHostileBubbleIsStruckOnceWhileAnotherRealmTicksToo() {
        TestHost.server().getLevel(DimensionInit.SPIRIT_WORLD_LEVEL_KEY); // a second level ticks each game tick
        List<String> heard = new ArrayList<>();
        ServerPlayer seer = standingSeer("DivIntruder", heard, -3000);
        place(seer.blockPosition().offset(0, 0, 3), Blocks.DIAMOND_BLOCK);
        // A weaker Spectator beside the seer whose bubble the seer's divination only just fails to see through.
        ServerPlayer warden = player("DivWarden", new ArrayList<>());
        // The stone lands at (-2999, 99, -2500), under the spot where the warden is moved next, so
        // the warden stands beside the seer.
        place(seer.blockPosition().offset(1, -1, 0), Blocks.STONE);
        warden.moveTo(seer.getX() + 1, 100, seer.getZ(), 0, 0);
        BeyonderUtil.setPathwayAndSequence(warden, BeyonderClassInit.SPECTATOR.get(), 9);
        // The anti-divination is set to at least the seer's divination divided by 0.9, so the
        // seer's divination is at most 90% of it.
        BeyonderHolderAttacher.getHolderUnwrap(warden).setAntiDivination((int) Math.ceil(BeyonderUtil.getDivination(seer) / 0.9));

        TestHost.run(seer, "/divinate minecraft:diamond_block");
        assertTrue(tickUntil(heard, THREAD, 600), heard::toString);
        // The strike is checked one tick after the thread appears.
        TestHost.tick(1);
        // Corruption is read for the Spectator pathway, the warden's, not the seer's own.
        int corruption = BeyonderUtil.getCorruption(seer, BeyonderClassInit.SPECTATOR.get());
        assertTrue(corruption > 0);
        // Standing on inside the bubble strikes no more; the corruption only eases.
        TestHost.tick(20);
        int later = BeyonderUtil.getCorruption(seer, BeyonderClassInit.SPECTATOR.get());
        assertTrue(later <= corruption, corruption + " then " + later);
    }

    @Test
    void divinationRefusesTheUngiftedTheSelfAndTheUnknown() {
        List<String> heard = new ArrayList<>();
        ServerPlayer mundane = player("DivMundane", heard);
        TestHost.run(mundane, "/divinate minecraft:diamond_block");
        // A player with no pathway is refused, and the one-line list shows no task was started.
        assertEquals(List.of("Your spirituality is not yet strong enough to reach the spirit world."), heard);

        List<String> seerHeard = new ArrayList<>();
        ServerPlayer seer = standingSeer("DivAsker", seerHeard, -2800);
        // Three refused queries are sent in order: the seer's own name, a person with a trailing
        // question word, and an unknown id; each must give exactly one line.
        TestHost.run(seer, "/divinate DivAsker");
        TestHost.run(seer, "/divinate DivMundane where");
        TestHost.run(seer, "/divinate no_such_thing");
        assertEquals(List.of("You can't divine your own whereabouts.",
                "Divination can only locate a person for now, not answer questions about them.",
                "No divination target found with no_such_thing"), seerHeard);
        // false means none of the three refused queries left a task running.
        assertFalse(DivinationTaskManager.get().stopTask(seer));
    }

    /** A Seer of sequence 5 standing still on a block of its own, far from the other tests. */
    private ServerPlayer standingSeer(String name, List<String> heard, int x) {
        ServerPlayer seer = player(name, heard);
        // The seer is then moved to the centre of the block above this stone, at (x + 0.5, 100,
        // -2499.5), with yaw and pitch 0.
        place(new BlockPos(x, 99, -2500), Blocks.STONE);
        seer.moveTo(x + 0.5, 100, -2499.5, 0, 0);
        BeyonderUtil.setPathwayAndSequence(seer, BeyonderClassInit.SEER.get(), 5);
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(seer);
        // Filled after the pathway is set, so the maximum is the one for sequence 5.
        holder.setSpirituality(holder.getMaxSpirituality());
        return seer;
    }

    private ServerPlayer player(String name, List<String> heard) {
        ServerPlayer player = TestHost.player(name, heard);
        players.add(player);
        return player;
    }

    private void place(BlockPos pos, net.minecraft.world.level.block.Block block) {
        TestHost.server().overworld().setBlockAndUpdate(pos, block.defaultBlockState());
        placed.add(pos);
    }

    /**
     * Checks before every tick and stops as soon as the line is present, so a line already heard
     * costs no tick; at most `most` ticks are run, and the result says whether the line arrived.
     */
    private static boolean tickUntil(List<String> heard, String line, int most) {
        for (int i = 0; i < most && !heard.contains(line); i++) {
            TestHost.tick(1);
        }
        return heard.contains(line);
    }
}
