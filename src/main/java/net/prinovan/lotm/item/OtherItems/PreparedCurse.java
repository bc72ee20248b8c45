/*
 * Single-use item that carries a stored profane sentence. create writes the words, joined into one
 * string, and the preparer's name into the stack tag, and wordsOf parses them back for every later
 * step. On use, the server checks that the player can use the profane language ability, is not
 * stunned and has abilities unsealed. It then hands the words to ProfaneSentence.release and, only
 * when that succeeds, records the use, sets a cooldown and consumes one item. The display name is
 * the sentence itself, built word by word in each word's color, and the tooltip lists its phrases
 * and who prepared it.
 */
package net.prinovan.lotm.item.OtherItems;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Curses.CurseEvents;
import net.prinovan.lotm.util.ItemNbt;
import net.prinovan.lotm.util.MarauderPrometheusUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneSentence;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneWord;

import org.jetbrains.annotations.NotNull;

/** A profane sentence prepared in advance and stored as an item. Right-click
 *  releases it, consuming the item. */
public class PreparedCurse extends Item {

    public static final String WORDS_TAG = "profanePreparedWords";
    public static final String PREPARER_TAG = "profanePreparedBy";
    /**
     * Cooldown in ticks applied to this item after a successful release; 20 ticks is one second at
     * the normal tick rate.
     */
    private static final int RELEASE_COOLDOWN = 20;

    public PreparedCurse(Properties properties) {
        super(properties);
    }

    /** A fresh prepared curse bearing the given sentence, attributed to the
     *  preparer. */
    public static ItemStack create(LivingEntity preparer, List<ProfaneWord> words) {
        ItemStack stack = new ItemStack(ItemInit.PREPARED_CURSE.get());
        CompoundTag tag = ItemNbt.getOrCreateTag(stack);
        // The words are stored as one joined string; wordsOf relies on ProfaneWord.parse to
        // reverse this.
        tag.putString(WORDS_TAG, ProfaneWord.join(words));
        // Only the display name is kept, so the preparer appears in the tooltip but is not tied to
        // a UUID.
        tag.putString(PREPARER_TAG, preparer.getName().getString());
        return stack;
    }

    public static List<ProfaneWord> wordsOf(ItemStack stack) {
        CompoundTag tag = ItemNbt.getTag(stack);
        // A stack with no tag does not fail here; it is parsed from an empty string instead.
        return ProfaneWord.parse(tag == null ? "" : tag.getString(WORDS_TAG));
    }

    /** Number of prepared curses in the main inventory and the offhand. */
    public static int countCarried(Player player) {
        int count = 0;
        // Only the main inventory and the offhand are counted, not armor slots, and stack sizes
        // are summed, so a stack of 3 adds 3.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof PreparedCurse) count += stack.getCount();
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.getItem() instanceof PreparedCurse) count += stack.getCount();
        }
        return count;
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> use(@NotNull Level level,
                                                           @NotNull Player player,
                                                           @NotNull InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client returns success at once so the hand swings; all checks and consumption happen
        // on the server.
        if (level.isClientSide()) return InteractionResultHolder.success(stack);

        // Only users of the profane language ability can release it.
        SimpleAbilityItem profane = (SimpleAbilityItem) ItemInit.PROFANE_LANGUAGE.get();
        if (!BeyonderUtil.canUseAbility(player, profane)) {
            player.displayClientMessage(Component.literal("Only a Profane Presbyter can speak these words.")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }
        // A stun or sealed abilities block the release with no message and leave the item intact.
        if (BeyonderUtil.hasStun(player) || !profane.abilitiesArentSealed(player, profane)) {
            return InteractionResultHolder.fail(stack);
        }

        List<ProfaneWord> words = wordsOf(stack);
        // An empty sentence is removed even for creative players, unlike the release path, which
        // only shrinks the stack outside creative mode.
        if (words.isEmpty()) {
            stack.shrink(1); // An empty curse is discarded.
            return InteractionResultHolder.fail(stack);
        }
        // A failed release returns fail before any cooldown or consumption, so the player keeps
        // the curse and can try again.
        if (!ProfaneSentence.release(player, words)) return InteractionResultHolder.fail(stack);

        CurseEvents.onAbilityUse(player);
        MarauderPrometheusUtil.recordAbilityUse(player, profane);
        // The cooldown is keyed to this item, so it covers every prepared curse stack the player
        // holds.
        player.getCooldowns().addCooldown(this, RELEASE_COOLDOWN);
        // Creative players (instabuild) keep the item after releasing it.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public boolean isFoil(@NotNull ItemStack stack) {
        // Always glints, whatever words are stored.
        return true;
    }

    /** The name is the prepared sentence, if there is one. */
    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        List<ProfaneWord> words = wordsOf(stack);
        if (words.isEmpty()) return super.getName(stack);
        return sentence(words);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level,
                                @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        List<ProfaneWord> words = wordsOf(stack);
        if (!words.isEmpty()) {
            // One indented tooltip line for each phrase that ProfaneSentence finds in the words,
            // giving the phrase's name and its description.
            for (ProfaneSentence.Phrase phrase : ProfaneSentence.phrasesIn(words)) {
                tooltip.add(Component.literal("  " + phrase.displayName() + ": ")
                        .withStyle(ChatFormatting.DARK_PURPLE)
                        .append(Component.literal(phrase.description()).withStyle(ChatFormatting.GRAY)));
            }
        }
        CompoundTag tag = ItemNbt.getTag(stack);
        if (tag != null && tag.contains(PREPARER_TAG)) {
            tooltip.add(Component.literal("Prepared by " + tag.getString(PREPARER_TAG))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        // This fixed usage text is shown for every stack, even one with no words.
        tooltip.add(Component.literal("Right click to let it go - it spreads out around you and "
                + "curses every non-ally it reaches. Already paid for - a stronger listener "
                + "still costs the difference.").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Builds the quoted name. The first word keeps its display casing and later words are
     * lowercased. A later word is preceded by a comma when it is an affliction or closes the
     * sentence, and by a space otherwise. For words X and Y, where Y is an affliction, the result
     * reads “X, y.” with each word in its own color.
     */
    private static Component sentence(List<ProfaneWord> words) {
        MutableComponent line = Component.literal("“").withStyle(ChatFormatting.DARK_GRAY);
        for (int i = 0; i < words.size(); i++) {
            ProfaneWord word = words.get(i);
            if (i > 0) {
                boolean comma = word.isAffliction() || word.closesSentence();
                line.append(Component.literal(comma ? ", " : " ")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            String text = i == 0 ? word.displayName() : word.displayName().toLowerCase();
            // Masking with 0xFFFFFF keeps only the RGB bits of the word's color and drops any
            // alpha in the top byte; affliction words are upright and all others are italic.
            line.append(Component.literal(text).withStyle(style -> style
                    .withColor(TextColor.fromRgb(word.color() & 0xFFFFFF))
                    .withItalic(!word.isAffliction())));
        }
        return line.append(Component.literal(".”").withStyle(ChatFormatting.DARK_GRAY));
    }
}
