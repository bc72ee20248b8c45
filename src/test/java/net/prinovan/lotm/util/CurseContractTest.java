/*
 * Drives curse weaving and notary contracts the way a client would: packets sent with a chosen
 * player as their sender, items used in hand, and left clicks handed straight to the contract
 * events. Each test then checks the chat lines its players heard and the state kept by
 * CurseWeaver, NotaryContract and the money holders. Every player a test makes goes into players,
 * so that leave() can lift its curses, end its contracts and take it off the server before the
 * next test. Contracts follow a fixed order: the terms are written, the first party signs, then
 * the second, then a Notary left-clicks twice.
 */
package net.prinovan.lotm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.caps.MoneyHolderAttacher;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.BrewCurseC2S;
import net.prinovan.lotm.networking.packet.NotaryUpdateC2S;
import net.prinovan.lotm.util.Contract.NotaryContract;
import net.prinovan.lotm.util.Contract.NotaryContractEvents;
import net.prinovan.lotm.util.Curses.CurseEffect;
import net.prinovan.lotm.util.Curses.CurseWeaver;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 10: a curse woven at the bench and given to someone takes hold, and a notary contract binds
 * its two signers.
 */
class CurseContractTest {
    /**
     * Every player a test creates must be added here, or leave() never clears its curse or
     * contract and it stays on the server's player list into later tests.
     */
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Shared chat sink for players made through beyonder() and a few others; JUnit builds a new
     * instance per test, so it starts empty each time.
     */
    private final List<String> heard = new ArrayList<>();

    @BeforeAll
    static void boot() {
        // Every test needs the server that TestHost.server() returns, so it is hosted before any
        // of them runs.
        TestHost.host();
    }

    @AfterEach
    void leave() {
        players.forEach(player -> {
            // Curse and contract state are cleared while the player is still listed on the server;
            // removal comes last.
            CurseWeaver.clear(player);
            NotaryContractEvents.endContract(player);
            TestHost.server().getPlayerList().remove(player);
        });
        // Clears the sender set by send(), so a later packet is not routed as coming from a player
        // who has been removed.
        PacketDistributor.setLocalPlayer(null);
    }

    // ---- curses ----------------------------------------------------------------------------

    @Test
    void wovenCurseOfAnchoringPinsItsVictim() {
        // A Prisoner at sequence 2, with full spirituality, facing +z at x -1500.
        ServerPlayer weaver = beyonder("CurseWeaver", BeyonderClassInit.PRISONER.get(), 2, -1500);
        List<String> victimHeard = new ArrayList<>();
        ServerPlayer victim = TestHost.player("CurseVictim", victimHeard);
        players.add(victim);
        // Five blocks along +z, straight in front of the weaver (yaw 0 faces +z), turned back
        // towards it; no gravity keeps it level with the weaver.
        victim.moveTo(weaver.getX(), weaver.getY(), weaver.getZ() + 5, 180, 0);
        victim.setNoGravity(true);

        // The bench packet carries a list of curse names; here it holds one.
        send(weaver, new BrewCurseC2S(List.of("anchoring")));
        assertTrue(heard.contains("The curse is woven."), heard::toString);
        // woven() takes the stack out of its slot, so the only copy is the one in hand.
        weaver.setItemInHand(InteractionHand.MAIN_HAND, woven(weaver));
        weaver.getItemInHand(InteractionHand.MAIN_HAND).use(weaver.level(), weaver, InteractionHand.MAIN_HAND);
        assertTrue(heard.contains("You let it go, and it knows where to look."), heard::toString);

        // The curse is expected to reach its victim after some delay, so this waits up to 200
        // ticks (ten seconds) and stops as soon as it has landed.
        for (int i = 0; i < 200 && !CurseWeaver.has(victim, CurseEffect.ANCHORING); i++) {
            TestHost.tick(1);
        }
        assertTrue(CurseWeaver.has(victim, CurseEffect.ANCHORING));

        // A teleport 100 blocks along x, posted on the bus as a teleport command would be;
        // anchoring is expected to cancel it.
        EntityTeleportEvent teleport = new EntityTeleportEvent.TeleportCommand(victim, victim.getX() + 100, victim.getY(), victim.getZ());
        assertTrue(NeoForge.EVENT_BUS.post(teleport).isCanceled());
        assertTrue(victimHeard.contains("You are pinned to where you stand."), victimHeard::toString);
        // The weaver, uncursed, still goes where it is sent.
        assertFalse(NeoForge.EVENT_BUS.post(new EntityTeleportEvent.TeleportCommand(weaver, 0, 100, 0)).isCanceled());
    }

