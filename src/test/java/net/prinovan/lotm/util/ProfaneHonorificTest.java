/*
 * Checks profane language and honorific names end to end: a Secrets Supplicant at sequence 2 uses
 * its item on a player in front of it or sends a naming packet, and chat lines are posted as
 * ServerChatEvent on the NeoForge bus to see whether they are cancelled and who still hears them.
 * Players are made at y 100 near z -8000.5, each test at its own x, and kept in players so leave()
 * can free them from any cell and take them off the server.
 */
package net.prinovan.lotm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.capabilities.honorific_name.HonorificUtils;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SetHonorificNameC2S;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneTwists;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 10: profane language turning a target's own words against it, and honorific names, which an
 * Angel sets for itself and which chat treats apart.
 */
class ProfaneHonorificTest {
    /**
     * Three lines with no set ending, the second closing in a comma; once stored, the test expects
     * the first two to end in ";" and the last in ".", with the comma replaced.
     */
    private static final List<String> NAME = List.of("The Hidden Sage", "Keeper of Secrets,", "Voice Beneath Words");
    private final List<ServerPlayer> players = new ArrayList<>();

    @BeforeAll
    static void boot() {
        TestHost.host();
    }

    @AfterEach
    void leave() {
        players.forEach(player -> {
            // Freed from any cell before removal, so imprisonment does not outlast the test.
            ProfaneTwists.escapeCell(player);
            TestHost.server().getPlayerList().remove(player);
        });
        PacketDistributor.setLocalPlayer(null);
    }

    @Test
    void profaneLanguageTwistsWhatTheTargetSaidIntoItsCell() {
        List<String> casterHeard = new ArrayList<>();
        List<String> targetHeard = new ArrayList<>();
        ServerPlayer caster = supplicant("ProfaneCaster", casterHeard, -8000);
        // Five blocks along +z, straight in front of the caster, which faces +z.
        ServerPlayer target = player("ProfaneTarget", targetHeard, caster.getX(), caster.getZ() + 5);
        int before = BeyonderUtil.getSpirituality(caster);

        // The target must have said something before the item is used, since that line is what
        // gets twisted.
        chat(target, "I'm stuck here");
        use(caster);
        assertTrue(casterHeard.stream().anyMatch(line -> line.startsWith("You twist \"I'm stuck here\" into Imprisonment")), casterHeard::toString);
        assertTrue(ProfaneTwists.isImprisoned(target));
        assertTrue(BeyonderUtil.getSpirituality(caster) < before);

        // Sealed in its own words, the target's next line goes nowhere but back to itself.
        assertTrue(chat(target, "let me out").isCanceled());
        assertTrue(targetHeard.contains("[ProfaneTarget, sealed in their own words] let me out"), targetHeard::toString);
    }

    @Test
    void aTargetThatSaidNothingGivesNothingToTwist() {
        List<String> casterHeard = new ArrayList<>();
        ServerPlayer caster = supplicant("ProfaneListener", casterHeard, -8100);
        ServerPlayer quiet = player("ProfaneQuiet", new ArrayList<>(), caster.getX(), caster.getZ() + 5);
        int before = BeyonderUtil.getSpirituality(caster);

        // The quiet target never chatted, so the use is expected to be refused without spending
        // any spirituality.
        use(caster);
        assertTrue(casterHeard.contains("ProfaneQuiet has given you nothing to twist."), casterHeard::toString);
        assertEquals(before, BeyonderUtil.getSpirituality(caster));
        assertFalse(ProfaneTwists.isImprisoned(quiet));
    }

