package net.prinovan.lotm.util.Contract;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.entity.FireOfLightEntity;
import net.prinovan.lotm.entity.PureWhiteRayEntity;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.FlaringSun;
import net.prinovan.lotm.item.OtherItems.NotaryPaper;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Contract.NotaryContract.ContractType;
import net.prinovan.lotm.util.ItemNbt;
import net.prinovan.lotm.util.MoneyTransactions;
import net.prinovan.lotm.util.effect.ModEffects;

/**
 * All the runtime mechanics for {@link NotaryPaper} contracts. Contract state lives in
 * {@code entity.getPersistentData().lotmNotaryContract}; a server tick loop handles expiry,
 * the hurt event enforces the non-aggression terms, and the Notary's punishment is applied on break.
 */
public final class NotaryContractEvents {
    private NotaryContractEvents() {
    }

    // --- timing ---
    /** Window (in ticks) for the second left-click that actually notarizes the contract. */
    public static final int CONFIRM_WINDOW_TICKS = 200;
    /** Fixed default contract duration: seven in-game days (24000 ticks each). */
    public static final long DEFAULT_DURATION_TICKS = 168_000L;
    /** Fixed default loan length: three in-game days, used when the field is left blank. */
    public static final long DEFAULT_LOAN_TICKS = 72_000L;
    /** A dropped loaned item nobody picks up within this window (5 seconds) returns to the borrower. */
    public static final long LOAN_DROP_GRACE_TICKS = 100L;

    // --- persistentData keys ---
    private static final String CONTRACT_TAG = "lotmNotaryContract";
    private static final String K_PARTNER = "partner";
    private static final String K_NOTARY = "notary";
    /** Sequence of the Notary who bound the contract — punishments inherit this strength. */
    private static final String K_NOTARY_SEQ = "notarySeq";
    private static final String K_TYPE = "type";
    private static final String K_DRAWBACK = "drawback";
    private static final String K_FORCED_ALLY = "forcedAlly";
    private static final String K_EXPIRE = "expire"; // absolute game time, 0 = no expiry
    private static final String K_LOAN_ITEM = "loanItem";
    private static final String K_BORROWER = "borrower";
    private static final String K_LENDER = "lender";
    private static final String K_PENDING_DROPS = "loanPendingDrops";
    private static final String K_DROP_UUID = "uuid";
    private static final String K_DROP_DEADLINE = "deadline";
    private static final String K_CONFIRM_DEADLINE = "notaryConfirmDeadline";

