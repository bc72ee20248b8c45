package net.prinovan.lotm.beyonder;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.SequenceInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;

/**
 * Monster pathway; every per-sequence list is indexed by sequence number, index 0 being
 * sequence 0 and index 9 being sequence 9. Its luck and misfortune passives run as loop layers
 * that call the static handlers below.
 */
public class MonsterClass implements BeyonderClass {

    @Override
    public List<Component> sequenceNames() {
        return List.of(
                Component.translatable("pathway.monster.sequence0"),
                Component.translatable("pathway.monster.sequence1"),
                Component.translatable("pathway.monster.sequence2"),
                Component.translatable("pathway.monster.sequence3"),
                Component.translatable("pathway.monster.sequence4"),
                Component.translatable("pathway.monster.sequence5"),
                Component.translatable("pathway.monster.sequence6"),
                Component.translatable("pathway.monster.sequence7"),
                Component.translatable("pathway.monster.sequence8"),
                Component.translatable("pathway.monster.sequence9")
        );
    }

    @Override
    public List<String> sequenceIds() {
        // "monster" at index 9 is the sequence 9 id. The order must match sequenceNames and
        // sequences.
        return List.of("wheel_of_fortune", "snake_of_mercury", "soothsayer", "chaoswalker", "misfortune_mage", "winner", "calamity_priest", "lucky_one", "robot", "monster");
    }

    @Override
    public List<SequenceClass> sequences() {
        return List.of(
                SequenceInit.WHEEL_OF_FORTUNE,
                SequenceInit.SNAKE_OF_MERCURY,
                SequenceInit.SOOTHSAYER,
                SequenceInit.CHAOSWALKER,
                SequenceInit.MISFORTUNE_MAGE,
                SequenceInit.WINNER,
                SequenceInit.CALAMITY_PRIEST,
                SequenceInit.LUCKY_ONE,
                SequenceInit.ROBOT,
                SequenceInit.MONSTER
        );
    }

    @Override
    public List<Integer> antiDivination() {
        // The values are identical to divination: 20 at sequence 0, falling to 1 from sequence 6
        // onward.
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> divination() {
        return List.of(20, 15, 13, 9, 5, 2, 1, 1, 1, 1);
    }

    @Override
    public List<Integer> spiritualityLevels() {
        // For example, a sequence 8 entity has 175 spirituality and a sequence 2 entity has 3000.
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
        // This is keyed 9 directly, not through putAbility, so its type never changes the key.
        items.put(9, ItemInit.ALLY_MAKER.get());
        // These ability items are keyed by their own required sequence, and the 8 is used only if
        // an item is not a SimpleAbilityItem.
        putAbility(items, ItemInit.MISFORTUNEBESTOWAL.get(), 8);
        putAbility(items, ItemInit.LUCK_FUTURE_TELLING.get(), 8);
        putAbility(items, ItemInit.MISFORTUNE_MANIPULATION.get(), 7);
        putAbility(items, ItemInit.PSYCHESTORM.get(), 6);
        putAbility(items, ItemInit.FALSE_PROPHECY.get(), 4);
        return items;
    }

    @Override
    public ChatFormatting getColorFormatting() {
        return ChatFormatting.GRAY;
    }

    @Override
    public void removeAllEvents(LivingEntity entity) {
        // The pathway has no passive loop layers of its own.
    }

    @Override
    public void addAllEvents(LivingEntity entity, int sequence) {
        // The pathway has no passive loop layers of its own.
    }

    @Override
    public void sanityEvent(LivingEntity entity, int seq, int sanity) {

    }

    /**
     * Run every loop tick for an entity whose luck is denied: any luck it gains is taken away
     * again on the server, while misfortune is left alone.
     */
    public static void luckDenial(LivingEntity entity) {
        // Only the server changes luck, so a client-side call leaves the stored value untouched.
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        // Only positive luck is cleared. Zero or negative luck is left as it is.
        if (CorruptionAndLuckHandler.getLuck(tag) > 0) {
            CorruptionAndLuckHandler.setLuck(entity, tag, 0f);
        }
    }

    /**
     * Misfortune draws lightning: once a second the entity is struck with a chance of one percent
     * per ten misfortune, at most one in two. Each strike uses up 20 misfortune.
     */
    public static void misfortuneLightningTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Entities tick 20 times a second, so the modulo lets one roll through per second. Client
        // levels are skipped.
        if (!(entity.level() instanceof ServerLevel level) || entity.tickCount % 20 != 0) return;
        CompoundTag tag = entity.getPersistentData();
        double misfortune = CorruptionAndLuckHandler.getMisfortune(tag);
        // With no misfortune, or a negative value, there is nothing to strike with.
        if (misfortune <= 0) return;
        // For example, misfortune 100 gives 0.1 and misfortune 300 gives 0.3. Any value of 500 or
        // more is capped at 0.5.
        double chance = Math.min(0.5, misfortune / 1000.0);
        // nextDouble returns a value in [0, 1), so a strike happens with probability equal to
        // chance.
        if (entity.getRandom().nextDouble() >= chance) return;
        LightningBolt lightningBolt = new LightningBolt(EntityType.LIGHTNING_BOLT, level);
        lightningBolt.setPos(entity.position());
        // The bolt spawns at the entity's position before misfortune is reduced.
        level.addFreshEntity(lightningBolt);
        // The result is clamped at zero. For example, misfortune 15 drops to 0 rather than -5.
        CorruptionAndLuckHandler.setMisfortune(entity, tag, (float) Math.max(0, misfortune - 20));
    }

    private static void putAbility(Multimap<Integer, Item> items, Item item, int sequence) {
        // Ability items override the given sequence with their own required sequence. HashMultimap
        // drops repeated pairs.
        items.put(item instanceof SimpleAbilityItem ability ? ability.getRequiredSequence() : sequence, item);
    }
}
