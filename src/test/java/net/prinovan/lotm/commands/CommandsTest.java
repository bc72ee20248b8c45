/*
 * Drives the mod's chat commands through TestHost as a player would type them, then checks both
 * the reply text and the game state the command left behind. Each test gets its players from
 * player(), which hands TestHost the shared said list and records the player for removal. run()
 * clears said, dispatches one command and joins whatever was captured during that call with
 * newlines. Spawned mobs are recorded in entities and discarded after each test. Tests that search
 * for mobs first move their player to a separate spot near x -3000 to -3200, so the 4-block
 * searches of one test never see another's mobs.
 */
package net.prinovan.lotm.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.capabilities.honorific_name.HonorificUtils;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.entity.Mobs.WerewolfEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Assassin.Instigation;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderCharacteristic;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.FaithUtil;
import net.prinovan.lotm.util.JusticeUtil;
import net.prinovan.lotm.world.worlddata.Faction.FactionData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 6: each of the mod's commands typed as a player types it, once with a good input and once
 * with a harmless mistake the command checks for.
 */
class CommandsTest {
    /**
     * Every player made through player(); the AfterEach takes each one out of the server's player
     * list.
     */
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Mobs to discard after the test, filled by mobsNear and by tests that spawn their own.
     */
    private final List<Entity> entities = new ArrayList<>();
    /**
     * One sink for the text sent to every player made here, so messages to different players land
     * in the same list.
     */
    private final List<String> said = new ArrayList<>();

    /**
     * Runs once, before any test in the class; every helper below goes through TestHost.
     */
    @BeforeAll
    static void boot() {
        TestHost.host();
    }

    @AfterEach
    void leave() {
        // JUnit makes a new instance for each test by default, so these lists hold only the
        // current test's objects.
        entities.forEach(Entity::discard);
        players.forEach(player -> TestHost.server().getPlayerList().remove(player));
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = TestHost.player(name, said);
        players.add(player);
        return player;
    }

    /**
     * Only lines said during this one command are returned, because the sink is cleared first.
     */
    private String run(ServerPlayer player, String command) {
        said.clear();
        TestHost.run(player, command);
        return String.join("\n", said);
    }

    @Test
    void divinateSetsARibbonColourAndRefusesToStopNothing() {
        ServerPlayer seer = player("CmdDiviner");
        // The six hex digits are accepted in lower case, echoed back as "#00FF00", and stored as
        // the int 0x00FF00.
        assertEquals("Set CmdDiviner's divination ribbon color to #00FF00.", run(seer, "/divinate set_ribbon_color CmdDiviner 00ff00"));
        assertEquals(0x00FF00, BeyonderHolderAttacher.getHolderUnwrap(seer).getRibbonColorOverride());

        // With no divination running, stop only replies and changes nothing.
        assertEquals("No active divination to stop.", run(seer, "/divinate stop"));
        // Five digits fail the six-digit check; the next line shows the colour set earlier is
        // kept, so a rejected value leaves the override alone.
        assertEquals("Color must be a 6-digit hex value, e.g. FF2222 or #FF2222.", run(seer, "/divinate set_ribbon_color CmdDiviner 00ff0"));
        assertEquals(0x00FF00, BeyonderHolderAttacher.getHolderUnwrap(seer).getRibbonColorOverride());
    }

    @Test
    void factionIsCreatedAndDisbandedOnlyByItsMember() {
        ServerPlayer leader = player("CmdLeader");
        ServerPlayer outsider = player("CmdOutsider");
        // Looked up once and read after the commands, so these reads must reflect what the
        // commands changed.
        FactionData factions = FactionData.getInstance(leader.serverLevel());

        assertEquals("Successfully created faction: CmdGuild", run(leader, "/faction create CmdGuild"));
        assertEquals("CmdGuild", factions.getPlayerFaction(leader.getUUID()));
        // The outsider is in no faction, as the disband reply below shows, so this refusal turns
        // on the name, which differs from CmdGuild only in letter case.
        assertEquals("Failed to create faction. You may already be in a faction or the name is taken.",
                run(outsider, "/faction create cmdguild"));

        // A player with no faction gets a refusal; only afterwards does the leader disband.
        assertEquals("You are not in a faction.", run(outsider, "/faction disband"));
        assertEquals("Successfully disbanded faction: CmdGuild", run(leader, "/faction disband"));
        // Both the faction record and the leader's membership are gone after disbanding.
        assertNull(factions.getFaction("CmdGuild"));
        assertNull(factions.getPlayerFaction(leader.getUUID()));
    }

