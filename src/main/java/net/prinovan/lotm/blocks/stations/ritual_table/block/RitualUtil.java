package net.prinovan.lotm.blocks.stations.ritual_table.block;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.potion_recipes_data.PotionRecipesUtil;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderCharacteristic;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderPotion;

/**
 * The rules of a ritual at the ritual table.
 * <ul>
 *   <li>The deity: both sacrifices must belong to one pathway (a Beyonder potion or characteristic
 *       of it); the god at the top of that pathway answers.</li>
 *   <li>The prayer, written as the paper's name, asks for one of that pathway's sequences by name
 *       ("Seer", "Clown"...); the answer is the potion formula of that sequence.</li>
 *   <li>Once the ritual is lit, the one who prays hears the deity over 240 ticks (prayTick) and
 *       learns the formula at the end.</li>
 * </ul>
 */
public final class RitualUtil {
    /** prayType of an answer that grants a potion formula; the sequence follows it. */
    public static final String RECIPE_ANSWER = "recipe_";

    /**
     * Keys in the entity's persistent data. end always removes all three together.
     */
    private static final String TIMER = "prayTimerTick";
    private static final String PATHWAY = "pathwayPraying";
    private static final String TYPE = "prayType";

    private RitualUtil() {
    }

    /** The pathway both sacrifices belong to, or null when they are empty or disagree. */
    @Nullable
    public static BeyonderClass getDeity(ItemStack[] sacrifices) {
        BeyonderClass deity = null;
        for (ItemStack sacrifice : sacrifices) {
            BeyonderClass pathway = pathwayOf(sacrifice);
            // An empty or non-Beyonder sacrifice, or two different pathways, means no deity. An
            // empty array also gives null.
            if (pathway == null || (deity != null && deity != pathway)) {
                return null;
            }
            deity = pathway;
        }
        return deity;
    }

    @Nullable
    private static BeyonderClass pathwayOf(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        if (stack.getItem() instanceof BeyonderCharacteristic characteristic) {
            return characteristic.getPathway(stack);
        }
        if (stack.getItem() instanceof BeyonderPotion) {
            return BeyonderPotion.getPathway(stack);
        }
        return null;
    }

    /** The name of the god at the top of the pathway, its sequence 0 ("dream_weaver" reads "Dream Weaver"). */
    public static String getDeityName(BeyonderClass deity) {
        return title(deity.sequenceIds().get(0));
    }

    private static String title(String id) {
        StringBuilder name = new StringBuilder();
        for (String word : id.split("_")) {
            // Skips the empty parts left by doubled or edge underscores: "_a__b" reads "A B".
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    /**
     * The deity's answer to a prayer: the formula of the sequence the prayer names (by its name or
     * id, in any case), or null when the prayer names none of the deity's sequences.
     */
    @Nullable
    public static String getAnswer(BeyonderClass deity, String pray) {
        // Example: " Dream Weaver " becomes "dream_weaver", so the prayer can match a sequence's
        // id or its name.
        String asked = normalise(pray);
        if (asked.isEmpty()) {
            return null;
        }
        for (int sequence = 0; sequence < deity.sequenceIds().size(); sequence++) {
            if (asked.equals(normalise(deity.sequenceIds().get(sequence)))
                    || asked.equals(normalise(deity.sequenceNames().get(sequence).getString()))) {
                // Example: a match at index 9 gives "recipe_9".
                return RECIPE_ANSWER + sequence;
            }
        }
        return null;
    }

    private static String normalise(String text) {
        return text.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /**
     * One tick of a prayer. The deity's voice reaches the one praying every 60 ticks; when the
     * timer runs out the answer is given and the prayer leaves the loop.
     */
    public static void prayTick(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            return;
        }
        CompoundTag tag = entity.getPersistentData();
        int timer = tag.getInt(TIMER);
        BeyonderClass deity = pathwayByFirstId(tag.getString(PATHWAY));
        // A missing timer reads 0 and a missing pathway finds none; either ends the prayer with no
        // answer.
        if (timer <= 0 || deity == null) {
            end(entity, tag);
            return;
        }
        // Decremented before the checks: a timer started at 240 reads 239 on the first tick and 0
        // on the 240th, when the answer comes.
        timer--;
        tag.putInt(TIMER, timer);
        String name = getDeityName(deity);
        ChatFormatting color = deity.getColorFormatting();
        switch (timer) {
            case 239 -> tell(entity, Component.literal("The candles flicker as your prayer rises to the " + name + "...").withStyle(color));
            case 180 -> tell(entity, Component.literal("Something vast turns its gaze toward you.").withStyle(color));
            case 120 -> tell(entity, Component.literal("Whispers of the " + name + " fill your ears.").withStyle(color));
            case 60 -> tell(entity, Component.literal("The " + name + " has heard your call.").withStyle(color));
            default -> {
            }
        }
        if (timer == 0) {
            answer(entity, deity, tag.getString(TYPE));
            end(entity, tag);
        }
    }

    private static void answer(LivingEntity entity, BeyonderClass deity, String type) {
        // Other prayer types get no answer, but the prayer still ends.
        if (!type.startsWith(RECIPE_ANSWER)) {
            return;
        }
        int sequence;
        try {
            sequence = Integer.parseInt(type.substring(RECIPE_ANSWER.length()));
        } catch (NumberFormatException e) {
            return;
        }
        List<String> ids = deity.sequenceIds();
        // An out-of-range sequence is ignored rather than granted.
        if (sequence < 0 || sequence >= ids.size()) {
            return;
        }
        PotionRecipesUtil.giveRecipe(entity, deity, sequence);
        tell(entity, Component.literal("The " + getDeityName(deity) + " reveals to you the formula of the "
                + title(ids.get(sequence)) + " potion.").withStyle(deity.getColorFormatting()).withStyle(ChatFormatting.BOLD));
    }

    private static void end(LivingEntity entity, CompoundTag tag) {
        tag.remove(TIMER);
        tag.remove(PATHWAY);
        tag.remove(TYPE);
        EventManager.removeFromRegularLoop(entity, EFunctions.RITUAL_PRAY_MESSAGES_TICK.get());
    }

    private static void tell(LivingEntity entity, Component message) {
        // Entities other than players still get the formula, just no messages.
        if (entity instanceof Player player) {
            player.sendSystemMessage(message);
        }
    }

    /** The pathway whose sequence 9 id was stored (lower case, spaces as underscores). */
    @Nullable
    private static BeyonderClass pathwayByFirstId(String stored) {
        for (BeyonderClass pathway : BeyonderClassInit.getRegistry()) {
            // The stored string must already be normalised. Every registered pathway needs at
            // least ten sequence ids here.
            if (normalise(pathway.sequenceIds().get(9)).equals(stored)) {
                return pathway;
            }
        }
        return null;
    }
}