    @Test
    void theBenchAndTheGiftRefuseWhatTheWeaverCannotDo() {
        // At sequence 3 the test expects chaos to be refused outright and room for only one curse,
        // so anchoring fills that room and darkness is then turned away.
        ServerPlayer weaker = beyonder("CurseNovice", BeyonderClassInit.PRISONER.get(), 3, -1600);
        send(weaker, new BrewCurseC2S(List.of("chaos")));
        assertTrue(heard.contains("Those curses will not hold together at your sequence."), heard::toString);
        send(weaker, new BrewCurseC2S(List.of("anchoring")));
        send(weaker, new BrewCurseC2S(List.of("darkness")));
        assertTrue(heard.contains("You have all the curses you can carry - 1 at this sequence."), heard::toString);

        // Cleared so that the next assertion can check that using the item produced exactly one
        // line.
        heard.clear();
        // A fresh woven curse made straight from the item, never filled at the bench.
        weaker.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.WOVEN_CURSE.get()));
        weaker.getItemInHand(InteractionHand.MAIN_HAND).use(weaker.level(), weaker, InteractionHand.MAIN_HAND);
        assertEquals(List.of("There is nothing woven into this."), heard);
    }

    @Test
    void aCurseDoesNotHoldOnASunOfThePrisoners() {
        // A sequence 1 weaver against a sequence 0 Prisoner standing four blocks in front of it.
        ServerPlayer weaver = beyonder("CurseThrower", BeyonderClassInit.PRISONER.get(), 1, -1700);
        ServerPlayer immune = TestHost.player("CurseImmune");
        players.add(immune);
        BeyonderUtil.setPathwayAndSequence(immune, BeyonderClassInit.PRISONER.get(), 0);
        immune.moveTo(weaver.getX(), weaver.getY(), weaver.getZ() + 4, 180, 0);
        immune.setNoGravity(true);

        send(weaver, new BrewCurseC2S(List.of("anchoring")));
        weaver.setItemInHand(InteractionHand.MAIN_HAND, woven(weaver));
        // Cleared after brewing so that only the release attempt's lines are compared.
        heard.clear();
        weaver.getItemInHand(InteractionHand.MAIN_HAND).use(weaver.level(), weaver, InteractionHand.MAIN_HAND);
        assertEquals(List.of("Nothing you weave will hold on them."), heard);
        assertFalse(CurseWeaver.isCursed(immune));
    }

    // ---- notary contracts ------------------------------------------------------------------

    @Test
    void notarizedNonAggressionPactAlliesItsSignersAndPunishesTheBreaker() {
        // Only the first signer's lines are recorded; the second is made through the overload that
        // takes no message list.
        List<String> firstHeard = new ArrayList<>();
        ServerPlayer first = TestHost.player("PactFirst", firstHeard);
        ServerPlayer second = TestHost.player("PactSecond");
        players.add(first);
        players.add(second);
        // A Bard at sequence 6, the least a Notary may be; the two signers stand two blocks to
        // either side.
        ServerPlayer notary = beyonder("PactNotary", BeyonderClassInit.BARD.get(), 6, -1800);
        first.moveTo(notary.getX() + 2, notary.getY(), notary.getZ(), 0, 0);
        second.moveTo(notary.getX() - 2, notary.getY(), notary.getZ(), 0, 0);

        ItemStack paper = new ItemStack(ItemInit.NOTARY_PAPER.get());
        first.setItemInHand(InteractionHand.MAIN_HAND, paper);
        // Writes the terms into the paper in the first signer's main hand: the contract type as
        // its ordinal, and one field, a duration of one hour.
        send(first, new NotaryUpdateC2S(InteractionHand.MAIN_HAND, NotaryContract.ContractType.NON_AGGRESSION.ordinal(), 1,
                List.of(NotaryContract.encodeDuration(1, NotaryContract.TimeUnit.HOURS))));
        // The same stack is moved into each signer's hand in turn, so both signatures land on this
        // one paper.
        sign(first, paper);
        sign(second, paper);
        assertTrue(NotaryContract.isSealed(paper));
        assertEquals("PactFirst and PactSecond will not attack each other for 1 Hours.", NotaryContract.buildSentence(paper));

        notary.setItemInHand(InteractionHand.MAIN_HAND, paper);
        // Notarizing takes two left clicks; after the first the paper is expected to be
        // unnotarized still.
        NotaryContractEvents.handleLeftClick(notary);
        assertFalse(NotaryContract.isNotarized(paper));
        NotaryContractEvents.handleLeftClick(notary);
        assertTrue(NotaryContract.isNotarized(paper), heard::toString);
        assertTrue(BeyonderUtil.areAllies(first, second));
        assertTrue(firstHeard.contains("A Notary has bound you to a contract. Honor its terms."), firstHeard::toString);

        // The four damage from the first signer is expected to be blocked entirely, to end the
        // alliance and, two seconds (40 ticks) later, to have burned the breaker.
        float before = second.getHealth();
        second.hurt(first.damageSources().playerAttack(first), 4);
        assertEquals(before, second.getHealth());
        assertTrue(firstHeard.contains("You broke a notarized contract and the drawback fell upon you."), firstHeard::toString);
        assertFalse(BeyonderUtil.areAllies(first, second));
        TestHost.tick(40);
        assertTrue(first.getHealth() < first.getMaxHealth(), "the holy fire did not burn the breaker");
    }

    @Test
    void notarizingNeedsANotaryAndBothSignatures() {
        // Sequence 7 is one step weaker than a Notary, so the first left click is refused on rank.
        ServerPlayer signer = beyonder("PactSigner", BeyonderClassInit.BARD.get(), 7, -1900);
        ItemStack paper = new ItemStack(ItemInit.NOTARY_PAPER.get());
        signer.setItemInHand(InteractionHand.MAIN_HAND, paper);
        sign(signer, paper);
        // Signing twice as the same player leaves only the first party's signature, which the
        // later refusal relies on.
        sign(signer, paper);
        assertTrue(heard.contains("You have already signed this contract as the first party. The second party must sign now."), heard::toString);

        NotaryContractEvents.handleLeftClick(signer);
        assertTrue(heard.contains("Only a Notary (Sequence 6 or stronger of the Bard pathway) can notarize a contract."), heard::toString);
        // Now strong enough, the signer is refused for the missing second signature instead.
        BeyonderUtil.setPathwayAndSequence(signer, BeyonderClassInit.BARD.get(), 6);
        NotaryContractEvents.handleLeftClick(signer);
        assertTrue(heard.contains("Both parties must sign the contract before it can be notarized."), heard::toString);
        assertFalse(NotaryContract.isNotarized(paper));
    }

    @Test
    void notarizedPaymentMovesTheCoinsOrPunishesTheInsolvent() {
        ServerPlayer payer = TestHost.player("PayPayer", heard);
        ServerPlayer payee = TestHost.player("PayPayee");
        players.add(payer);
        players.add(payee);
        ServerPlayer notary = beyonder("PayNotary", BeyonderClassInit.BARD.get(), 6, -2000);
        // 30 in the money holder plus 20 coins in inventory slot 5 make exactly 50, so paying 50
        // is expected to empty both and leave the payee holding 50.
        MoneyHolderAttacher.getHolderUnwrap(payer).setMoney(30);
        payer.getInventory().setItem(5, new ItemStack(ItemInit.COIN.get(), 20));

        notarize(notary, payer, payee, "50 coins");
        assertEquals(0, MoneyHolderAttacher.getHolderUnwrap(payer).getMoney(), heard::toString);
        assertEquals(0, payer.getInventory().countItem(ItemInit.COIN.get()));
        assertEquals(50, MoneyHolderAttacher.getHolderUnwrap(payee).getMoney());
        assertTrue(heard.contains("You paid 50 coins to PayPayee."), heard::toString);

        // With nothing left, a payment of 10 must fail: the payee stays at 50 and the payer hears
        // the punishment. The field is accepted both as "50 coins" and as a bare number.
        notarize(notary, payer, payee, "10");
        assertEquals(50, MoneyHolderAttacher.getHolderUnwrap(payee).getMoney());
        assertTrue(heard.contains("You could not pay the 10 coins you owed and the contract punished you."), heard::toString);
    }

    /** While a loan binds its borrower, no other contract takes its place, so the lender still gets the item back. */
    @Test
    void aLoanIsReturnedThoughItsBorrowerIsOfferedAnotherContract() {
        ServerPlayer lender = TestHost.player("LoanLender");
        ServerPlayer borrower = TestHost.player("LoanBorrower", heard);
        ServerPlayer friend = TestHost.player("LoanFriend");
        players.addAll(List.of(lender, borrower, friend));
        ServerPlayer notary = beyonder("LoanNotary", BeyonderClassInit.BARD.get(), 6, -2100);
        // The lender's only diamond, which the loan moves to the borrower.
        lender.getInventory().setItem(5, new ItemStack(Items.DIAMOND));

        // The loan lasts two seconds, so the 60 ticks (three seconds) waited below are enough for
        // it to end.
        notarize(notary, lender, borrower, NotaryContract.ContractType.LOAN, List.of(
                NotaryContract.encodeItemField(ResourceLocation.withDefaultNamespace("diamond"), 1),
                NotaryContract.encodeDuration(2, NotaryContract.TimeUnit.SECONDS)));
        assertEquals(1, borrower.getInventory().countItem(Items.DIAMOND), heard::toString);
        // A second contract for the borrower while the loan still binds it; the test expects the
        // loan to survive this and still return the diamond.
        notarize(notary, borrower, friend, NotaryContract.ContractType.NON_AGGRESSION,
                List.of(NotaryContract.encodeDuration(1, NotaryContract.TimeUnit.HOURS)));
        TestHost.tick(60);
        assertEquals(1, lender.getInventory().countItem(Items.DIAMOND), heard::toString);
    }

    /**
     * A payment contract with the payer as first party and the payee as second, whose single field
     * is the amount.
     */
    private void notarize(ServerPlayer notary, ServerPlayer payer, ServerPlayer payee, String amount) {
        notarize(notary, payer, payee, NotaryContract.ContractType.PAYMENT, List.of(amount));
    }

    /** The first signer writes the terms, the second party being the beneficiary. */
    private void notarize(ServerPlayer notary, ServerPlayer first, ServerPlayer second, NotaryContract.ContractType type, List<String> fields) {
        // Each call starts from a blank paper, so earlier contracts never carry over.
        ItemStack paper = new ItemStack(ItemInit.NOTARY_PAPER.get());
        first.setItemInHand(InteractionHand.MAIN_HAND, paper);
        send(first, new NotaryUpdateC2S(InteractionHand.MAIN_HAND, type.ordinal(), 1, fields));
        sign(first, paper);
        sign(second, paper);
        notary.setItemInHand(InteractionHand.MAIN_HAND, paper);
        // Two clicks, as the pact test shows one is not enough.
        NotaryContractEvents.handleLeftClick(notary);
        NotaryContractEvents.handleLeftClick(notary);
    }

    /** The woven curse the bench put in the weaver's inventory (taken out of it). */
    private static ItemStack woven(ServerPlayer weaver) {
        // Scans every slot the inventory reports and takes the first woven curse found.
        for (int slot = 0; slot < weaver.getInventory().getContainerSize(); slot++) {
            ItemStack stack = weaver.getInventory().getItem(slot);
            if (stack.is(ItemInit.WOVEN_CURSE.get())) {
                weaver.getInventory().setItem(slot, ItemStack.EMPTY);
                return stack;
            }
        }
        // Fails the test when the bench put no woven curse anywhere in the inventory.
        throw new AssertionError("no woven curse");
    }

    /** Shift + right click with the paper, as the paper's holder. */
    private static void sign(ServerPlayer player, ItemStack paper) {
        // Sneaking is held only while the paper is used, then released so later item uses are not
        // taken as signing.
        player.setItemInHand(InteractionHand.MAIN_HAND, paper);
        player.setShiftKeyDown(true);
        paper.use(player.level(), player, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
    }

    private ServerPlayer beyonder(String name, net.prinovan.lotm.beyonder.api.BeyonderClass pathway, int sequence, int x) {
        ServerPlayer player = TestHost.player(name, heard);
        players.add(player);
        // Every beyonder stands in the air at y 100 and z -1500.5; the x passed in differs per
        // test by at least 100 blocks, keeping tests apart.
        player.moveTo(x + 0.5, 100, -1500.5, 0, 0);
        player.setNoGravity(true);
        BeyonderUtil.setPathwayAndSequence(player, pathway, sequence);
        BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
        // Spirituality is topped up after the pathway is set, so that no cost is refused for lack
        // of it.
        holder.setSpirituality(holder.getMaxSpirituality());
        return player;
    }

    private static void send(ServerPlayer sender, Object packet) {
        // LOTMNetworkHandler.sendToServer delivers the packet as sent by the player this supplier
        // returns.
        PacketDistributor.setLocalPlayer(() -> sender);
        LOTMNetworkHandler.sendToServer(packet);
    }
}
