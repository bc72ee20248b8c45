/*
 * Defines the Silver Knight sequence: its acting tasks, its ritual text and progress line, and the
 * hooks that score those tasks. forgedBy stamps a player's UUID on an item. The armor, death and
 * kill handlers read that stamp back and credit the forger, but only when that forger is online
 * and an ally of the one carrying the item. computeQuicksilver and computeLostInMercury trigger a
 * task on every call, so their callers decide how often progress can grow. All progress lives in
 * the player's persistent data under the tag keys below, and resetActingProgressKeys removes them.
 */
package net.prinovan.lotm.beyonder.pathway.warrior;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.api.RitualClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;

public class SilverKnightSequence extends SequenceClass {
    /**
     * Suppliers defer reading the SequenceInit fields until they are asked for, so the
     * neighbouring sequences need not exist when this class initializes.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DEMON_HUNTER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.GLORY;

    /**
     * These keys index the two acting maps and are the ids passed to triggerDigestion and
     * triggerImmersion: 0 to 2 are digestion tasks, 3 and 4 are immersion tasks.
     */
    private static final int ARMED_COMPANIONS = 0;
    private static final int HELD_THE_VANGUARD = 1;
    private static final int FOUGHT_AS_QUICKSILVER = 2;
    private static final int SPENT_COMPANIONS = 3;
    private static final int LOST_IN_MERCURY = 4;

    private static final String ARMED_COMPANIONS_TAG = "LOTMSilverKnightArmedProgress";
    private static final String HELD_THE_VANGUARD_TAG = "LOTMSilverKnightVanguardProgress";
    private static final String FOUGHT_AS_QUICKSILVER_TAG = "LOTMSilverKnightQuicksilverProgress";
    private static final String LOST_IN_MERCURY_STREAK_TAG = "LOTMSilverKnightMercuryStreak";
    /**
     * Holds the string UUID of the last foe that earned vanguard progress; only the most recent
     * one is remembered.
     */
    private static final String VANGUARD_TARGET_TAG = "LOTMSilverKnightVanguardTarget";
    // UUID of the player who forged an item
    private static final String FORGER_TAG = "LOTMSilverKnightForger";

