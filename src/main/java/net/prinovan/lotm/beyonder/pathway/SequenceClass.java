/*
 * Models one sequence of a pathway: its identity, links to the sequences before and after it, two
 * id-keyed maps of acting entries and an optional ritual, and it turns game activity into
 * digestion and immersion points. Kill and hurt events come in through the default hooks and are
 * filtered by acting type, while ability uses come in through callbacks registered with
 * AbilityUseUtils and look up a single entry by id. Both paths end in addDigestion or
 * addImmersion, which check the config and full digestion before writing through ActingUtils, and
 * current immersion scales digestion. Overflow triggers keep a decaying per-player use counter in
 * persistent data that switches the reward from digestion to immersion.
 */
package net.prinovan.lotm.beyonder.pathway;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.prinovan.lotm.LOTM;
import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.api.ActingType;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.api.RitualClass;
import net.prinovan.lotm.capabilities.ability_data.AbilityUseUtils;
import net.prinovan.lotm.capabilities.ability_data.LastAbilityUse;
import net.prinovan.lotm.capabilities.acting_data.ActingUtils;
import net.prinovan.lotm.capabilities.ritual_data.RitualUtils;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.events.LivingHurtEvent;

public abstract class SequenceClass {

    protected final Random random = new Random();

    protected final String id;
    protected final int sequence;
    /**
     * The supplier is resolved on every getPathway call, so the pathway object does not have to
     * exist when this sequence is built.
     */
    protected final Supplier<BeyonderClass> pathway;
    protected final String name;

    /**
     * A null supplier means there is no neighbouring sequence, and the getter then returns null.
     */
    @Nullable
    protected final Supplier<SequenceClass> sequenceBefore;

    @Nullable
    protected final Supplier<SequenceClass> sequenceAfter;

    /** Each acting entry defines both the trigger (when to accumulate) and the formula. */
    protected final Map<Integer, ActingClass> digestionActing;
    /**
     * Ids are shared with digestionActing: the overflow trigger uses one id to look up both maps,
     * and resetActingProgressKeys takes the union of both key sets.
     */
    protected final Map<Integer, ActingClass> immersionActing;

    @Nullable
    protected final RitualClass ritual;

    /**
     * Immersion percentage at which the digestion multiplier peaks; the three multipliers below
     * are percentages used by digestionMultiplierPercent.
     */
    private static final int PEAK_IMMERSION = 75;
    private static final int BASE_MULTIPLIER_PERCENT = 100;
    private static final int PEAK_MULTIPLIER_PERCENT = 250;
    private static final int MIN_MULTIPLIER_PERCENT = 10;

