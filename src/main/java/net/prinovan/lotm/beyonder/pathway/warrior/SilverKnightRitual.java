package net.prinovan.lotm.beyonder.pathway.warrior;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.capabilities.honorific_name.HonorificUtils;
import net.prinovan.lotm.capabilities.ritual_data.RitualUtils;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderCharacteristic;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneVoice;

/**
 * The Silver Knight's ritual, performed as a Demon Hunter.
 *
 * The hunter kills six powerful creatures, recites an Angel's honorific name, and offers the remains of the hunt. If
 * the Angel accepts, the remains pass to them and the hunter is blessed under the Angel's pathway.
 *
 * @see net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob
 */
public final class SilverKnightRitual {

    /** UUIDs of the powerful Beyonders the hunter has killed, as a string list. */
    private static final String HUNTED_TAG = "LOTMSilverKnightHunted";

    // A recital in progress: the Angel recited to, the line reached, and when it was spoken.
    private static final String RECITAL_TARGET_TAG = "LOTMSilverKnightRecitalTarget";
    private static final String RECITAL_LINE_TAG = "LOTMSilverKnightRecitalLine";
    private static final String RECITAL_TICK_TAG = "LOTMSilverKnightRecitalTick";

    /** A pending offering: who was asked, and when. */
    private static final String OFFER_TO_TAG = "LOTMSilverKnightOfferTo";
    private static final String OFFER_TICK_TAG = "LOTMSilverKnightOfferTick";

    /** The pathway the Angel blessed the knight with (a Beyonder pathway name), and who blessed them. */
    public static final String BLESSING_TAG = "LOTMSilverKnightBlessing";
    private static final String BLESSING_ANGEL_TAG = "LOTMSilverKnightBlessingAngel";
    private static final String BLESSING_ANGEL_NAME_TAG = "LOTMSilverKnightBlessingAngelName";

    /** The hunter's past offerings, as a compound list. */
    private static final String OFFER_HISTORY_TAG = "LOTMSilverKnightOfferHistory";

    // Stamped on dropped remains: who took them, and from which creature.
    private static final String REMAINS_HUNTER_TAG = "LOTMSilverKnightRemainsHunter";
    private static final String REMAINS_CREATURE_TAG = "LOTMSilverKnightRemainsCreature";

    /** How long a recital in progress stays open, in ticks. */
    private static final int RECITATION_WINDOW = 1200;

    /** How long an offer stands, in ticks. */
    private static final int OFFER_WINDOW = 1200;

    /** Only the most recently hunted creatures are remembered. */
    private static final int HUNTED_CAP = 64;

    /** Lines at least this long may appear anywhere in a message; shorter ones must be the whole message. */
    private static final int MIN_LINE_LENGTH = 6;

    /** How many distinct creatures an offering needs. */
    private static final int OFFERING_SIZE = 6;

    private SilverKnightRitual() {}

    /** Whether {@code player} is a Demon Hunter who has not yet completed the Silver Knight ritual. */
    private static boolean performing(Player player) {
        return ActingUtils.isCurrentSequence(player, SequenceInit.DEMON_HUNTER)
                && !RitualUtils.ritualDone(player, SequenceInit.SILVER_KNIGHT);
    }

    // ---------------------------------------------------------------------------
    // The hunt
    // ---------------------------------------------------------------------------

