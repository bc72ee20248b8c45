/*
 * Exercises factions and their chat, the coin wallet, merchant discounts and faith on a hosted
 * server, by running /faction commands through TestHost, posting packets with send() and posting
 * NeoForge events directly. Players, entities and placed blocks made through the helper methods
 * are recorded in per-instance lists, and leave() after every test discards the entities, turns
 * placed blocks back to air, disbands any faction a tracked player belongs to and removes the
 * players, so faction names and land do not carry into the next test. Tests that claim land or
 * build walls move their players to distinct far coordinates. Messages a player receives are
 * collected in the list given to TestHost.player, which the assertions read.
 */
package net.prinovan.lotm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.beyonder.api.Faith;
import net.prinovan.lotm.caps.MoneyHolderAttacher;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.FactionClaimChunkC2S;
import net.prinovan.lotm.networking.packet.MoneyTransactionC2S;
import net.prinovan.lotm.networking.packet.ToggleFactionChatC2S;
import net.prinovan.lotm.world.worlddata.Faction.FactionData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 10: factions and their chat, the coin wallet, and faith earned before witnesses.
 */
class FactionsMoneyFaithTest {
    /**
     * JUnit makes a new instance for each test by default, so these lists start empty every time.
     */
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<BlockPos> placed = new ArrayList<>();

    @BeforeAll
    static void boot() {
        TestHost.host();
    }

