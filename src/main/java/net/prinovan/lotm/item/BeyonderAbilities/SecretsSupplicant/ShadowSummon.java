/*
 * Runs a summoning ability. Using it on yourself or on another entity starts a countdown in the
 * caster's persistent data and registers a per-tick handler with EventManager. Every tenth tick
 * while the countdown lasts, that handler spawns one creature. The creature is drawn at random
 * from a pool that depends on the caster's sequence, then armed, buffed, given health and a
 * lifespan derived from the ability's damage, allied with the caster and the caster's allies, and
 * aimed at the stored target. The keys "shadowSummon", "shadowSummonTarget" and LIFESPAN_TAG carry
 * this state between calls; a second loop counts each creature's lifespan down and discards it. A
 * left click with an empty hand asks the server to swap the held item for the Shadow Ascetic item.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.Lazy;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.entity.Mobs.AsmannEntity;
import net.prinovan.lotm.entity.Mobs.BoneWyvernMob;
import net.prinovan.lotm.entity.Mobs.DragonEntity;
import net.prinovan.lotm.entity.Mobs.FlameTreantMob;
import net.prinovan.lotm.entity.Mobs.GiantSkeletonMob;
import net.prinovan.lotm.entity.Mobs.GiantZombieMob;
import net.prinovan.lotm.entity.Mobs.InterdimensionalHunterEntity;
import net.prinovan.lotm.entity.Mobs.PhoenixMob;
import net.prinovan.lotm.entity.Mobs.PlaneswalkerPhoenixMob;
import net.prinovan.lotm.entity.Mobs.QuetzacoatlEntity;
import net.prinovan.lotm.entity.Mobs.ShadowlessDemonicWolfEntity;
import net.prinovan.lotm.entity.Mobs.Spirits.BlackDreamTapir;
import net.prinovan.lotm.entity.Mobs.Spirits.FlameSpirit;
import net.prinovan.lotm.entity.Mobs.Spirits.FrostSpirit;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritEater;
import net.prinovan.lotm.entity.Mobs.WanderingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncBlackTextureDataS2C;
import net.prinovan.lotm.networking.packet.UpdateItemInHandC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkillP;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;
import net.prinovan.lotm.util.ShadowWorld;
import net.prinovan.lotm.util.effect.ModEffects;

import org.jetbrains.annotations.NotNull;

public class ShadowSummon extends LeftClickHandlerSkillP {

    public ShadowSummon(Properties pProperties) {
        super(pProperties, BeyonderClassInit.SECRETSSUPPLICANT, 7, 150, 300, 20, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // There is no client-side guard here, unlike useAbilityOnEntity. shadowSummon returns at
        // once on the client, so only checkAll, the cooldown and the spirituality calls run there.
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // The caster is passed as both arguments, so no target UUID is written. A target stored by
        // an earlier cast whose countdown is still running stays in place.
        shadowSummon(entity, entity);
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity entity, LivingEntity interactionTarget, InteractionHand hand) {
        // All work happens on the server only, but the client still reports SUCCESS so the
        // interaction counts as handled.
        if (!entity.level().isClientSide) {
            if (!checkAll(entity)) return InteractionResult.FAIL;
            addCooldown(entity);
            useSpirituality(entity);
            shadowSummon(entity, interactionTarget);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Persistent-data key on each summoned mob that holds the ticks it has left before
     * lifespanTick discards it.
     */
    public static final String LIFESPAN_TAG = "shadowSummonLifespan";

    private void shadowSummon(LivingEntity caster, LivingEntity interactionTarget) {
        if (caster.level().isClientSide()) return;

        // The target is stored only when it is another entity; summonShadows resolves this UUID
        // again on every summon.
        if (caster != interactionTarget)
            caster.getPersistentData().putUUID("shadowSummonTarget", interactionTarget.getUUID());

        // The cast truncates the damage before the multiplication. A damage of 12.7 becomes 12,
        // giving 120 ticks, which covers about 12 summons at one per ten ticks. Casting again
        // overwrites the counter rather than adding to it.
        caster.getPersistentData().putInt("shadowSummon", (int) BeyonderUtil.getDamage(caster, ItemInit.SHADOW_SUMMON.get()) * 10);
        // Registers shadowSummonTick for this caster; that handler unregisters itself once the
        // counter runs out.
        EventManager.addToRegularLoop(caster, EFunctions.SHADOW_SUMMON_TICK.get());
    }

    public static void shadowSummonTick(LivingTickEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        LivingEntity entity = event.getEntity();
        int summon = entity.getPersistentData().getInt("shadowSummon");
        // A missing key also reads as 0, so a stray registration ends on its first tick. The
        // stored target is cleared so a later self-cast starts with no target.
        if (summon < 1) {
            EventManager.removeFromRegularLoop(entity, EFunctions.SHADOW_SUMMON_TICK.get());
            entity.getPersistentData().remove("shadowSummonTarget");
            return;
        }

        CompoundTag tag = entity.getPersistentData();
        // The counter is decremented before this tick's possible summon, so a counter of 1 still
        // gets one final tick of work.
        tag.putInt("shadowSummon", summon - 1);
        // The scale is capped at 50, so the first argument never exceeds 1500; the cast truncates
        // any fraction.
        BeyonderUtil.setShadowGroundServer(entity, (int) (30 * Math.min(50, BeyonderUtil.getScale(entity))), 20);

        // The timing follows the caster's own tickCount rather than the counter, so the first
        // summon can come anywhere from 0 to 9 ticks after the cast.
        if (entity.tickCount % 10 == 0) summonShadows(entity);
    }

    /**
     * Stores the tick budget, marks the mob so it drops no loot, and registers lifespanTick to
     * count the budget down.
     */
    public static void lifespan(Mob mob, int ticks) {
        mob.getPersistentData().putInt(LIFESPAN_TAG, ticks);
        mob.getPersistentData().putBoolean("lotmDontDropLoot", true);
        EventManager.addToRegularLoop(mob, EFunctions.SHADOW_SUMMON_LIFESPAN.get());
    }

    public static void lifespanTick(LivingEntity mob) {
        if (mob.level().isClientSide()) return;

        int left = mob.getPersistentData().getInt(LIFESPAN_TAG);
        // With lifespan(mob, 3), successive calls read 3 and then 2, storing 2 and then 1; the
        // third call reads 1 and discards the mob. A value of 0, from a zero budget or a removed
        // key, only unregisters and leaves the mob alive.
        if (left <= 1) {
            mob.getPersistentData().remove(LIFESPAN_TAG);
            EventManager.removeFromRegularLoop(mob, EFunctions.SHADOW_SUMMON_LIFESPAN.get());
            if (left == 1) mob.discard();
            return;
        }
        mob.getPersistentData().putInt(LIFESPAN_TAG, left - 1);
    }

    public static void summonShadows(LivingEntity entity) {
        if (entity.level().isClientSide()) return;

        LivingEntity interactionTarget = null;
        // The UUID may no longer resolve to a living entity, in which case the target stays null
        // and the mob gets no target.
        if (entity.getPersistentData().contains("shadowSummonTarget")) {
            UUID uuid = entity.getPersistentData().getUUID("shadowSummonTarget");
            interactionTarget = BeyonderUtil.getLivingEntityFromUUID(entity.level(), uuid);
        }

        // a shadow ruler target is not attacked directly; the summon may be turned against someone else instead
        LivingEntity shadowRuler = null;
        if (SecretsSupplicantClass.isShadowRuler(interactionTarget)) {
            shadowRuler = interactionTarget;
            interactionTarget = null;
        }

        // strength becomes the amplifier of the speed and strength effects. Sequence 7 or higher
        // gives 0, sequence 2 gives 4 and sequence 0 gives 6.
        int damage = (int) BeyonderUtil.getDamage(entity, ItemInit.SHADOW_SUMMON.get());
        int sequence = BeyonderUtil.getSequence(entity);
        int strength = Math.max(0, 6 - sequence);

        // The pool always holds four base shapes plus the breed band for the caster's sequence.
        // Sequence 0 gives 4 plus 6 breeds, and one of those 10 is picked uniformly.
        List<Shape> pool = shapes(entity.level(), sequence);
        Shape shape = pool.get(entity.getRandom().nextInt(pool.size()));

        // Shapes hold suppliers, so only the chosen creature is ever constructed.
        Mob mob = shape.make().get();
        // The equipment and type-specific setup run before raise, because raise is the step that
        // adds the mob to the level.
        arm(mob, shape.arms());
        settle(mob, interactionTarget);
        raise(entity, mob, interactionTarget, damage, strength);

        mob.getPersistentData().putBoolean("shadowSummonedMob", true);

        // Alliances are applied after the mob is in the world: first with the caster, then with
        // each of the caster's allies.
        BeyonderUtil.forceAlly(mob, entity);
        for (LivingEntity ally : BeyonderUtil.getAllies(entity)) {
            BeyonderUtil.forceAlly(mob, ally);
        }

        if (shadowRuler != null) {
            // When the target is a shadow ruler, the mob's target comes only from turnShadowMob.
            // If that returns null, the mob keeps the null target set in raise.
            LivingEntity turnedOn = SecretsSupplicantClass.turnShadowMob(mob, shadowRuler);
            if (turnedOn != null) mob.setTarget(turnedOn);
        }
    }

    private enum Arms { NONE, SWORD, BOW }

    /**
     * Pairs a deferred constructor with the gear that arm should give the creature.
     */
    private record Shape(Supplier<Mob> make, Arms arms) {}

    private static List<Shape> shapes(Level level, int sequence) {
        List<Shape> shapes = new ArrayList<>();

        shapes.add(new Shape(swinger(level, sequence), Arms.SWORD));
        shapes.add(new Shape(flier(level, sequence), Arms.NONE));
        shapes.add(new Shape(shooter(level, sequence), Arms.BOW));
        shapes.add(new Shape(deeper(level, sequence), Arms.NONE));

        // Each breed's function is wrapped in a supplier so that it, like the base shapes, is only
        // built when chosen.
        for (Breed breed : breedsFor(sequence)) {
            shapes.add(new Shape(() -> breed.make().apply(level), Arms.NONE));
        }

        return shapes;
    }

    /**
     * The four base shape methods share the same bands: sequence 0, sequences 1–2, sequences 3–5,
     * and everything else, including 6 and above.
     */
    private static Supplier<Mob> swinger(Level level, int sequence) {
        if (sequence == 0) return () -> new ShadowlessDemonicWolfEntity(EntityInit.SHADOWLESS_DEMONIC_WOLF.get(), level);
        if (sequence >= 1 && sequence <= 2) return () -> new Warden(EntityType.WARDEN, level);
        if (sequence >= 3 && sequence <= 5) return () -> new Ravager(EntityType.RAVAGER, level);
        return () -> new Zombie(EntityType.ZOMBIE, level);
    }

    private static Supplier<Mob> flier(Level level, int sequence) {
        if (sequence == 0) return () -> dragon(level, 3);
        if (sequence >= 1 && sequence <= 2) return () -> new ElderGuardian(EntityType.ELDER_GUARDIAN, level);
        if (sequence >= 3 && sequence <= 5) return () -> new SpiritEater(EntityInit.SPIRIT_EATER.get(), level);
        return () -> new Vex(EntityType.VEX, level);
    }

    private static Supplier<Mob> shooter(Level level, int sequence) {
        if (sequence == 0) return () -> new WanderingEntity(EntityInit.WANDERING.get(), level);
        if (sequence >= 1 && sequence <= 2) return () -> new AsmannEntity(EntityInit.ASMANN.get(), level);
        if (sequence >= 3 && sequence <= 5) return () -> new FlameSpirit(EntityInit.FLAME_SPIRIT.get(), level);
        return () -> new Skeleton(EntityType.SKELETON, level);
    }

    private static Supplier<Mob> deeper(Level level, int sequence) {
        if (sequence == 0) return () -> new InterdimensionalHunterEntity(EntityInit.INTERDIMENSIONAL_HUNTER.get(), level);
        if (sequence >= 1 && sequence <= 2) return () -> new BlackDreamTapir(EntityInit.BLACK_DREAM_TAPIR.get(), level);
        if (sequence >= 3 && sequence <= 5) return () -> new FrostSpirit(EntityInit.FROST_SPIRIT.get(), level);
        return () -> new Guardian(EntityType.GUARDIAN, level);
    }

    /**
     * The sequence here is the band the breed belongs to, matched by breedsFor, and not the
     * sequence of the caster.
     */
    private record Breed(int sequence, Function<Level, Mob> make) {}

    private static final List<Breed> BREEDS = List.of(
            new Breed(3, level -> new InterdimensionalHunterEntity(EntityInit.INTERDIMENSIONAL_HUNTER.get(), level)),
            new Breed(3, level -> new QuetzacoatlEntity(EntityInit.QUETZACOATL.get(), level)),
            new Breed(3, level -> new WanderingEntity(EntityInit.WANDERING.get(), level)),
            new Breed(4, level -> new BoneWyvernMob(EntityInit.BONE_WYVERN.get(), level)),
            new Breed(4, level -> new PlaneswalkerPhoenixMob(EntityInit.PLANESWALKER_PHOENIX.get(), level)),
            new Breed(4, level -> dragon(level, 4)),
            new Breed(5, level -> new PhoenixMob(EntityInit.PHOENIX.get(), level)),
            new Breed(5, level -> new ShadowlessDemonicWolfEntity(EntityInit.SHADOWLESS_DEMONIC_WOLF.get(), level)),
            new Breed(5, level -> new AsmannEntity(EntityInit.ASMANN.get(), level)),
            new Breed(6, level -> new GiantZombieMob(EntityInit.GIANT_ZOMBIE.get(), level)),
            new Breed(6, level -> new GiantSkeletonMob(EntityInit.GIANT_SKELETON.get(), level)),
            new Breed(6, level -> new FlameTreantMob(EntityInit.FLAME_TREANT.get(), level)),
            new Breed(6, level -> new BlackDreamTapir(EntityInit.BLACK_DREAM_TAPIR.get(), level))
    );

    // extra breeds come from a band of two sequences, starting at the deepest one allowed for the caster
    private static List<Breed> breedsFor(int sequence) {
        // Sequence 0 draws from bands 3–4, sequence 1 from 4–5, and sequences 2 and 3 from 5–6.
        // Sequence 1 therefore adds the six breeds tagged 4 or 5, making a pool of 10.
        int deepest = switch (sequence) {
            case 0 -> 3;
            case 1 -> 4;
            case 2, 3 -> 5;
            default -> { yield 0; }
        };
        // Zero marks that no band applies; no breed is tagged 0, so the sentinel cannot collide
        // with a real band.
        if (deepest == 0) return List.of();

        List<Breed> band = new ArrayList<>();
        for (Breed breed : BREEDS) {
            // Both ends of the band are inclusive, so each band spans two sequence values.
            if (breed.sequence() >= deepest && breed.sequence() <= deepest + 1) band.add(breed);
        }
        return band;
    }

    /**
     * Builds a dragon with no pathway at the given sequence. The base flier uses 3 and the band-4
     * breed uses 4.
     */
    private static DragonEntity dragon(Level level, int sequence) {
        DragonEntity dragon = new DragonEntity(EntityInit.DRAGON.get(), level);
        dragon.setPathway(null);
        dragon.setSequence(sequence);
        return dragon;
    }

    /**
     * SWORD gives a Sharpness V diamond sword and BOW a Power V bow, both in the main hand. NONE
     * leaves whatever the constructor equipped.
     */
    private static void arm(Mob mob, Arms arms) {
        switch (arms) {
            case SWORD -> {
                ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
                EnchantmentInit.enchant(sword, Enchantments.SHARPNESS, 5);
                mob.setItemInHand(InteractionHand.MAIN_HAND, sword);
            }
            case BOW -> {
                ItemStack bow = new ItemStack(Items.BOW);
                EnchantmentInit.enchant(bow, Enchantments.POWER, 5);
                mob.setItemInHand(InteractionHand.MAIN_HAND, bow);
            }
            case NONE -> {}
        }
    }

    private static void settle(Mob mob, @Nullable LivingEntity interactionTarget) {
        // Gives the warden 150 anger toward the target and sets an ANGRY_AT memory that expires
        // after 30 * 20 = 600 ticks. It also erases the DIG_COOLDOWN and ROAR_TARGET memories.
        if (mob instanceof Warden warden) {
            warden.increaseAngerAt(interactionTarget, 150, true);
            if (interactionTarget != null) {
                warden.getBrain().setMemoryWithExpiry(MemoryModuleType.ANGRY_AT, interactionTarget.getUUID(), 30 * 20);
            }
            warden.getBrain().eraseMemory(MemoryModuleType.DIG_COOLDOWN);
            warden.getBrain().eraseMemory(MemoryModuleType.ROAR_TARGET);
        }
        if (mob instanceof WanderingEntity wandering) {
            // Wandering creatures get Weakness IV and level 3 of the mod's ability weakness, both
            // for a billion ticks, plus an attack cooldown of 100.
            BeyonderUtil.applyMobEffect(wandering, ModEffects.ABILITY_WEAKNESS, 1000000000, 2, false, false);
            BeyonderUtil.applyMobEffect(wandering, MobEffects.WEAKNESS, 1000000000, 3, false, false);
            wandering.setAttackCooldown(100);
        }
    }

    private static void raise(LivingEntity caster, Mob mob, @Nullable LivingEntity interactionTarget, int damage, int strength) {
        // The target is set before the mob is added to the level; it may be null.
        mob.setTarget(interactionTarget);
        // Both keys store the caster's UUID on the summoned mob.
        mob.getPersistentData().putUUID("dontTargetThem", caster.getUUID());
        mob.getPersistentData().putUUID("responsibleForDeath", caster.getUUID());

        BeyonderUtil.applyMobEffect(mob, MobEffects.MOVEMENT_SPEED, 1000000000, strength, false, false);
        BeyonderUtil.applyMobEffect(mob, MobEffects.DAMAGE_BOOST, 1000000000, strength, false, false);

        // Health is set only for mobs that have a max-health attribute. A damage of 12 gives 240
        // max health and also a 240-tick lifespan.
        if (mob.getAttribute(Attributes.MAX_HEALTH) != null) {
            mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(damage * 20);
            mob.setHealth(damage * 20);
        }
        // The lifespan is set for every mob, whether or not its health was changed.
        lifespan(mob, damage * 20);
        // The mob appears 3 blocks above the caster, with a random horizontal offset taken from
        // getRandomInRange(15) on each axis.
        mob.teleportTo(caster.getX() + BeyonderUtil.getRandomInRange(15), caster.getY() + 3, caster.getZ() + BeyonderUtil.getRandomInRange(15));
        ShadowWorld.conjure(caster, mob);
        // Conjuring happens before the spawn. The texture sync packet is sent only after
        // addFreshEntity, once the mob exists in the level.
        caster.level().addFreshEntity(mob);
        LOTMNetworkHandler.sendToTracking(mob, new SyncBlackTextureDataS2C(true, mob.getUUID()));
    }

    @Override
    public void appendHoverText(@NotNull ItemStack pStack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag pIsAdvanced) {
        // The spirituality and cooldown figures below are written as literals; nothing here reads
        // them from the values passed to the constructor.
        tooltipComponents.add(Component.literal("Upon use, conjure various shadow creatures from your shadow," +
                " sending them to target the latest entity you hurt or the one you use this ability on."));
        tooltipComponents.add(Component.literal("Left Click for Shadow Ascetic."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("150").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").
                append(Component.literal("15").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(pStack, level, tooltipComponents, pIsAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // Copies the inherited name so that styling it red does not alter the original component.
        return super.getName(pStack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Returns 30 when a target is given and 0 without one.
        if (target != null) return 30;
        return 0;
    }

    /**
     * Built once per item instance on first use, then the same map is returned for every stack.
     */
    private final Lazy<ItemAttributeModifiers> lazyAttributeMap = Lazy.of(this::createAttributeMap);

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return lazyAttributeMap.get();
    }

    private ItemAttributeModifiers createAttributeMap() {
        ItemAttributeModifiers.Builder attributeBuilder = ItemAttributeModifiers.builder();

        // Starts from the parent's modifiers so the two reach bonuses add to them instead of
        // replacing them.
        super.getDefaultAttributeModifiers().modifiers().forEach(entry ->
                attributeBuilder.add(entry.attribute(), entry.modifier(), entry.slot()));

        // Both bonuses add 20 to interaction range, for entities and for blocks, only while the
        // item is held in the main hand.
        attributeBuilder.add(Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH), 20.0, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);

        attributeBuilder.add(Attributes.BLOCK_INTERACTION_RANGE,
                new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH), 20.0, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);

        return attributeBuilder.build();
    }

    @Override
    public <T> LeftClickType getleftClickEmpty(T item) {
        // The packet asks the server to replace the held item with a Shadow Ascetic stack,
        // matching the tooltip's left-click line.
        return new UpdateItemInHandC2S((int) item, new ItemStack(ItemInit.SHADOW_ASCETIC.get()));
    }
}
