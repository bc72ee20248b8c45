/*
 * Defines sequence 6 of the APPRENTICE pathway, between Astrologer and Traveler, with acting rules
 * for scribing abilities, recording villager folklore and crafting writable books. Public compute
 * methods pass rule indices and payloads (an ability item, a villager, a crafted stack or nothing)
 * into the inherited trigger methods. computeRecordedFolklore also swaps a held writable book for
 * a generated written book. Per-player state sits in persistent data: once-only and capped
 * progress keys, plus the last scribed-use tick that computeScribedAbilityUse writes and the
 * hoarding rule reads.
 */
package net.prinovan.lotm.beyonder.pathway.apprentice;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.api.ActingResolution;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.capabilities.scribed_abilities.ScribedUtils;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

public class ScribeSequence extends SequenceClass {

    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.ASTROLOGER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.TRAVELER;

    private static final int SCRIBED_NEW_ABILITY = 0;
    private static final int RECORDED_FOLKLORE = 1;
    private static final int CRAFTED_A_RECORD = 2;

    /**
     * Index 3 keys entries in both maps: practice points in the digestion map, over-reliance in
     * the immersion map.
     */
    private static final int SCRIBED_ABILITY_RELIANCE = 3;
    private static final int HOARDED_ABILITIES_UNUSED = 4;
    private static final int COPIED_WITHOUT_UNDERSTANDING = 5;
    private static final String SCRIBED_ABILITY_TAG_KEY = "LOTMScribeScribedAbility";
    private static final String RECORDED_FOLKLORE_TAG_KEY = "LOTMScribeRecordedFolklore";
    private static final String CRAFTED_RECORD_TAG_KEY = "LOTMScribeCraftedRecord";
    /**
     * Cap handed to ActingResolution.capped for crafted records under CRAFTED_RECORD_TAG_KEY.
     */
    private static final int CRAFTED_RECORD_CAP = 5;
    private static final int HEALTHY_SCRIBED_USES = 10;
    /**
     * 1200 ticks, one minute.
     */
    private static final int SCRIBED_DECAY_TICKS = 20 * 60;

    /**
     * Abilities requiring sequence 3 or lower trip the copied-without-understanding rule.
     */
    private static final int OVERREACH_SEQUENCE_GAP = 3;

    private static final String LAST_SCRIBED_USE_TAG = "LOTMScribeLastUsedTick";
    private static final int HOARD_ABILITY_THRESHOLD = 8;
    /**
     * 2400 ticks, two minutes.
     */
    private static final int HOARD_IDLE_TICKS = 20 * 120;

    private static final Random RANDOM = new Random();
    /**
     * Each template takes the profession name once; "%ss" forms a plural by appending s, as in
     * "Local clerics claim...".
     */
    private static final String[] LORE_TEMPLATES = {
        "The %s here say a full moon over this place brings good fortune to travelers.",
        "Local %ss claim salt left on a windowsill keeps wandering spirits out.",
        "According to the %s, you should never whistle indoors after dark.",
        "The %s tells of a time this land remembered every name spoken over it.",
        "Folklore among the %ss holds that the nearby water never truly freezes solid.",
        "The %s warns against sweeping dust out of the house after sundown.",
        "Old custom among the %ss: leave the first loaf of the day for whatever's listening."
    };

