/*
 * Checks a list of ProfaneWords against the speaker's sequence limits, charges spirituality and a
 * cooldown, and then either starts a ProfaneWave or stores the words in a PreparedCurse item to
 * release later. When a victim is struck, apply writes per-affliction strengths, phrase names, a
 * countdown, power, owner and spread data into the entity's persistent NBT and runs any Now bursts
 * at once. Each tick, tick reads that NBT back and schedules the recurring effects on the victim's
 * tickCount: every tick, every 10, every 20 and every 40 ticks. When the countdown reaches zero,
 * clear strips the keys. Eyes are a separate counter in the same tag that Defile opens, fire or
 * searing closes, and that feeds health and spirituality to the eyes' owner.
 */
package net.prinovan.lotm.util.ProfaneLanguage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.sealed_data.ABILITIES_SEAL_TYPES;
import net.prinovan.lotm.capabilities.sealed_data.SEAL_TYPES;
import net.prinovan.lotm.capabilities.sealed_data.SealedUtils;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ProfaneLanguage;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.OtherItems.PreparedCurse;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncProfaneEyesS2C;
import net.prinovan.lotm.util.AllyInformation.PlayerAllyData;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;
import net.prinovan.lotm.util.ShadowWorld;

/// Profane sentences: checking, speaking, preparing and applying curses built from [ProfaneWord]s.
///
/// Words are afflictions or grammar; grammar bends the affliction before it, and the closing words
/// (Forever, Everywhere, Uncontrollably, Loudly) may only end a sentence.
/// Spoken sentences travel through [ProfaneWave]; afflicted entities are updated by [ProfaneSentence#tick].
public final class ProfaneSentence {

    /**
     * SENTENCE holds a compound mapping each affliction's id to its strength; grammar and closing
     * words never appear as keys.
     */
    public static final String SENTENCE = "profaneSentence";
    /**
     * tick lowers this by one per tick and calls clear once it is at or below zero, so a sentence
     * with duration N runs N ticks of effects.
     */
    public static final String TIMER = "profaneSentenceTimer";
    /**
     * apply floors this at 1.0, so the damage formulas in land and tick never drop to zero from a
     * zero caster power.
     */
    public static final String POWER = "profaneSentencePower";
    public static final String OWNER = "profaneSentenceOwner";
    /**
     * Phrase enum names joined with trailing commas, such as "ROTTING_WOUND,HOLLOWED,"; readers
     * test them with String.contains rather than parsing them.
     */
    public static final String PHRASES = "profaneSentencePhrases";
    public static final String SPREAD = "profaneSentenceSpread";
    /**
     * EYES is the open-eye count; SEARED is the remaining ticks of searing, during which eyes
     * close instead of opening.
     */
    public static final String EYES = "profaneSentenceEyes";
    public static final String SEARED = "profaneSentenceSeared";
    /**
     * The Defile speaker's UUID, which orphanedEyes uses to find who the eyes feed when no
     * SENTENCE is stored.
     */
    public static final String EYES_OWNER = "profaneSentenceEyesOwner";

    /**
     * In blocks; spread compares squared distances against the square of this.
     */
    private static final double EVERYWHERE_RADIUS = 12.0;
    /**
     * Ticks taken off a spread copy, so a 400-tick sentence passes on 300 ticks; at 100 ticks or
     * less nothing spreads.
     */
    private static final int SPREAD_SHORTFALL = 100;
    /**
     * tick scales this by min(1.5, strength): strength 1 gives 80 blocks, and 1.5 or more gives
     * 120.
     */
    private static final double AGGRESSION_RADIUS = 80.0;
    private static final double AGGRESSION_BURST_RADIUS = 120.0;
    /**
     * The misfortune period is this divided by strength with a floor of 10 ticks: strength 1 gives
     * every 40 ticks, 2 gives every 20, and 4.5 rounds to 9, which is raised to 10.
     */
    private static final int MISFORTUNE_INTERVAL = 40;
    public static final int MAX_PREPARED = 3;
    /**
     * Blocks; voice compares squared distances against the square of this.
     */
    private static final double EARSHOT = 32.0;
    /**
     * Speakers at this sequence number or lower (0 or 1) also reach players outside earshot.
     */
    private static final int CARRIES_TO_LISTENERS = 1;

    private ProfaneSentence() {
    }

    //******************* Phrases. ***********
    // Two afflictions said one after the other can form a phrase with an extra effect.
    public enum Phrase {
        /**
         * phrasesIn matches a phrase when its first affliction is the affliction directly before
         * its second. apply, tick, onHeal and abilityMultiplier read the effects through the
         * stored phrase names.
         */
        ROTTING_WOUND(ProfaneWord.ROT, ProfaneWord.FESTER, "Rotting Wound", "Nothing closes at all, and the rot bites harder."),
        SPOILED_BLOOD(ProfaneWord.BLEED, ProfaneWord.ROT, "Spoiled Blood", "The bleeding runs a step deeper."),
        FALL_FROM_GRACE(ProfaneWord.SINK, ProfaneWord.TAINT, "Fall from Grace", "They sink and foul twice as fast."),
        VISCOUS_DARK(ProfaneWord.BLIND, ProfaneWord.SINK, "Viscous Dark", "The dark turns their stomach as it drags them down."),
        MUTE_PENITENT(ProfaneWord.KNEEL, ProfaneWord.SILENCE, "Mute Penitent", "They fall to their knees the moment it lands."),
        ABANDONED(ProfaneWord.SEVER, ProfaneWord.SINK, "Abandoned", "Alone, they sink half again as fast."),
        HOLLOWED(ProfaneWord.DRAIN, ProfaneWord.WITHER, "Hollowed", "Emptied and fading: spirituality drains twice as fast, and their abilities wither 10% further.");

        private final ProfaneWord first;
        private final ProfaneWord second;
        private final String displayName;
        private final String description;

        Phrase(ProfaneWord first, ProfaneWord second, String displayName, String description) {
            this.first = first;
            this.second = second;
            this.displayName = displayName;
            this.description = description;
        }

        public ProfaneWord first() {
            return first;
        }

        public ProfaneWord second() {
            return second;
        }

