package net.prinovan.lotm.beyonder;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

/**
 * Sleepless pathway; every per-sequence list is indexed by sequence number, index 0 being
 * sequence 0 and index 9 being sequence 9.
 */
public class SleeplessClass implements BeyonderClass {

    @Override
    public List<Component> sequenceNames() {
        // Keys run sequence0 to sequence9 in index order, so entry i names sequence i. They must
        // stay aligned with sequenceIds and sequences.
        return List.of(
                Component.translatable("pathway.sleepless.sequence0"),
                Component.translatable("pathway.sleepless.sequence1"),
                Component.translatable("pathway.sleepless.sequence2"),
                Component.translatable("pathway.sleepless.sequence3"),
                Component.translatable("pathway.sleepless.sequence4"),
                Component.translatable("pathway.sleepless.sequence5"),
                Component.translatable("pathway.sleepless.sequence6"),
                Component.translatable("pathway.sleepless.sequence7"),
                Component.translatable("pathway.sleepless.sequence8"),
                Component.translatable("pathway.sleepless.sequence9")
        );
    }

    @Override
    public List<String> sequenceIds() {
        // Ids are listed from sequence 0 ("darkness") to sequence 9 ("sleepless"). They must match
        // the order of sequences.
        return List.of("darkness", "knight_of_misfortune", "servant_of_concealment", "horror_bishop", "nightwatcher", "spirit_warlock", "soul_assurer", "nightmare", "midnight_poet", "sleepless");
    }

    @Override
    public List<SequenceClass> sequences() {
        return List.of(
                SequenceInit.DARKNESS,
                SequenceInit.KNIGHT_OF_MISFORTUNE,
                SequenceInit.SERVANT_OF_CONCEALMENT,
                SequenceInit.HORROR_BISHOP,
                SequenceInit.NIGHTWATCHER,
                SequenceInit.SPIRIT_WARLOCK,
                SequenceInit.SOUL_ASSURER,
                SequenceInit.NIGHTMARE,
                SequenceInit.MIDNIGHT_POET,
                SequenceInit.SLEEPLESS
        );
    }

    @Override
    public List<Integer> antiDivination() {
        // Falls from 20 at sequence 0 to 1, and stays at 1 from sequence 6 to 9.
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> divination() {
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> spiritualityLevels() {
        // Ranges from 10000 at sequence 0 down to 125 at sequence 9.
        return List.of(10000, 5000, 3000, 1800, 1200, 700, 450, 300, 175, 125);
    }

    @Override
    public List<Integer> mentalStrength() {
        return List.of(520, 374, 238, 188, 165, 119, 91, 75, 50, 40);
    }

    @Override
    public List<Integer> spiritualityRegen() {
        return List.of(34, 22, 16, 12, 10, 8, 6, 5, 3, 2);
    }

    @Override
    public void applyAllModifiers(LivingEntity entity, int seq) {
        // No attribute changes for this pathway.
    }

    @Override
    public Multimap<Integer, Item> getItems(LivingEntity living) {
        // Keys are the sequence at which each ability becomes available: an ability item's own
        // required sequence, or the given one for a plain item.
        HashMultimap<Integer, Item> items = HashMultimap.create();
        items.put(9, ItemInit.ALLY_MAKER.get());
        // The number passed in is only a fallback. A SimpleAbilityItem keys itself by its own
        // required sequence, so moving its unlock means changing the item.
        putAbility(items, ItemInit.SLEEPLESS_PROJECTILE_CONTROL.get(), 8);
        putAbility(items, ItemInit.SLEEPLESS_SLEEP_PERCEPTION.get(), 7);
        // Several items may share key 7, because the multimap keeps each distinct item per key.
        // Putting the same item twice under one key keeps just one copy.
        putAbility(items, ItemInit.DREAM_INVASION.get(), 7);
        putAbility(items, ItemInit.DREAM_SHAPING.get(), 7);
        putAbility(items, ItemInit.NIGHTMARE_STATE.get(), 7);
        putAbility(items, ItemInit.SPIRIT_COMMANDING.get(), 6);
        putAbility(items, ItemInit.SLEEPLESS_REQUIEM.get(), 6);
        putAbility(items, ItemInit.SLEEPLESS_SPIRIT_SEIZING.get(), 5);
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        return ChatFormatting.DARK_BLUE;
    }

    @Override
    public void removeAllEvents(LivingEntity entity) {
        // Takes off the same layer that addAllEvents puts on, so the two calls must name the same
        // function.
        EventManager.removeFromRegularLoop(entity, EFunctions.SLEEPLESS_TICK.get());
    }

    @Override
    public void addAllEvents(LivingEntity entity, int sequence) {
        // The tick layer removes itself once the entity leaves the pathway.
        EventManager.addToRegularLoop(entity, EFunctions.SLEEPLESS_TICK.get());
    }

    @Override
    public void sanityEvent(LivingEntity entity, int seq, int sanity) {

    }

    /**
     * Per-tick effect of a Midnight Poet's pacifying poem on the entity that heard it. The poem
     * leaves "pacifyPoemWeakness" (ticks left) and "pacifyPoemStrength" (0.1 to 0.5) in the
     * entity's data; PacifiedTickLayer counts the ticks down. While ticks remain, the listener is
     * weakened, and once a second a mob drops its target with a chance equal to the strength.
     */
    public static void poemTick(LivingEntity entity) {
        // The effect and the target change are server state, so the client copy returns without
        // acting.
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        int ticksLeft = tag.getInt("pacifyPoemWeakness");
        // A missing key reads as 0, so an entity that never heard the poem stops here.
        if (ticksLeft <= 0) return;
        float strength = tag.getFloat("pacifyPoemStrength");
        // Strength 0.1 gives weakness I, 0.5 gives weakness III.
        int amplifier = Math.max(0, Math.min(2, (int) (strength * 5) - 1));
        MobEffectInstance current = entity.getEffect(MobEffects.WEAKNESS);
        // The effect is refreshed only when it is absent, weaker, or has under 10 ticks left. A
        // stronger weakness from elsewhere is kept, and the effect is not re-added every tick.
        if (current == null || current.getAmplifier() < amplifier || current.getDuration() < 10) {
            // The duration is capped at 40 ticks and at the ticks left, so the weakness never
            // outlasts the poem. The two false flags make it non-ambient and hide its particles.
            entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, Math.min(ticksLeft, 40), amplifier, false, false));
        }
        // tickCount % 20 makes this a roll once every 20 ticks. At strength 0.5 about half of the
        // rolls clear the target.
        if (entity instanceof Mob mob && mob.getTarget() != null && entity.tickCount % 20 == 0
                && entity.getRandom().nextFloat() < strength) {
            mob.setTarget(null);
        }
    }

    private static void putAbility(Multimap<Integer, Item> items, Item item, int sequence) {
        // The required sequence of an ability item overrides the sequence argument.
        items.put(item instanceof SimpleAbilityItem ability ? ability.getRequiredSequence() : sequence, item);
    }
}