    /**
     * Record a creature of sequence 4 or higher that the hunter killed.
     */
    public static void recordHunt(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof Player hunter) || !performing(hunter)) {
            return;
        }
        LivingEntity prey = event.getEntity();
        // A lower sequence number means a stronger Beyonder, so only sequences 4 down to 0 are
        // recorded. Killing yourself never counts.
        if (prey == hunter || BeyonderUtil.getSequence(prey) > 4) {
            return;
        }

        CompoundTag tag = hunter.getPersistentData();
        ListTag hunted = tag.getList(HUNTED_TAG, Tag.TAG_STRING);
        StringTag id = StringTag.valueOf(prey.getStringUUID());
        // Each creature is recorded once, so killing the same creature again does not take up a
        // second place in the list.
        if (hunted.contains(id)) {
            return;
        }
        hunted.add(id);

        // The oldest entries are dropped first. After 64 newer kills, the characteristic of an
        // early kill stops counting toward an offering.
        while (hunted.size() > HUNTED_CAP) {
            hunted.remove(0);
        }

        tag.put(HUNTED_TAG, hunted);
    }

    /**
     * Stamp the hunter and the creature onto each non-characteristic item a powerful creature dropped.
     *
     * Matched to the hunter it was taken from, so remains held by anyone else count for nothing.
     */
    public static void stampRemains(LivingDropsEvent event) {
        // Only LOTMob creatures have their drops stamped, while recordHunt accepts any living
        // entity. A cancelled drop event is left alone.
        if (event.isCanceled() || !(event.getEntity() instanceof LOTMob creature) || BeyonderUtil.getSequence(creature) > 4) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof Player hunter) || !performing(hunter)) {
            return;
        }
        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            // Characteristics are not stamped, because creatureOf credits them through the hunted
            // list instead.
            if (stack.isEmpty() || stack.getItem() == ItemInit.BEYONDER_CHARACTERISTIC.get()) {
                continue;
            }
            // Stamping overwrites any earlier stamp on the same stack, so the last death it
            // dropped from wins.
            CompoundTag tag = ItemNbt.getOrCreateTag(stack);
            tag.putUUID(REMAINS_HUNTER_TAG, hunter.getUUID());
            tag.putUUID(REMAINS_CREATURE_TAG, creature.getUUID());
        }
    }

    // ---------------------------------------------------------------------------
    // The offering
    // ---------------------------------------------------------------------------

    /**
     * The creature a stack stands for, if the hunter really took it from one of theirs.
     *
     * A characteristic counts if it is of sequence 4 or higher and its creature was recorded as hunted by this hunter.
     * Other remains count if they were stamped at the death with this hunter's UUID.
     */
    private static UUID creatureOf(Player hunter, ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }

        if (stack.getItem() instanceof BeyonderCharacteristic characteristic) {
            UUID creature = BeyonderCharacteristic.getUUID(stack);
            if (creature == null || characteristic.getSequence(stack) > 4) {
                return null;
            }
            // Only characteristics of creatures this hunter was recorded killing count.
            ListTag hunted = hunter.getPersistentData().getList(HUNTED_TAG, Tag.TAG_STRING);
            // This matches on the UUID's string form, which is the same format getStringUUID
            // stored.
            return hunted.contains(StringTag.valueOf(creature.toString())) ? creature : null;
        }

        CompoundTag tag = ItemNbt.read(stack);
        // Both stamps are required. A stack with only one of them counts for nothing.
        if (tag.hasUUID(REMAINS_HUNTER_TAG) && tag.hasUUID(REMAINS_CREATURE_TAG)) {
            // Only remains stamped for this hunter count; anyone else's credit nothing to whoever holds them.
            return hunter.getUUID().equals(tag.getUUID(REMAINS_HUNTER_TAG)) ? tag.getUUID(REMAINS_CREATURE_TAG) : null;
        }

        return null;
    }

    /**
     * The slots holding the offering, one per distinct creature.
     *
     * Six stacks of one creature are not a hunt of six.
     */
    private static List<Integer> offeringSlots(Player hunter) {
        Inventory inventory = hunter.getInventory();
        Set<UUID> creatures = new HashSet<>();
        List<Integer> slots = new ArrayList<>();
        // Bounded at six: no more are ever needed.
        for (int slot = 0; slot < inventory.getContainerSize() && slots.size() < 6; slot++) {
            UUID creature = creatureOf(hunter, inventory.getItem(slot));
            // Only the first stack of each creature is taken, which makes duplicates of one
            // creature add nothing.
            if (creature != null && creatures.add(creature)) {
                slots.add(slot);
            }
        }
        return slots;
    }

    /** How many creatures the hunter could offer right now. */
    public static int remainsHeld(Player hunter) {
        return offeringSlots(hunter).size();
    }

    /**
     * Listens for the recital of an Angel's honorific name in chat, which may be spread over several messages.
     */
    public static void onChat(ServerPlayer speaker, String raw) {
        // The server is needed to look up online players.
        if (!performing(speaker) || speaker.getServer() == null) {
            return;
        }

        // The message and each line go through the same lower-casing and normalise, so case and
        // whatever normalise removes do not affect matching.
        String said = ProfaneVoice.normalise(raw.toLowerCase(Locale.ROOT));
        CompoundTag tag = speaker.getPersistentData();
        long now = speaker.level().getGameTime();

        // Carry on with the Angel already being recited to, before looking for another.
        if (tag.contains(RECITAL_TARGET_TAG) && now - tag.getLong(RECITAL_TICK_TAG) <= RECITATION_WINDOW) {
            ServerPlayer angel = speaker.getServer().getPlayerList()
                    .getPlayer(UUID.fromString(tag.getString(RECITAL_TARGET_TAG)));
            // If the Angel has left, or no longer qualifies, the recital in progress is dropped in
            // favour of a new search.
            if (angel != null && isAngel(angel, speaker)) {
                int line = tag.getInt(RECITAL_LINE_TAG);
                int reached = linesSaid(said, HonorificUtils.getLines(angel), line);
                // The stored Angel is kept only if this message moves the recital forward. A
                // message that adds no line falls through to a fresh search, which can switch to
                // another Angel.
                if (reached > line) {
                    continueRecital(speaker, angel, reached);
                    return;
                }
            }
        }

        // Otherwise the most-complete recital spoken in this message names the Angel being asked.
        ServerPlayer best = null;
        int bestReached = 0;
        for (ServerPlayer online : speaker.getServer().getPlayerList().getPlayers()) {
            if (!isAngel(online, speaker)) {
                continue;
            }
            int reached = linesSaid(said, HonorificUtils.getLines(online), 0);
            // The comparison is strict, so on a tie the first qualifying player in the list keeps
            // the recital. A message naming no first line starts nothing.
            if (reached > bestReached) {
                best = online;
                bestReached = reached;
            }
        }
        if (best != null) {
            continueRecital(speaker, best, bestReached);
        }
    }

    private static boolean isAngel(ServerPlayer candidate, ServerPlayer speaker) {
        // An Angel is a Beyonder of sequence 2 or stronger, other than the speaker, who has an
        // honorific name set.
        return candidate != speaker
                && BeyonderUtil.isBeyonder(candidate)
                && BeyonderUtil.getSequence(candidate) <= 2
                && !HonorificUtils.getLines(candidate).isEmpty();
    }

    /** How many lines of the Angel's text the message names, starting from {@code from}. */
    private static int linesSaid(String said, List<String> lines, int from) {
        // Lines are named strictly in order from the line already reached. Matching stops at the
        // first line the message does not contain, so naming a later line while skipping one earns
        // nothing past the gap.
        int count = from;
        while (count < lines.size()) {
            String line = ProfaneVoice.normalise(lines.get(count).toLowerCase(Locale.ROOT));
            if (!names(said, line)) {
                return count;
            }
            count++;
        }
        return count;
    }

    /** One named line: a long line may appear anywhere in the message, a short one must be the whole message. */
    private static boolean names(String said, String line) {
        if (line.isEmpty()) {
            return false;
        }
        // Short lines must match exactly, so a few letters inside ordinary chat cannot count as a
        // line. A line of six or more characters may sit anywhere in the message.
        return line.length() >= MIN_LINE_LENGTH ? said.contains(line) : said.equals(line);
    }

    private static void continueRecital(ServerPlayer speaker, ServerPlayer angel, int reached) {
        CompoundTag tag = speaker.getPersistentData();
        // Reaching the last line completes the recital at once, even when every line came in one
        // message. The recital is cleared whether or not the offering turns out to be whole.
        if (reached >= HonorificUtils.getLines(angel).size()) {
            clearRecital(speaker);
            offer(speaker, angel);
            return;
        }
        tag.putString(RECITAL_TARGET_TAG, angel.getStringUUID());
        tag.putInt(RECITAL_LINE_TAG, reached);
        tag.putLong(RECITAL_TICK_TAG, speaker.level().getGameTime());
    }

    private static void clearRecital(Player player) {
        CompoundTag tag = player.getPersistentData();
        tag.remove(RECITAL_TARGET_TAG);
        tag.remove(RECITAL_LINE_TAG);
        tag.remove(RECITAL_TICK_TAG);
    }

    /**
     * The recital lands: the hunter offers to a named Angel, and names what they bring.
     *
     * The remains are not taken here. They stay with the hunter until the Angel accepts.
     */
    private static void offer(ServerPlayer speaker, ServerPlayer angel) {
        int held = remainsHeld(speaker);
        // An incomplete offering leaves no pending offer. The recital was already cleared, so the
        // whole name must be spoken again.
        if (held < OFFERING_SIZE) {
            speaker.sendSystemMessage(Component.literal(
                "The name is spoken, but your offering is incomplete: the remains of "
                    + held + " of six powerful creatures you hunted.").withStyle(ChatFormatting.RED));
            return;
        }

        CompoundTag tag = speaker.getPersistentData();
        // A new offer replaces any earlier pending one, even one made to a different Angel. That
        // earlier history entry stays AWAITING and only shows as expired once its window passes.
        tag.putString(OFFER_TO_TAG, angel.getStringUUID());
        tag.putLong(OFFER_TICK_TAG, speaker.level().getGameTime());
        recordOffer(speaker, angel);

        speaker.sendSystemMessage(Component.literal(
                "Your prayer rises with the remains of six powerful creatures. You await an answer.")
            .withStyle(ChatFormatting.GOLD));

        // Clickable answers that run the blessing command.
        String name = speaker.getGameProfile().getName();
        Component accept = Component.literal("[Accept]").withStyle(Style.EMPTY
            .withColor(ChatFormatting.GREEN)
            .withBold(true)
            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                "/silverknightblessing accept " + name))
            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                Component.literal("Bless them, and they become a Silver Knight under your pathway."))));
        Component refuse = Component.literal("[Refuse]").withStyle(Style.EMPTY
            .withColor(ChatFormatting.RED)
            .withBold(true)
            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                "/silverknightblessing refuse " + name)));

        angel.sendSystemMessage(Component.literal(speaker.getName().getString()
                + " recites your honorific name and offers you the remains of six powerful creatures they hunted, asking your blessing to become a Silver Knight. ")
            .withStyle(ChatFormatting.GOLD)
            .append(accept)
            .append(Component.literal(" "))
            .append(refuse));
    }

    /** Whether this hunter is holding an offering awaiting this Angel's answer. */
    private static boolean hasOfferFor(ServerPlayer hunter, ServerPlayer angel) {
        CompoundTag tag = hunter.getPersistentData();
        // getString gives an empty string when no offer exists, and that never equals a UUID
        // string. The window is inclusive: with OFFER_WINDOW of 1200, an answer exactly 1200 ticks
        // later still counts.
        return angel.getStringUUID().equals(tag.getString(OFFER_TO_TAG))
                && hunter.level().getGameTime() - tag.getLong(OFFER_TICK_TAG) <= OFFER_WINDOW;
    }

    private static void clearOffer(Player player) {
        CompoundTag tag = player.getPersistentData();
        tag.remove(OFFER_TO_TAG);
        tag.remove(OFFER_TICK_TAG);
    }

    /** The Angel accepts: the offered remains move to them and the hunter completes the ritual. */
    public static void accept(ServerPlayer angel, ServerPlayer hunter) {
        // Accepting also requires that the hunter is still mid-ritual and that the answerer still
        // qualifies as an Angel. Refusing checks only that an offer is pending.
        if (!hasOfferFor(hunter, angel) || !performing(hunter) || !isAngel(angel, hunter)) {
            angel.sendSystemMessage(Component.literal("There is no offering from them awaiting your answer.")
                .withStyle(ChatFormatting.GRAY));
            return;
        }
        // The offer is cleared before the inventory re-check, so a second click on [Accept] finds
        // nothing. This also means an offer that fails the re-check is used up, and the hunter
        // must recite again.
        clearOffer(hunter);

        // Re-checked here: the remains stayed with the hunter while the Angel answered.
        List<Integer> slots = offeringSlots(hunter);
        if (slots.size() < OFFERING_SIZE) {
            angel.sendSystemMessage(Component.literal("Their offering is no longer whole.").withStyle(ChatFormatting.GRAY));
            hunter.sendSystemMessage(Component.literal("Your offering is no longer whole, and the blessing does not come.")
                .withStyle(ChatFormatting.RED));
            return;
        }

        // The remains move to the Angel. One of each, so the trade is the hunt and not a wiped inventory.
        for (int slot : slots) {
            ItemStack offered = hunter.getInventory().getItem(slot);
            // Copy before shrinking. If the stack were shrunk first, a stack of one would already
            // be empty and the Angel would get nothing.
            ItemStack given = offered.copyWithCount(1);
            // Only one item leaves each offered slot, so a stack of remains keeps the rest of its
            // count.
            offered.shrink(1);
            // When add returns false, the stack was not taken whole and whatever is left in it is
            // dropped at the Angel's feet. A stack that was fully absorbed is empty and is
            // skipped.
            if (!angel.getInventory().add(given) && !given.isEmpty()) {
                angel.drop(given, false);
            }
        }

        // Remember the blessing's pathway and who gave it.
        BeyonderClass pathway = BeyonderUtil.getPathway(angel);
        hunter.getPersistentData().putString(BLESSING_TAG,
            BeyonderUtil.getPathwayName(pathway).toLowerCase(Locale.ROOT).replace(" ", "_"));
        hunter.getPersistentData().putUUID(BLESSING_ANGEL_TAG, angel.getUUID());
        hunter.getPersistentData().putString(BLESSING_ANGEL_NAME_TAG, angel.getGameProfile().getName());

        // The history is settled before the ritual completes.
        settleOffer(hunter, angel, Outcome.ACCEPTED);

        ((SilverKnightSequence) SequenceInit.SILVER_KNIGHT).completeRitual(hunter);

        angel.sendSystemMessage(Component.literal("You bless " + hunter.getName().getString() + ".").withStyle(ChatFormatting.GOLD));
        hunter.sendSystemMessage(Component.literal("The offering is taken. A blessing settles over you.")
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
    }

    /** The Angel's refusal. Nothing moves: the remains stay with the hunter. */
    public static void refuse(ServerPlayer angel, ServerPlayer hunter) {
        if (!hasOfferFor(hunter, angel)) {
            angel.sendSystemMessage(Component.literal("There is no offering from them awaiting your answer.")
                .withStyle(ChatFormatting.GRAY));
            return;
        }
        clearOffer(hunter);
        settleOffer(hunter, angel, Outcome.REFUSED);
        angel.sendSystemMessage(Component.literal("You turn their offering away.").withStyle(ChatFormatting.GRAY));
        hunter.sendSystemMessage(Component.literal("Your offering is refused.").withStyle(ChatFormatting.RED));
    }

    // ---------------------------------------------------------------------------
    // The offer history — a record of the hunter's offerings and where each one stands
    // ---------------------------------------------------------------------------

    /**
     * Where an offering stands. An offering never answered within the offer window is shown as expired.
     */
    public enum Outcome {
        AWAITING, ACCEPTED, REFUSED, EXPIRED
    }

    /** One offering the hunter has made. */
    public record Offer(UUID angel, String angelName, String pathway, long gameTime, Outcome outcome) {}

    private static final int HISTORY_CAP = 10;

    /** Record that an offering was made, keeping only the most recent entries. */
    private static void recordOffer(ServerPlayer hunter, ServerPlayer angel) {
        CompoundTag tag = hunter.getPersistentData();
        ListTag history = tag.getList(OFFER_HISTORY_TAG, Tag.TAG_COMPOUND);
        CompoundTag entry = new CompoundTag();
        entry.putUUID("angel", angel.getUUID());
        entry.putString("name", angel.getGameProfile().getName());
        entry.putString("pathway", BeyonderUtil.getPathwayName(BeyonderUtil.getPathway(angel)));
        entry.putLong("tick", hunter.level().getGameTime());
        entry.putString("outcome", Outcome.AWAITING.name());
        history.add(entry);
        // Only ten offers are kept. The oldest is dropped first.
        while (history.size() > HISTORY_CAP) {
            history.remove(0);
        }
        tag.put(OFFER_HISTORY_TAG, history);
    }

    /**
     * Close the offer standing at this Angel.
     *
     * Closes the newest awaiting one and no other: an earlier offer already has its answer.
     */
    private static void settleOffer(Player hunter, ServerPlayer angel, Outcome outcome) {
        ListTag history = hunter.getPersistentData().getList(OFFER_HISTORY_TAG, Tag.TAG_COMPOUND);
        // The search runs newest first. It marks only the latest AWAITING entry for this Angel and
        // leaves older ones unchanged.
        for (int i = history.size() - 1; i >= 0; i--) {
            CompoundTag entry = history.getCompound(i);
            if (entry.hasUUID("angel") && entry.getUUID("angel").equals(angel.getUUID())
                    && Outcome.AWAITING.name().equals(entry.getString("outcome"))) {
                entry.putString("outcome", outcome.name());
                return;
            }
        }
    }

    /** The hunter's offering history, oldest first. */
    public static List<Offer> offerHistory(Player hunter) {
        ListTag history = hunter.getPersistentData().getList(OFFER_HISTORY_TAG, Tag.TAG_COMPOUND);
        long now = hunter.level().getGameTime();
        List<Offer> offers = new ArrayList<>();
        for (int i = 0; i < history.size(); i++) {
            CompoundTag entry = history.getCompound(i);
            if (!entry.hasUUID("angel")) {
                continue;
            }
            Outcome outcome;
            try {
                outcome = Outcome.valueOf(entry.getString("outcome"));
            } catch (IllegalArgumentException e) {
                // An outcome string that cannot be read is shown as expired instead of failing the
                // whole list.
                outcome = Outcome.EXPIRED;
            }
            long tick = entry.getLong("tick");
            // Expiry is worked out when the history is read and is never written back. The stored
            // entry stays AWAITING.
            if (outcome == Outcome.AWAITING && now - tick > OFFER_WINDOW) {
                // Aged out, never answered.
                outcome = Outcome.EXPIRED;
            }
            offers.add(new Offer(entry.getUUID("angel"), entry.getString("name"), entry.getString("pathway"), tick, outcome));
        }
        return offers;
    }

    // ---------------------------------------------------------------------------
    // Queries
    // ---------------------------------------------------------------------------

    /** The Angel this hunter is waiting on, if the offer has not lapsed. */
    public static UUID pendingOfferTo(Player hunter) {
        CompoundTag tag = hunter.getPersistentData();
        // The window is inclusive here, just as in hasOfferFor.
        if (!tag.contains(OFFER_TO_TAG) || hunter.level().getGameTime() - tag.getLong(OFFER_TICK_TAG) > OFFER_WINDOW) {
            return null;
        }
        try {
            // A stored value that is not a valid UUID is treated as no pending offer.
            return UUID.fromString(tag.getString(OFFER_TO_TAG));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The Angel whose blessing this Silver Knight wears, if they wear one. */
    public static UUID blessingAngel(Player player) {
        CompoundTag tag = player.getPersistentData();
        return tag.hasUUID(BLESSING_ANGEL_TAG) ? tag.getUUID(BLESSING_ANGEL_TAG) : null;
    }

    /**
     * The blessing's giver, by whatever they are called now.
     *
     * Looked up while they are online, so a renamed Angel shows their current name. Otherwise read from the stored
     * name, falling back to their UUID.
     */
    public static String blessingAngelName(Player player) {
        UUID angel = blessingAngel(player);
        if (angel == null) {
            return null;
        }
        if (player.getServer() != null) {
            ServerPlayer online = player.getServer().getPlayerList().getPlayer(angel);
            if (online != null) {
                return online.getGameProfile().getName();
            }
        }
        String stored = player.getPersistentData().getString(BLESSING_ANGEL_NAME_TAG);
        // If no name was stored, the UUID string is shown instead.
        return stored.isEmpty() ? angel.toString() : stored;
    }

    /** The pathway the Angel blessed this Silver Knight with, or {@code null}. */
    public static BeyonderClass blessing(Player player) {
        String tag = player.getPersistentData().getString(BLESSING_TAG);
        // An empty tag means no blessing.
        return tag.isEmpty() ? null : BeyonderUtil.getPathwayFromName(tag);
    }
}