        public String displayName() {
            return displayName;
        }

        public String description() {
            return description;
        }
    }

    // ***************** What's allowed ***********************
    /// Lower sequence numbers are stronger and can put more potency behind a sentence.
    public static int budgetFor(int sequence) {
        // problemWith compares this against the summed potency of every word, grammar included;
        // any sequence other than 0, 1 or 2 gets 6.
        return switch (sequence) {

            case 0 -> 15;
            case 1 -> 11;
            case 2 -> 8;
            default -> 6;
        };
    }

    /**
     * The count covers all words, grammar and closing words as well as afflictions.
     */
    public static int maxWordsFor(int sequence) {
        return switch (sequence) {
            case 0 -> 7;
            case 1 -> 6;
            case 2 -> 5;
            default -> 4;
        };
    }

    public static int costOf(List<ProfaneWord> words) {
        int cost = 0;
        for (ProfaneWord word : words) cost += word.potency();
        return cost;
    }


    /**
     * The spirituality cost of an utterance: a flat base plus a share per point of potency.
     */
    public static int spiritualityCostOf(List<ProfaneWord> words) {
        // For example, a total potency of 5 costs 300 + 5 × 120 = 900 spirituality.
        return 300 + costOf(words) * 120;
    }

    /**
     * The cooldown after a sentence, longer for more potent sentences.
     *
     * @return the cooldown in ticks.
     */
    public static int cooldownFor(List<ProfaneWord> words) {
        // For example, a total potency of 5 gives 160 + 5 × 25 = 285 ticks.
        return 160 + costOf(words) * 25;
    }

    /**
     * How long a sentence lasts: longer for stronger sequences, and Forever stretches it by 75%.
     */
    public static int durationFor(int sequence, List<ProfaneWord> words) {
        // The sequence is clamped to 0..2, giving 600 ticks at 0, 500 at 1 and 400 at 2 or higher.
        // Forever turns 600 into 1050 and 400 into 700.
        int base = 400 + (2 - Mth.clamp(sequence, 0, 2)) * 100;
        return words.contains(ProfaneWord.FOREVER) ? Math.round(base * 1.75f) : base;
    }

    /**
     * Why the sentence cannot be said, or null if it can.
     */
    @Nullable
    public static String problemWith(List<ProfaneWord> words, int sequence) {
        // The checks run in order, so the first failing rule decides which message the speaker
        // sees.
        if (words.isEmpty()) return "Say something.";
        if (words.size() > maxWordsFor(sequence)) return "More words than one breath can carry.";
        if (costOf(words) > budgetFor(sequence)) return "More than you can put your voice behind.";

        boolean anyAffliction = false;
        EnumSet<ProfaneWord> closers = EnumSet.noneOf(ProfaneWord.class);
        for (int i = 0; i < words.size(); i++) {
            ProfaneWord word = words.get(i);
            // A higher sequence number is weaker, so a speaker whose number exceeds the word's
            // minimum cannot use it.
            if (sequence > word.minSequence()) return word.displayName() + " is beyond you.";
            // Only identical neighbours are refused; the same affliction may return later with
            // other words between, and strengths then adds to it.
            if (i > 0 && words.get(i - 1) == word) return word.displayName() + " cannot follow itself.";

            // Closing words need some affliction earlier in the sentence, each may appear once,
            // and they may come in any order among themselves.
            if (word.closesSentence()) {
                if (!anyAffliction) return word.displayName() + " has no curse before it to carry.";
                if (!closers.add(word)) return word.displayName() + " can only be said once.";
                continue;
            }
            // After the first closing word has been seen, any word that does not close the
            // sentence is refused.
            if (!closers.isEmpty())
                return "Forever, Everywhere, Uncontrollably and Loudly can only end a sentence.";
            if (word.isAffliction()) {
                anyAffliction = true;
                continue;
            }
            // Grammar must directly follow an affliction
            if (i == 0 || !words.get(i - 1).isAffliction())
                return word.displayName() + " has nothing before it to bend.";
            // canFollow only restricts Now; other grammar may follow any affliction.
            if (!canFollow(words.get(i - 1), word))
                return "Now adds nothing to " + words.get(i - 1).displayName() + ".";
        }
        // Reached only after every word passed its checks, so this last check refuses a sentence
        // that has no affliction at all.
        return anyAffliction ? null : "A curse needs something to curse them with.";
    }

    /// Now may only follow an affliction that has a burst.
    public static boolean canFollow(ProfaneWord affliction, ProfaneWord grammar) {
        // Any grammar other than Now passes whatever the affliction.
        return grammar != ProfaneWord.NOW || affliction.hasBurst();
    }

    /**
     * The strength of each affliction: each mention adds one, Deeply multiplies the affliction before it
     * by one and a half, and Again adds one more to it.
     */
    public static Map<ProfaneWord, Float> strengths(List<ProfaneWord> words) {
        // LinkedHashMap keeps the order of first mention, which is also the order of the keys
        // written into NBT by apply.
        Map<ProfaneWord, Float> strengths = new LinkedHashMap<>();
        ProfaneWord last = null;
        for (ProfaneWord word : words) {
            if (word.isAffliction()) {
                // Trace for [ROT, DEEPLY, AGAIN, ROT]: Rot becomes 1, then 1.5, then 2.5, then
                // 3.5. Grammar before any affliction changes nothing because last is still null.
                strengths.merge(word, 1.0f, Float::sum);
                last = word;
            } else if (last != null && word == ProfaneWord.DEEPLY) {
                // Deeply scales everything gathered so far for that affliction, including earlier
                // mentions and any Again.
                strengths.put(last, strengths.get(last) * 1.5f);
            } else if (last != null && word == ProfaneWord.AGAIN) {
                strengths.merge(last, 1.0f, Float::sum);
            }
        }
        return strengths;
    }

    /**
     * The afflictions followed by Now, which land at once.
     */
    public static EnumSet<ProfaneWord> burstsIn(List<ProfaneWord> words) {
        EnumSet<ProfaneWord> bursts = EnumSet.noneOf(ProfaneWord.class);
        // The loop starts at index 1 because a Now at the start has nothing before it to burst.
        for (int i = 1; i < words.size(); i++)
            if (words.get(i) == ProfaneWord.NOW && words.get(i - 1).isAffliction())
                bursts.add(words.get(i - 1));
        return bursts;
    }