    private static final Map<Integer, ActingClass> digestionActing = Map.of(
            SCRIBED_NEW_ABILITY, ActingClass.custom("Recorded a new ability worth understanding.", (player, e) -> {
                if (e instanceof SimpleAbilityItem ability) {
                    // A lower required sequence pays more: sequence 9 gives 10 points, 3 gives 70,
                    // and 10 or above falls to the floor of 2.
                    int points = Math.max(2, (10 - ability.getRequiredSequence()) * 10);
                    // ability.toString() is the key onceGain tracks under SCRIBED_ABILITY_TAG_KEY.
                    return ActingClass.onceGain(player, SCRIBED_ABILITY_TAG_KEY, ability.toString(), points);
                }
                return 0;
            }),
            RECORDED_FOLKLORE, ActingClass.social("Recorded local customs and folklore.", ActingResolution.once(RECORDED_FOLKLORE_TAG_KEY, 6), entity -> entity instanceof Villager),
            CRAFTED_A_RECORD, ActingClass.craft("Began a new written record.", ActingResolution.capped(CRAFTED_RECORD_TAG_KEY, CRAFTED_RECORD_CAP, 4), Items.WRITABLE_BOOK),
            SCRIBED_ABILITY_RELIANCE, ActingClass.custom("Practiced what you scribed.", (player, e) -> 5)
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.of(
            SCRIBED_ABILITY_RELIANCE, ActingClass.custom("Just a photocopier of others' power.", (player, e) -> 4),
            HOARDED_ABILITIES_UNUSED, ActingClass.custom("Collects abilities like trophies, never masters any.", (player, e) -> {
                // Example: with 8 or more abilities and the last use 3000 ticks ago, which is over
                // 2400, it scores 5; fewer than 8 abilities never scores.
                if (ScribedUtils.getAbilitiesCount(player) < HOARD_ABILITY_THRESHOLD) return 0;
                long lastUse = player.getPersistentData().getLong(LAST_SCRIBED_USE_TAG);
                // A stored tick of 0 means no recorded use, so a player who never used a scribed
                // ability also scores.
                if (lastUse > 0 && player.level().getGameTime() - lastUse <= HOARD_IDLE_TICKS) return 0;
                return 5;
            }),
            COPIED_WITHOUT_UNDERSTANDING, ActingClass.custom("Recorded something you can't possibly comprehend yet.", (player, e) -> {
                if (e instanceof SimpleAbilityItem ability) {
                    // Example: a required sequence of 2 scores 5, and 4 scores 0.
                    if (ability.getRequiredSequence() > OVERREACH_SEQUENCE_GAP) return 0;
                    return 5;
                }
                return 0;
            })
    );

    public ScribeSequence() {
        super("scribeSequence", 6, BeyonderClassInit.APPRENTICE::get, "Scribe", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }

    @Override
    public void resetActingProgressKeys(Player player) {
        super.resetActingProgressKeys(player);
        // Clears both once-only sets, the crafted-record key and the last-use stamp on top of the
        // inherited reset.
        ActingClass.resetOnce(player, SCRIBED_ABILITY_TAG_KEY);
        ActingClass.resetOnce(player, RECORDED_FOLKLORE_TAG_KEY);
        var tag = player.getPersistentData();
        tag.remove(CRAFTED_RECORD_TAG_KEY);
        tag.remove(LAST_SCRIBED_USE_TAG);
    }

    public void computeScribedAbility(Player player, SimpleAbilityItem ability) {
        triggerDigestion(player, SCRIBED_NEW_ABILITY, ability);
        triggerImmersion(player, COPIED_WITHOUT_UNDERSTANDING, ability);
    }

    public void computeScribedAbilityUse(Player player) {
        // The stamp is written before the trigger, so the hoarding check sees this fresh use.
        player.getPersistentData().putLong(LAST_SCRIBED_USE_TAG, player.level().getGameTime());
        triggerDigestionOverflow(player, SCRIBED_ABILITY_RELIANCE, HEALTHY_SCRIBED_USES, SCRIBED_DECAY_TICKS, null);
    }

    public void computeRecordedFolklore(Player player, LivingEntity target) {
        // Non-villagers, and a main hand without a writable book, return before anything is
        // consumed or awarded.
        if (!(target instanceof Villager villager)) return;
        ItemStack heldItem = player.getMainHandItem();
        if (heldItem.getItem() != Items.WRITABLE_BOOK) return;
        // Consume the blank book and hand back a written folklore record
        heldItem.shrink(1);
        ItemStack loreBook = createFolkloreBook(player, villager);
        // With a full inventory the book is dropped at the player rather than lost.
        if (!player.getInventory().add(loreBook)) {
            player.drop(loreBook, false);
        }
        // Digestion runs only after the book exchange; the social rule's predicate again accepts
        // only villagers.
        triggerDigestion(player, RECORDED_FOLKLORE, target);
    }

    private static ItemStack createFolkloreBook(Player player, Villager villager) {
        // A profession key such as minecraft:cleric becomes "cleric"; a missing key falls back to
        // "villager".
        ResourceLocation professionId = BuiltInRegistries.VILLAGER_PROFESSION.getKey(villager.getVillagerData().getProfession());
        String professionName = professionId != null ? professionId.getPath().replace('_', ' ') : "villager";
        // RANDOM picks one template per call, so repeat visits can produce different lore.
        String loreLine = String.format(LORE_TEMPLATES[RANDOM.nextInt(LORE_TEMPLATES.length)], professionName);

        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        // Builds a title like "Folklore of the Cleric", authored by the player's profile name,
        // generation 0, with one page, marked resolved.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough("Folklore of the " + capitalize(professionName)),
                player.getGameProfile().getName(),
                0,
                List.of(Filterable.passThrough(Component.literal(loreLine))),
                true
        ));
        return book;
    }

    private static String capitalize(String text) {
        if (text.isEmpty()) return text;
        // Lowercases everything after the first letter, so "MASON" becomes "Mason"; empty input is
        // returned unchanged.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1).toLowerCase(Locale.ROOT);
    }

    public void computeCraftedRecord(Player player, ItemStack craftedStack) {
        triggerDigestion(player, CRAFTED_A_RECORD, craftedStack);
    }

    public void computeHoardedCheck(Player player) {
        // Passes no payload; the rule reads the ability count and last-use tick itself.
        triggerImmersion(player, HOARDED_ABILITIES_UNUSED, null);
    }
}