    protected SequenceClass(String id,
                            int sequence,
                            Supplier<BeyonderClass> pathway,
                            String name,
                            @Nullable Supplier<SequenceClass> sequenceBefore,
                            @Nullable Supplier<SequenceClass> sequenceAfter,
                            Map<Integer, ActingClass> digestionActing,
                            Map<Integer, ActingClass> immersionActing,
                            @Nullable RitualClass ritual) {

        this.id = id;
        this.sequence = sequence;
        this.pathway = pathway;
        this.name = name;
        this.sequenceBefore = sequenceBefore;
        this.sequenceAfter = sequenceAfter;
        this.digestionActing = digestionActing;
        this.immersionActing = immersionActing;
        this.ritual = ritual;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public int getSequence() { return sequence; }
    public BeyonderClass getPathway() { return pathway.get(); }

    @Nullable
    public SequenceClass getSequenceBefore() {
        return sequenceBefore == null
               ? null
               : sequenceBefore.get();
    }

    @Nullable
    public SequenceClass getSequenceAfter() {
        return sequenceAfter == null
               ? null
               : sequenceAfter.get();
    }

    /**
     * Shallow copies: callers cannot change the sequence's maps, but they share the same
     * ActingClass entries.
     */
    public Map<Integer, ActingClass> getDigestionActing() { return new HashMap<>(digestionActing); }
    public Map<Integer, ActingClass> getImmersionActing() { return new HashMap<>(immersionActing); }

    @Nullable
    public RitualClass getRitual() { return ritual; }

    // -------------------------------------------------------------------------
    //  Default trigger hooks for player kill/hurt.
    //  Override to route entity events into specific ability triggers for your sequence.
    // -------------------------------------------------------------------------

    /** Called when the player kills an entity. Applies matching KILL digestion entries. */
    public void computeKillTypeDigestionDefault(Player player, LivingDeathEvent event) {
        computeDigestionActing(player, event, ActingType.KILL);
    }

    /** Called when the player kills an entity. Applies matching KILL immersion entries. */
    public void computeKillTypeImmersionDefault(Player player, LivingDeathEvent event) {
        computeImmersionActing(player, event, ActingType.KILL);
    }

    /** Called when the player deals damage to an entity. Applies matching HURT digestion entries. */
    public void computeHurtTypeDigestionDefault(Player player, LivingHurtEvent event) {
        computeDigestionActing(player, event, ActingType.HURT);
    }

    /** Called when the player deals damage to an entity. Applies matching HURT immersion entries. */
    public void computeHurtTypeImmersionDefault(Player player, LivingHurtEvent event) {
        computeImmersionActing(player, event, ActingType.HURT);
    }

    /**
     * Ritual hooks do nothing by default; subclasses override them to react to kills and damage.
     */
    public void computeKillTypeRitualDefault(Player player, LivingDeathEvent event) {}

    public void computeHurtTypeRitualDefault(Player player, LivingHurtEvent event) {}

    /**
     * Only entries whose acting type matches the event are evaluated, and results of zero or less
     * are dropped; the raw event object goes to each entry's compute unchanged.
     */
    private void computeDigestionActing(Player player, Object event, ActingType actingType) {
        for (Map.Entry<Integer, ActingClass> entry : this.digestionActing.entrySet()) {
            if (entry.getValue().getActingType() != actingType) continue;
            int digestion = entry.getValue().compute(player, event);
            if (digestion > 0) this.addDigestion(player, digestion, entry.getKey());
        }
    }

    private void computeImmersionActing(Player player, Object event, ActingType actingType) {
        for (Map.Entry<Integer, ActingClass> entry : this.immersionActing.entrySet()) {
            if (entry.getValue().getActingType() != actingType) continue;
            int immersion = entry.getValue().compute(player, event);
            if (immersion > 0) this.addImmersion(player, immersion, entry.getKey());
        }
    }

    protected void triggerDigestion(Player player, int id, Object event) {
        // Returns early unless the player is currently on this sequence, so callbacks this
        // sequence registered credit nothing to players on other sequences.
        if (!ActingUtils.isCurrentSequence(player, this)) return;
        ActingClass acting = this.digestionActing.get(id);
        if (acting == null) {
            this.logMissingActingEntry("digestionActing", id);
            return;
        }
        // The computed value is passed on unchecked; addDigestion discards anything of zero or
        // less.
        this.addDigestion(player, acting.compute(player, event), id);
    }

    protected void triggerImmersion(Player player, int id, Object event) {
        if (!ActingUtils.isCurrentSequence(player, this)) return;
        ActingClass acting = this.immersionActing.get(id);
        if (acting == null) {
            this.logMissingActingEntry("immersionActing", id);
            return;
        }
        this.addImmersion(player, acting.compute(player, event), id);
    }

    private void logMissingActingEntry(String mapName, int id) {
        LOTM.LOGGER.error("No {} entry for id {} in sequence {}", mapName, id, this.id);
    }

    protected void triggerDigestionOverflow(Player player, int id, int healthyUses, int decayIntervalTicks, Object event) {
        if (!ActingUtils.isCurrentSequence(player, this)) return;

        // Both keys contain the sequence id and the entry id, so each player keeps a separate
        // counter and timestamp per sequence and entry.
        var tag = player.getPersistentData();
        String usesKey = "LOTMActingOverflowUses:" + this.id + ":" + id;
        String lastTickKey = "LOTMActingOverflowLastTick:" + this.id + ":" + id;
        long now = player.level().getGameTime();
        long lastTick = tag.getLong(lastTickKey);
        int uses = tag.getInt(usesKey);

        // A stored tick of 0 (the value returned when the key is absent) means no earlier use, so
        // no decay is applied. Every full interval since the last use removes one use. For
        // example, with an interval of 200 and 450 ticks elapsed, 2 uses decay, 5 drops to 3 and
        // the increment below gives 4. A non-positive interval turns decay off.
        if (lastTick > 0L && decayIntervalTicks > 0) {
            long elapsed = now - lastTick;
            int decayed = (int)(elapsed / decayIntervalTicks);
            if (decayed > 0) uses = Math.max(0, uses - decayed);
        }

        // The timestamp and count are saved before the entry lookup, so a use is counted even if
        // its entry turns out to be missing.
        tag.putLong(lastTickKey, now);
        uses++;
        tag.putInt(usesKey, uses);

        // Up to healthyUses uses within the decay window earn digestion; past that the same id's
        // immersion entry applies. With healthyUses 3, the fourth quick use in the example above
        // earns immersion.
        if (uses <= healthyUses) {
            ActingClass acting = this.digestionActing.get(id);
            if (acting == null) {
                this.logMissingActingEntry("digestionActing", id);
                return;
            }
            this.addDigestion(player, acting.compute(player, event), id);
        } else {
            ActingClass acting = this.immersionActing.get(id);
            if (acting == null) {
                this.logMissingActingEntry("immersionActing", id);
                return;
            }
            this.addImmersion(player, acting.compute(player, event), id);
        }
    }

    /**
     * Removes the overflow counter and timestamp for every id in either map, so counting starts
     * again from zero on the next trigger.
     */
    public void resetActingProgressKeys(Player player) {
        var tag = player.getPersistentData();
        Set<Integer> ids = new HashSet<>();
        ids.addAll(this.digestionActing.keySet());
        ids.addAll(this.immersionActing.keySet());
        for (int id : ids) {
            tag.remove("LOTMActingOverflowUses:" + this.id + ":" + id);
            tag.remove("LOTMActingOverflowLastTick:" + this.id + ":" + id);
        }
    }

    /**
     * The lambda captures the id and forwards the LastAbilityUse as the event object for the
     * acting entry.
     */
    protected void registerAbilityDigestion(int id, Predicate<Item> abilityMatcher) {
        this.registerAbility(abilityMatcher, (player, use) -> this.triggerDigestion(player, id, use));
    }

    protected void registerAbilityImmersion(int id, Predicate<Item> abilityMatcher) {
        this.registerAbility(abilityMatcher, (player, use) -> this.triggerImmersion(player, id, use));
    }

    protected void registerAbilityDigestionOverflow(int id, Predicate<Item> abilityMatcher, int healthyUses, int decayIntervalTicks) {
        this.registerAbility(abilityMatcher, (player, use) -> this.triggerDigestionOverflow(player, id, healthyUses, decayIntervalTicks, use));
    }

    /**
     * The listener ignores abilities the matcher rejects and casters that are not players.
     */
    private void registerAbility(Predicate<Item> abilityMatcher, BiConsumer<Player, LastAbilityUse> onMatch) {
        AbilityUseUtils.register((caster, use) -> {
            boolean matches = abilityMatcher.test(use.ability());
            if (matches) {
                if (caster instanceof Player player) {
                    onMatch.accept(player, use);
                }
            }
        });
    }

    protected void addDigestion(Player player, int digestion, int id) {
        // Acting is skipped entirely when the common config turns it off, and no points are added
        // once the player has fully digested this sequence.
        if (!Configs.COMMON.actingAndRitualsEnabled.get()) return;
        if (digestion <= 0) return;
        if (ActingUtils.hasFullyDigested(player, this)) return;
        int immersion = ActingUtils.getImmersionPercentage(player, this);
        // Integer math truncates. At immersion 30 the multiplier is 160, so 20 raw points become
        // 32; a nearby mentor then makes that 32 * 150 / 100 = 48.
        int scaledDigestion = digestion * digestionMultiplierPercent(immersion) / 100;
        if (ActingUtils.hasNearbyPathwayMentor(player, this)) scaledDigestion = scaledDigestion * 150 / 100;
        ActingUtils.addDigestionPoints(player, this, scaledDigestion);
        // Unlocks this entry's description the first time it pays out.
        if (!ActingUtils.unlockedDigestionDescription(player, this, id)) ActingUtils.unlockDigestionDescription(player, this, id);
        logActing(player, "digestion", id, digestion, scaledDigestion, this.digestionActing.get(id));
        // Every digestion award also adds a little immersion, based on the unscaled points:
        // digestion / 10 clamped to 1..3, so 5 gives 1, 25 gives 2 and 80 gives 3.
        this.addImmersionRaw(player, Math.max(1, Math.min(3, digestion / 10)));
    }

    /**
     * Immersion is added without scaling, which is why the log shows the same raw and applied
     * values.
     */
    protected void addImmersion(Player player, int immersion, int id) {
        if (!Configs.COMMON.actingAndRitualsEnabled.get()) return;
        if (immersion <= 0) return;
        if (ActingUtils.hasFullyDigested(player, this)) return;
        ActingUtils.addImmersionPercentage(player, this, immersion);
        if (!ActingUtils.unlockedImmersionDescription(player, this, id)) ActingUtils.unlockImmersionDescription(player, this, id);
        logActing(player, "immersion", id, immersion, immersion, this.immersionActing.get(id));
    }

    private void logActing(Player player, String kind, int id, int rawPoints, int appliedPoints, @Nullable ActingClass entry) {
        LOTM.LOGGER.info("[Acting] {} | {} {} id={} raw={} applied={} \"{}\"",
                player.getGameProfile().getName(),
                this.id,
                kind,
                id,
                rawPoints,
                appliedPoints,
                entry != null ? entry.getDescription() : "?");
    }

    /**
     * Piecewise linear. It rises from 100 at immersion 0 to 250 at 75, then falls toward 10 at
     * 100. For example, immersion 90 gives 250 - 240 * 15 / 25 = 106.
     */
    private static int digestionMultiplierPercent(int immersion) {
        if (immersion <= PEAK_IMMERSION) {
            return BASE_MULTIPLIER_PERCENT + (PEAK_MULTIPLIER_PERCENT - BASE_MULTIPLIER_PERCENT) * immersion / PEAK_IMMERSION;
        }
        int fallRange = 100 - PEAK_IMMERSION;
        return PEAK_MULTIPLIER_PERCENT - (PEAK_MULTIPLIER_PERCENT - MIN_MULTIPLIER_PERCENT) * (immersion - PEAK_IMMERSION) / fallRange;
    }

    /**
     * Used for the side effect of digestion: it goes through the silent ActingUtils variant and
     * skips the config check and description unlock, since addDigestion has already checked the
     * config.
     */
    private void addImmersionRaw(Player player, int immersion) {
        if (immersion <= 0) return;
        if (ActingUtils.hasFullyDigested(player, this)) return;
        ActingUtils.addImmersionPercentageSilently(player, this, immersion);
    }

    /**
     * Delegates the completion to RitualUtils for this sequence.
     */
    protected void finishRitual(Player player) {
        RitualUtils.finishRitual(player, this);
    }

    // ==================================
    //           ADVANCING PHENOMENA
    // ==================================

    public void advancingPhenomena(Player player) {
        // With the default interval of 20 ticks, each effect lasts 40 ticks. Amplifiers count from
        // zero, so 1 is level II, 4 is level V and 20 is level XXI.
        int ticks = this.getTicksInBetweenTicks() * 2;
        MobEffectInstance blindness = new MobEffectInstance(MobEffects.BLINDNESS, ticks, 1, false, true);
        // Clearing the cure set means no cure item or action removes these effects early; they
        // only run out.
        blindness.getCures().clear();
        MobEffectInstance slowness = new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 4, false, true);
        slowness.getCures().clear();
        MobEffectInstance nausea = new MobEffectInstance(MobEffects.CONFUSION, ticks, 1, false, true);
        nausea.getCures().clear();
        MobEffectInstance poison = new MobEffectInstance(MobEffects.POISON, ticks, 20, false, true);
        poison.getCures().clear();
        player.addEffect(blindness);
        player.addEffect(slowness);
        player.addEffect(nausea);
        player.addEffect(poison);
    }

    /**
     * Defaults that subclasses may override; getTicksInBetweenTicks also sets the effect length in
     * advancingPhenomena.
     */
    public int getAdvancingTicks() { return 20; }
    public int getTicksInBetweenTicks() { return 20; }

    /**
     * Returns a human-readable progress string (e.g. "1/3") for the active ritual phase,
     * or {@code null} when no ritual phase is in progress for this player.
     */
    @Nullable
    public String getRitualProgress(Player player) {
        // By default a sequence reports no ritual phase in progress; sequences with staged rituals
        // override this.
        return null;
    }
}
