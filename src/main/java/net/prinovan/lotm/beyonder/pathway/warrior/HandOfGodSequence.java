/*
 * Implements the Warrior class stage registered with the number 1, placed between GLORY and
 * TWILIGHT_GIANT, around an oath to a Sequence 0. onChat matches the spoken oath, findGod resolves
 * the name to an online player or a tracked mob, and the god's id, name and pathway key are
 * written into the speaker's persistent data. isGodsOwn reads those keys to decide who belongs to
 * the god, and trackWrongs stamps anyone who hurts the god's own with a per-god game time. The
 * first kill acting only pays for foes whose stamp is at most 72000 ticks old.
 */
package net.prinovan.lotm.beyonder.pathway.warrior;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.api.RitualClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.AllyInformation.PlayerAllyData;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.FaithUtil;
import net.prinovan.lotm.world.worlddata.PlayerMobTracker;

public class HandOfGodSequence extends SequenceClass {
    /**
     * Each neighbour is read through a supplier, so the SequenceInit field is looked up when the
     * supplier is called rather than when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.GLORY;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.TWILIGHT_GIANT;
    /**
     * Acting indices used as keys in the two maps below; WIELDED_BORROWED_AUTHORITY is a key in
     * both.
     */
    private static final int STRUCK_DOWN_THE_WRONGDOERS = 0;
    private static final int CARRIED_THE_BURDEN = 1;
    private static final int WIELDED_BORROWED_AUTHORITY = 2;
    private static final int TURNED_THE_HAND = 3;
    /**
     * Persistent-data keys for the fractional progress of the three digestion actings;
     * resetActingProgressKeys removes all three.
     */
    private static final String STRUCK_DOWN_THE_WRONGDOERS_TAG = "LOTMHandOfGodWrongdoersProgress";
    private static final String CARRIED_THE_BURDEN_TAG = "LOTMHandOfGodBurdenProgress";
    private static final String WIELDED_BORROWED_AUTHORITY_TAG = "LOTMHandOfGodAuthorityProgress";

    /** The hand's god - the id of the Sequence 0 player or tracked mob sworn to. */
    public static final String ALLEGIANCE_TAG = "LOTMHandOfGodAllegiance";
    /** The god's name, plain text. */
    private static final String ALLEGIANCE_NAME_TAG = "LOTMHandOfGodAllegianceName";
    /** The god's pathway key; those whose faith follows that pathway count as the god's own. */
    private static final String ALLEGIANCE_PATHWAY_TAG = "LOTMHandOfGodAllegiancePathway";
    /** CompoundTag on any attacker: god id -> the world game time of the latest wrong done against that god's own. */
    private static final String WRONGED_TAG = "LOTMHandOfGodWronged";
    /** The oath spoken in chat; group 1 is the god's name. */
    private static final Pattern OATH = Pattern.compile("^\\s*i swear allegiance to you,?\\s+(.+?)[\\s.!]*$", Pattern.CASE_INSENSITIVE);