    @Test
    void faithIsSetAndReadButNotForAnAbsentPlayer() {
        ServerPlayer believer = player("CmdBeliever");
        // The value 5 is printed with two decimals, as 5.00.
        assertEquals("Set CmdBeliever's accumulated faith to 5.00", run(believer, "/faith set CmdBeliever 5"));
        assertEquals(5.0, FaithUtil.getAccumulatedFaith(believer));
        // With no name given, /faith amount reports on the sender.
        assertEquals("CmdBeliever has 5.00 accumulated faith", run(believer, "/faith amount"));

        // An unknown name fails at argument parsing with the standard player-argument error, and
        // the stored faith stays 5.
        assertEquals("No player was found", run(believer, "/faith amount Nobody"));
        assertEquals(5.0, FaithUtil.getAccumulatedFaith(believer));
    }

    @Test
    void justiceLocksOnlyForABardOfSequenceThree() {
        ServerPlayer judge = player("CmdJudge");
        ServerPlayer bard = player("CmdBard");
        // The bard is at Sequence 3 with a justice score of -7; the lock below turns that score
        // into MERCY in the form justiceName is given true for.
        BeyonderUtil.setPathwayAndSequence(bard, BeyonderClassInit.BARD.get(), 3);
        bard.getPersistentData().putInt("justiceMercyScore", -7);

        // The judge targets the bard; both players feed said, so the bard's crystallized message
        // and the judge's confirmation are both checked with contains rather than equals.
        run(judge, "/justice CmdBard");
        assertTrue(said.contains("Your sense of Justice has crystallized: " + JusticeUtil.justiceName(JusticeUtil.MERCY, true)), said::toString);
        assertTrue(said.contains("Locked CmdBard's Justice from their accumulated deeds"), said::toString);
        assertEquals(JusticeUtil.MERCY, JusticeUtil.getLockedJustice(bard));
        assertTrue(JusticeUtil.isJusticeReversed(bard));

        // At Sequence 4 the judge is refused, and /justice with no name targets the sender; the
        // locked justice stays 0.
        BeyonderUtil.setPathwayAndSequence(judge, BeyonderClassInit.BARD.get(), 4);
        assertEquals("CmdJudge must be a Bard of Sequence 3 (Justice Mentor) or beyond to hold a Justice", run(judge, "/justice"));
        assertEquals(0, JusticeUtil.getLockedJustice(judge));
    }

    @Test
    void lotmobSummonsAPathwayMobButNotAVanillaOne() {
        ServerPlayer summoner = player("CmdSummoner");
        // Far from the other tests, so the 4-block search finds only this summon.
        summoner.moveTo(-3000.5, 90, -3000.5, 0, 0);
        ServerLevel level = summoner.serverLevel();

        // "~ ~ ~" spawns at the player's position, with pathway sailor and Sequence 5.
        String reply = run(summoner, "/lotmob summon lotm:werewolf ~ ~ ~ sailor 5");
        // Only the opening and closing of the reply are checked.
        assertTrue(reply.startsWith("Spawned ") && reply.endsWith(" and Sequence is 5"), reply);
        WerewolfEntity mob = mobsNear(level, summoner, WerewolfEntity.class);
        assertEquals(BeyonderClassInit.SAILOR.get(), mob.getCurrentPathway());
        assertEquals(5, mob.getCurrentSequence());

        // A vanilla mob ID is refused, and the next line checks that no zombie was spawned anyway.
        assertEquals("Invalid LOTMob ID", run(summoner, "/lotmob summon minecraft:zombie ~ ~ ~ sailor 5"));
        assertTrue(level.getEntitiesOfClass(Zombie.class, summoner.getBoundingBox().inflate(4)).isEmpty());
    }

    /**
     * Everything found is recorded for cleanup before the count is checked, so a test failing on
     * two mobs still leaves none behind.
     */
    private <T extends Entity> T mobsNear(ServerLevel level, ServerPlayer player, Class<T> type) {
        List<T> found = level.getEntitiesOfClass(type, player.getBoundingBox().inflate(4));
        entities.addAll(found);
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    void poolShowsTheInstigationTargetsAdded() {
        ServerPlayer assassin = player("CmdAssassin");
        assassin.moveTo(-3100.5, 90, -3000.5, 0, 0);
        BeyonderUtil.setPathwayAndSequence(assassin, BeyonderClassInit.ASSASSIN.get(), 8);
        // A new Sequence 8 assassin's pool prints as an empty list.
        assertEquals("Your pool is: []", run(assassin, "/pool"));

        // The zombie stands two blocks ahead in +z of the assassin.
        Zombie pawn = EntityType.ZOMBIE.create(assassin.serverLevel());
        pawn.moveTo(-3100.5, 90, -2998.5, 0, 0);
        assassin.serverLevel().addFreshEntity(pawn);
        entities.add(pawn);
        assassin.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.INSTIGATION.get()));
        // The Instigation item is used on the zombie directly, without a click, and that adds the
        // zombie's UUID to the pool.
        assassin.getItemInHand(InteractionHand.MAIN_HAND).interactLivingEntity(assassin, pawn, InteractionHand.MAIN_HAND);