    @Test
    void anAngelSetsAnHonorificNameWithItsTerminators() {
        ServerPlayer angel = supplicant("HonorAngel", new ArrayList<>(), -8200);
        send(angel, new SetHonorificNameC2S(NAME));
        assertEquals(List.of("The Hidden Sage;", "Keeper of Secrets;", "Voice Beneath Words."), HonorificUtils.getLines(angel));

        // Too few lines, or a character the name may not hold, leave the name as it was.
        send(angel, new SetHonorificNameC2S(List.of("One", "Two")));
        // Angle brackets are a character a name may not hold; both this packet and the two-line
        // one before it must leave the stored name untouched.
        send(angel, new SetHonorificNameC2S(List.of("The Hidden Sage", "Keeper of <Secrets>", "Voice")));
        assertEquals(List.of("The Hidden Sage;", "Keeper of Secrets;", "Voice Beneath Words."), HonorificUtils.getLines(angel));

        // Below sequence 2 no name is held, nor can one be set.
        ServerPlayer saint = supplicant("HonorSaint", new ArrayList<>(), -8300);
        // Lowered to sequence 3 after being made at sequence 2, so it is below the rank that may
        // set a name.
        BeyonderUtil.setPathwayAndSequence(saint, BeyonderClassInit.SECRETSSUPPLICANT.get(), 3);
        send(saint, new SetHonorificNameC2S(NAME));
        assertTrue(HonorificUtils.getStoredLines(saint).isEmpty());
        // Lowering the angel afterwards is expected to hide its name from getLines, which reads it
        // through the sequence check.
        BeyonderUtil.setPathwayAndSequence(angel, BeyonderClassInit.SECRETSSUPPLICANT.get(), 3);
        assertTrue(HonorificUtils.getLines(angel).isEmpty());
    }

    @Test
    void namingAnHonorificKeepsTheLineToThoseNearby() {
        ServerPlayer angel = supplicant("HonorHolder", new ArrayList<>(), -8400);
        send(angel, new SetHonorificNameC2S(NAME));
        List<String> nearHeard = new ArrayList<>();
        List<String> farHeard = new ArrayList<>();
        // The angel stands at x -8399.5; the near listener is two blocks from the speaker along x,
        // the far one 1000 blocks away along z.
        ServerPlayer speaker = player("HonorSpeaker", new ArrayList<>(), -8400.5, -8000.5);
        player("HonorNear", nearHeard, -8402.5, -8000.5);
        player("HonorFar", farHeard, -8400.5, -7000.5);

        // A line that contains one of the honorific lines is cancelled and heard only by those
        // nearby, while a line that merely shares some of its words goes out as usual.
        assertTrue(chat(speaker, "O Keeper of Secrets, hear me").isCanceled());
        assertTrue(nearHeard.contains("<HonorSpeaker> O Keeper of Secrets, hear me"), nearHeard::toString);
        assertTrue(farHeard.isEmpty(), farHeard::toString);
        assertFalse(chat(speaker, "keeping secrets is hard").isCanceled());
    }

    private void use(ServerPlayer caster) {
        caster.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.PROFANE_LANGUAGE.get()));
        caster.getItemInHand(InteractionHand.MAIN_HAND).use(caster.level(), caster, InteractionHand.MAIN_HAND);
    }

    /** A Secrets Supplicant of sequence 2, full of spirituality, facing +z. */
    private ServerPlayer supplicant(String name, List<String> heard, int x) {
        // Yaw 0 in the helper below faces +z, so whoever is placed at a larger z stands in front.
        ServerPlayer player = player(name, heard, x + 0.5, -8000.5);
        BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.SECRETSSUPPLICANT.get(), 2);
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
        holder.setSpirituality(holder.getMaxSpirituality());
        return player;
    }

    private ServerPlayer player(String name, List<String> heard, double x, double z) {
        ServerPlayer player = TestHost.player(name, heard);
        player.moveTo(x, 100, z, 0, 0);
        player.setNoGravity(true);
        players.add(player);
        return player;
    }

    private static ServerChatEvent chat(ServerPlayer speaker, String text) {
        // Returns the posted event so callers can tell whether a handler cancelled the line.
        return NeoForge.EVENT_BUS.post(new ServerChatEvent(speaker, text, Component.literal(text)));
    }

    private static void send(ServerPlayer sender, Object packet) {
        // LOTMNetworkHandler.sendToServer delivers the packet as sent by the player this supplier
        // returns.
        PacketDistributor.setLocalPlayer(() -> sender);
        LOTMNetworkHandler.sendToServer(packet);
    }
}
