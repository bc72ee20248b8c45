/*
 * Defines the Apprentice pathway's sequence 9 together with the acting rules that score a player's
 * progress. Game hooks call computeReadBook, computeLearningRecipe and computeSoughtGuidance,
 * which pick an acting key and pass the player and a payload (a book stack, a pathway-to-sequence
 * map or a target entity) to the inherited trigger methods. Those methods look the key up in the
 * digestion or immersion table, and each entry turns the payload into a gain, returning 0 when the
 * payload does not fit. Counters and flags persist in the player's persistent NBT and, for books,
 * on the book stack itself. resetActingProgressKeys clears the player-side counters and flags.
 */
package net.prinovan.lotm.beyonder.pathway.apprentice;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.api.ActingResolution;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.ability_data.AbilityUseUtils;
import net.prinovan.lotm.capabilities.potion_recipes_data.PotionRecipesUtil;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;

/**
 * Sequence 9 of the Apprentice pathway.
 *
 * <h3>Digestion</h3>
 * <ul>
 *   <li>Key 0 - Book read: reading a written book by someone else, once per book,
 *       for the first 12 books.</li>
 *   <li>Key 1 - Learned a recipe: each recipe not yet known gives progress based on
 *       its sequence.</li>
 *   <li>Key 2 - Sought a mentor: social acting towards a mentor, once per mentor.</li>
 * </ul>
 *
 * <h3>Immersion</h3>
 * <ul>
 *   <li>Key 3 - Self-taught only: reading a book you wrote yourself.</li>
 *   <li>Key 4 - Flaunted power: hurting a weak, non-monster target right after using an ability.</li>
 *   <li>Key 5 - Refused guidance: hurting a mentor whose guidance you sought.</li>
 *   <li>Key 1 - Learning too many recipes at once.</li>
 * </ul>
 */
public class ApprenticeSequence extends SequenceClass {

    /**
     * Null because sequence 9 is the first step, so there is no earlier sequence to link back to.
     */
    private static final Supplier<SequenceClass> sequenceBefore = null;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.TRICKMASTER;

    /**
     * Key 1 appears in both tables, so one recipe payload can be scored by the digestion entry and
     * by the immersion entry.
     */
    private static final int BOOKS_READ = 0;
    private static final int LEARNED_RECIPE = 1;
    private static final int SOUGHT_MENTOR_GUIDANCE = 2;
    private static final int SELF_TAUGHT_ONLY = 3;
    private static final int FLAUNTED_POWER = 4;
    private static final int REFUSED_GUIDANCE = 5;

    /**
     * Shared prefix: the once-only resolution of key 2 uses it, and REFUSED_GUIDANCE reads a
     * per-target boolean under this prefix plus ":" plus the target UUID.
     */
    private static final String SOUGHT_MENTOR_TAG_KEY = "LOTMApprenticeActingSoughtMentor";

    /**
     * A "mentor" is anyone in the Apprentice pathway above sequence 9 (including
     * Trickmaster).
     */
    private static final Predicate<LivingEntity> MENTOR_MATCHER = entity ->
            BeyonderUtil.getPathway(entity) == BeyonderClassInit.APPRENTICE.get()
                    && BeyonderUtil.getSequence(entity) < 9;