        assertEquals(List.of(pawn.getUUID()), Instigation.getPool(assassin));
        // The command prints the pool in list form, the UUID inside square brackets.
        assertEquals("Your pool is: [" + pawn.getUUID() + "]", run(assassin, "/pool"));
    }

    @Test
    void silverKnightBlessingAcceptsAHuntersOfferingOnlyOnce() {
        ServerPlayer angel = player("CmdAngel");
        ServerPlayer hunter = player("CmdHunter");
        List<String> hunterHeard = new ArrayList<>();
        // The hunter's messages go to their own list, so the hunter's reply can be checked apart
        // from what the angel hears in said.
        hunter.setMessageSink((message, actionBar) -> hunterHeard.add(message.getString()));
        BeyonderUtil.setPathwayAndSequence(angel, BeyonderClassInit.WARRIOR.get(), 2);
        // The angel is a Sequence 2 Warrior with three honorific lines; the hunter later recites
        // them joined by ", ".
        HonorificUtils.setLines(angel, List.of("Lord of the Silver Dawn", "Bearer of the Last Light", "Shield of the Hunt"));
        BeyonderUtil.setPathwayAndSequence(hunter, BeyonderClassInit.WARRIOR.get(), 4);
        // Before any offering, accept replies that nothing awaits an answer.
        assertEquals("There is no offering from them awaiting your answer.", run(angel, "/silverknightblessing accept CmdHunter"));

        // The Demon Hunter hunts six powerful creatures and keeps their characteristics.
        ServerLevel level = hunter.serverLevel();
        // Six Sequence 4 werewolves, 3 blocks apart, are killed by the hunter's attack; each
        // leaves a Warrior Sequence 4 characteristic built from that prey in the hunter's
        // inventory.
        for (int i = 0; i < 6; i++) {
            WerewolfEntity prey = EntityInit.WEREWOLF.get().create(level);
            prey.moveTo(-3200.5 + 3 * i, 100, -3000.5, 0, 0);
            prey.setSequence(4);
            level.addFreshEntity(prey);
            entities.add(prey);
            prey.hurt(hunter.damageSources().playerAttack(hunter), 100000);
            ItemStack remains = new ItemStack(ItemInit.BEYONDER_CHARACTERISTIC.get());
            BeyonderCharacteristic.setDataFrom(remains, BeyonderClassInit.WARRIOR.get(), 4, prey);
            hunter.getInventory().add(remains);
        }
        // The chat event is posted directly, not through run(), so said must be cleared by hand.
        said.clear();
        // The recital is the three honorific lines in order; the angel, whose messages go to said,
        // is told of it, and only the opening of that message is checked.
        NeoForge.EVENT_BUS.post(new ServerChatEvent(hunter, "Lord of the Silver Dawn, Bearer of the Last Light, Shield of the Hunt",
                Component.literal("recital")));
        assertTrue(said.stream().anyMatch(line -> line.startsWith("CmdHunter recites your honorific name")), said::toString);

        // Accepting blesses the hunter: the blessing is stored as "warrior" under
        // LOTMSilverKnightBlessing, and all six characteristics end up in the angel's inventory.
        assertEquals("You bless CmdHunter.", run(angel, "/silverknightblessing accept CmdHunter"));
        assertTrue(hunterHeard.contains("The offering is taken. A blessing settles over you."), hunterHeard::toString);
        assertEquals("warrior", hunter.getPersistentData().getString("LOTMSilverKnightBlessing"));
        assertEquals(6, angel.getInventory().countItem(ItemInit.BEYONDER_CHARACTERISTIC.get()));
        // A second accept is refused, so the offering is consumed once answered.
        assertEquals("There is no offering from them awaiting your answer.", run(angel, "/silverknightblessing accept CmdHunter"));
        // refuse with an unknown name fails at argument parsing.
        assertEquals("No player was found", run(angel, "/silverknightblessing refuse Nobody"));
    }
}
