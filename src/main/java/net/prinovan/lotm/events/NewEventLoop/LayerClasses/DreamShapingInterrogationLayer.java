/*
 * Runs a timed interrogation of a dreaming entity, with all session state kept in that entity's
 * persistent NBT: a tick countdown, an active flag, a remaining-question count, the pending
 * question's type and text, and the UUID of the user who receives status messages. Chat text is
 * split by stripNickname, getQuestionType and getQuestion, then stored by setQuestion. On each
 * tick, use answers a pending "formula" question through formulaQuestion, which replies to players
 * within 5 blocks and may hand out a potion recipe. Each answer goes through decreaseQuestions,
 * which also clears the stored question. When time, flags or questions run out, endDream deletes
 * every session key and takes the entity off the loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.potion_recipes_data.PotionRecipesUtil;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class DreamShapingInterrogationLayer implements IFunction {

    /**
     * The accepted question types; setQuestion, isQuestion and use all reject any other prefix, so
     * only "formula" questions are stored or answered.
     */
    public static Set<String> QUESTION_TYPES = new HashSet<String>(Set.of("formula"));

    public void use(LivingTickEvent event) {
        LivingEntity player = event.getEntity();
        Level level = player.level();
        if (level.isClientSide) {return;}
        CompoundTag tag = player.getPersistentData();
        // getInt reads a missing key as 0, so an entity without a timer ends its dream on its
        // first tick here.
        int timer = tag.getInt("SleeplessShapeDreamInterrogationTimer");
        if (timer <= 0) {
            endDream(player);return;
        }
        // Fires once, when 600 ticks remain, which is 30 seconds at the normal 20 ticks per
        // second.
        if (timer == 600) {
            Player user = getUser(player);
            if (user != null) {
                user.displayClientMessage(Component.literal(player.getDisplayName().getString() + " `s " + "dream seems to be escaping from your grasp... " +
                        "You wont be able to keep this dream for much longer.").withStyle(ChatFormatting.WHITE), true);
            }
        }
        // The countdown drops before the question checks, so time runs out even while no question
        // is pending; a stored 3 becomes 2, and the tick that reads 0 calls endDream.
        tag.putInt("SleeplessShapeDreamInterrogationTimer", timer - 1);
        // Both the active flag and the count must exist; if either key is missing, the session
        // ends.
        if (tag.contains("SleeplessShapeDreamInterrogation") && tag.contains("SleeplessShapeDreamInterrogationRemainingQuestions")) {
            // After the last answer the count reaches 0, so the next tick takes the else branch
            // and ends the dream.
            if (tag.getBoolean("SleeplessShapeDreamInterrogation") && tag.getInt("SleeplessShapeDreamInterrogationRemainingQuestions") > 0) {
                String questionType = "";
                String question = "";
                if (tag.contains("SleeplessShapeDreamInterrogationType")) {questionType = tag.getString("SleeplessShapeDreamInterrogationType");}
                if (tag.contains("SleeplessShapeDreamInterrogationQuestion")) {question = tag.getString("SleeplessShapeDreamInterrogationQuestion");}
                // An empty or unknown type returns without ending the session, which then waits
                // for a valid question or for the timer.
                if (questionType.isEmpty() || !QUESTION_TYPES.contains(questionType)) {return;}
                if (questionType.equals("formula")) {
                    formulaQuestion(player, question);
                }
            } else {
                endDream(player);
            }
        } else {
            endDream(player);
        }
    }

    /**
     * Expects pathway words followed by a sequence number: "Secrets Supplicant 4" gives class name
     * "secrets_supplicant" and sequence 4. Every path past the null checks uses up one question,
     * even when the answer is a refusal.
     */
    public void formulaQuestion(LivingEntity player, String question) {
        Level level = player.level();
        if (level.isClientSide) {return;}
        if (question == null) {return;}
        // A question holding only a number, such as "5", parses the sequence and leaves the class
        // name empty, so the lookup fails.
        String[] parts = question.trim().split("\\s+");
        StringBuilder className = new StringBuilder();
        String intPart = parts[parts.length - 1];
        int sequence;
        try {sequence = Integer.parseInt(intPart);}
        catch (NumberFormatException e) {
            sendMessageToPlayers(player, "I dont understand your question.");
            decreaseQuestions(player);
            return;
        }
        for (int i = 0; i < parts.length - 1; i++) {
            if (i > 0) {className.append("_");}
            className.append(parts[i]);
        }
        Optional<BeyonderClass> optionalClass = BeyonderClassInit.getBeyonderClassByName(className.toString().toLowerCase());
        if (optionalClass.isEmpty()) {
            sendMessageToPlayers(player, "I dont understand your question.");
            decreaseQuestions(player);
            return;
        }
        BeyonderClass pathway = optionalClass.get();
        if (PotionRecipesUtil.haveRecipe(player, pathway, sequence)) {
            // Index 9 of the pathway's sequence list, with underscores removed, becomes the
            // translation key segment: an id "a_b" with sequence 5 gives "pathway.ab.sequence5".
            String name = pathway.sequenceIds().get(9).replace("_", "");
            String translatedName = Component.translatable("pathway." + name + ".sequence" + sequence).getString();
            sendMessageToPlayers(player, "The formula for the " + translatedName + " Potion is...");
            decreaseQuestions(player);
            // Every player within 5 blocks of the dreamer is given the recipe, not just the user
            // who asked.
            AABB area = player.getBoundingBox().inflate(5);
            List<Player> players = BeyonderUtil.getEntitiesInArea(player, Player.class, area, e -> e instanceof Player);
            for (Player p : players) {
                p.displayClientMessage(Component.literal("You have unlocked the " + translatedName + " Potion formula.").withStyle(ChatFormatting.GOLD).withStyle(ChatFormatting.BOLD), false);
                PotionRecipesUtil.giveRecipe(p, pathway, sequence);
            }
        } else {
            sendMessageToPlayers(player, "I dont know this formula.");
            decreaseQuestions(player);
        }
    }

    /**
     * getUser is called before the user key is removed, because afterwards it would find no UUID
     * and return null, and the kick message would be lost.
     */
    public void endDream(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) {return;}
        Player user = getUser(player);
        if (user != null) {
            user.displayClientMessage(Component.literal("You got kicked out of the dream, and cant influence " + player.getDisplayName().getString() + " anymore.")
                    .withStyle(ChatFormatting.WHITE), true);
        }
        CompoundTag tag = player.getPersistentData();
        tag.remove("SleeplessShapeDreamInterrogationTimer");
        tag.remove("SleeplessShapeDreamInterrogation");
        tag.remove("SleeplessShapeDreamInterrogationRemainingQuestions");
        tag.remove("SleeplessShapeDreamInterrogationType");
        tag.remove("SleeplessShapeDreamInterrogationQuestion");
        tag.remove("SleeplessShapeDreamInterrogationUser");
        // Once removed from the loop, use stops being called until the layer is added again.
        EventManager.removeFromRegularLoop(player, EFunctions.INTERROGATION_TICK.get());
    }

    /**
     * Overwrites any pending question; it does not check that a session is active or that
     * questions remain.
     */
    public static void setQuestion(Player player, String message) {
        String type = getQuestionType(message);
        String question = getQuestion(message);
        if (type == null || question == null) {return;}
        if (!QUESTION_TYPES.contains(type)) {return;}
        CompoundTag tag = player.getPersistentData();
        tag.putString("SleeplessShapeDreamInterrogationType", type);
        tag.putString("SleeplessShapeDreamInterrogationQuestion", question);
    }

    public static void clearQuestion(LivingEntity player) {
        CompoundTag tag = player.getPersistentData();
        tag.remove("SleeplessShapeDreamInterrogationType");
        tag.remove("SleeplessShapeDreamInterrogationQuestion");
    }

    /**
     * Drops a leading "<name>" chat prefix: "<name> formula: x 5" becomes "formula: x 5". If ">"
     * is missing or is the last character, the trimmed message comes back unchanged.
     */
    @Nullable
    public static String stripNickname(String message) {
        if (message == null) {return null;}
        message = message.trim();
        if (message.startsWith("<")) {
            int end = message.indexOf(">");
            if (end != -1 && end < message.length() - 1) {
                return message.substring(end + 1).trim();
            }
        }
        return message;
    }

    @Nullable
    public static String getQuestionType(String message) {
        message = stripNickname(message);
        if (message == null) {return null;}
        int colonIndex = message.indexOf(":");
        // A colon first or last yields null, so "formula:" with no question text is not treated as
        // a question.
        if (colonIndex <= 0 || colonIndex == message.length() - 1) {return null;}
        return message.substring(0, colonIndex).trim();
    }

    @Nullable
    public static String getQuestion(String message) {
        message = stripNickname(message);
        if (message == null) {return null;}
        int colonIndex = message.indexOf(":");
        // Uses the same colon rule as getQuestionType: "formula: secrets supplicant 4" yields
        // "secrets supplicant 4".
        if (colonIndex <= 0 || colonIndex == message.length() - 1) {return null;}
        return message.substring(colonIndex + 1).trim();
    }

    public static boolean isQuestion(String message, Player receiver, Player sender) {
        if (receiver == null || sender == null) {return false;}
        // 25 is a squared distance, so players more than 5 blocks apart are rejected, matching the
        // 5-block reply area.
        if (receiver.distanceToSqr(sender) > 25) {return false;}
        if (message == null) {return false;}
        String type = getQuestionType(message);
        if (type == null) {return false;}
        return QUESTION_TYPES.contains(type);
    }

    /**
     * A missing count reads as 0 and is stored as -1; the remaining count is shown only while it
     * stays above 0. For example, 3 becomes 2 and shows "Remaining questions: 2".
     */
    public static void decreaseQuestions(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) {return;}
        CompoundTag tag = player.getPersistentData();
        int amount = tag.getInt("SleeplessShapeDreamInterrogationRemainingQuestions");
        tag.putInt("SleeplessShapeDreamInterrogationRemainingQuestions", amount - 1);
        Player user = getUser(player);
        // Clearing the stored question here stops use from answering the same question again on
        // the next tick.
        clearQuestion(player);
        if (user != null) {
            if ((amount - 1) > 0) {
                user.displayClientMessage(Component.literal("Remaining questions: " + (amount - 1)).withStyle(ChatFormatting.WHITE), true);
            }
        }
    }

    /**
     * Returns null on the client, when no user UUID is stored, or when the entity has no server;
     * otherwise it resolves the UUID through BeyonderUtil.getPlayerFromUUID.
     */
    @Nullable
    public static Player getUser(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) {return null;}
        CompoundTag tag = player.getPersistentData();
        if (!tag.hasUUID("SleeplessShapeDreamInterrogationUser")) {return null;}
        UUID userUUID = tag.getUUID("SleeplessShapeDreamInterrogationUser");
        if (player.getServer() == null) {return null;}
        return BeyonderUtil.getPlayerFromUUID(player.getServer(), userUUID);
    }

    /**
     * Each line is prefixed with the dreamer's name in angle brackets and sent to chat rather than
     * the action bar, so replies read as if the dreamer spoke them.
     */
    public static void sendMessageToPlayers(LivingEntity player, String message) {
        Level level = player.level();
        if (level.isClientSide) {return;}
        AABB area = player.getBoundingBox().inflate(5);
        List<Player> players = BeyonderUtil.getEntitiesInArea(player, Player.class, area, e -> e instanceof Player);
        for (Player p : players) {
            p.displayClientMessage(Component.literal("<" + player.getDisplayName().getString() + "> " + message), false);
        }
    }

    @Override
    public String getID() {
        return "DreamShapingInterrogationEventID";
    }
}
