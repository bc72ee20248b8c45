package net.prinovan.lotm.util.Curses;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.DivineKingdomThornParadise;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModifierIds;

/**
 * Weaves curses onto living entities and reads them back. Curse state is kept in the
 * victim's persistent data under the wovenCurse* keys.
 */
public final class CurseWeaver {
    public static final String KEY_TIMER = "wovenCurseTimer";
    public static final String KEY_IDS = "wovenCurseIds";
    public static final String KEY_POWER = "wovenCursePower";
    public static final String KEY_OWNER = "wovenCurseOwner";
    public static final String KEY_REACTIONS = "wovenCurseReactions";
    public static final String KEY_SEQUENCE = "wovenCurseSequence";
    public static final String KEY_ANCHOR_X = "wovenCurseAnchorX";
    public static final String KEY_ANCHOR_Y = "wovenCurseAnchorY";
    public static final String KEY_ANCHOR_Z = "wovenCurseAnchorZ";
    public static final String KEY_NO_REPAIR_UNTIL = "wovenCurseNoRepairUntil";
    public static final String KEY_TETHER_ANCHORS = "wovenCurseTetherAnchors";
    public static final String KEY_TETHER_UNTIL = "wovenCurseTetherUntil";

    /**
     * Fixed UUID so clear() can find and remove the armour modifier added under it.
     */
    public static final UUID ARMOUR_PENALTY_UUID = UUID.fromString("6f1c0b3a-6d47-4a2e-9c31-0f2b5a7d84c1");

    private CurseWeaver() {}

    // --- Sequence tables -------------------------------------------------------------------
    public static int budgetFor(int sequence) {
        // Lower sequence means a stronger caster. Only 0, 1 and 2 get a larger budget; 3 and
        // everything above share 8.
        return switch (sequence) {
            case 0 -> 20;
            case 1 -> 15;
            case 2 -> 11;
            default -> 8;
        };
    }

    /** Summed potency cost of a set of curses. Compared against {@link #budgetFor}. */
    public static int costOf(Set<CurseEffect> curses) {
        int total = 0;
        // Potencies are summed with no cap, so a large set can go well past any budget. canWeave
        // does the rejecting.
        for (CurseEffect c : curses) total += c.potency();
        return total;
    }

    /** Spirituality needed to weave the given curses: a flat 150 plus 90 per point of cost. */
    public static int spiritualityCostOf(Set<CurseEffect> curses) {
        // Example: curses costing 5 in total need 150 + 5 * 90 = 600 spirituality. An empty set
        // still costs 150.
        return 150 + costOf(curses) * 90;
    }

    /** Casting range in blocks. */
    public static int reachFor(int sequence) {
        // Sequence 3 gives 24 blocks and sequence 0 gives 24 + 21 = 45. It is not clamped, so
        // sequences above 3 give less than 24.
        return 24 + (3 - sequence) * 7;
    }

    /** Ticks between brewings. */
    public static int cooldownFor(int sequence) {
        // Sequence 3 gives 600 ticks and sequence 0 gives 600 - 240 = 360. It is not clamped
        // either, so higher sequences wait longer than 600.
        return 600 - (3 - sequence) * 80;
    }

    /** Amplifier added to every curse's application level. */
    public static int amplifierStepFor(int sequence) {
        return sequence == 0 ? 2 : (sequence <= 2 ? 1 : 0);
    }

    /** Power multiplier applied when a curse is woven. */
    public static float potencyScaleFor(int sequence) {
        return sequence == 0 ? 1.5f : 1f;
    }

    // --- Sequence gates and carry capacity -------------------------------------------------
    /** A sequence-0 Prisoner is immune to curses. */
    public static boolean isCurseImmune(@Nullable LivingEntity en) {
        // A null entity is never immune. applyTo relies on this when the caster is null.
        return en != null && BeyonderUtil.currentPathwayMatchesNoException(en, BeyonderClassInit.PRISONER.get())
                && BeyonderUtil.getSequence(en) == 0;
    }

    /** Prisoners at sequence 1 or lower can see curses. */
    public static boolean canSeeCurses(@Nullable LivingEntity en) {
        return en != null && BeyonderUtil.currentPathwayMatchesNoException(en, BeyonderClassInit.PRISONER.get())
                && BeyonderUtil.getSequence(en) <= 1;
    }