    /**
     * The phrases in this utterance: pairs of afflictions said in order, ignoring grammar between them.
     */
    public static EnumSet<Phrase> phrasesIn(List<ProfaneWord> words) {
        EnumSet<Phrase> phrases = EnumSet.noneOf(Phrase.class);
        ProfaneWord previous = null;
        for (ProfaneWord word : words) {
            // Skipping grammar means ROT, DEEPLY, FESTER still forms Rotting Wound, but ROT,
            // BLEED, FESTER does not, because each pair is compared only with the affliction just
            // before it.
            if (!word.isAffliction()) continue;
            if (previous != null) {
                for (Phrase phrase : Phrase.values())
                    if (phrase.first() == previous && phrase.second() == word) phrases.add(phrase);
            }
            previous = word;
        }
        return phrases;
    }

    /**
     * The sentence as text: grammar joined with a space, afflictions and closing words with a comma.
     */
    public static String spoken(List<ProfaneWord> words) {
        // For an affliction A, grammar G, affliction B and a closer C, the text reads "A g, b, c."
        // with only the first display name left in its own case.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < words.size(); i++) {
            ProfaneWord word = words.get(i);
            if (i > 0) builder.append(word.isAffliction() || word.closesSentence() ? ", " : " ");
            builder.append(i == 0 ? word.displayName() : word.displayName().toLowerCase());
        }
        return builder.append('.').toString();
    }



    // ==================     Giving sentence..   =================


    /// Speaks the words: checks them, pays the spirituality, starts the cooldown and sends the wave.
    /// Does nothing on the client.
    ///
    ///@return True if spoken.
    public static boolean speak(LivingEntity caster, List<ProfaneWord> words) {
        // The level check comes first, so a client call returns false without showing any message.
        if (!(caster.level() instanceof ServerLevel level)) return false;

        int sequence = BeyonderUtil.getSequence(caster);
        String problem = problemWith(words, sequence);
        if (problem != null) {
            tell(caster, Component.literal(problem).withStyle(ChatFormatting.RED));
            return false;
        }

        int cost = spiritualityCostOf(words);
        // Creative speakers skip the spirituality check, but spend is still called with the full
        // cost.
        if (!BeyonderUtil.isCreative(caster) && BeyonderUtil.getSpirituality(caster) < cost) {
            tell(caster, Component.literal("You need " + cost + " spirituality to say that.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // Spirituality is spent and the cooldown started before the wave launches.
        ProfaneLanguage.spend(caster, cost);
        SimpleAbilityItem.addCooldown(caster, ItemInit.PROFANE_LANGUAGE.get(), cooldownFor(words));
        launch(level, caster, words, sequence);
        return true;
    }

    /**
     * Hold a curse for later instead of speaking it — it waits as a {@link PreparedCurse} in inventory.
     * Same problem-check, spirituality cost and cooldown as speaking.
     *
     * @return true if it was prepared.
     */
    public static boolean prepare(ServerPlayer caster, List<ProfaneWord> words) {
        // Unlike speak and release, there is no server-level check here; the ServerPlayer
        // parameter type stands in for it.
        int sequence = BeyonderUtil.getSequence(caster);
        String problem = problemWith(words, sequence);
        if (problem != null) {
            tell(caster, Component.literal(problem).withStyle(ChatFormatting.RED));
            return false;
        }
        // The held-curse limit is checked before spirituality, so a speaker who already holds the
        // limit pays nothing.
        if (PreparedCurse.countCarried(caster) >= MAX_PREPARED) {
            tell(caster, Component.literal("You cannot hold more than " + MAX_PREPARED + " prepared curses at once.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        int cost = spiritualityCostOf(words);
        if (!BeyonderUtil.isCreative(caster) && BeyonderUtil.getSpirituality(caster) < cost) {
            tell(caster, Component.literal("You need " + cost + " spirituality to prepare that.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        ProfaneLanguage.spend(caster, cost);
        SimpleAbilityItem.addCooldown(caster, ItemInit.PROFANE_LANGUAGE.get(), cooldownFor(words));
        ItemStack curse = PreparedCurse.create(caster, words);
        // If the inventory has no room, the stack is dropped at the caster's feet instead of being
        // lost.
        if (!caster.getInventory().add(curse)) caster.drop(curse, false);

        tell(caster, Component.literal("You hold the words in: \"" + spoken(words) + "\"")
                .withStyle(ChatFormatting.DARK_RED));
        caster.level().playSound(null, caster.blockPosition(), SoundEvents.EVOKER_PREPARE_WOLOLO,
                SoundSource.PLAYERS, 0.8f, 0.5f);
        return true;
    }

    /**
     * Release a prepared curse's words.
     * No cost, no cooldown: the cost was paid when the curse was prepared.
     *
     * @return true if it was released.
     */
    public static boolean release(LivingEntity caster, List<ProfaneWord> words) {
        if (!(caster.level() instanceof ServerLevel level)) return false;
        // The words are checked again against the releaser's current sequence, so a curse prepared
        // at a stronger sequence can be refused if the sequence number has since risen.
        int sequence = BeyonderUtil.getSequence(caster);
        String problem = problemWith(words, sequence);
        if (problem != null) {
            tell(caster, Component.literal(problem).withStyle(ChatFormatting.RED));
            return false;
        }
        launch(level, caster, words, sequence);
        return true;
    }

    /// Starts the wave carrying the words and lets those around hear them.
    private static void launch(ServerLevel level, LivingEntity caster, List<ProfaneWord> words, int sequence) {
        // The power comes from the ability's damage value; apply later raises it to at least 1.
        float power = BeyonderUtil.getDamage(caster, ItemInit.PROFANE_LANGUAGE.get());
        // The duration follows the sequence at the moment of launch, including the Forever
        // stretch.
        ProfaneWave.start(caster, words, power, durationFor(sequence, words));
        voice(level, caster, words, sequence);
    }

    /// Sends the sentence to players within earshot; at the strongest sequences it also reaches farther players
    /// depending on their Listening ability.
    private static void voice(ServerLevel level, LivingEntity caster, List<ProfaneWord> words, int sequence) {
        String name = caster.getName().getString();
        String sentence = spoken(words);

        // The first pass covers players in the caster's own level within 32 blocks, the caster
        // included.
        for (ServerPlayer listener : level.players()) {
            if (listener.distanceToSqr(caster) > EARSHOT * EARSHOT) continue;
            listener.sendSystemMessage(heard(name, sentence, listener == caster));
        }

        // At sequence 0 or 1 a second pass goes over every online player in every dimension.
        if (sequence <= CARRIES_TO_LISTENERS) {
            MinecraftServer server = level.getServer();
            for (ServerPlayer listener : server.getPlayerList().getPlayers()) {
                // This skips players already told in the first pass; the level comparison keeps
                // distances from being measured across dimensions.
                if (listener.level() == level && listener.distanceToSqr(caster) <= EARSHOT * EARSHOT) continue;
                if (BeyonderUtil.isAbilityToggledOn(listener, ItemInit.LISTENING.get())) continue;
                if (!BeyonderUtil.canUseAbility(listener, ItemInit.LISTENING.get())) continue;
                listener.sendSystemMessage(heard(name, sentence, listener == caster));
            }
        }

        level.playSound(null, caster.blockPosition(), SoundEvents.EVOKER_PREPARE_ATTACK,
                SoundSource.PLAYERS, 1.0f, 0.5f);
    }

    /// The caster reads their own words in italics; everyone else sees them obfuscated.
    private static Component heard(String name, String sentence, boolean theirOwn) {
        return theirOwn
                ? Component.literal("<" + name + "> " + sentence)
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC)
                : Component.literal("<" + name + "> ").withStyle(ChatFormatting.DARK_RED)
                .append(Component.literal(sentence).withStyle(ChatFormatting.DARK_RED, ChatFormatting.OBFUSCATED));
    }

    /// Builds a random sentence the caster can afford: up to three shuffled afflictions,
    /// sometimes with Deeply after the first.
    public static List<ProfaneWord> improvise(LivingEntity caster) {
        int sequence = BeyonderUtil.getSequence(caster);
        int budget = budgetFor(sequence);
        int maxWords = maxWordsFor(sequence);

        List<ProfaneWord> afflictions = new ArrayList<>();
        // Only the afflictions among the words availableAt returns are candidates; grammar is
        // added separately below.
        for (ProfaneWord word : ProfaneWord.availableAt(sequence))
            if (word.isAffliction()) afflictions.add(word);
        Collections.shuffle(afflictions);

        List<ProfaneWord> sentence = new ArrayList<>();
        int cost = 0;
        for (ProfaneWord word : afflictions) {
            // At most three afflictions, and never more than maxWords minus one, so there is room
            // for Deeply. A word too costly for the remaining budget is skipped and cheaper ones
            // are still tried.
            if (sentence.size() >= Math.min(3, maxWords - 1)) break;
            if (cost + word.potency() <= budget) {
                sentence.add(word);
                cost += word.potency();
            }
        }
        // An empty list comes back when nothing is affordable, and problemWith would refuse it if
        // it were spoken.
        if (sentence.isEmpty()) return sentence;

        // On a coin flip, Deeply goes in at index 1, straight after the first affliction, so it
        // multiplies that one.
        if (cost + ProfaneWord.DEEPLY.potency() <= budget && caster.getRandom().nextBoolean())
            sentence.add(1, ProfaneWord.DEEPLY);
        return sentence;
    }

    /**
     * Puts the sentence on the victim, replacing any earlier one, and applies its immediate effects.
     */
    public static void apply(LivingEntity victim, @Nullable LivingEntity owner,
                             List<ProfaneWord> words, float power, int duration) {
        Map<ProfaneWord, Float> strengths = strengths(words);
        EnumSet<Phrase> phrases = phrasesIn(words);

        CompoundTag spoken = new CompoundTag();
        // Each entry maps an affliction's id to its strength, so tick can read strengths with
        // getFloat.
        for (Map.Entry<ProfaneWord, Float> entry : strengths.entrySet())
            spoken.putFloat(entry.getKey().id(), entry.getValue());

        CompoundTag tag = victim.getPersistentData();
        // put replaces the whole previous sentence compound, so afflictions from an earlier
        // sentence do not linger.
        tag.put(SENTENCE, spoken);
        tag.putInt(TIMER, duration);
        // closeEyes also removes EYES_OWNER and SEARED, so the Defile owner must be written after
        // this call, as it is below.
        closeEyes(victim); // a new sentence resets the eyes
        tag.putFloat(POWER, Math.max(1.0f, power));

        StringBuilder phraseIds = new StringBuilder();
        // Every name is followed by a comma, for example "SPOILED_BLOOD,".
        for (Phrase phrase : phrases) phraseIds.append(phrase.name()).append(',');
        tag.putString(PHRASES, phraseIds.toString());

        if (owner != null) {
            tag.putUUID(OWNER, owner.getUUID());
            // The eyes feed whoever spoke Defile
            if (strengths.getOrDefault(ProfaneWord.DEFILE, 0f) > 0) tag.putUUID(EYES_OWNER, owner.getUUID());
        }
        // storeSpread removes any older spread data when this sentence has no Everywhere or
        // Uncontrollably.
        storeSpread(tag, words, duration);

        float bleed = strengths.getOrDefault(ProfaneWord.BLEED, 0f);
        // The bleeding level is the rounded strength plus one for Spoiled Blood: BLEED, DEEPLY,
        // ROT gives 1.5, which rounds to 2, and then 3 with the phrase.
        if (bleed > 0)
            BeyonderUtil.applyBleeding(victim, duration, Math.round(bleed) + (phrases.contains(Phrase.SPOILED_BLOOD) ? 1 : 0));

        float silence = strengths.getOrDefault(ProfaneWord.SILENCE, 0f);
        // Silence needs a known owner, because the seal is made under the owner's sequence. It
        // lasts 100 ticks per point of strength, capped at the duration: strength 1.5 gives 150
        // ticks.
        if (silence > 0 && owner != null
                && !BeyonderUtil.currentPathwayAndSequenceMatchesNoException(victim,
                BeyonderClassInit.APPRENTICE.get(), 1)) { // Apprentice sequence 1 cannot be silenced
            SealedUtils.seal(victim, owner, BeyonderUtil.getSequence(owner),
                    Math.min(duration, Math.round(100 * silence)),
                    ABILITIES_SEAL_TYPES.ALL, null, false, null, SEAL_TYPES.PROFANE_WORD);
        }

        // The larger of the old and new values is kept, so a shorter new sentence does not cut
        // short an alone timer already running.
        if (strengths.containsKey(ProfaneWord.SEVER))
            tag.putInt("profaneAloneTimer", Math.max(tag.getInt("profaneAloneTimer"), duration));
        if (phrases.contains(Phrase.MUTE_PENITENT))
            BeyonderUtil.applyStun(victim, 60);

        // Each burst runs after the NBT is written, so effects such as openEyes work on the state
        // this sentence just set.
        for (ProfaneWord burst : burstsIn(words))
            land(victim, owner, burst, strengths.getOrDefault(burst, 1.0f), power);

        ProfaneTwists.ensureAfflictionLoop(victim);

        // Particles and sound are sent only through a ServerLevel, so a client-side call shows
        // neither.
        if (victim.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.ENCHANT, victim.getX(),
                    victim.getY() + victim.getBbHeight() / 2.0f, victim.getZ(), 100, 0.5, 0.9, 0.5, 1.5);
            serverLevel.playSound(null, victim.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE,
                    SoundSource.PLAYERS, 1.2f, 0.3f);
        }
    }

    /**
     * The immediate effect of an affliction followed by Now.
     */
    private static void land(LivingEntity victim, @Nullable LivingEntity owner,
                             ProfaneWord word, float strength, float power) {
        // Burst sizes grow with strength. Defile opens 10 eyes per point of strength. Rot deals
        // power × 3 × strength, so power 4 at strength 1.5 deals 18. Sink adds 15 depravity per
        // point of strength.
        switch (word) {
            case DEFILE -> openEyes(victim, Math.round(10 * strength));
            case ROT -> victim.hurt(rotSource(victim, owner), power * 3.0f * strength);
            case SINK -> ProfaneDepravity.add(victim, owner, Math.round(15 * strength));
            case TAINT -> {
                BeyonderClass pathway = BeyonderUtil.getPathway(victim);
                if (pathway != null)
                    BeyonderUtil.addCorruption(victim, pathway,
                            Math.max(1, Math.round(BeyonderUtil.getMaxCorruption(victim) * 0.1f * strength)));
            }
            // Drain takes 5% of maximum spirituality per point of strength, at least 1: a maximum
            // of 2000 at strength 2 takes 200.
            case DRAIN -> BeyonderUtil.useSpirituality(victim,
                    Math.max(1, Math.round(BeyonderUtil.getMaxSpirituality(victim) * 0.05f * strength)));
            case KNEEL -> BeyonderUtil.applyStun(victim, 40);
            case BLIND -> BeyonderUtil.applyMobEffect(victim, MobEffects.DARKNESS, 200, 0, false, false);
            case WITHER -> BeyonderUtil.applyMobEffect(victim, MobEffects.WITHER, 100, 1, false, false);
            case MISFORTUNE -> misfortune(victim);
            case AGGRESSION -> provoke(victim, AGGRESSION_BURST_RADIUS);
            default -> {
            } // other words have no burst
        }
    }

    /// Magic damage credited to the owner when known.
    private static DamageSource rotSource(LivingEntity victim, @Nullable LivingEntity owner) {
        // Without an owner, the damage falls back to the victim's own plain magic source.
        return owner != null ? BeyonderUtil.magicSource(owner, victim) : victim.damageSources().magic();
    }


    /// Runs the sentence on the victim each tick; returns whether a sentence or open eyes are still active.
    public static boolean tick(LivingEntity victim) {
        CompoundTag tag = victim.getPersistentData();
        // Without a sentence the victim may still have open eyes, which orphanedEyes keeps
        // running.
        if (!tag.contains(SENTENCE)) return orphanedEyes(victim, tag);

        int timer = tag.getInt(TIMER);
        if (timer <= 0) {
            clear(victim);
            return false;
        }
        tag.putInt(TIMER, timer - 1);

        CompoundTag spoken = tag.getCompound(SENTENCE);
        String phrases = tag.getString(PHRASES);
        float power = tag.getFloat(POWER);
        // Every schedule below runs on the victim's own tickCount, so each victim pulses on its
        // own rhythm.
        int tick = victim.tickCount;

        // The owner is only looked up on the ticks that use it
        LivingEntity owner = null;
        // On other ticks owner stays null; every effect below that uses the owner sits inside a
        // tick % 20 block.
        if (tick % 20 == 0 && tag.hasUUID(OWNER)) owner = findAnywhere(victim, tag.getUUID(OWNER));

        float misfortune = spoken.getFloat(ProfaneWord.MISFORTUNE.id());
        if (misfortune > 0 && tick % Math.max(10, Math.round(MISFORTUNE_INTERVAL / misfortune)) == 0)
            misfortune(victim);

        float defile = spoken.getFloat(ProfaneWord.DEFILE.id());
        // Defile runs the eye update on every tick, so eyes can open as often as once per tick.
        if (defile > 0) eyes(victim, tick, defile, true);

        if (tick % 20 == 0) {
            // Aggression
            float aggression = spoken.getFloat(ProfaneWord.AGGRESSION.id());
            if (aggression > 0) provoke(victim, AGGRESSION_RADIUS * Math.min(1.5f, aggression));
            // Spreading runs once per second; infect skips anyone who already carries a sentence,
            // so repeated calls do not restart theirs.
            if (tag.contains(SPREAD)) spread(victim, owner, tag.getCompound(SPREAD), power);
        }

        if (tick % 20 == 0) {
            float rot = spoken.getFloat(ProfaneWord.ROT.id());
            // Rot damage per second is power × 0.5 × strength, with a factor of 1.25 under Rotting
            // Wound: power 4 at strength 1 deals 2, or 2.5 with the phrase.
            if (rot > 0)
                victim.hurt(rotSource(victim, owner),
                        power * 0.5f * rot * (phrases.contains(Phrase.ROTTING_WOUND.name()) ? 1.25f : 1.0f));

            float sink = spoken.getFloat(ProfaneWord.SINK.id());
            if (sink > 0) {
                float fall = phrases.contains(Phrase.FALL_FROM_GRACE.name()) ? 2.0f : 1.0f;
                float alone = phrases.contains(Phrase.ABANDONED.name()) ? 1.5f : 1.0f;
                // SEVER, SINK, TAINT forms both Abandoned and Fall from Grace, so strength 1 gives
                // 2 × 2 × 1.5 = 6 depravity per second.
                ProfaneDepravity.add(victim, owner, Math.max(1, Math.round(2.0f * sink * fall * alone)));
            }

            float drain = spoken.getFloat(ProfaneWord.DRAIN.id());
            if (drain > 0) {
                float hollow = phrases.contains(Phrase.HOLLOWED.name()) ? 2.0f : 1.0f;
                // Drain takes 0.5% of maximum spirituality per second per point of strength,
                // doubled by Hollowed: a maximum of 1000 at strength 1 with the phrase takes 10.
                BeyonderUtil.useSpirituality(victim,
                        Math.max(1, Math.round(BeyonderUtil.getMaxSpirituality(victim) * 0.005f * drain * hollow)));
            }
            // Eyes feed once per second, using the owner looked up on this tick.
            if (defile > 0) feedEyes(victim, owner);
        }

        if (tick % 40 == 0) {
            float kneel = spoken.getFloat(ProfaneWord.KNEEL.id());
            // The 60-tick slowness is renewed every 40 ticks, so it never lapses; its amplifier is
            // 4 when strength is above 1, otherwise 3.
            if (kneel > 0)
                BeyonderUtil.applyMobEffect(victim, MobEffects.MOVEMENT_SLOWDOWN, 60, kneel > 1 ? 4 : 3, false, false);

            if (spoken.getFloat(ProfaneWord.BLIND.id()) > 0) {
                BeyonderUtil.applyMobEffect(victim, MobEffects.BLINDNESS, 60, 0, false, false);
                if (phrases.contains(Phrase.VISCOUS_DARK.name()))
                    BeyonderUtil.applyMobEffect(victim, MobEffects.CONFUSION, 100, 0, false, false);
            }

            float taint = spoken.getFloat(ProfaneWord.TAINT.id());
            if (taint > 0) {
                BeyonderClass pathway = BeyonderUtil.getPathway(victim);
                // Taint adds 2 corruption per 40 ticks per point of strength, doubled by Fall from
                // Grace; a victim with no pathway is skipped.
                if (pathway != null)
                    BeyonderUtil.addCorruption(victim, pathway,
                            Math.max(1, Math.round(2.0f * taint * (phrases.contains(Phrase.FALL_FROM_GRACE.name()) ? 2 : 1))));
            }

            float wither = spoken.getFloat(ProfaneWord.WITHER.id());
            if (wither > 0)
                BeyonderUtil.applyMobEffect(victim, MobEffects.WEAKNESS, 60, wither > 1 ? 1 : 0, false, false);
        }

        // Ambient particles every 10 ticks mark the victim as sentenced.
        if (tick % 10 == 0 && victim.level() instanceof ServerLevel serverLevel)
            serverLevel.sendParticles(ParticleTypes.ENCHANT, victim.getX(),
                    victim.getY() + victim.getBbHeight() + 0.2, victim.getZ(), 3, 0.3, 0.1, 0.3, 0.8);

        return true;
    }

    /**
     * Healing is halved while Fester is in an unexpired sentence, and cancelled outright when the
     * sentence also formed Rotting Wound.
     */
    public static void onHeal(LivingHealEvent event) {
        LivingEntity victim = event.getEntity();
        CompoundTag tag = victim.getPersistentData();
        if (victim.level().isClientSide() || !tag.contains(SENTENCE) || tag.getInt(TIMER) <= 0) return;
        if (tag.getCompound(SENTENCE).getFloat(ProfaneWord.FESTER.id()) <= 0) return;
        if (tag.getString(PHRASES).contains(Phrase.ROTTING_WOUND.name())) event.setCanceled(true);
        else event.setAmount(event.getAmount() * 0.5f);
    }


    // Ability multiplier under Wither and Weaken; when increases is set, the inverse is returned.
    public static float abilityMultiplier(LivingEntity living, boolean increases) {
        // A missing or expired sentence leaves abilities at 1.0 no matter the increases flag.
        CompoundTag tag = living.getPersistentData();
        if (!tag.contains(SENTENCE) || tag.getInt(TIMER) <= 0) return 1.0f;
        CompoundTag spoken = tag.getCompound(SENTENCE);
        float wither = spoken.getFloat(ProfaneWord.WITHER.id());
        float weaken = spoken.getFloat(ProfaneWord.WEAKEN.id());
        if (wither <= 0 && weaken <= 0) return 1.0f;

        float multiplier = 1.0f;
        if (wither > 0) {
            // Trace: Wither at strength 1 with Hollowed gives 0.75 - 0.1 = 0.65, and Weaken at 2
            // then gives 0.65 × 0.5 = 0.325; with increases set, the result is about 3.08.
            multiplier = wither > 1 ? 0.6f : 0.75f;
            if (tag.getString(PHRASES).contains(Phrase.HOLLOWED.name())) multiplier -= 0.1f;
        }
        if (weaken > 0) multiplier *= weaken > 1 ? 0.5f : 0.65f;
        return increases ? 1.0f / multiplier : multiplier;
    }

    // Removes the sentence
    public static void clear(LivingEntity victim) {
        // Closing the eyes first syncs a count of 0 to clients and also removes the searing and
        // eye-owner keys. The profaneAloneTimer key is left in place.
        closeEyes(victim);
        CompoundTag tag = victim.getPersistentData();
        tag.remove(SENTENCE);
        tag.remove(TIMER);
        tag.remove(POWER);
        tag.remove(OWNER);
        tag.remove(PHRASES);
        tag.remove(SPREAD);
    }

    // The Eyes ======

    /// Opens eyes over time while opening; fire or searing closes them instead.
    private static void eyes(LivingEntity victim, int tick, float strength, boolean opening) {
        CompoundTag tag = victim.getPersistentData();
        int open = tag.getInt(EYES);
        int seared = tag.getInt(SEARED);
        // Searing counts down one tick per eyes call, whether or not any eye is open.
        if (seared > 0) tag.putInt(SEARED, seared - 1);

        // Fire or searing wins over opening: one eye closes every 10 ticks until none remain.
        if (victim.isOnFire() || seared > 0) {
            if (open > 0 && tick % 10 == 0) open--;
        } else if (opening) {
            // An eye opens every round(4 / strength) ticks, never less than one: strength 1 gives
            // 4 ticks, 1.5 gives 3, and strength 5 or more gives every tick.
            if (tick % Math.max(1, Math.round(4 / strength)) == 0) open++;
        } else if (open > 0 && tick % 20 == 0) {
            // Without a sentence to hold them open, one eye closes every 20 ticks.
            open--;
        }
        // On every tenth tick the count is resent even if it has not changed, as long as eyes are
        // open.
        setEyes(victim, tag, open, tick % 10 == 0);
    }

    /// Sears open eyes for the given seconds, at most ten.
    public static void scorchEyes(LivingEntity victim, int seconds) {
        if (seconds <= 0 || victim.level().isClientSide()) return;
        CompoundTag tag = victim.getPersistentData();
        if (tag.getInt(EYES) <= 0) return;
        // Seconds become ticks, capped at 200; the longer of the existing and new searing is kept.
        tag.putInt(SEARED, Math.max(tag.getInt(SEARED), Math.min(seconds * 20, 200)));
    }

    /// Eyes left open after the sentence ended keep closing slowly and feeding.
    /// Returns true while any are open.
    private static boolean orphanedEyes(LivingEntity victim, CompoundTag tag) {
        // With no eye open, any leftover eye keys are removed so this entity stops being handled
        // here.
        if (tag.getInt(EYES) <= 0) {
            if (tag.contains(EYES) || tag.contains(SEARED) || tag.contains(EYES_OWNER))
                cureEyes(victim);
            return false;
        }

        int tick = victim.tickCount;
        // Opening is false, so orphaned eyes never grow; they close slowly, and faster while on fire or seared.
        eyes(victim, tick, 1.0f, false);
        if (tick % 20 == 0)
            feedEyes(victim, tag.hasUUID(EYES_OWNER) ? findAnywhere(victim, tag.getUUID(EYES_OWNER)) : null);
        return true;
    }

    /// Closes the eyes, even while a sentence is still active.
    public static void cureEyes(@Nullable LivingEntity victim) {
        if (victim == null || victim.level().isClientSide()) return;
        closeEyes(victim);
    }

    private static void openEyes(LivingEntity victim, int count) {
        CompoundTag tag = victim.getPersistentData();
        // At least one eye opens, even when the rounded count is zero or negative.
        setEyes(victim, tag, tag.getInt(EYES) + Math.max(1, count), true);
    }

    private static void closeEyes(LivingEntity victim) {
        CompoundTag tag = victim.getPersistentData();
        tag.remove(SEARED);
        tag.remove(EYES_OWNER);
        // Zero is broadcast only when the key existed, so entities that never had eyes send no
        // packet.
        if (tag.contains(EYES)) {
            tag.remove(EYES);
            broadcastEyes(victim, 0);
        }
    }

    /**
     * Stores the eye count and syncs it when it changed, or when asked to while any are open.
     */
    private static void setEyes(LivingEntity victim, CompoundTag tag, int open, boolean tell) {
        int was = tag.getInt(EYES);
        // An unchanged count is skipped unless a resend was asked for while eyes are open; a drop
        // to zero differs from the old value and so is always sent.
        if (open == was && (!tell || open <= 0)) return;
        tag.putInt(EYES, open);
        broadcastEyes(victim, open);
    }

    /// Syncs the eye count to tracking players and the victim.
    private static void broadcastEyes(LivingEntity victim, int open) {
        if (victim.level().isClientSide()) return;
        SyncProfaneEyesS2C message = new SyncProfaneEyesS2C(victim.getUUID(), open);
        LOTMNetworkHandler.sendToTracking(victim, message);
        // A player victim also gets the message directly, so the victim's own client learns its
        // eye count.
        if (victim instanceof ServerPlayer player) LOTMNetworkHandler.sendToPlayer(message, player);
    }

    /// Each open eye hurts the victim and takes spirituality, which feeds the owner.
    private static void feedEyes(LivingEntity victim, @Nullable LivingEntity owner) {
        int open = victim.getPersistentData().getInt(EYES);
        if (open <= 0) return;
        // The owner is only fed when not separated from the victim by the shadow world
        boolean fed = owner != null && owner.isAlive() && !ShadowWorld.separated(owner, victim);
        // Damage equals the open eye count, and the owner heals the same amount only if the hurt
        // landed: 10 eyes deal 10 and heal 10.
        if (victim.hurt(rotSource(victim, owner), open) && fed) owner.heal(open);
        // 50 spirituality per eye, capped at what the victim has: 10 eyes take up to 500.
        int taken = Math.min(BeyonderUtil.getSpirituality(victim), open * 50);
        if (taken > 0) {
            BeyonderUtil.useSpirituality(victim, taken);
            if (fed) BeyonderUtil.addSpirituality(owner, taken);
        }
    }

    // ===== Effect ===========
    /// Applies one random misfortune.
    private static void misfortune(LivingEntity victim) {
        CompoundTag tag = victim.getPersistentData();
        // Ten outcomes; default handles the roll of 9.
        switch (victim.getRandom().nextInt(10)) {
            case 0 -> CorruptionAndLuckHandler.setLuckLightningLOTM(victim, tag, 2);
            case 1 -> CorruptionAndLuckHandler.setLuckParalysis(victim, tag, 2);
            case 2 -> CorruptionAndLuckHandler.setLuckUnequipArmor(victim, tag, 2);
            case 3 -> CorruptionAndLuckHandler.setLuckLightningMC(victim, tag, 2);
            case 4 -> CorruptionAndLuckHandler.setLuckPoison(victim, tag, 2);
            case 5 -> CorruptionAndLuckHandler.setLuckStone(victim, tag, 2);
            // These two are raised by one each time, up to 2; the other outcomes set their level
            // straight to 2.
            case 6 -> CorruptionAndLuckHandler.setCantUseAbility(victim, tag,
                    Math.min(2, CorruptionAndLuckHandler.getCantUseAbility(tag) + 1));
            case 7 -> CorruptionAndLuckHandler.setLuckDoubleDamage(victim, tag,
                    Math.min(2, CorruptionAndLuckHandler.getLuckDoubleDamage(tag) + 1));
            case 8 -> CorruptionAndLuckHandler.setCalamityGroundTremor(victim, tag, 2);
            default -> CorruptionAndLuckHandler.setCalamityBreeze(victim, tag, 2);
        }
    }

    /// Turns nearby mobs that are not allied with the victim against it.
    private static void provoke(LivingEntity victim, double radius) {
        double radiusSqr = radius * radius;
        // Mobs already targeting the victim, dead mobs and the victim itself are filtered out
        // before the ally check.
        List<Mob> hostiles = BeyonderUtil.getEntitiesNearby(victim, Mob.class, radius,
                mob -> mob != victim && mob.isAlive() && mob.getTarget() != victim
                        && mob.distanceToSqr(victim) <= radiusSqr);
        for (Mob mob : hostiles)
            if (!BeyonderUtil.areAllies(mob, victim)) ProfaneTwists.turnOn(mob, victim);
    }

    // ===== Spreading =========
    /// Stores the words passed on by Everywhere or Uncontrollably, without the closing words,
    /// for a shorter duration.
    private static void storeSpread(CompoundTag tag, List<ProfaneWord> words, int duration) {
        boolean everywhere = words.contains(ProfaneWord.EVERYWHERE);
        boolean uncontrollably = words.contains(ProfaneWord.UNCONTROLLABLY);

        int spreadDuration = duration - SPREAD_SHORTFALL;
        // Spreading is stored only with Everywhere or Uncontrollably and when more than 100 ticks
        // remain after the shortfall.
        if ((!everywhere && !uncontrollably) || spreadDuration <= 0) {
            tag.remove(SPREAD);
            return;
        }
        List<ProfaneWord> passed = new ArrayList<>();
        // Dropping the closing words means an infected victim's own storeSpread finds no
        // Everywhere or Uncontrollably, so a spread copy does not spread again.
        for (ProfaneWord word : words)
            if (!word.closesSentence()) passed.add(word);

        CompoundTag spread = new CompoundTag();
        // The words are stored as text with join and read back with parse in spread.
        spread.putString("words", ProfaneWord.join(passed));
        spread.putInt("duration", spreadDuration);
        spread.putBoolean("everywhere", everywhere);
        spread.putBoolean("uncontrollably", uncontrollably);
        tag.put(SPREAD, spread);
    }

    /// Everywhere infects those nearby; Uncontrollably infects mutual allies wherever they are.
    private static void spread(LivingEntity victim, @Nullable LivingEntity owner, CompoundTag spread, float power) {
        List<ProfaneWord> words = ProfaneWord.parse(spread.getString("words"));
        int duration = spread.getInt("duration");
        // Nothing spreads on the client, with an empty word list, or with no duration left.
        if (words.isEmpty() || duration <= 0 || !(victim.level() instanceof ServerLevel level)) return;

        if (spread.getBoolean("everywhere")) {
            double radiusSqr = EVERYWHERE_RADIUS * EVERYWHERE_RADIUS;
            List<LivingEntity> nearby = BeyonderUtil.getEntitiesNearby(victim, LivingEntity.class, EVERYWHERE_RADIUS,
                    living -> living != victim && living.distanceToSqr(victim) <= radiusSqr);
            for (LivingEntity living : nearby) infect(living, owner, words, power, duration);
        }
        if (spread.getBoolean("uncontrollably")) {
            PlayerAllyData allyData = PlayerAllyData.get(level);
            for (UUID allyId : allyData.getAllies(victim.getUUID())) {
                // Only mutual allies count: the victim must also appear in the ally's own list.
                if (!allyData.getAllies(allyId).contains(victim.getUUID())) continue;
                // The ally is looked up in any dimension, so Uncontrollably reaches allies who are
                // far away.
                LivingEntity ally = findAnywhere(victim, allyId);
                if (ally != null) infect(ally, owner, words, power, duration);
            }
        }
    }

    private static void infect(LivingEntity listener, @Nullable LivingEntity owner,
                               List<ProfaneWord> words, float power, int duration) {
        // Infection skips the owner, dead entities, spectators, anyone already sentenced and
        // anyone allied with the owner.
        if (listener == owner || !listener.isAlive() || listener.isSpectator()) return;
        if (listener.getPersistentData().contains(SENTENCE)) return;
        if (owner != null && BeyonderUtil.areAllies(owner, listener)) return;
        // The infected entity gets the reduced spread duration and the original power, and apply
        // writes its own owner and spread data.
        apply(listener, owner, words, power, duration);
    }

    /// Finds a living entity by UUID in any dimension.
    @Nullable
    private static LivingEntity findAnywhere(LivingEntity from, UUID uuid) {
        if (!(from.level() instanceof ServerLevel level)) return null;
        MinecraftServer server = level.getServer();
        // Online players are checked first through the player list; other entities are then
        // searched level by level.
        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
        if (player != null) return player;
        for (ServerLevel other : server.getAllLevels())
            if (other.getEntity(uuid) instanceof LivingEntity living) return living;
        return null;
    }

    private static void tell(LivingEntity caster, Component message) {
        // The message shows on the player's action bar; non-player casters get nothing.
        if (caster instanceof Player player) player.displayClientMessage(message, true);
    }
}