    /**
     * Left-clicking with contract paper first checks that the player is a Bard of Sequence 6
     * or stronger. A sealed contract is notarized on the second left-click inside
     * {@link #CONFIRM_WINDOW_TICKS}; any other left-click arms a fresh window.
     */
    public static void handleLeftClick(ServerPlayer notary) {
        ItemStack paper = notary.getMainHandItem();
        if (!(paper.getItem() instanceof NotaryPaper)) {
            return;
        }
        if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(notary, BeyonderClassInit.BARD.get(), 6)) {
            notary.displayClientMessage(Component.literal("Only a Notary (Sequence 6 or stronger of the Bard pathway) can notarize a contract.").withStyle(ChatFormatting.RED), true);
            return;
        }
        if (!NotaryContract.isSealed(paper)) {
            notary.displayClientMessage(Component.literal("Both parties must sign the contract before it can be notarized.").withStyle(ChatFormatting.RED), true);
            return;
        }
        if (NotaryContract.isNotarized(paper)) {
            notary.displayClientMessage(Component.literal("This contract has already been notarized.").withStyle(ChatFormatting.YELLOW), true);
            return;
        }
        long now = notary.level().getGameTime();
        CompoundTag tag = ItemNbt.getOrCreateTag(paper);
        long deadline = tag.getLong(K_CONFIRM_DEADLINE);
        // A zero deadline means no window is armed. A click after the window has closed re-arms it
        // rather than notarizing, so two clicks more than 200 ticks apart never bind.
        if (deadline == 0 || now > deadline) {
            tag.putLong(K_CONFIRM_DEADLINE, now + CONFIRM_WINDOW_TICKS);
            notary.displayClientMessage(Component.literal("Left-click again within 10 seconds to notarize this contract.").withStyle(ChatFormatting.GOLD), true);
            return;
        }
        // The deadline is cleared before notarizing so a third click cannot reuse the old window.
        tag.remove(K_CONFIRM_DEADLINE);
        notarizeContract(notary, paper);
    }

    /**
     * Stamps the contract with the notarizing Notary and activates it:
     * <ul>
     * <li>Non-aggression: seals into {@code persistentData} and force-allies both parties;
     * the {@link #tick} loop enforces expiry.</li>
     * <li>Payment: transfers the coins now; an insolvent payer is punished.</li>
     * <li>Trade: swaps the two item stacks now; a party lacking its side is punished.</li>
     * <li>Loan: transfers the loaned item now and starts an expiry clock; at the deadline the
     * borrower returns it or is punished.</li>
     * </ul>
     */
    private static void notarizeContract(ServerPlayer notary, ItemStack paper) {
        if (!(notary.level() instanceof ServerLevel)) {
            return;
        }
        ServerLevel level = (ServerLevel) notary.level();
        CompoundTag tag = ItemNbt.getOrCreateTag(paper);
        String uuid1 = tag.getString("NotarySigner1UUID");
        String uuid2 = tag.getString("NotarySigner2UUID");
        if (uuid1.isEmpty() || uuid2.isEmpty()) {
            notary.displayClientMessage(Component.literal("This contract is missing a signature.").withStyle(ChatFormatting.RED), true);
            return;
        }
        LivingEntity a = BeyonderUtil.getLivingEntityFromUUID(level, UUID.fromString(uuid1));
        LivingEntity b = BeyonderUtil.getLivingEntityFromUUID(level, UUID.fromString(uuid2));
        if (a == null || b == null) {
            notary.displayClientMessage(Component.literal("Both parties must be present and loaded to notarize the contract.").withStyle(ChatFormatting.RED), true);
            return;
        }

        int notarySeq = BeyonderUtil.getSequence(notary);
        ContractType type = NotaryContract.getType(paper);
        if ((type == ContractType.NON_AGGRESSION || type == ContractType.LOAN) && (hasActiveLoan(a) || hasActiveLoan(b))) {
            notary.displayClientMessage(Component.literal("A party is still bound by an active loan contract.").withStyle(ChatFormatting.RED), true);
            return;
        }
        // Only Notaries of Sequence 4 or stronger choose the drawback; weaker ones always impose holy fire.
        NotaryContract.Drawback drawback = notarySeq <= 4 ? NotaryContract.getDrawback(paper) : NotaryContract.Drawback.HOLY_FIRE;
        int beneficiary = NotaryContract.getBeneficiary(paper);
        // Beneficiary 0 makes signer one the recipient and signer two the party who must act
        // (payer, trader or lender); any other value swaps them.
        LivingEntity recipient = beneficiary == 0 ? a : b;
        LivingEntity actor = beneficiary == 0 ? b : a;

        // Stamp the binding into the paper itself. The tag is fetched again: each read of the
        // paper above stored a fresh copy of its data, which left the earlier tag detached.
        tag = ItemNbt.getOrCreateTag(paper);
        tag.putBoolean("NotaryNotarized", true);
        tag.putString("NotaryNotaryUUID", notary.getUUID().toString());
        tag.putInt("NotaryNotarySequence", notarySeq);

        notary.displayClientMessage(Component.literal("Contract notarized — it is now binding.").withStyle(ChatFormatting.GREEN), true);

        switch (type) {
            case NON_AGGRESSION -> {
                // Fall back to the default duration when the field gives none.
                long duration = NotaryContract.durationTicks(NotaryContract.getField(paper, 0));
                if (duration <= 0) {
                    duration = DEFAULT_DURATION_TICKS;
                }
                // The expiry is an absolute game time. For example, a contract notarized at game
                // time 1,000 with the default duration expires at 169,000.
                applyNoHurtContract(a, b, notary.getUUID(), notarySeq, type, drawback, level.getGameTime() + duration);
            }
            case PAYMENT -> settlePayment(actor, recipient, paper, notarySeq, drawback);
            case TRADE -> settleTrade(actor, recipient, paper, notarySeq, drawback);
            case LOAN -> beginLoan(actor, recipient, notary.getUUID(), notarySeq, drawback, paper, level.getGameTime());
        }
    }

    // =========================================================================
    //  No-hurt vow / alliance
    // =========================================================================

    /**
     * Binds both parties: the seal lives in {@code persistentData} and the
     * {@link #tick} loop enforces expiry and the forced alliance.
     */
    private static void applyNoHurtContract(LivingEntity a, LivingEntity b, UUID notary, int notarySeq, ContractType type, NotaryContract.Drawback drawback, long expire) {
        // Remember whether the alliance was forced so it can be undone when the contract ends.
        boolean forcedAlly = false;
        // The alliance is forced, and marked as forced, only when the parties were not allies
        // already, so ending the contract never removes an alliance that existed before it.
        if (!BeyonderUtil.areAllies(a, b)) {
            BeyonderUtil.forceAlly(a, b);
            forcedAlly = true;
        }
        // Each party gets its own copy of the contract, with the other party as its partner, so
        // either side can be checked and ended on its own.
        writeActiveContract(a, b, notary, notarySeq, type, drawback, forcedAlly, expire, null);
        writeActiveContract(b, a, notary, notarySeq, type, drawback, forcedAlly, expire, null);
        addTick(a);
        addTick(b);
        message(a, "A Notary has bound you to a contract. Honor its terms.");
        message(b, "A Notary has bound you to a contract. Honor its terms.");
    }

    // =========================================================================
    //  Payment / trade — settled once, at notarize
    // =========================================================================

    private static void settlePayment(LivingEntity actorEntity, LivingEntity recipientEntity, ItemStack paper, int notarySeq, NotaryContract.Drawback drawback) {
        ServerPlayer payer = asPlayer(actorEntity);
        ServerPlayer payee = asPlayer(recipientEntity);
        if (payer == null || payee == null) {
            messageBoth(actorEntity, recipientEntity, "Payment contracts can only bind players.");
            return;
        }
        int amount = parseAmount(NotaryContract.getField(paper, 0));
        if (amount <= 0) {
            messageBoth(actorEntity, recipientEntity, "The payment amount is invalid; nothing was transferred.");
            return;
        }
        if (MoneyTransactions.transfer(payer, payee, amount)) {
            message(payer, "You paid " + amount + " coins to " + payee.getName().getString() + ".");
            message(payee, "You received " + amount + " coins from " + payer.getName().getString() + ".");
            return;
        }
        punishDefaulter(payer, notarySeq, drawback, "You could not pay the " + amount + " coins you owed and the contract punished you.");
    }

    private static void settleTrade(LivingEntity actorEntity, LivingEntity recipientEntity, ItemStack paper, int notarySeq, NotaryContract.Drawback drawback) {
        ServerPlayer actor = asPlayer(actorEntity);
        ServerPlayer recipient = asPlayer(recipientEntity);
        if (actor == null || recipient == null) {
            messageBoth(actorEntity, recipientEntity, "Trade contracts can only bind players.");
            return;
        }
        Item given = itemOf(NotaryContract.getField(paper, 0));
        int givenCount = NotaryContract.parseItemCount(NotaryContract.getField(paper, 0));
        Item received = itemOf(NotaryContract.getField(paper, 1));
        int receivedCount = NotaryContract.parseItemCount(NotaryContract.getField(paper, 1));
        if (given == null || received == null) {
            messageBoth(actorEntity, recipientEntity, "The trade items are invalid; nothing was exchanged.");
            return;
        }

        // Both inventories are checked before anything moves, so a trade either goes through in
        // full or transfers nothing.
        boolean actorHas = countItem(actor, given) >= givenCount;
        boolean recipientHas = countItem(recipient, received) >= receivedCount;
        if (!actorHas || !recipientHas) {
            // Each party lacking its side of the trade is punished; nothing is exchanged.
            if (!actorHas) {
                punishDefaulter(actor, notarySeq, drawback,
                        "You did not have the " + itemLabel(given, givenCount) + " to trade and the contract punished you.");
            }
            if (!recipientHas) {
                punishDefaulter(recipient, notarySeq, drawback,
                        "You did not have the " + itemLabel(received, receivedCount) + " to trade and the contract punished you.");
            }
            return;
        }

        // Both sides are taken out before either is handed over, so neither party can receive its
        // incoming items in place of what it owes.
        List<ItemStack> fromActor = extractStacks(actor, given, givenCount);
        List<ItemStack> fromRecipient = extractStacks(recipient, received, receivedCount);
        giveStacks(recipient, fromActor);
        giveStacks(actor, fromRecipient);
        actor.inventoryMenu.broadcastChanges();
        recipient.inventoryMenu.broadcastChanges();
        message(actor, "Trade complete: you gave " + itemLabel(given, givenCount) + " and received " + itemLabel(received, receivedCount) + ".");
        message(recipient, "Trade complete: you gave " + itemLabel(received, receivedCount) + " and received " + itemLabel(given, givenCount) + ".");
    }

    // =========================================================================
    //  Loan — a real temporary transfer with an expiry clock
    // =========================================================================

    private static void beginLoan(LivingEntity actorEntity, LivingEntity recipientEntity, UUID notary, int notarySeq, NotaryContract.Drawback drawback, ItemStack paper, long now) {
        ServerPlayer lender = asPlayer(actorEntity);
        ServerPlayer borrower = asPlayer(recipientEntity);
        if (lender == null || borrower == null) {
            messageBoth(actorEntity, recipientEntity, "Loan contracts can only bind players.");
            return;
        }
        String itemField = NotaryContract.getField(paper, 0);
        Item item = itemOf(itemField);
        int count = NotaryContract.parseItemCount(itemField);
        if (item == null) {
            messageBoth(actorEntity, recipientEntity, "The loan item is invalid; nothing was lent.");
            return;
        }
        if (countItem(lender, item) < count) {
            punishDefaulter(lender, notarySeq, drawback, "You did not have the " + itemLabel(item, count) + " to lend and the contract punished you.");
            return;
        }

        // The transfer is real: the borrower holds the item while the contract stands.
        giveStacks(borrower, extractStacks(lender, item, count));
        lender.inventoryMenu.broadcastChanges();
        borrower.inventoryMenu.broadcastChanges();

        long expire = now + parseLoanTicks(NotaryContract.getField(paper, 1));
        CompoundTag loan = new CompoundTag();
        // The field is rebuilt from the parsed id and count so the stored value holds only what
        // was actually lent.
        loan.putString(K_LOAN_ITEM, NotaryContract.encodeItemField(itemId(itemField), count));
        loan.putUUID(K_BORROWER, borrower.getUUID());
        loan.putUUID(K_LENDER, lender.getUUID());
        // The forced-ally flag is always false for a loan, so ending a loan never touches
        // alliances.
        writeActiveContract(lender, borrower, notary, notarySeq, ContractType.LOAN, drawback, false, expire, loan);
        writeActiveContract(borrower, lender, notary, notarySeq, ContractType.LOAN, drawback, false, expire, loan);
        addTick(lender);
        addTick(borrower);
        message(lender, "You loaned " + itemLabel(item, count) + " to " + borrower.getName().getString() + ".");
        message(borrower, "You borrowed " + itemLabel(item, count) + " — return it before the loan ends.");
    }

    private static void handleLoanExpiry(LivingEntity entity, CompoundTag c) {
        // Both sides carry the same loan tag, so only the borrower's side settles the return; the
        // lender's copy just clears itself and the borrower's tick later ends both.
        if (!c.getUUID(K_BORROWER).equals(entity.getUUID())) {
            endContract(entity); // the lender's side simply ends
            return;
        }
        if (!(entity.level() instanceof ServerLevel)) {
            return;
        }
        ServerPlayer lender = asPlayer(BeyonderUtil.getLivingEntityFromUUID((ServerLevel) entity.level(), c.getUUID(K_LENDER)));
        if (lender == null) {
            // Nothing is cleared here, so the expired contract stays on the borrower and this
            // branch runs again every tick until the lender is loaded.
            return; // lender offline right now; the tick retries while the clock is past
        }
        ServerPlayer borrower = asPlayer(entity);
        String itemField = c.getString(K_LOAN_ITEM);
        Item item = itemOf(itemField);
        int count = NotaryContract.parseItemCount(itemField);
        int notarySeq = c.getInt(K_NOTARY_SEQ);
        if (borrower != null && item != null && countItem(borrower, item) >= count) {
            giveStacks(lender, extractStacks(borrower, item, count));
            borrower.inventoryMenu.broadcastChanges();
            lender.inventoryMenu.broadcastChanges();
            message(borrower, "Your loan ended; you returned " + itemLabel(item, count) + ".");
            message(lender, borrower.getName().getString() + " returned your " + itemLabel(item, count) + ".");
        } else if (borrower != null && item != null) {
            punishDefaulter(borrower, notarySeq, NotaryContract.Drawback.byId(c.getInt(K_DRAWBACK)),
                    "You failed to return the loaned " + itemLabel(item, count) + " and the contract punished you.");
        }
        // Ends both sides even when the item could not be resolved, so an unreadable loan item
        // ends the loan with no return and no punishment.
        endContractBoth(entity, lender);
    }

    /**
     * Records a loaned item the borrower drops; if it is still lying in the world once the grace
     * period has passed, it is returned to the borrower.
     */
    public static void onBorrowerDropLoanedItem(Player player, ItemEntity itemEntity) {
        if (player.level().isClientSide() || itemEntity == null) {
            return;
        }
        CompoundTag c = getContractTag(player);
        if (c == null || ContractType.byId(c.getInt(K_TYPE)) != ContractType.LOAN) {
            return;
        }
        // The lender holds the same tag with the same borrower UUID, so this check keeps the
        // lender's drops from being tracked.
        if (!c.hasUUID(K_BORROWER) || !c.getUUID(K_BORROWER).equals(player.getUUID())) {
            return; // only the borrower's drops are tracked
        }
        Item loaned = itemOf(c.getString(K_LOAN_ITEM));
        // The check matches on item type only, so any dropped stack of the loaned item counts,
        // whether or not it came from the loan.
        if (loaned == null || !itemEntity.getItem().is(loaned)) {
            return;
        }
        ListTag pending = c.getList(K_PENDING_DROPS, Tag.TAG_COMPOUND);
        CompoundTag entry = new CompoundTag();
        entry.putUUID(K_DROP_UUID, itemEntity.getUUID());
        entry.putLong(K_DROP_DEADLINE, player.level().getGameTime() + LOAN_DROP_GRACE_TICKS);
        pending.add(entry);
        c.put(K_PENDING_DROPS, pending);
        message(player, "You dropped a loaned item — if no one picks it up it will return to you in 5 seconds.");
    }

    private static void processLoanDrops(LivingEntity entity, CompoundTag c) {
        if (!c.contains(K_PENDING_DROPS) || !(entity.level() instanceof ServerLevel)) {
            return;
        }
        ListTag pending = c.getList(K_PENDING_DROPS, Tag.TAG_COMPOUND);
        long now = ((ServerLevel) entity.level()).getGameTime();
        boolean changed = false;
        // Walks the list backwards so that pending.remove(i) does not shift entries still to be
        // visited.
        for (int i = pending.size() - 1; i >= 0; i--) {
            CompoundTag entry = pending.getCompound(i);
            if (now < entry.getLong(K_DROP_DEADLINE)) {
                continue;
            }
            // An entity that is gone or dead was picked up or destroyed; its entry is still
            // removed so the list does not grow.
            if (((ServerLevel) entity.level()).getEntity(entry.getUUID(K_DROP_UUID)) instanceof ItemEntity dropped && dropped.isAlive()) {
                ItemStack stack = dropped.getItem().copy();
                dropped.discard();
                if (entity instanceof Player borrower) {
                    // Hand the unclaimed item back to the borrower.
                    List<ItemStack> ret = new ArrayList<>();
                    ret.add(stack);
                    giveStacks(borrower, ret);
                    borrower.inventoryMenu.broadcastChanges();
                    message(borrower, "Your loaned " + stack.getHoverName().getString() + " was returned to you.");
                }
            }
            pending.remove(i);
            changed = true;
        }
        if (changed) {
            if (pending.isEmpty()) {
                c.remove(K_PENDING_DROPS);
            } else {
                c.put(K_PENDING_DROPS, pending);
            }
        }
    }

    // =========================================================================
    //  Tick loop — expiry and forced-ally enforcement
    // =========================================================================

    /**
     * Runs each server tick: ends expired contracts (settling loans), returns unclaimed dropped
     * loan items, and restores a forced alliance that was lost while the contract stands.
     */
    public static void tick(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            return;
        }
        CompoundTag c = getContractTag(entity);
        if (c == null) {
            removeTick(entity);
            return;
        }

        ContractType type = ContractType.byId(c.getInt(K_TYPE));
        long expire = c.getLong(K_EXPIRE);
        // An expiry of zero means the contract never lapses on its own.
        if (expire > 0 && entity.level().getGameTime() >= expire) {
            if (type == ContractType.LOAN) {
                handleLoanExpiry(entity, c);
            } else {
                // Other contracts simply lapse.
                endContract(entity);
            }
            // The return skips the alliance step on the tick the contract ends, so an alliance
            // cleared by endContract is not forced back.
            return;
        }

        if (type == ContractType.LOAN) {
            processLoanDrops(entity, c);
        }

        // Restore the forced alliance if it was removed while the contract still stands.
        if (c.getBoolean(K_FORCED_ALLY) && entity.level() instanceof ServerLevel) {
            LivingEntity partner = BeyonderUtil.getLivingEntityFromUUID((ServerLevel) entity.level(), c.getUUID(K_PARTNER));
            if (partner != null && !BeyonderUtil.areAllies(entity, partner)) {
                BeyonderUtil.forceAlly(entity, partner);
            }
        }
    }

    // =========================================================================
    //  No-hurt vow enforcement
    // =========================================================================

    /**
     * Cancels damage dealt to the partner of a non-aggression contract. The attacker is punished
     * according to how much stronger the Notary was, and the contract then ends for both sides.
     */
    public static void contractBreakHurtEvent(LivingHurtEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        LivingEntity attacker = resolveAttacker(event.getSource().getEntity(), victim);
        if (attacker == null) {
            return;
        }
        CompoundTag c = noHurtContractBetween(attacker, victim);
        if (c == null) {
            return;
        }

        // The damage is cancelled before the sequence checks, so a blow on the partner never
        // lands, whether or not it is punished.
        event.setCanceled(true);
        // Sequence 0 returns early, so the contract is not ended and its terms stay in force.
        if (c.getInt(K_NOTARY_SEQ) == 0) {
            // A Sequence 0 Notary's contract cannot be broken.
            message(attacker, "The contract of a Sun is absolute. Your blow cannot land.");
            return;
        }
        // A positive value means the breaker's sequence number is higher, that is, weaker than the
        // Notary. For example, a Sequence 5 Notary and a Sequence 8 breaker give -3, so the
        // breaker takes 0.99.
        int stepsStronger = c.getInt(K_NOTARY_SEQ) - breakerSequence(attacker);
        float fraction = contractBreakFraction(stepsStronger);
        if (fraction > 0f) {
            applyDrawback(attacker, fraction, NotaryContract.Drawback.byId(c.getInt(K_DRAWBACK)),
                    "You broke a notarized contract and the drawback fell upon you.", c.getInt(K_NOTARY_SEQ));
        } else {
            message(attacker, "You were strong enough to shatter the notarized contract freely.");
        }
        endContractBoth(attacker, victim);
    }

    /** Resolves a hurt-event source entity to the attacking {@link LivingEntity}, or null. */
    private static LivingEntity resolveAttacker(Entity src, LivingEntity victim) {
        // Damage from a projectile is blamed on its living owner, so shooting the partner counts
        // as breaking the contract.
        if (src instanceof Projectile && ((Projectile) src).getOwner() instanceof LivingEntity) {
            src = (LivingEntity) ((Projectile) src).getOwner();
        }
        // Self-inflicted damage resolves to null, so the punishment's own damage cannot start a
        // new break.
        return (src instanceof LivingEntity && src != victim) ? (LivingEntity) src : null;
    }

    private static CompoundTag noHurtContractBetween(LivingEntity attacker, LivingEntity victim) {
        CompoundTag c = getContractTag(attacker);
        if (c == null) {
            return null;
        }
        ContractType type = ContractType.byId(c.getInt(K_TYPE));
        // Only the attacker's contract is checked, so this applies only when the victim is the
        // attacker's named partner.
        if (isNoHurtContract(type) && c.getUUID(K_PARTNER).equals(victim.getUUID())) {
            return c;
        }
        return null;
    }

    /** The gradient: three or more steps stronger goes free, two steps takes half, otherwise nearly all. */
    public static float contractBreakFraction(int stepsStronger) {
        // Three or more steps stronger goes free, two takes half, and one step, equal strength, or
        // weaker takes nearly all. For example, 3 gives 0, 2 gives 0.5, and 1 or -4 gives 0.99.
        if (stepsStronger >= 3) {
            return 0f;
        }
        if (stepsStronger == 2) {
            return 0.5f;
        }
        return 0.99f;
    }

    /** Sequence of the breaker; an unresolved/invalid sequence is treated as weakest (9). */
    private static int breakerSequence(LivingEntity breaker) {
        int sequence = BeyonderUtil.getSequence(breaker);
        // A negative sequence counts as 9. Against a Sequence 6 Notary that gives 6 - 9 = -3,
        // which falls to the 0.99 case.
        return sequence < 0 ? 9 : sequence;
    }

    /**
     * Punishes a defaulter (an insolvent payer, empty-handed trader or borrower) with the contract's
     * own drawback — the same gradient as a hurt-break.
     */
    private static void punishDefaulter(LivingEntity defaulter, int notarySeq, NotaryContract.Drawback drawback, String reason) {
        float fraction = contractBreakFraction(notarySeq - breakerSequence(defaulter));
        if (fraction <= 0f) {
            message(defaulter, "You were strong enough to ignore the contract without consequence.");
        } else {
            applyDrawback(defaulter, fraction, drawback, reason, notarySeq);
        }
    }

    /**
     * Carries out the named drawback, scaled by the fraction. A Sequence 0 Notary's contract calls
     * down sun rays instead. Under a Holy Notary (Sequence 3 or stronger) the effects are harsher
     * and miniature suns appear around the breaker.
     */
    private static void applyDrawback(LivingEntity breaker, float fraction, NotaryContract.Drawback drawback, String reason, int notarySeq) {
        if (notarySeq == 0) {
            igniteContractSunRays(breaker, fraction, reason);
            return;
        }
        // Sequences 3 to 1 count as holy. Sequence 0 has already returned above.
        boolean holy = notarySeq <= 3;
        switch (drawback) {
            case INSTANT_EXECUTION -> {
                message(breaker, reason);
                // The damage is far above maximum health so that armor and reductions still leave
                // it lethal.
                breaker.hurt(BeyonderUtil.genericSource(breaker, breaker), breaker.getMaxHealth() * 1000f);
            }
            case CURSE_OF_WEAKNESS -> {
                // Duration runs from 200 ticks with no fraction to 1,388 at 0.99 (1188 + 200).
                // Holy doubles it to 2,776 and raises the amplifier by one.
                int duration = (int) (1200 * fraction) + 200;
                // 0.99 gives amplifier 2, 0.5 gives 1, and anything lower gives 0. Holy adds 1 on
                // top.
                int amplifier = fraction >= 0.99f ? 2 : (fraction >= 0.5f ? 1 : 0);
                if (holy) {
                    duration *= 2;
                    amplifier++;
                }
                breaker.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, duration, amplifier));
                breaker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, amplifier));
                breaker.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, duration, amplifier));
                breaker.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, duration));
                if (holy) {
                    breaker.addEffect(new MobEffectInstance(MobEffects.DARKNESS, duration));
                }
                message(breaker, reason);
            }
            case SPIRITUALITY_DRAIN -> {
                BeyonderHolder holder = breaker instanceof Player ? BeyonderHolderAttacher.getHolderUnwrap((Player) breaker) : null;
                // Entities with no Beyonder class have no spirituality to drain, so they take the
                // break-fire instead.
                if (holder != null && holder.getCurrentClass() != null) {
                    holder.setSpirituality(0.0);
                    // At 0.99 the duration is 496 ticks (396 + 100), or 992 when holy.
                    int duration = ((int) (400 * fraction) + 100) * (holy ? 2 : 1);
                    breaker.addEffect(new MobEffectInstance(MobEffects.DARKNESS, duration));
                    breaker.addEffect(new MobEffectInstance(MobEffects.CONFUSION, duration));
                    if (holy) {
                        BeyonderUtil.applyMobEffect(breaker, ModEffects.ABILITY_WEAKNESS, 600, 2, true, true);
                    }
                    message(breaker, reason);
                } else {
                    igniteContractBreakFire(breaker, fraction, reason, holy);
                }
            }
            default -> igniteContractBreakFire(breaker, fraction, reason, holy);
        }
        // Holy suns come on top of every drawback, including instant execution.
        if (holy) {
            spawnHolyContractSuns(breaker, fraction);
        }
    }

    /** Spawns three miniature suns evenly spaced in a ring around the breaker. */
    private static void spawnHolyContractSuns(LivingEntity breaker, float fraction) {
        // The damage never drops below 2. For example, 40 max health at 0.99 gives about 6.6.
        float damage = Math.max(2f, breaker.getMaxHealth() * fraction / 6f);
        for (int i = 0; i < 3; i++) {
            // Steps of 2π/3 place the three suns 120 degrees apart, three blocks out and at
            // mid-height.
            double angle = (Math.PI * 2 / 3) * i;
            Vec3 pos = breaker.position().add(Math.cos(angle) * 3.0, breaker.getBbHeight() / 2.0, Math.sin(angle) * 3.0);
            FlaringSun.spawnMiniatureSun(breaker.level(), pos, breaker, damage, 5f);
        }
    }

    // =========================================================================
    //  Contract break-fire
    // =========================================================================

    private static final String BREAK_FIRE_TAG = "notaryContractBreakFire";
    private static final String BREAK_FIRE_TIMER_TAG = "notaryContractBreakFireTimer";
    private static final String HOLY_SUN_TIMER_TAG = "notaryContractHolySunTimer";
    private static final int BREAK_FIRE_INTERVAL = 20;
    private static final int BREAK_FIRE_DURATION = 2400;

    /**
     * Sets the breaker burning with recurring fire of light. Under a Holy Notary the fire lasts
     * longer and miniature suns appear on a timer as well.
     */
    private static void igniteContractBreakFire(LivingEntity breaker, float fraction, String reason, boolean holy) {
        // The damage is at least 1 and the divisor is 5 when holy and 8 otherwise. For example, 20
        // max health at 0.5 gives 2 when holy and 1 otherwise.
        int damage = Math.max(1, (int) (breaker.getMaxHealth() * fraction / (holy ? 5f : 8f)));
        CompoundTag data = breaker.getPersistentData();
        data.putInt(BREAK_FIRE_TAG, damage);
        // A holy fire lasts 3600 ticks, and a normal one 2400.
        data.putInt(BREAK_FIRE_TIMER_TAG, holy ? BREAK_FIRE_DURATION * 3 / 2 : BREAK_FIRE_DURATION);
        if (holy) {
            data.putInt(HOLY_SUN_TIMER_TAG, 1200);
        }
        EventManager.addToRegularLoop(breaker, EFunctions.NOTARY_CONTRACT_BREAK_FIRE_TICK.get());
        message(breaker, reason);
    }

    /** Spawns one fire of light on the given living entity. */
    private static void spawnBreakFire(LivingEntity target, int damage) {
        if (!(target.level() instanceof ServerLevel level)) {
            return;
        }
        FireOfLightEntity fire = new FireOfLightEntity(EntityInit.FIRE_OF_LIGHT_ENTITY.get(), level);
        fire.setPos(target.getX(), target.getY(), target.getZ());
        fire.setOwner(target);
        fire.setTarget(target);
        fire.setBaseDamage(damage);
        fire.setGeyserRadius(2);
        fire.setGeyserHeight(6);
        level.addFreshEntity(fire);
    }

    /** Tick loop: keeps spawning fire on the breaker until the break-fire timer runs out. */
    public static void contractBreakFireTick(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        // A tick with no fire tag left deregisters itself, so it does not keep running idle.
        if (!data.contains(BREAK_FIRE_TAG)) {
            EventManager.removeFromRegularLoop(entity, EFunctions.NOTARY_CONTRACT_BREAK_FIRE_TICK.get());
            return;
        }
        int remaining = data.getInt(BREAK_FIRE_TIMER_TAG);
        if (!entity.isAlive() || remaining <= 0) {
            data.remove(BREAK_FIRE_TAG);
            data.remove(BREAK_FIRE_TIMER_TAG);
            data.remove(HOLY_SUN_TIMER_TAG);
            EventManager.removeFromRegularLoop(entity, EFunctions.NOTARY_CONTRACT_BREAK_FIRE_TICK.get());
            return;
        }
        data.putInt(BREAK_FIRE_TIMER_TAG, remaining - 1);
        // This is timed by the entity's tickCount rather than the countdown, so the first fire may
        // come within up to 20 ticks.
        if (entity.tickCount % BREAK_FIRE_INTERVAL == 0) {
            spawnBreakFire(entity, data.getInt(BREAK_FIRE_TAG));
        }
        // Holy contracts also summon a miniature sun every 10 seconds while their timer runs.
        int holySunTimer = data.getInt(HOLY_SUN_TIMER_TAG);
        if (holySunTimer > 0) {
            data.putInt(HOLY_SUN_TIMER_TAG, holySunTimer - 1);
            // A timer of 1200 gives suns at 1200, 1000, and so on down to 200, six in all, one
            // every 10 seconds.
            if (holySunTimer % 200 == 0) {
                double angle = entity.getRandom().nextDouble() * Math.PI * 2;
                Vec3 pos = entity.position().add(Math.cos(angle) * 3.0, entity.getBbHeight() / 2.0, Math.sin(angle) * 3.0);
                FlaringSun.spawnMiniatureSun(entity.level(), pos, entity, data.getInt(BREAK_FIRE_TAG), 5f);
            }
        }
    }

    // =========================================================================
    //  Contract sun rays — the contract punishes you again and again
    // =========================================================================

    private static final String SUN_RAY_TAG = "notaryContractSunRay";
    private static final String SUN_RAY_TIMER_TAG = "notaryContractSunRayTimer";

    /**
     * Strikes the breaker with sun rays for ten minutes. Used only for contracts bound by a
     * Sequence 0 Notary.
     */
    private static void igniteContractSunRays(LivingEntity breaker, float fraction, String reason) {
        CompoundTag data = breaker.getPersistentData();
        // The damage never drops below 5. The 12,000-tick timer is ten minutes at 20 ticks per
        // second.
        data.putInt(SUN_RAY_TAG, Math.max(5, (int) (breaker.getMaxHealth() * fraction / 6f)));
        data.putInt(SUN_RAY_TIMER_TAG, 12000);
        EventManager.addToRegularLoop(breaker, EFunctions.NOTARY_CONTRACT_SUN_RAY_TICK.get());
        message(breaker, reason);
    }

    /** Every second: several short-lived sun rays strike the breaker, plus purification damage. */
    public static void contractSunRayTick(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        if (!data.contains(SUN_RAY_TAG)) {
            EventManager.removeFromRegularLoop(entity, EFunctions.NOTARY_CONTRACT_SUN_RAY_TICK.get());
            return;
        }
        int remaining = data.getInt(SUN_RAY_TIMER_TAG);
        if (!entity.isAlive() || remaining <= 0) {
            data.remove(SUN_RAY_TAG);
            data.remove(SUN_RAY_TIMER_TAG);
            EventManager.removeFromRegularLoop(entity, EFunctions.NOTARY_CONTRACT_SUN_RAY_TICK.get());
            return;
        }
        data.putInt(SUN_RAY_TIMER_TAG, remaining - 1);
        if (entity.tickCount % 20 == 0) {
            spawnSunRayVolley(entity);
            BeyonderUtil.applyPurificationDamage(entity, entity, data.getInt(SUN_RAY_TAG), 5f);
        }
    }

    private static void spawnSunRayVolley(LivingEntity target) {
        if (!(target.level() instanceof ServerLevel level)) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            double offsetX = (target.getRandom().nextDouble() - 0.5) * 24.0;
            double offsetZ = (target.getRandom().nextDouble() - 0.5) * 24.0;
            // Each ray starts 60 blocks above a random point within 12 blocks of the breaker
            // horizontally.
            Vec3 origin = target.position().add(offsetX, 60.0, offsetZ);
            Vec3 aim = target.position().add(0, target.getBbHeight() / 2.0, 0);
            PureWhiteRayEntity ray = new PureWhiteRayEntity(EntityInit.PURE_WHITE_RAY_ENTITY.get(), level);
            // Rays start high above the breaker and aim at its center.
            ray.teleportTo(origin.x, origin.y, origin.z);
            ray.setOwner(target);
            ray.getPersistentData().putBoolean("beamIgnoreOwner", true);
            ray.setIsLivingOwner(false);
            ray.setFixedDirection(aim.subtract(origin).normalize());
            ray.setPurification(true);
            ray.setDestroyBlocks(false);
            // The rays themselves deal no damage; the purification damage in the tick handles the
            // harm.
            ray.setDamage(0);
            ray.setSize(1);
            ray.setCharge(0);
            ray.setDuration(15);
            ray.setRange(80);
            level.addFreshEntity(ray);
        }
    }

    // =========================================================================
    //  Ending / cleanup
    // =========================================================================

    /**
     * Ends this entity's side of the contract, undoing a forced alliance.
     */
    public static void endContract(LivingEntity entity) {
        CompoundTag c = getContractTag(entity);
        if (c != null && entity.level() instanceof ServerLevel) {
            if (c.getBoolean(K_FORCED_ALLY)) {
                // The alliance is removed only from this entity's side; the partner's own
                // endContract handles the other side.
                BeyonderUtil.forceRemoveAlly((ServerLevel) entity.level(), entity.getUUID(), c.getUUID(K_PARTNER));
            }
            message(entity, "Your notarized contract has ended.");
        }
        // The tag is removed even when the world is not a ServerLevel, so a contract always
        // clears.
        entity.getPersistentData().remove(CONTRACT_TAG);
        removeTick(entity);
    }

    private static void endContractBoth(LivingEntity a, LivingEntity b) {
        endContract(a);
        if (b != null) {
            endContract(b);
        }
    }

    /**
     * Called on player login so the per-entity tick loops resume for any contract state that
     * survived a relog: the contract tick, the break-fire tick and the sun-ray tick.
     */
    public static void onPlayerLogin(ServerPlayer player) {
        if (getContractTag(player) != null) {
            // The tick registrations do not survive a relog, so login re-adds each loop whose
            // state remains in persistentData.
            addTick(player);
        }
        if (player.getPersistentData().contains(BREAK_FIRE_TAG)) {
            EventManager.addToRegularLoop(player, EFunctions.NOTARY_CONTRACT_BREAK_FIRE_TICK.get());
        }
        if (player.getPersistentData().contains(SUN_RAY_TAG)) {
            EventManager.addToRegularLoop(player, EFunctions.NOTARY_CONTRACT_SUN_RAY_TICK.get());
        }
    }

    /**
     * When the parties become allies by hand, their alliance is no longer forced, so the
     * forced-ally flag is cleared and the alliance is kept when the contract ends.
     */
    public static void onManualAllyToggled(LivingEntity a, LivingEntity b, boolean added) {
        if (!added) {
            return;
        }
        clearForcedAllyFlag(a, b);
        clearForcedAllyFlag(b, a);
    }

    private static void clearForcedAllyFlag(LivingEntity entity, LivingEntity partner) {
        CompoundTag c = getContractTag(entity);
        // The flag is cleared only when this partner is the contract partner, so an alliance with
        // a third party leaves the contract alone.
        if (c != null && c.getBoolean(K_FORCED_ALLY) && c.getUUID(K_PARTNER).equals(partner.getUUID())) {
            c.putBoolean(K_FORCED_ALLY, false);
        }
    }

    // =========================================================================
    //  Persistent-data helpers
    // =========================================================================

    private static void writeActiveContract(LivingEntity entity, LivingEntity partner, UUID notary, int notarySeq,
                                            ContractType type, NotaryContract.Drawback drawback, boolean forcedAlly, long expire, CompoundTag extra) {
        CompoundTag c = new CompoundTag();
        c.putUUID(K_PARTNER, partner.getUUID());
        c.putUUID(K_NOTARY, notary);
        c.putInt(K_NOTARY_SEQ, notarySeq);
        // Ordinals are stored, so reordering ContractType or Drawback changes the meaning of
        // contracts already saved.
        c.putInt(K_TYPE, type.ordinal());
        c.putInt(K_DRAWBACK, drawback.ordinal());
        c.putBoolean(K_FORCED_ALLY, forcedAlly);
        c.putLong(K_EXPIRE, expire);
        if (extra != null) {
            // merge places the loan keys at the same level as the core keys, so extra must not
            // reuse the core key names.
            c.merge(extra);
        }
        entity.getPersistentData().put(CONTRACT_TAG, c);
    }

    private static CompoundTag getContractTag(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        return data.contains(CONTRACT_TAG) ? data.getCompound(CONTRACT_TAG) : null;
    }

    private static boolean hasActiveLoan(LivingEntity entity) {
        CompoundTag c = getContractTag(entity);
        return c != null && ContractType.byId(c.getInt(K_TYPE)) == ContractType.LOAN;
    }

    private static void addTick(LivingEntity entity) {
        EventManager.addToRegularLoop(entity, EFunctions.NOTARY_CONTRACT_TICK.get());
    }

    private static void removeTick(LivingEntity entity) {
        EventManager.removeFromRegularLoop(entity, EFunctions.NOTARY_CONTRACT_TICK.get());
    }

    // =========================================================================
    //  Small utilities
    // =========================================================================

    private static boolean isNoHurtContract(ContractType type) {
        return type == ContractType.NON_AGGRESSION;
    }

    private static ServerPlayer asPlayer(LivingEntity entity) {
        return entity instanceof ServerPlayer ? (ServerPlayer) entity : null;
    }

    private static int countItem(Player player, Item item) {
        Inventory inv = player.getInventory();
        int total = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(item)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /** Removes up to {@code count} of {@code item} from the player's inventory and returns them. */
    private static List<ItemStack> extractStacks(Player player, Item item, int count) {
        List<ItemStack> out = new ArrayList<>();
        // A count of zero or less returns an empty list, which makes such a loan or trade move
        // nothing.
        if (count <= 0) {
            return out;
        }
        Inventory inv = player.getInventory();
        int remaining = count;
        for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(item)) {
                int take = Math.min(remaining, stack.getCount());
                // split shrinks the stack in the inventory slot, so the items really leave the
                // player.
                out.add(stack.split(take));
                remaining -= take;
            }
        }
        return out;
    }

    /** Adds the given stacks to the player's inventory, dropping anything that doesn't fit. */
    private static void giveStacks(Player player, List<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            if (stack.isEmpty()) {
                continue;
            }
            player.getInventory().add(stack);
            // Inventory.add shrinks the stack by what fit; whatever is left over is dropped at the
            // player.
            if (!stack.isEmpty()) {
                player.drop(stack, false);
            }
        }
    }

    private static ResourceLocation itemId(String itemField) {
        return NotaryContract.parseItemId(itemField);
    }

    private static Item itemOf(String itemField) {
        ResourceLocation id = NotaryContract.parseItemId(itemField);
        return id == null ? null : BuiltInRegistries.ITEM.get(id);
    }

    private static String itemLabel(Item item, int count) {
        return count + "x " + new ItemStack(item).getHoverName().getString();
    }

    // =========================================================================
    //  Numeric field parsing
    // =========================================================================

    /** Parses a coin amount from free text, using the first run of digits only. */
    private static int parseAmount(String raw) {
        if (raw == null) {
            return 0;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char ch = raw.charAt(i);
            if (ch >= '0' && ch <= '9') {
                digits.append(ch);
                // Capping at ten digits keeps the value within a long before it is clamped to
                // Integer.MAX_VALUE. For example, "12abc34" gives 12.
                if (digits.length() > 9) { // cap the length to avoid overflow
                    break;
                }
            } else if (digits.length() > 0) {
                break; // stop at the first non-digit run after we've started collecting
            }
        }
        if (digits.length() == 0) {
            return 0;
        }
        try {
            long value = Long.parseLong(digits.toString());
            // Ten digits can go past the int range, so the value is clamped rather than wrapped.
            // For example, 9999999999 gives 2147483647.
            return (int) Math.min(Integer.MAX_VALUE, value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Parses the loan duration field, falling back to the fixed three-day default when the
     * field is blank or unreadable.
     */
    private static long parseLoanTicks(String raw) {
        long ticks = NotaryContract.durationTicks(raw);
        return ticks > 0 ? ticks : DEFAULT_LOAN_TICKS;
    }

    /**
     * Sends the same message to both entities; only players receive it.
     */
    private static void messageBoth(LivingEntity a, LivingEntity b, String text) {
        message(a, text);
        message(b, text);
    }

    private static void message(LivingEntity entity, String text) {
        if (entity instanceof Player) {
            ((Player) entity).displayClientMessage(Component.literal(text).withStyle(ChatFormatting.GRAY), true);
        }
    }
}