    public static boolean canSeeCurses(@Nullable BeyonderClass pathway, int sequence) {
        // Same rule as the entity overload, for callers that hold only a pathway and a sequence.
        return pathway != null && pathway.equals(BeyonderClassInit.PRISONER.get()) && sequence <= 1;
    }

    /** How many curses can be carried at the given sequence. */
    public static int carryLimitFor(int sequence) {
        // Only sequences 0 to 2 carry more than one curse. Every other value falls back to 1.
        return switch (sequence) {
            case 0 -> 8;
            case 1 -> 4;
            case 2 -> 2;
            default -> 1;
        };
    }

    public static int durationFor(int sequence) {
        // Duration in ticks. The default of 300 also covers a null caster, because applyTo treats
        // that as sequence 3.
        return switch (sequence) {
            case 0 -> 1200;
            case 1 -> 900;
            case 2 -> 600;
            default -> 300;
        };
    }

    // --- Gates used by every behavior and handler ------------------------------------------

    /** Checks pathway, minimum sequence of each curse and the potency budget. */
    public static boolean canWeave(LivingEntity caster, Set<CurseEffect> curses) {
        // An empty set is rejected outright; it would otherwise pass the budget check at cost 0.
        if (curses.isEmpty()) return false;
        if (!BeyonderUtil.currentPathwayMatchesNoException(caster, BeyonderClassInit.PRISONER.get())) return false;
        int seq = BeyonderUtil.getSequence(caster);
        // Only sequence 3 and below can weave.
        if (seq > 3) return false;
        for (CurseEffect e : curses) {
            // Each curse sets the weakest sequence allowed to weave it. A caster whose number is
            // larger than that is too weak.
            if (seq > e.minSequence()) return false;
        }
        // Example: at sequence 2 the total potency must be at most 11.
        return costOf(curses) <= budgetFor(seq);
    }

    /** True if the holder may use the Silent Curse Brewing ability. */
    public static boolean canHandleBrew(LivingEntity wearer) {
        return BeyonderUtil.canUseAbility(wearer, ItemInit.SILENT_CURSE_BREWING.get());
    }

    // --- Applying and reading curse state --------------------------------------------------

    /** Weave curses with the caster's sequence scaling and duration. */
    public static void applyTo(LivingEntity victim, @Nullable LivingEntity caster,
                               Set<CurseEffect> curses, int basePower) {
        // A null caster is treated as sequence 3 here, matching the sequence recorded in the other
        // overload.
        applyTo(victim, caster, curses, basePower, durationFor(caster == null ? 3 : BeyonderUtil.getSequence(caster)));
    }

    /** Replaces the victim's curse state. Scales power by sequence and records the caster's
        sequence on the victim. */
    public static void applyTo(LivingEntity victim, @Nullable LivingEntity caster,
                               Set<CurseEffect> curses, int basePower, int duration) {
        // Curse state is only written on the server. An empty set leaves any existing curse
        // untouched.
        if (victim.level().isClientSide() || curses.isEmpty()) return;
        // Immune victims can only be cursed by another immune caster.
        if (isCurseImmune(victim) && !isCurseImmune(caster)) return;
        // Inside the caster's domain, power and duration are doubled.
        if (caster != null && DivineKingdomThornParadise.inDomainOf(caster, victim)) {
            // The doubling happens before sequence scaling. Example: base 10 inside the domain at
            // sequence 0 stores (int)(20 * 1.5) = 30.
            basePower *= 2;
            duration *= 2;
        }
        EnumSet<CurseReaction> reactions = CurseReaction.reactionsFor(curses);
        CompoundTag data = victim.getPersistentData();
        // The stored sequence is the caster's. sequenceOn reads it back, defaulting to the same 3.
        int seq = caster == null ? 3 : BeyonderUtil.getSequence(caster);
        data.putInt(KEY_TIMER, duration);
        // This overwrites the whole curse list rather than merging. addEffect merges before
        // calling here.
        data.putString(KEY_IDS, CurseEffect.join(curses));
        data.putString(KEY_REACTIONS, CurseReaction.join(reactions));
        // Power is never stored below 1, even when basePower is zero or negative.
        data.putInt(KEY_POWER, Math.max(1, (int) (basePower * potencyScaleFor(seq))));
        data.putInt(KEY_SEQUENCE, seq);
        // With a null caster the owner key is not removed, so an owner from an earlier weave stays
        // recorded.
        if (caster != null) data.putUUID(KEY_OWNER, caster.getUUID());
        // The anchor is the victim's position at the moment of weaving.
        data.putDouble(KEY_ANCHOR_X, victim.getX());
        data.putDouble(KEY_ANCHOR_Y, victim.getY());
        data.putDouble(KEY_ANCHOR_Z, victim.getZ());
        // a new weave resets any existing tether
        data.remove(KEY_TETHER_ANCHORS);
        data.remove(KEY_TETHER_UNTIL);
        if (curses.contains(CurseEffect.SPIRITUAL_TETHER)) {
            // the tether lasts at most 1200 ticks
            data.putLong(KEY_TETHER_UNTIL, victim.level().getGameTime() + Math.min(duration, 1200));
        }
        // The per-tick handler must be registered for the timer and effects to run. clear()
        // unregisters it.
        EventManager.addToRegularLoop(victim, EFunctions.WOVEN_CURSE_TICK.get());
    }