    @AfterEach
    void leave() {
        entities.forEach(Entity::discard);
        ServerLevel level = TestHost.server().overworld();
        // Placed blocks go back to air, not to whatever stood there before.
        placed.forEach(pos -> level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()));
        FactionData factions = FactionData.getInstance(level);
        // A faction is disbanded with the member's own UUID before the player is removed; a player
        // with no faction is only removed.
        players.forEach(player -> {
            String name = factions.getPlayerFaction(player.getUUID());
            if (name != null) factions.disbandFaction(name, player.getUUID());
            TestHost.server().getPlayerList().remove(player);
        });
        // send() leaves its sender as the local player, so this clears it after every test.
        PacketDistributor.setLocalPlayer(null);
    }

    // ---- factions ----------------------------------------------------------------------------

    @Test
    void factionChatReachesOnlyTheFactionsMembers() {
        List<String> leaderHeard = new ArrayList<>();
        List<String> memberHeard = new ArrayList<>();
        List<String> outsiderHeard = new ArrayList<>();
        ServerPlayer leader = player("ChatLeader", leaderHeard);
        ServerPlayer member = player("ChatMember", memberHeard);
        ServerPlayer outsider = player("ChatOutsider", outsiderHeard);

        // The invite makes the member join at once, which the join message in its list shows.
        TestHost.run(leader, "/faction create Whisperers");
        TestHost.run(leader, "/faction invite ChatMember");
        assertTrue(memberHeard.contains("You have joined the faction Whisperers."), memberHeard::toString);

        // The toggle flips a flag kept in the sender's persistent data under
        // ToggleFactionChatC2S.KEY, which the outsider's check reads.
        send(leader, new ToggleFactionChatC2S());
        assertTrue(leaderHeard.contains("Faction chat on: your messages go to your faction only."), leaderHeard::toString);
        // Without a faction there is no faction chat to switch to.
        send(outsider, new ToggleFactionChatC2S());
        assertFalse(outsider.getPersistentData().getBoolean(ToggleFactionChatC2S.KEY));
        // With faction chat on, the chat event is canceled and the line goes, prefixed with the
        // faction name in brackets, to each member; the outsider's list must not contain it.
        assertTrue(chat(leader, "meet at dawn").isCanceled());
        String line = "[Whisperers] <ChatLeader> meet at dawn";
        assertTrue(leaderHeard.contains(line));
        assertTrue(memberHeard.contains(line));
        assertFalse(outsiderHeard.contains(line));

        // The member has not switched faction chat on, so its line goes out as usual.
        assertFalse(chat(member, "on my way").isCanceled());
        // Toggling again turns faction chat off, after which the leader's chat is no longer
        // canceled.
        send(leader, new ToggleFactionChatC2S());
        assertFalse(chat(leader, "hello all").isCanceled());
    }

    @Test
    void ranksDecideWhoInvitesLeavesAndClaims() {
        List<String> heard = new ArrayList<>();
        ServerPlayer leader = player("RankLeader", heard);
        ServerPlayer member = player("RankMember", heard);
        ServerPlayer recruit = player("RankRecruit", heard);
        // Both stand at block -5001 on each axis, in chunk -313 (-5001 >> 4), the chunk the member
        // later tries to claim.
        leader.moveTo(-5000.5, 100, -5000.5, 0, 0);
        member.moveTo(-5000.5, 100, -5000.5, 0, 0);
        FactionData factions = FactionData.getInstance(leader.serverLevel());

        TestHost.run(leader, "/faction create Rankers");
        TestHost.run(leader, "/faction invite RankMember");
        // heard is shared by all three players, so it is cleared before each step and compared
        // whole: exactly one failure line must arrive.
        heard.clear();
        TestHost.run(member, "/faction invite RankRecruit");
        assertEquals(List.of("Failed to invite player. They may already be in a faction or you don't have permission."), heard);
        assertNull(factions.getPlayerFaction(recruit.getUUID()));

        heard.clear();
        TestHost.run(leader, "/faction leave");
        assertEquals(List.of("Failed to leave faction. Leaders must disband the faction or transfer leadership first."), heard);
        TestHost.run(member, "/faction claim");
        // Claiming as a plain member must leave the chunk unowned in this dimension.
        assertNull(factions.getChunkOwner(new ChunkPos(member.blockPosition()), member.level().dimension()));

        heard.clear();
        // Promotion to Officer is what lets the claim and the invite that follow succeed.
        TestHost.run(leader, "/faction promote RankMember Officer");
        TestHost.run(member, "/faction claim");
        ChunkPos home = new ChunkPos(member.blockPosition());
        assertEquals("Successfully claimed chunk at " + home.x + ", " + home.z, heard.get(heard.size() - 1));
        assertEquals("Rankers", factions.getChunkOwner(home, member.level().dimension()));
        TestHost.run(member, "/faction invite RankRecruit");
        assertEquals("Rankers", factions.getPlayerFaction(recruit.getUUID()));
    }

    @Test
    void territoryGrowsFromItsBorderAndIsNotCutInTwo() {
        List<String> heard = new ArrayList<>();
        ServerPlayer leader = player("LandLeader", heard);
        // Block -6001 lies in chunk -376 on both axes; the claim that follows takes 9 chunks,
        // which the later steps treat as the 3x3 square from x-1 to x+1 and z-1 to z+1, and 9 is
        // also the faction's chunk limit.
        leader.moveTo(-6000.5, 100, -6000.5, 0, 0);
        ChunkPos home = new ChunkPos(leader.blockPosition());
        TestHost.run(leader, "/faction create Landholders");

        TestHost.run(leader, "/faction claim 2");
        assertTrue(heard.contains("Successfully claimed 9/9 chunks in a 2x2 area around " + home.x + ", " + home.z), heard::toString);

        // The flag is false to claim and true to unclaim; heard is never cleared here, so each
        // check looks for its own distinct message.
        send(leader, new FactionClaimChunkC2S(home.x + 2, home.z, false));
        assertTrue(heard.contains("Your faction cannot hold more chunks (9)."), heard::toString);
        send(leader, new FactionClaimChunkC2S(home.x, home.z, true));
        assertTrue(heard.contains("You can only unclaim outside (border) chunks."), heard::toString);
        // Removing the corner (x+1, z+1) drops the count to 8 and frees room for one claim, yet
        // (x+5, z) is still refused because it does not touch the square, whose edge is at x+1.
        send(leader, new FactionClaimChunkC2S(home.x + 1, home.z + 1, true));
        send(leader, new FactionClaimChunkC2S(home.x + 5, home.z, false));
        assertTrue(heard.contains("New claims must touch your faction's territory."), heard::toString);
        send(leader, new FactionClaimChunkC2S(home.x + 2, home.z, false));
        assertTrue(heard.contains("Claimed 1 chunk."), heard::toString);
        // The new chunk hangs on (x + 1, z) alone.
        send(leader, new FactionClaimChunkC2S(home.x + 1, home.z, true));
        assertTrue(heard.contains("Unclaiming that would split your territory into disconnected pieces."), heard::toString);
        // With (x+2, z) gone, the square minus its corner stays connected, so this unclaim
        // succeeds and (x+1, z) stays owned.
        send(leader, new FactionClaimChunkC2S(home.x + 2, home.z, true));
        assertTrue(heard.contains("Unclaimed chunk (" + (home.x + 2) + ", " + home.z + ")"), heard::toString);
        FactionData factions = FactionData.getInstance(leader.serverLevel());
        assertEquals("Landholders", factions.getChunkOwner(new ChunkPos(home.x + 1, home.z), leader.level().dimension()));
        assertNull(factions.getChunkOwner(new ChunkPos(home.x + 2, home.z), leader.level().dimension()));
    }

    // ---- money ------------------------------------------------------------------------------------

    @Test
    void coinsGoIntoTheWalletAndComeBackOut() {
        ServerPlayer saver = player("MoneySaver", new ArrayList<>());
        // 40 coins in inventory slot 3, with the wallet starting empty.
        saver.getInventory().setItem(3, new ItemStack(ItemInit.COIN.get(), 40));

        // A deposit of 100 with only 40 coins held moves all 40, so the amount is capped at what
        // the inventory holds.
        send(saver, new MoneyTransactionC2S(true, 100));
        assertEquals(40, MoneyHolderAttacher.getHolderUnwrap(saver).getMoney());
        assertEquals(0, saver.getInventory().countItem(ItemInit.COIN.get()));

        // A withdrawal of 25 leaves 40 - 25 = 15 in the wallet and puts 25 coins back.
        send(saver, new MoneyTransactionC2S(false, 25));
        assertEquals(15, MoneyHolderAttacher.getHolderUnwrap(saver).getMoney());
        assertEquals(25, saver.getInventory().countItem(ItemInit.COIN.get()));

        // A negative withdrawal and a zero deposit must change neither the wallet nor the
        // inventory.
        send(saver, new MoneyTransactionC2S(false, -10));
        send(saver, new MoneyTransactionC2S(true, 0));
        assertEquals(15, MoneyHolderAttacher.getHolderUnwrap(saver).getMoney());
        assertEquals(25, saver.getInventory().countItem(ItemInit.COIN.get()));
    }

    /** A trader that is no villager keeps its special prices, so a Marauder's 30% off is not taken again on each visit. */
    @Test
    void aMarauderPaysTheSameDiscountedPriceOnEveryVisitToAWanderingTrader() {
        ServerPlayer marauder = player("MoneyMarauder", new ArrayList<>());
        BeyonderUtil.setPathwayAndSequence(marauder, BeyonderClassInit.MARAUDER.get(), 8);
        MerchantOffers offers = new MerchantOffers();
        // After the result come uses 0, max uses 12, reward XP, special price difference 0, demand
        // 0, price multiplier 0.05 and XP 1; with demand 0 the shown cost is 10 plus the special
        // price difference, so 7 means -3, the 30% off 10.
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 10), Optional.empty(), new ItemStack(Items.DIAMOND), 0, 12, true, 0, 0, 0.05f, 1));
        // An anonymous Merchant that is not a Villager; it returns the same offers object on every
        // call, so a change made on one visit is still there on the next.
        Merchant trader = new Merchant() {
            private Player customer;

            public void setTradingPlayer(Player player) {
                customer = player;
            }

            public Player getTradingPlayer() {
                return customer;
            }

            public MerchantOffers getOffers() {
                return offers;
            }

            public int getVillagerXp() {
                return 0;
            }

            public boolean showProgressBar() {
                return false;
            }
        };
        // Each visit posts the container-open event for a new MerchantMenu whose container id is
        // the visit number; the cost must read 7 after both, so the second visit may not take
        // another 3 off.
        for (int visit = 1; visit <= 2; visit++) {
            NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(marauder, new MerchantMenu(visit, marauder.getInventory(), trader)));
            assertEquals(7, offers.get(0).getCostA().getCount(), "visit " + visit);
        }
    }

    // ---- faith ------------------------------------------------------------------------------------

    @Test
    void aKillWitnessedByABelieverGrantsFaithAndLikeness() {
        ServerPlayer saint = beyonder("FaithSaint", -7000);
        // The believer stands 4 blocks along z and holds the Savant faith, the saint's own
        // pathway.
        Villager believer = villager(saint, 4, Faith.fromPathway(BeyonderClassInit.SAVANT.get()));

        killBefore(saint);
        // A quarter of the kill's +10 for the blow, then the full +10 for the kill.
        assertEquals(12, FaithUtil.getLikeness(believer, saint));
        assertEquals(53, FaithUtil.getDevotion(believer));
        // 1 (base) x 1 (scale) x 0.12 (likeness) x 0.53 (devotion), less if stronger Savants exist.
        double faith = FaithUtil.getAccumulatedFaith(saint);
        assertTrue(faith > 0 && faith <= 0.12 * 0.53 + 1e-9, () -> "faith " + faith);
    }

    @Test
    void witnessesWhoCannotSeeOrDoNotShareTheFaithGiveNone() {
        ServerPlayer saint = beyonder("FaithHidden", -7100);
        Villager believer = villager(saint, 4, Faith.fromPathway(BeyonderClassInit.SAVANT.get()));
        Villager heathen = villager(saint, -4, Faith.fromPathway(BeyonderClassInit.SEER.get()));
        // Stone from y 99 to 102 across the three blocks around the saint's x, at z + 3, stands
        // between the saint and the believer at z + 4; the heathen at z - 4 has a clear view.
        for (int y = 99; y <= 102; y++) {
            for (int dx = -1; dx <= 1; dx++) {
                BlockPos wall = BlockPos.containing(saint.getX() + dx, y, saint.getZ() + 3);
                TestHost.server().overworld().setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
                placed.add(wall);
            }
        }
        killBefore(saint);
        // The believer cannot see the kill, so its likeness stays 0 and its devotion 50.
        assertEquals(0, FaithUtil.getLikeness(believer, saint));
        assertEquals(50, FaithUtil.getDevotion(believer));
        // The heathen sees the kill and its likeness rises to 12 as in the other test, but its
        // devotion stays 50, and with the believer blind the saint gains exactly no faith.
        assertEquals(12, FaithUtil.getLikeness(heathen, saint));
        assertEquals(50, FaithUtil.getDevotion(heathen));
        assertEquals(0.0, FaithUtil.getAccumulatedFaith(saint));
    }

    /** The saint kills a zombie standing beside it. */
    private void killBefore(ServerPlayer saint) {
        // The zombie floats one block along x from the saint with gravity off, and 1000 damage
        // from a player attack, with the saint as attacker, must kill it outright.
        Zombie victim = EntityType.ZOMBIE.create(saint.serverLevel());
        victim.moveTo(saint.getX() + 1, saint.getY(), saint.getZ(), 0, 0);
        victim.setNoGravity(true);
        saint.serverLevel().addFreshEntity(victim);
        entities.add(victim);
        victim.hurt(saint.damageSources().playerAttack(saint), 1000);
        assertFalse(victim.isAlive());
    }

    /**
     * Places a Savant of sequence 2 at x + 0.5, y 100, z -7000.5 with gravity off, so it stays at
     * that height with no floor, and tracks it for cleanup.
     */
    private ServerPlayer beyonder(String name, int x) {
        ServerPlayer player = player(name, new ArrayList<>());
        player.moveTo(x + 0.5, 100, -7000.5, 0, 0);
        player.setNoGravity(true);
        BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.SAVANT.get(), 2);
        return player;
    }

    /**
     * Spawns a floating villager dz blocks along z from the given player, sets its faith and a
     * devotion of 50, and tracks it for discard in leave().
     */
    private Villager villager(ServerPlayer near, int dz, Faith faith) {
        Villager villager = EntityType.VILLAGER.create(near.serverLevel());
        villager.moveTo(near.getX(), near.getY(), near.getZ() + dz, 0, 0);
        villager.setNoGravity(true);
        near.serverLevel().addFreshEntity(villager);
        entities.add(villager);
        FaithUtil.setFaith(villager, faith);
        FaithUtil.setDevotion(villager, 50);
        return villager;
    }

    private ServerPlayer player(String name, List<String> heard) {
        ServerPlayer player = TestHost.player(name, heard);
        players.add(player);
        return player;
    }

    /** A chat line from the player, posted as the server does when it receives one. */
    private static ServerChatEvent chat(ServerPlayer speaker, String text) {
        return NeoForge.EVENT_BUS.post(new ServerChatEvent(speaker, text, Component.literal(text)));
    }

    /**
     * The sender stays the local player after this returns, until the next send or leave().
     */
    private static void send(ServerPlayer sender, Object packet) {
        PacketDistributor.setLocalPlayer(() -> sender);
        LOTMNetworkHandler.sendToServer(packet);
    }
}