    /**
     * Immutable table from acting key to rule; Map.of rejects duplicate keys, so each key may
     * appear only once in it.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of(
            BOOKS_READ, ActingClass.custom("Sought knowledge through others' words.", (player, e) -> {
                // Any other payload, including a book-and-quill, scores nothing.
                if (!(e instanceof ItemStack book) || book.getItem() != Items.WRITTEN_BOOK) {
                    return 0;
                }
                CompoundTag playerTag = player.getPersistentData();
                // The per-book marker is written on the stack itself, so copies of the book that
                // do not carry the tag count as unread.
                CompoundTag itemTag = ItemNbt.getOrCreateTag(book);

                int booksRead = playerTag.getInt("LOTMApprenticeActingDigestionBookRead");
                // The marker's key holds the reader's UUID, so each player can earn credit once
                // from the same book.
                boolean hasUUID = itemTag.contains("LOTMApprenticeActingDigestionAlreadyReadBook:" + player.getUUID());

                // Gains fall off with each book: the 1st book gives 12, the 2nd 11, and the 12th
                // gives 1. From then on the counter stays at 12 and the result is 0, for 78 points
                // in all.
                if (booksRead < 12 && !hasUUID) {
                    playerTag.putInt("LOTMApprenticeActingDigestionBookRead", booksRead + 1);
                    itemTag.putInt("LOTMApprenticeActingDigestionAlreadyReadBook:" + player.getUUID(), 0);
                    return 12 - booksRead;
                }
                return 0;
            }),
            LEARNED_RECIPE, ActingClass.custom("Improved yourself by learning a new recipe.", (player, e) -> {
                if (!(e instanceof Map<?, ?> map)) {
                    return 0;
                }
                // Copies only the entries whose key is a BeyonderClass and whose value is an
                // Integer, so a malformed map yields 0 instead of a ClassCastException.
                HashMap<BeyonderClass, Integer> recipes = new HashMap<>();
                map.forEach((key, value) -> {
                    if (key instanceof BeyonderClass pathway && value instanceof Integer sequence) {
                        recipes.put(pathway, sequence);
                    }
                });
                int digestion = 0;
                for (Map.Entry<BeyonderClass, Integer> entry : recipes.entrySet()) {
                    BeyonderClass pathway = entry.getKey();
                    int sequence = entry.getValue();
                    // Recipes the player already knows add nothing.
                    if (PotionRecipesUtil.haveRecipe(player, pathway, sequence)) {
                        continue;
                    }
                    // Integer arithmetic favours higher sequences. Sequence 9 gives 50 - 45 = 5,
                    // sequence 3 gives 50 - 15 = 35, sequence 0 gives 50, and an odd product such
                    // as 7*10/2 = 35 divides exactly.
                    digestion += 50 - (sequence * 10 / 2);
                }
                return digestion;
            }),
            SOUGHT_MENTOR_GUIDANCE, ActingClass.social("Sought out a mentor's guidance.",
                    ActingResolution.once(SOUGHT_MENTOR_TAG_KEY, 8),
                    MENTOR_MATCHER)
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.of(
            SELF_TAUGHT_ONLY, ActingClass.custom("Convinced yourself you need no other teacher.", (player, e) -> {
                if (!(e instanceof ItemStack book) || book.getItem() != Items.WRITTEN_BOOK) {
                    return 0;
                }
                // The counter is stored under this key and cleared by resetActingProgressKeys, and
                // the gain depends only on the player's count, not on which book was read.
                return ActingClass.countedGain(player, "LOTMApprenticeActingSelfTaughtOnly", 12, 3);
            }),
            FLAUNTED_POWER, ActingClass.hurt("Used your ability on something utterly beneath it.",
                    (player, key) -> AbilityUseUtils.usedAbilityWithinTicks(player, 20) ? 2 : 0,
                    // Only weak, non-monster targets count.
                    entity -> !(entity instanceof Monster) && entity.getMaxHealth() <= 10),
            REFUSED_GUIDANCE, ActingClass.hurt("Turned on the very guidance you sought.", (player, e) -> {
                // The payload must be the hurt event, because the target is taken from it.
                if (!(e instanceof LivingHurtEvent event)) {
                    return 0;
                }
                if (!MENTOR_MATCHER.test(event.getEntity())) {
                    return 0;
                }
                // Scores only if the player earlier sought guidance from this same entity, matched
                // by its UUID string.
                if (!player.getPersistentData().getBoolean(SOUGHT_MENTOR_TAG_KEY + ":" + event.getEntity().getStringUUID())) {
                    return 0;
                }
                return 4;
            }),
            LEARNED_RECIPE, ActingClass.custom("Learned too many recipes at once - hoarded knowledge instead of studying it.", (player, e) -> {
                // Only the payload's type is checked, and its contents are ignored, so every
                // recipe-learning trigger reaches the repeatable resolution.
                if (!(e instanceof Map)) {
                    return 0;
                }
                return ActingResolution.repeatable(10).resolve(player, null);
            })
    );

    public ApprenticeSequence() {
        super("apprenticeSequence", 9, BeyonderClassInit.APPRENTICE::get, "Apprentice",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }

    /**
     * Clears this sequence's own counters and once-flags after the base reset. The markers written
     * on book stacks are left in place.
     */
    @Override
    public void resetActingProgressKeys(Player player) {
        super.resetActingProgressKeys(player);
        CompoundTag tag = player.getPersistentData();
        tag.remove("LOTMApprenticeActingDigestionBookRead");
        tag.remove("LOTMApprenticeActingSelfTaughtOnly");
        ActingClass.resetOnce(player, SOUGHT_MENTOR_TAG_KEY);
    }

    /** Called when the player reads a written book held in the main hand. */
    public void computeReadBook(Player player) {
        // Only the main hand is checked, so a book read from the off hand triggers nothing.
        ItemStack item = player.getMainHandItem();
        if (item.getItem() != Items.WRITTEN_BOOK) {
            return;
        }
        // A written book without content data is ignored, since it has no author to compare.
        WrittenBookContent book = item.get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (book == null) {
            return;
        }
        // Authorship is decided by comparing the author string with the player's profile name: a
        // match scores immersion, and any other author scores digestion.
        boolean selfAuthored = book.author().equals(player.getGameProfile().getName());
        if (selfAuthored) {
            triggerImmersion(player, SELF_TAUGHT_ONLY, item);
        } else {
            triggerDigestion(player, BOOKS_READ, item);
        }
    }

    /** Called when an entity learns a recipe; only players without that recipe gain progress. */
    public void computeLearningRecipe(LivingEntity entity, BeyonderClass pathway, int sequence) {
        if (!(entity instanceof Player player)) {
            return;
        }
        // Returns early for a recipe the player already knows, so neither table sees it. The
        // digestion rule checks the same thing again for each entry in the map.
        if (PotionRecipesUtil.haveRecipe(player, pathway, sequence)) {
            return;
        }
        // Sends a one-entry mutable map as the payload, the shape both key 1 entries expect.
        triggerDigestionOverflow(player, LEARNED_RECIPE, 3, 1200, new HashMap<>(Map.of(pathway, sequence)));
    }

    /** Called when the player seeks guidance from a target. */
    public void computeSoughtGuidance(Player player, LivingEntity target) {
        // Passes the target as the payload, and the social rule filters it with MENTOR_MATCHER.
        triggerDigestion(player, SOUGHT_MENTOR_GUIDANCE, target);
    }
}