    /** Adds one curse to the victim. If a curse was already active, timer and power keep the
        larger value and the anchor and tether data are kept. */
    public static void addEffect(LivingEntity victim, LivingEntity caster,
                                 CurseEffect effect, int basePower, int duration) {
        if (victim.level().isClientSide()) return;
        if (isCurseImmune(victim) && !isCurseImmune(caster)) return;
        CompoundTag data = victim.getPersistentData();
        // An expired timer counts as no curses, even if stale ids are still stored.
        EnumSet<CurseEffect> carried = data.getInt(KEY_TIMER) > 0
                ? CurseEffect.parse(data.getString(KEY_IDS))
                : EnumSet.noneOf(CurseEffect.class);
        boolean existed = !carried.isEmpty();
        // Old timer and power are read before applyTo overwrites them, so the larger value can be
        // restored afterwards.
        int oldTimer = data.getInt(KEY_TIMER);
        int oldPower = data.getInt(KEY_POWER);
        // preserve anchor and tether data across applyTo, which resets them
        CompoundTag keep = new CompoundTag();
        // Copies are kept because applyTo removes the tether keys and rewrites the anchor.
        for (String k : new String[]{KEY_ANCHOR_X, KEY_ANCHOR_Y, KEY_ANCHOR_Z, KEY_TETHER_ANCHORS, KEY_TETHER_UNTIL}) {
            if (data.contains(k)) keep.put(k, data.get(k).copy());
        }
        // Once 6 curses are carried the new one is dropped silently, but the weave is still
        // refreshed.
        if (carried.size() < 6) carried.add(effect);
        applyTo(victim, caster, carried, basePower, duration);
        if (existed) {
            data.putInt(KEY_TIMER, Math.max(oldTimer, data.getInt(KEY_TIMER)));
            data.putInt(KEY_POWER, Math.max(oldPower, data.getInt(KEY_POWER)));
            // Restoring the saved keys undoes the tether reset applyTo just did, so an existing
            // tether window survives the new curse.
            for (String k : keep.getAllKeys()) data.put(k, keep.get(k));
        }
    }

    public static void clear(LivingEntity en) {
        CompoundTag data = en.getPersistentData();
        AttributeInstance armor = en.getAttribute(Attributes.ARMOR);
        // The armour penalty is removed here because it is keyed by ARMOUR_PENALTY_UUID, not
        // stored in the curse data.
        if (armor != null) armor.removeModifier(ModifierIds.of(ARMOUR_PENALTY_UUID));
        data.remove(KEY_TIMER);
        data.remove(KEY_IDS);
        data.remove(KEY_REACTIONS);
        data.remove(KEY_POWER);
        data.remove(KEY_SEQUENCE);
        data.remove(KEY_OWNER);
        data.remove(KEY_ANCHOR_X);
        data.remove(KEY_ANCHOR_Y);
        data.remove(KEY_ANCHOR_Z);
        data.remove(KEY_TETHER_ANCHORS);
        data.remove(KEY_TETHER_UNTIL);
        // KEY_NO_REPAIR_UNTIL is left in place; cannotRepair lets it lapse by game time.
        EventManager.removeFromRegularLoop(en, EFunctions.WOVEN_CURSE_TICK.get());
    }