    private static final Map<Integer, ActingClass> digestionActing = Map.of(
            STRUCK_DOWN_THE_WRONGDOERS, ActingClass.kill("Strike down those who wronged your god or their own.", (player, event) -> {
                // Only deaths whose damage source entity is this player count; kills credited to
                // anyone else return 0.
                if (!(event instanceof LivingDeathEvent deathEvent) || deathEvent.getSource()
                        .getEntity() != player) return 0;
                LivingEntity foe = deathEvent.getEntity();
                CompoundTag tag = player.getPersistentData();
                String god = tag.getString(ALLEGIANCE_TAG);
                // Without an oath there is no god to avenge, and killing one of the god's own
                // never counts even if they once struck another of them.
                if (foe == player || god.isEmpty() || isGodsOwn(player, foe)) return 0;
                CompoundTag wronged = foe.getPersistentData().getCompound(WRONGED_TAG);
                // The foe must carry a stamp for this god from trackWrongs that is at most 72000
                // ticks old: stamped at 100000 and killed at 172001 gives 72001, so nothing is
                // gained.
                if (!wronged.contains(god) || player.level().getGameTime() - wronged.getLong(god) > 72000L) return 0;
                // Worth doubles roughly with each sequence step; any sequence not listed,
                // including 2, 1 and 0, falls to the default of 1500.
                int worth = switch (BeyonderUtil.getSequence(foe)) {
                    case 9 -> 10;
                    case 8 -> 20;
                    case 7 -> 40;
                    case 6 -> 80;
                    case 5 -> 150;
                    case 4 -> 300;
                    case 3 -> 600;
                    default -> 1500;
                };
                return ActingClass.fractionalGain(player, STRUCK_DOWN_THE_WRONGDOERS_TAG, SequenceInit.HAND_OF_GOD, worth, 10000);
            }),
            CARRIED_THE_BURDEN, ActingClass.custom("Take the wounds of those under your protection with your right hand.", (player, event) -> {
                // This entry expects the wound size as a Float, which computeBurdenCarried passes
                // in; any other event type yields 0.
                if (!(event instanceof Float taken)) return 0;
                // One point per five damage, rounded, on top of a base of 2 and capped at 48: 37
                // damage gives round(7.4) = 7, so 9; from 237.5 damage on the total stays at 50.
                int worth = 2 + Math.min(48, Math.round(taken / 5.0f));
                return ActingClass.fractionalGain(player, CARRIED_THE_BURDEN_TAG, SequenceInit.HAND_OF_GOD, worth, 10000);
            }),
            WIELDED_BORROWED_AUTHORITY, ActingClass.custom("Defeat your god's foes with their borrowed authority.", (player, event) -> {
                // Unlike the wrongdoer entry, no killer check happens here;
                // computeKillTypeDigestionDefault filters the kill before it triggers this index.
                if (!(event instanceof LivingDeathEvent deathEvent)) return 0;
                // Same sequence ladder as the wrongdoer table at about half the worth, with 800
                // for anything not listed.
                int worth = switch (BeyonderUtil.getSequence(deathEvent.getEntity())) {
                    case 9 -> 5;
                    case 8 -> 10;
                    case 7 -> 20;
                    case 6 -> 40;
                    case 5 -> 80;
                    case 4 -> 150;
                    case 3 -> 300;
                    default -> 800;
                };
                return ActingClass.fractionalGain(player, WIELDED_BORROWED_AUTHORITY_TAG, SequenceInit.HAND_OF_GOD, worth, 10000);
            })
    );
    /**
     * Immersion entries: leaning on authority gives a flat 2 for any event, and turning the hand
     * is judged per kill.
     */
    private static final Map<Integer, ActingClass> immersionActing = Map.of(
            WIELDED_BORROWED_AUTHORITY, ActingClass.custom("Lean on your god's authority in every fight, as if it were your own.", (player, event) -> 2),
            TURNED_THE_HAND, ActingClass.kill("Turn your god's authority against their own.", (player, event) -> {
                if (!(event instanceof LivingDeathEvent deathEvent) || deathEvent.getSource()
                        .getEntity() != player) return 0;
                // Only kills made while the player's warriorProxy value is positive can count as
                // turning the god's authority against their own.
                if (player.getPersistentData().getInt("warriorProxy") <= 0) return 0;
                return isGodsOwn(player, deathEvent.getEntity()) ? 5 : 0;
            })
    );
    /**
     * The ritual is met as soon as the allegiance key exists; nothing in this class removes it, so
     * the oath is sworn once.
     */
    private static final RitualClass ritual = RitualClass.state("Swear allegiance to a god - a Sequence 0 - by saying \"I swear allegiance to you, (their name)\". It can be sworn only once.",
            (player, event) -> player.getPersistentData().contains(ALLEGIANCE_TAG));

    public HandOfGodSequence() {
        super("handOfGodSequence", 1, BeyonderClassInit.WARRIOR::get, "Hand of God",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, ritual);
    }

    @Override
    public void resetActingProgressKeys(Player player) {
        super.resetActingProgressKeys(player);
        CompoundTag data = player.getPersistentData();
        data.remove(STRUCK_DOWN_THE_WRONGDOERS_TAG);
        data.remove(CARRIED_THE_BURDEN_TAG);
        data.remove(WIELDED_BORROWED_AUTHORITY_TAG);
    }

    @Override
    public void computeKillTypeDigestionDefault(Player player, LivingDeathEvent event) {
        // The base kill digestion always runs first; the extra overflow below needs an own kill of
        // someone else, made while warriorProxy is positive.
        super.computeKillTypeDigestionDefault(player, event);
        LivingEntity foe = event.getEntity();
        if (event.getSource().getEntity() != player || foe == player || player.getPersistentData().getInt("warriorProxy") <= 0)
            return;
        // Allies and the god's own are excluded, so borrowed authority digests only from the god's
        // foes.
        if (BeyonderUtil.areAllies(player, foe) || isGodsOwn(player, foe))
            return;
        triggerDigestionOverflow(player, WIELDED_BORROWED_AUTHORITY, 15, 2400, event);
    }

