package net.prinovan.lotm.util.ProfaneLanguage;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.prinovan.lotm.capabilities.honorific_name.HonorificUtils;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * The Profane Language voice.
 *
 * <p>The holder's honorific name lines, recited in order, are each held for
 * {@link #LINE_HOLD_TICKS}. While lines are held, the fraction held
 * ({@link #honorificFraction}) slowly restores health and spirituality,
 * shortens ability cooldowns and shows a small aura.
 *
 * <p>"I am ..." statements light one of four timed words:
 * <ul>
 *   <li><b>Strong</b> - 1.25x ability multiplier (0.8x on the other side)
 *       and double melee damage.</li>
 *   <li><b>Unbreakable</b> - 30% less damage taken.</li>
 *   <li><b>Swift</b> - 1.5x flight speed.</li>
 *   <li><b>Whole</b> - clears bleeding, no-regeneration, confusion, poison
 *       and wither, grants regeneration X, and wards against confusion,
 *       poison and wither for {@link #WHOLE_WARD_TICKS}.</li>
 * </ul>
 */
public final class ProfaneVoice {

    /** Remaining ticks of each held line - counts down to expiry. */
    public static final String HONORIFIC_SPOKEN = "profaneHonorificSpoken";

    /** The four words, by tag. */
    public static final String STRONG = "profaneVoiceStrong";
    public static final String UNBREAKABLE = "profaneVoiceUnbreakable";
    public static final String SWIFT = "profaneVoiceSwift";
    public static final String WHOLE = "profaneVoiceWhole";
    public static final String WHOLE_WARD = "profaneVoiceWholeWard";

    /** Ticks a word stays live, and until it may be spoken again. */
    public static final int WORD_TICKS = 400;
    public static final int WORD_COOLDOWN_TICKS = 1200;

    /**
     * How long one spoken line is held ({@link #HONORIFIC_SPOKEN} = 1 minute).
     */
    public static final int LINE_HOLD_TICKS = 60 * 20;

    /** Ticks the Whole ward lasts (30 seconds). */
    public static final int WHOLE_WARD_TICKS = 600;

    /** Honorific reserve swing, at the fraction of all lines held. */
    private static final float FULL_REGENERATION = 0.02f;
    private static final float FULL_SPIRITUALITY = 0.02f;
    private static final float FULL_COOLDOWN_REDUCTION = 0.40f;
    private static final float STRONG_ABILITY = 1.25f;
    private static final float STRONG_MELEE = 2.00f;
    private static final float UNBREAKABLE_DAMAGE_TAKEN = 0.70f;
    private static final float SWIFT_FLIGHT = 1.50f;
    // Amplifier 9 = regeneration level X.
    private static final int WHOLE_REGENERATION_AMPLIFIER = 9;

    private static final Pattern IAM = Pattern.compile("\\b(?:i am|i'm|im|i m)\\b\\s*(.*)");

    private static final String COOLDOWN = "Cooldown";

    private static final String[] WORDS = {STRONG, UNBREAKABLE, SWIFT, WHOLE};

    private ProfaneVoice() {
    }

    /**
     * The holder's own chat - scanned for an honorific line and for a word
     * recited as a simple "I am ..." statement.
     */
    public static void onOwnChat(LivingEntity speaker, String raw) {
        if (speaker.level().isClientSide()) {
            return;
        }
        if (!BeyonderUtil.canUseAbility(speaker, (Item) ItemInit.PROFANE_LANGUAGE.get())) {
            return;
        }
        String text = raw.toLowerCase(Locale.ROOT).replace('’', '\'');
        // The honorific line is checked before the word, so one message can both claim a line and
        // light a word.
        creditHonorificLine(speaker, text);
        String word = wordFor(text);
        if (word == null) {
            return;
        }
        speak(speaker, word);
    }

    /**
     * Credits an honorific line named in {@code text} and puts it on a
     * {@link #LINE_HOLD_TICKS} clock; naming a held line again renews it.
     * Messages are shown on every hearing, particles and sound only on a
     * fresh claim.
     *
     * <p>A line is claimed only in its <b>order on the list</b>: line N has
     * to be held before line N+1 can be. A line named out of turn gets a
     * hint toward the line that is wanted instead.
     */
    private static void creditHonorificLine(LivingEntity speaker, String text) {
        List<String> lines = HonorificUtils.getLines(speaker);
        if (lines.isEmpty()) {
            return;
        }
        String said = normalise(text);
        CompoundTag data = speaker.getPersistentData();
        int[] spoken = data.getIntArray(HONORIFIC_SPOKEN);
        // A length mismatch drops every held timer, so adding or removing a line resets all
        // progress rather than misaligning indices.
        if (spoken.length != lines.size()) {
            // No record yet, or the list has changed length: start afresh.
            spoken = new int[lines.size()];
        }
        int credit = -1;
        boolean named = false;
        for (int i = 0; i < lines.size(); i++) {
            if (names(said, normalise(lines.get(i)))) {
                named = true;
                // Line 0 is always claimable, later ones only while the line
                // before is held. An unheld claimable line is preferred over
                // one that is already held.
                boolean inOrder = i == 0 || spoken[i - 1] > 0;
                // When several lines match, the last in-order unheld one wins; a held match is
                // replaced only by an unheld one, so a repeat never shadows a fresh claim.
                if (inOrder && (credit < 0 || (spoken[credit] > 0 && spoken[i] <= 0))) {
                    credit = i;
                }
            }
        }
        if (credit < 0) {
            // Only players get the hint; other speakers naming a line out of turn are silently
            // ignored.
            if (named && speaker instanceof Player player) {
                // Named, but out of turn - hint at the line now wanted.
                player.displayClientMessage(Component.literal(
                                "Your name must be recited in order - next is line "
                                        + (nextLine(spoken) + 1) + ".")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }
        // Read before the overwrite below, since afterwards every credited slot is positive.
        boolean fresh = spoken[credit] <= 0;
        // Record (or renew) the line and put it on the one-minute clock.
        spoken[credit] = LINE_HOLD_TICKS;
        data.putIntArray(HONORIFIC_SPOKEN, spoken);
        // Every claim re-enters the loop, because the loop removes itself once nothing is counting
        // down.
        ensureLoop(speaker);
        int held = linesHeld(spoken);
        if (speaker instanceof Player player) {
            int next = nextLine(spoken);
            // Example: 2 of 3 held with line 3 unheld shows "2/3 - 67%  (next: line 3)"; when all
            // are held the "next" part is left off.
            player.displayClientMessage(Component.literal(
                            "Honorific name " + held + "/" + spoken.length
                                    + " - " + Math.round(100f * held / spoken.length) + "%"
                                    + (next < spoken.length
                                    ? "  (next: line " + (next + 1) + ")" : ""))
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
        if (fresh && speaker.level() instanceof ServerLevel level) {
            // A fresh claim celebrates - renewals stay quiet past the message.
            level.sendParticles(ParticleTypes.ENCHANT,
                    speaker.getX(), speaker.getY() + speaker.getBbHeight() / 2.0f,
                    speaker.getZ(), 30, 0.5, 0.8, 0.5, 1.0);
            level.playSound(null, speaker.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS,
                    1.0f, 0.5f + 0.15f * held);
        }
    }

    /** Which word an "I am ..." statement lights, or null. */
    @Nullable
    private static String wordFor(String text) {
        Matcher matcher = IAM.matcher(text);
        if (!matcher.find()) {
            return null;
        }

        String rest = matcher.group(1).trim();
        if (rest.startsWith("not ")) {
            return null;
        }

        // Strong is tested first, so a phrase that also matches a later list still lights Strong.
        if ("strong".equals(ProfaneUtterances.identityFlavour(rest))) {
            return STRONG;
        }
        if (ProfaneUtterances.matchesAny(rest,
                "unbreakable", "untouchable", "invulnerable",
                "unharmed", "unhurt", "fine", "safe", "okay", "ok",
                "alright", "all right", "a wall", "armored", "armoured")) {
            return UNBREAKABLE;
        }
        if (ProfaneUtterances.matchesAny(rest,
                "swift", "fast", "faster", "the fastest", "quick", "quicker",
                "rested", "awake", "tireless", "full of energy")) {
            return SWIFT;
        }
        if (ProfaneUtterances.matchesAny(rest,
                "whole", "healthy", "well", "healed", "healing", "cured",
                "clean", "pure")) {
            return WHOLE;
        }
        return null;
    }

    /** Lights a word unless it is still cooling down. */
    private static void speak(LivingEntity speaker, String word) {
        CompoundTag data = speaker.getPersistentData();
        // Cooldown outlasts the word: 1200 ticks against 400, so a word is dark for 800 ticks
        // before it can be renewed.
        if (data.getInt(word + COOLDOWN) > 0) {
            return;
        }
        data.putInt(word, WORD_TICKS);
        data.putInt(word + COOLDOWN, WORD_COOLDOWN_TICKS);
        if (WHOLE.equals(word)) {
            // Whole: cleanse the ailments now and start the ward against them.
            data.putInt("LOTMBleeding", 0);
            data.putInt("LOTMNoRegeneration", 0);
            speaker.removeEffect(MobEffects.CONFUSION);
            speaker.removeEffect(MobEffects.POISON);
            speaker.removeEffect(MobEffects.WITHER);
            // The ward is 600 ticks, longer than the 400-tick word, so protection outlives the
            // regeneration.
            data.putInt(WHOLE_WARD, WHOLE_WARD_TICKS);
            // Regeneration X for as long as the word lasts.
            BeyonderUtil.applyMobEffect(speaker, MobEffects.REGENERATION,
                    WORD_TICKS, WHOLE_REGENERATION_AMPLIFIER, false, false);
        }
        ensureLoop(speaker);
        if (speaker instanceof Player player) {
            player.displayClientMessage(Component.literal(
                            "Your words hold: you are " + describe(word) + ".")
                    .withStyle(ChatFormatting.YELLOW), true);
        }
        if (speaker.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.ENCHANT,
                    speaker.getX(), speaker.getY() + speaker.getBbHeight() / 2.0f,
                    speaker.getZ(), 40, 0.5, 0.8, 0.5, 1.0);
            level.playSound(null, speaker.blockPosition(),
                    SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS,
                    0.8f, 0.9f);
        }
    }

    private static String describe(String word) {
        return switch (word) {
            case STRONG -> "strong";
            case UNBREAKABLE -> "unbreakable";
            case SWIFT -> "swift";
            // Anything not matched falls to "whole"; only the four word tags reach here.
            default -> "whole";
        };
    }

    // --- Honorific names ---------------------------------------------------

    /**
     * How many of {@code owner}'s honorific lines are named in
     * {@code lowerText} (already lowercased). 0 for anyone without
     * honorific lines. (A hit is necessary, not sufficient: only the next
     * line in order is claimed.)
     */
    public static int honorificLinesIn(LivingEntity owner, String lowerText) {
        List<String> lines = HonorificUtils.getLines(owner);
        if (lines.isEmpty()) {
            return 0;
        }
        // Apostrophes, commas and the like are ignored: both sides pass
        // through the same normalisation.
        String said = normalise(lowerText);
        int found = 0;
        for (String line : lines) {
            if (names(said, normalise(line))) {
                found++;
            }
        }
        return found;
    }

    /**
     * Whether {@code line} is named in {@code said} (both normalised, see
     * {@link #normalise}): a line of six or more characters may appear
     * anywhere, a shorter one must match outright.
     */
    private static boolean names(String said, String line) {
        if (line.isEmpty()) {
            return false;
        }
        // Short lines need an exact whole-message match so a brief line is not found by accident
        // inside unrelated chat.
        return line.length() >= 6 ? said.contains(line) : said.equals(line);
    }

    /** The index of the first line not held - the line to recite next. */
    private static int nextLine(int[] spoken) {
        for (int i = 0; i < spoken.length; i++) {
            // Zero or negative means expired; tick never takes a slot below zero.
            if (spoken[i] <= 0) {
                return i;
            }
        }
        return spoken.length;
    }

    /**
     * Lowercase text with everything but letters, digits and spaces dropped
     * and runs of whitespace collapsed - the common comparison form.
     */
    public static String normalise(String text) {
        return text.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9 ]", "").replaceAll("\\s+", " ").trim();
    }

    /** How many of the lines are currently held. */
    private static int linesHeld(int[] spoken) {
        int n = 0;
        for (int spokenTick : spoken) {
            if (spokenTick > 0) {
                n++;
            }
        }
        return n;
    }

    /** Lines held / lines owned, 0-1. */
    public static float honorificFraction(LivingEntity living) {
        int[] spoken = living.getPersistentData().getIntArray(HONORIFIC_SPOKEN);
        // An empty or missing array gives 0 instead of dividing by zero.
        return spoken.length == 0 ? 0f : (float) linesHeld(spoken) / spoken.length;
    }

    // --- Multipliers -------------------------------------------------------
    // All read the word tags on each use.

    /** Ability multiplier while Strong is live: 0.8 when {@code increases}, else 1.25. */
    public static float abilityMultiplier(LivingEntity living, boolean increases) {
        if (living.getPersistentData().getInt(STRONG) <= 0) {
            return 1.0f;
        }
        // Note the inversion: increases gives 0.8, otherwise 1.25.
        return increases ? 0.80f : STRONG_ABILITY;
    }

    /** Melee damage multiplier while Strong is live. */
    public static float meleeMultiplier(LivingEntity attacker) {
        return attacker.getPersistentData().getInt(STRONG) > 0 ? STRONG_MELEE : 1.0f;
    }

    /** Damage-taken multiplier while Unbreakable is live. */
    public static float damageTakenMultiplier(LivingEntity victim) {
        return victim.getPersistentData().getInt(UNBREAKABLE) > 0
                ? UNBREAKABLE_DAMAGE_TAKEN : 1.0f;
    }

    /** Flight-speed multiplier while Swift is live. */
    public static float flightMultiplier(LivingEntity living) {
        return living.getPersistentData().getInt(SWIFT) > 0 ? SWIFT_FLIGHT : 1.0f;
    }

    /** Whether the Whole ward is live on {@code living}. */
    public static boolean isWarded(LivingEntity living) {
        return living.getPersistentData().getInt(WHOLE_WARD) > 0;
    }

    // --- Events ------------------------------------------------------------

    /** The Whole ward: confusion, poison and wither cannot be applied. */
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide() || !isWarded(living)) {
            return;
        }
        Holder<MobEffect> effect = event.getEffectInstance().getEffect();
        if (effect == MobEffects.CONFUSION
                || effect == MobEffects.POISON
                || effect == MobEffects.WITHER) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /**
     * Shortens an ability's cooldown by up to {@link #FULL_COOLDOWN_REDUCTION},
     * scaled by the fraction of lines held. Returns {@code ticks} unchanged
     * when no lines are recorded.
     */
    public static int reduceCooldown(LivingEntity living, int ticks) {
        // Non-positive cooldowns pass through untouched, and with no record there is nothing to
        // scale by.
        if (ticks <= 0 || !living.getPersistentData().contains(HONORIFIC_SPOKEN)) {
            return ticks;
        }
        float fraction = honorificFraction(living);
        if (fraction <= 0f) {
            return ticks;
        }
        // Example: 100 ticks with half the lines held gives round(100 * 0.8) = 80; all held gives
        // 60.
        return Math.round(ticks * (1.0f - FULL_COOLDOWN_REDUCTION * fraction));
    }

    // --- Regular loop ------------------------------------------------------

    private static void ensureLoop(LivingEntity living) {
        if (!EventManager.isInRegularLoop(living, EFunctions.PROFANE_VOICE.get())) {
            EventManager.addToRegularLoop(living, EFunctions.PROFANE_VOICE.get());
        }
    }

    /**
     * Counts down held lines and word tags, applies the honorific
     * regeneration and aura, and leaves the regular loop once nothing is
     * active any more.
     */
    public static void tick(LivingEntity living) {
        CompoundTag data = living.getPersistentData();
        boolean active = false;

        int[] spoken = data.getIntArray(HONORIFIC_SPOKEN);
        if (spoken.length > 0) {
            // Each held line counts down its own window.
            boolean any = false;
            // Only positive slots decrement, so each line runs its own 1200-tick window and
            // expired slots stay at zero.
            for (int i = 0; i < spoken.length; i++) {
                if (spoken[i] > 0) {
                    spoken[i]--;
                    any = true;
                }
            }
            if (any) {
                data.putIntArray(HONORIFIC_SPOKEN, spoken);
                active = true;
            } else {
                // With every line expired the tag is removed, so reduceCooldown sees no record and
                // honorificFraction returns 0.
                data.remove(HONORIFIC_SPOKEN);
            }
        }
        for (String word : WORDS) {
            // Cooldowns keep the loop alive too, so it runs until the last 1200-tick cooldown
            // ends.
            active |= countDown(data, word);
            active |= countDown(data, word + COOLDOWN);
        }
        active |= countDown(data, WHOLE_WARD);

        // Read after the countdown, so a line that just expired gives no heal this tick.
        float fraction = honorificFraction(living);
        if (fraction > 0f && living.tickCount % 20 == 0 && living.isAlive()) {
            if (living.getHealth() < living.getMaxHealth()) {
                // Once a second it heals 2% of max health times the fraction; a full set on 20 max
                // health heals 0.4.
                living.heal(living.getMaxHealth() * FULL_REGENERATION * fraction);
            }
            int max = BeyonderUtil.getMaxSpirituality(living);
            int missing = max - BeyonderUtil.getSpirituality(living);
            if (missing > 0) {
                // At least 1 point a second while any is missing, and never more than is missing,
                // so it never overfills.
                BeyonderUtil.addSpirituality(living,
                        Math.min(missing, Math.max(1,
                                Math.round(max * FULL_SPIRITUALITY * fraction))));
            }
        }
        if (fraction > 0f && living.tickCount % 15 == 0
                && living.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.ENCHANT,
                    living.getX(), living.getY() + living.getBbHeight() + 0.3,
                    living.getZ(), 1 + Math.round(fraction * 4f), 0.3, 0.1, 0.3, 0.5);
        }
        if (!active) {
            EventManager.removeFromRegularLoop(living, EFunctions.PROFANE_VOICE.get());
        }
    }

    /** One tick off a tag; removes spent tags. Returns whether live. */
    private static boolean countDown(CompoundTag data, String key) {
        int timer = data.getInt(key);
        if (timer <= 0) {
            // Spent keys are removed rather than left at zero, so the persistent data does not
            // collect dead entries.
            if (data.contains(key)) {
                data.remove(key);
            }
            return false;
        }
        // Returns true even when this step brings the timer to zero; the next call removes it.
        data.putInt(key, timer - 1);
        return true;
    }
}