    private static final Map<Integer, ActingClass> digestionActing = Map.of(
            ARMED_COMPANIONS, ActingClass.custom("Arm your companions with the silver you conjure.", (player, e) -> {
                // The worth is the value the caller handed to triggerDigestion: pieces times 3
                // from trackArmedAllies, or killWorth from onPossibleArmedKill. Any other value,
                // such as null, scores 0.
                if (e instanceof Integer worth) {
                    return ActingClass.fractionalGain(player, ARMED_COMPANIONS_TAG, SequenceInit.SILVER_KNIGHT, worth, 10_000);
                }
                return 0;
            }),

            HELD_THE_VANGUARD, ActingClass.hurt("Lead the charge, striking before your allies do.", (player, e) -> {
                // Only blows the knight deals personally count; damage from anything else scores
                // nothing.
                if (!(e instanceof LivingHurtEvent event) || event.getSource().getEntity() != player) {
                    return 0;
                }
                LivingEntity foe = event.getEntity();
                // Only the first blow on a foe nobody has hurt yet counts
                if (foe == player || foe instanceof ArmorStand || foe.getLastHurtByMob() != null) {
                    return 0;
                }
                // Also requires the target to be a real foe and at least one other living ally
                // within 24 blocks, so a lone charge earns nothing.
                if (!isFoe(player, foe) || !alliesAtHand(player)) {
                    return 0;
                }
                CompoundTag tag = player.getPersistentData();
                // Once a foe's record of its attacker has lapsed, hitting it again would otherwise
                // count as a fresh first blow; remembering the last credited foe blocks that.
                if (foe.getStringUUID().equals(tag.getString(VANGUARD_TARGET_TAG))) {
                    return 0;
                }
                tag.putString(VANGUARD_TARGET_TAG, foe.getStringUUID());
                // Worth follows the foe's sequence; for example, a sequence 7 foe adds 25 toward
                // the 10,000 scale.
                return ActingClass.fractionalGain(player, HELD_THE_VANGUARD_TAG, SequenceInit.SILVER_KNIGHT, vanguardWorth(foe), 10_000);
            }),

            FOUGHT_AS_QUICKSILVER, ActingClass.custom("Fight in your mercury form.", (player, e) ->
                    ActingClass.fractionalGain(player, FOUGHT_AS_QUICKSILVER_TAG, SequenceInit.SILVER_KNIGHT, 3, 10_000)
            )
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.of(
            SPENT_COMPANIONS, ActingClass.custom("Send companions to die in the silver you gave them.", (player, e) -> 3),

            LOST_IN_MERCURY, ActingClass.timedState("Lose yourself in mercury, long after the fight is over.",
                    LOST_IN_MERCURY_STREAK_TAG, 10, 2, SilverKnightSequence::lostInMercury)
    );

    /**
     * The check given here returns false for every player and event, while completeRitual calls
     * finishRitual directly.
     */
    private static final RitualClass ritual = RitualClass.action(
            "Recite the honorific name of an Angel or higher and offer them the remains of six powerful creatures you hunted. If they accept, their blessing is yours.",
            false,
            (player, e) -> false
    );

    public void completeRitual(Player player) {
        finishRitual(player);
    }

    @Override
    public String getRitualProgress(Player player) {
        // Capped at 6, so a player holding more remains still reads 6/6.
        String progress = Math.min(6, SilverKnightRitual.remainsHeld(player))
                + "/6 remains of hunted creatures";
        UUID pending = SilverKnightRitual.pendingOfferTo(player);
        if (pending != null) {
            // Name the angel the latest pending offer went to
            String name = SilverKnightRitual.offerHistory(player).stream()
                    .filter(offer -> offer.angel().equals(pending))
                    .reduce((first, last) -> last)
                    .map(SilverKnightRitual.Offer::angelName)
                    .orElse("an Angel");
            progress += " | awaiting " + name + "'s answer";
        }
        return progress;
    }

    @Override
    public void resetActingProgressKeys(Player player) {
        // The parent's keys go first, then this sequence's own. Clearing the vanguard target too
        // lets the first foe after a reset count again.
        super.resetActingProgressKeys(player);
        CompoundTag tag = player.getPersistentData();
        tag.remove(ARMED_COMPANIONS_TAG);
        tag.remove(HELD_THE_VANGUARD_TAG);
        tag.remove(FOUGHT_AS_QUICKSILVER_TAG);
        tag.remove(VANGUARD_TARGET_TAG);
        tag.remove(LOST_IN_MERCURY_STREAK_TAG);
    }

    /** Mark an item with the UUID of the player who forged it. */
    public static ItemStack forgedBy(ItemStack stack, LivingEntity forger) {
        if (forger instanceof Player) {
            ItemNbt.getOrCreateTag(stack).putUUID(FORGER_TAG, forger.getUUID());
        }
        return stack;
    }

    private static UUID forgerOf(ItemStack stack) {
        CompoundTag tag = ItemNbt.read(stack);
        // Returns null for any item that has no forger stamp, which callers use to skip that slot.
        return tag.hasUUID(FORGER_TAG) ? tag.getUUID(FORGER_TAG) : null;
    }

    /** The forging player, if they are online and an ally of the wearer. */
    private static ServerPlayer forgingAlly(UUID forger, LivingEntity wearer) {
        // Armor the wearer forged for themselves earns nothing, and without a server (client side)
        // no forger can be looked up.
        if (forger == null || forger.equals(wearer.getUUID()) || wearer.getServer() == null) {
            return null;
        }
        ServerPlayer knight = wearer.getServer().getPlayerList().getPlayer(forger);
        // An offline forger is not found by the player list and so scores nothing.
        return knight != null && BeyonderUtil.areAllies(knight, wearer) ? knight : null;
    }

    /** A blow on an armed ally: each forger scores for the armor pieces they made. */
    public static void trackArmedAllies(LivingHurtEvent event) {
        LivingEntity wearer = event.getEntity();
        // Only hits from a living attacker that is neither the wearer nor one of the wearer's
        // allies count; sourceless damage returns here.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker == wearer
                || BeyonderUtil.areAllies(wearer, attacker)) {
            return;
        }
        // Counts pieces per forger, so each forger is credited once per blow. For example, if A
        // forged the helmet and boots and B the chestplate, A gets worth 6 and B gets 3.
        Map<UUID, Integer> piecesByForger = new HashMap<>();
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            UUID forger = forgerOf(wearer.getItemBySlot(slot));
            if (forger != null) {
                piecesByForger.merge(forger, 1, Integer::sum);
            }
        }
        piecesByForger.forEach((forger, pieces) -> {
            ServerPlayer knight = forgingAlly(forger, wearer);
            if (knight != null) {
                ((SilverKnightSequence) SequenceInit.SILVER_KNIGHT).triggerDigestion(knight, ARMED_COMPANIONS, pieces * 3);
            }
        });
    }

    /** A dying wearer counts once for each player who forged a piece of their armor. */
    public static void onArmedAllyDeath(LivingDeathEvent event) {
        LivingEntity fallen = event.getEntity();
        // A set, so a forger who made several of the fallen's pieces is credited only once.
        Set<UUID> forgers = new HashSet<>();
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            UUID forger = forgerOf(fallen.getItemBySlot(slot));
            if (forger != null) {
                forgers.add(forger);
            }
        }
        for (UUID forger : forgers) {
            ServerPlayer knight = forgingAlly(forger, fallen);
            if (knight != null) {
                ((SilverKnightSequence) SequenceInit.SILVER_KNIGHT).triggerImmersion(knight, SPENT_COMPANIONS, fallen);
            }
        }
    }

    /** A kill scored with the sword a Silver Knight gave is that knight's deed, scaled by worth. */
    public static void onPossibleArmedKill(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity wielder)) {
            return;
        }
        ItemStack sword = wielder.getMainHandItem();
        // Only the mod's silver sword counts, and the forger is read from the sword's own tag
        // rather than from the armor.
        if (sword.getItem() != ItemInit.SWORDOFSILVER.get()) {
            return;
        }
        ServerPlayer knight = forgingAlly(forgerOf(sword), wielder);
        LivingEntity fallen = event.getEntity();
        // The knight cannot score from their own death or from killing an ally, even through an
        // ally's hand.
        if (knight != null && fallen != knight && !BeyonderUtil.areAllies(knight, fallen)) {
            ((SilverKnightSequence) SequenceInit.SILVER_KNIGHT).triggerDigestion(knight, ARMED_COMPANIONS, killWorth(fallen));
        }
    }

    private static int killWorth(LivingEntity fallen) {
        // Sequences 9 to 4 map to rising worth; any other value falls to 1,000.
        return switch (BeyonderUtil.getSequence(fallen)) {
            case 9 -> 10;
            case 8 -> 20;
            case 7 -> 50;
            case 6 -> 100;
            case 5 -> 200;
            case 4 -> 400;
            default -> 1_000;
        };
    }

    private static boolean isFoe(Player player, LivingEntity foe) {
        if (BeyonderUtil.areAllies(player, foe)) {
            return false;
        }
        // An ally is never a foe. Otherwise a foe is any Enemy, any Beyonder, or a mob whose
        // current target is the knight or one of the knight's allies.
        return foe instanceof Enemy || BeyonderUtil.isBeyonder(foe)
                || foe instanceof Mob mob && mob.getTarget() != null
                && (mob.getTarget() == player || BeyonderUtil.areAllies(player, mob.getTarget()));
    }

    private static boolean alliesAtHand(Player player) {
        // The nearby-ally list is filtered to exclude the knight, so at least one other living
        // ally must be present.
        return BeyonderUtil.getAlliesNearby(player, 24.0F).stream()
                .anyMatch(ally -> ally != player && ally.isAlive());
    }

    private static int vanguardWorth(LivingEntity foe) {
        return switch (BeyonderUtil.getSequence(foe)) {
            case 9 -> 10;
            case 8 -> 15;
            case 7 -> 25;
            case 6 -> 50;
            case 5 -> 100;
            case 4 -> 200;
            default -> 400;
        };
    }

    /** Counts each call while liquefied during a fight. */
    public void computeQuicksilver(Player player) {
        // Both conditions are checked on each call: the liquefied flag in persistent data and an
        // ongoing fight.
        if (player.getPersistentData().getBoolean("mercuryLiquefication") && fighting(player)) {
            triggerDigestion(player, FOUGHT_AS_QUICKSILVER, null);
        }
    }

    private static boolean fighting(Player player) {
        LivingEntity struckBy = player.getLastHurtByMob();
        // A mob the player struck counts only if the strike was under 100 ticks ago. The attacker
        // side relies on getLastHurtByMob, which the game keeps for its own span.
        LivingEntity struck = player.tickCount - player.getLastHurtMobTimestamp() < 100
                ? player.getLastHurtMob() : null;
        // A fight needs a living non-ally on either side; a dead or allied partner does not count.
        return (struckBy != null && struckBy.isAlive() && !BeyonderUtil.areAllies(player, struckBy))
                || (struck != null && struck.isAlive() && !BeyonderUtil.areAllies(player, struck));
    }

    /** The state is the condition itself: mercury armor form, or liquefication outside a fight. */
    public void computeLostInMercury(Player player) {
        triggerImmersion(player, LOST_IN_MERCURY, null);
    }

    private static boolean lostInMercury(Player player) {
        CompoundTag tag = player.getPersistentData();
        // Armor form level 1 or higher is enough even in the middle of a fight; liquefaction
        // counts only outside one.
        if (tag.getInt("mercuryArmorForm") >= 1) {
            return true;
        }
        return tag.getBoolean("mercuryLiquefication") && !fighting(player);
    }

    public SilverKnightSequence() {
        // Hands the neighbouring-sequence suppliers, both acting maps and the ritual to
        // SequenceClass.
        super("silverKnightSequence", 3, BeyonderClassInit.WARRIOR::get, "Silver Knight", sequenceBefore, sequenceAfter, digestionActing, immersionActing, ritual);
    }
}