    public static boolean isCursed(LivingEntity en) {
        return en.getPersistentData().getInt(KEY_TIMER) > 0;
    }

    /** True while a spiritual tether curse is active and its tether window has not ended. */
    public static boolean isTethered(LivingEntity en) {
        if (!has(en, CurseEffect.SPIRITUAL_TETHER)) return false;
        // If no tether end was stored, this reads 0, so the entity is not tethered.
        return en.level().getGameTime() < en.getPersistentData().getLong(KEY_TETHER_UNTIL);
    }

    /** Records the entity's current position as a tether anchor, keeping at most the 8 newest. */
    public static void addTetherAnchor(LivingEntity en) {
        CompoundTag data = en.getPersistentData();
        ListTag list = data.getList(KEY_TETHER_ANCHORS, Tag.TAG_COMPOUND);
        CompoundTag a = new CompoundTag();
        a.putString("dim", en.level().dimension().location().toString());
        a.putDouble("x", en.getX());
        a.putDouble("y", en.getY());
        a.putDouble("z", en.getZ());
        list.add(a);
        while (list.size() > 8) list.remove(0);
        data.put(KEY_TETHER_ANCHORS, list);
    }

    public static boolean has(LivingEntity en, CurseEffect effect) {
        CompoundTag data = en.getPersistentData();
        if (data.getInt(KEY_TIMER) <= 0) return false;
        // Commas are wrapped around both sides so one id cannot match as part of a longer id in
        // the joined list.
        String joined = "," + data.getString(KEY_IDS) + ",";
        return joined.contains("," + effect.id() + ",");
    }

    /** True if the active curse's reaction set contains this reaction. */
    public static boolean hasReaction(LivingEntity en, CurseReaction reaction) {
        CompoundTag data = en.getPersistentData();
        if (data.getInt(KEY_TIMER) <= 0) return false;
        return ("," + data.getString(KEY_REACTIONS) + ",").contains("," + reaction.id() + ",");
    }

    public static EnumSet<CurseEffect> cursesOn(LivingEntity en) {
        // This does not check the timer, so it can return the curses of an expired weave. Use
        // has() to test for an active curse.
        return CurseEffect.parse(en.getPersistentData().getString(KEY_IDS));
    }

    public static EnumSet<CurseReaction> reactionsOn(LivingEntity en) {
        return CurseReaction.parse(en.getPersistentData().getString(KEY_REACTIONS));
    }

    public static int sequenceOn(LivingEntity en) {
        CompoundTag data = en.getPersistentData();
        // With no curse recorded, sequence 3 is assumed, the same default applyTo uses for a null
        // caster.
        return data.contains(KEY_SEQUENCE) ? data.getInt(KEY_SEQUENCE) : 3;
    }

    public static int powerOn(LivingEntity en) {
        // Never below 1, matching what applyTo stores.
        return Math.max(1, en.getPersistentData().getInt(KEY_POWER));
    }

    /** The entity who laid this curse, if it can be found and is alive — else null. */
    @Nullable
    public static LivingEntity ownerOf(LivingEntity en) {
        CompoundTag data = en.getPersistentData();
        if (!data.hasUUID(KEY_OWNER)) return null;
        UUID id = data.getUUID(KEY_OWNER);
        LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(en.level(), id);
        // A dead or unloadable owner is reported as null, the same as having no owner.
        return owner != null && owner.isAlive() ? owner : null;
    }

    /** True while repairs are blocked: the anti-mending curse is active, or the no-repair
        time has not yet passed. */
    public static boolean cannotRepair(LivingEntity en) {
        if (has(en, CurseEffect.ANTI_MENDING)) return true;
        long holdUntil = en.getPersistentData().getLong(KEY_NO_REPAIR_UNTIL);
        // A stored value of 0, or a missing key, means repairs are never held back.
        return holdUntil > 0 && en.level().getGameTime() < holdUntil;
    }
}