    /** True for the hand's god, the god's allies, and those whose faith follows the god's pathway. */
    public static boolean isGodsOwn(Player hand, LivingEntity other) {
        CompoundTag data = hand.getPersistentData();
        String god = data.getString(ALLEGIANCE_TAG);
        if (god.isEmpty() || other == hand) return false;
        // The stored id always comes from a UUID string written by onChat.
        UUID godId = UUID.fromString(god);
        if (godId.equals(other.getUUID())) return true;
        // The ally registry is consulted only on a ServerLevel; elsewhere the check falls through
        // to the pathway comparison.
        if (hand.level() instanceof ServerLevel level && PlayerAllyData.get(level).areAllies(godId, other.getUUID()))
            return true;
        String pathway = data.getString(ALLEGIANCE_PATHWAY_TAG);
        if (pathway.isEmpty()) return false;
        // Faith is compared by pathway identity against the class resolved from the stored key; a
        // follower with no faith pathway returns false.
        BeyonderClass faith = FaithUtil.getFaith(other).getPathway();
        return faith != null && faith == BeyonderUtil.getPathwayFromName(pathway);
    }

    /** Whether to take the wounds: an ally always, or the god's own for a Warrior hand at Sequence 1 or above. */
    public static boolean isUnderProtection(LivingEntity hand, LivingEntity other) {
        // Allies are protected by anyone; the god's own only by a Warrior at getSequence 1 or
        // lower, which includes 0.
        if (BeyonderUtil.areAllies(hand, other)) return true;
        return hand instanceof Player player
                && BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.WARRIOR.get())
                && BeyonderUtil.getSequence(player) <= 1
                && isGodsOwn(player, other);
    }

    /** Records on the attacker the latest wrong done against the god's own, for each Hand of God online. */
    public static void trackWrongs(LivingHurtEvent event) {
        // Hits with no living source entity leave no stamp.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        // With no server there are no hands to check.
        if (attacker.getServer() == null) return;
        LivingEntity victim = event.getEntity();
        if (attacker == victim) return;
        // Every online Hand of God is checked, so one attacker can collect stamps for several
        // gods, one entry per god id.
        for (ServerPlayer hand : attacker.getServer().getPlayerList().getPlayers()) {
            if (!ActingUtils.isCurrentSequence(hand, SequenceInit.HAND_OF_GOD)) continue;
            String god = hand.getPersistentData().getString(ALLEGIANCE_TAG);
            if (god.isEmpty() || attacker == hand) continue;
            // The victim must belong to this hand's god and the attacker must not, so fights among
            // the god's own leave no stamp.
            if (!isGodsOwn(hand, victim) || isGodsOwn(hand, attacker)) continue;
            CompoundTag data = attacker.getPersistentData();
            CompoundTag wronged = data.getCompound(WRONGED_TAG);
            // Overwriting with the latest time keeps the 72000-tick window running from the most
            // recent wrong.
            wronged.putLong(god, attacker.level().getGameTime());
            // The compound is put back because getCompound hands out a fresh empty tag when the
            // key is absent.
            data.put(WRONGED_TAG, wronged);
        }
    }

    /** Digests a wound taken for a ward; taking one's own is no burden. */
    public void computeBurdenCarried(LivingEntity hand, LivingEntity ward, float taken) {
        // Only players can digest, so a non-player hand is ignored.
        if (!(hand instanceof Player player)) return;
        // Wounds the hand takes for itself are skipped, and the negated comparison also rejects
        // zero, negative and NaN amounts.
        if (ward == hand || !(taken > 0)) return;
        triggerDigestion(player, CARRIED_THE_BURDEN, taken);
    }

    /** Handles a chat line that may be the oath. */
    public static void onChat(ServerPlayer speaker, String raw) {
        // matches() needs the whole line to fit: "  I SWEAR allegiance to you Name!!" gives group
        // 1 "Name", since the lazy group leaves trailing spaces, dots and exclamation marks to the
        // last class.
        Matcher oath = OATH.matcher(raw);
        if (!oath.matches()) return;
        // Pathway is checked before the earlier-oath check, so a non-Warrior always gets this
        // reply.
        if (!BeyonderUtil.currentPathwayMatchesNoException(speaker, BeyonderClassInit.WARRIOR.get())) {
            speaker.sendSystemMessage(Component.literal("Only a Warrior can swear this oath.").withStyle(ChatFormatting.GRAY));
            return;
        }
        CompoundTag tag = speaker.getPersistentData();
        if (tag.contains(ALLEGIANCE_TAG)) {
            speaker.sendSystemMessage(Component.literal("You have already sworn allegiance to " + tag.getString(ALLEGIANCE_NAME_TAG)
                    + ". An oath like that is given only once.").withStyle(ChatFormatting.RED));
            return;
        }
        String name = oath.group(1).trim();
        God god = findGod(speaker, name);
        if (god == null) {
            speaker.sendSystemMessage(Component.literal("No god answers to that name.").withStyle(ChatFormatting.GRAY));
            return;
        }
        // The pathway key is written only when known; without it isGodsOwn stops after the id and
        // ally checks.
        tag.putString(ALLEGIANCE_TAG, god.id);
        tag.putString(ALLEGIANCE_NAME_TAG, god.name);
        if (!god.pathway.isEmpty()) tag.putString(ALLEGIANCE_PATHWAY_TAG, god.pathway);
        speaker.sendSystemMessage(Component.literal("You have sworn your allegiance to " + god.name
                + ". You are their hand now, and no other's.").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
    }

    private record God(String id, String name, String pathway) {}

    /** Players first, tracked mobs after; only a Sequence 0 can be sworn to. */
    private static God findGod(ServerPlayer speaker, String name) {
        // Returns null without a server, or when no player and no tracked mob of that name is at
        // Sequence 0.
        MinecraftServer server = speaker.getServer();
        if (server == null) return null;
        // Names are compared lower-cased with Locale.ROOT, so case in the oath never matters.
        String wanted = name.toLowerCase(Locale.ROOT);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // A player cannot swear to themself.
            if (player == speaker) continue;
            if (!player.getGameProfile().getName().toLowerCase(Locale.ROOT).equals(wanted)) continue;
            // A same-named player who is not a Sequence 0 Beyonder is skipped, leaving the tracked
            // mobs still in play.
            if (!BeyonderUtil.isBeyonder(player) || BeyonderUtil.getSequence(player) != 0) continue;
            // The first match wins and keeps the profile name's own casing for later messages.
            return new God(player.getStringUUID(), player.getGameProfile().getName(), pathwayKey(BeyonderUtil.getPathway(player)));
        }
        // Every level is scanned and the first Sequence 0 mob whose formatting-stripped name
        // matches is returned.
        for (ServerLevel level : server.getAllLevels()) {
            for (PlayerMobTracker.PlayerMobData mob : PlayerMobTracker.get(level).getTrackedMobs().values()) {
                if (mob.sequence != 0) continue;
                if (!ChatFormatting.stripFormatting(mob.name).toLowerCase(Locale.ROOT).equals(wanted)) continue;
                // A loaded mob's live pathway is preferred; an unloaded one falls back to the
                // class name kept by the tracker.
                Entity loaded = level.getEntity(mob.entityUUID);
                String pathway = loaded instanceof LivingEntity living
                        ? pathwayKey(BeyonderUtil.getPathway(living))
                        : trackedPathwayKey(mob.pathway);
                return new God(mob.entityUUID.toString(), ChatFormatting.stripFormatting(mob.name), pathway);
            }
        }
        return null;
    }

    private static String pathwayKey(BeyonderClass pathway) {
        // A null pathway yields an empty key, which onChat then leaves unstored.
        return pathway == null ? "" : BeyonderUtil.getPathwayName(pathway).toLowerCase(Locale.ROOT).replace(" ", "_");
    }

    /** "BurrowerClass" -> "burrower", so mob-gods read like the player pathway names do. */
    private static String trackedPathwayKey(String className) {
        // A null or "None" class name gives no pathway.
        if (className == null || className.equals("None")) return "";
        String bare = className.endsWith("Class") ? className.substring(0, className.length() - "Class".length()) : className;
        // Strips a trailing "Class" and puts an underscore at each lower-to-upper change:
        // "FooBarClass" becomes "FooBar", then "foo_bar"; runs of capitals are not split.
        return bare.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
    }

    @Override
    public String getRitualProgress(Player player) {
        CompoundTag data = player.getPersistentData();
        return data.contains(ALLEGIANCE_TAG) ? "Sworn to " + data.getString(ALLEGIANCE_NAME_TAG) : "No oath sworn";
    }
}
