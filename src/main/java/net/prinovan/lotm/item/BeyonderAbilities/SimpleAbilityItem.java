package net.prinovan.lotm.item.BeyonderAbilities;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.ability_data.AbilityUseUtils;
import net.prinovan.lotm.capabilities.sealed_data.ABILITIES_SEAL_TYPES;
import net.prinovan.lotm.capabilities.sealed_data.SealedUtils;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;
import net.prinovan.lotm.util.Curses.CurseEvents;
import net.prinovan.lotm.util.FaithUtil;
import net.prinovan.lotm.util.MarauderPrometheusUtil;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;

/**
 * Base of every ability item. It holds what the ability asks of its user (pathway, sequence,
 * spirituality) and its cooldown, and routes the three ways of using an item (on air, on a block,
 * on an entity) to {@link #useAbility}, {@link #useAbilityOnBlock} and {@link #useAbilityOnEntity}.
 *
 * <p>A player's use first passes the shared gate: not stunned, abilities not sealed, and this
 * ability (its {@link #cooldownItem}) not on cooldown. The ability itself then calls
 * {@link #checkAll} (pathway and sequence, then spirituality) and, once it has acted, spends with
 * {@link #useSpirituality} and starts {@link #addCooldown}. Mobs call the hooks directly and keep
 * their own cooldown checks.
 *
 * <p>Players keep cooldowns in their item cooldowns; other entities keep them as persistent-data
 * ints keyed "abilityCooldownFor" plus the item's name, which LOTMob counts down.
 */
public class SimpleAbilityItem extends Item implements Ability {

    /**
     * Non-player cooldowns are keyed by the item's description string, so two items with the same
     * description share one cooldown entry.
     */
    private static final String COOLDOWN_KEY = "abilityCooldownFor";
    /** Game time a non-player's cooldown ends, for entities that do not count their keys down. */
    private static final String COOLDOWN_END_KEY = "abilityCooldownEnd";
    /**
     * Reach the game gives without this item; only the excess over these values is added as a
     * modifier.
     */
    private static final double BASE_ENTITY_REACH = 3.0;
    private static final double BASE_BLOCK_REACH = 4.5;

    protected final Supplier<? extends BeyonderClass> requiredClass;
    protected final int requiredSequence;
    protected final int requiredSpirituality;
    protected final int cooldown;

    private final double entityReach;
    private final double blockReach;
    private ItemAttributeModifiers reachModifiers;

    public SimpleAbilityItem(Properties properties, Supplier<? extends BeyonderClass> requiredClass, int requiredSequence,
                             int requiredSpirituality, int cooldown) {
        // These defaults equal the base reach, so no reach modifier is added.
        this(properties, requiredClass, requiredSequence, requiredSpirituality, cooldown, BASE_ENTITY_REACH, BASE_BLOCK_REACH);
    }

    /** With the reach (in blocks) at which entities and blocks can be targeted. */
    public SimpleAbilityItem(Properties properties, Supplier<? extends BeyonderClass> requiredClass, int requiredSequence,
                             int requiredSpirituality, int cooldown, double entityReach, double blockReach) {
        super(properties);
        this.requiredClass = requiredClass;
        this.requiredSequence = requiredSequence;
        this.requiredSpirituality = requiredSpirituality;
        this.cooldown = cooldown;
        this.entityReach = entityReach;
        this.blockReach = blockReach;
    }

    // ---- what the ability asks for ----

    public BeyonderClass getRequiredPathway() {
        return requiredClass.get();
    }

    public int getRequiredSequence() {
        return requiredSequence;
    }

    public int getRequiredSpirituality() {
        return requiredSpirituality;
    }

    /** Spirituality one cast spends. */
    public int getSpirituality() {
        // By default the cost equals the amount checkAll demands, so a cast that passed the check
        // is charged exactly the threshold.
        return requiredSpirituality;
    }

    /** Cooldown in ticks after a cast. */
    public int getCooldown() {
        return cooldown;
    }

    /** The item whose cooldown a cast starts and the gate checks; moded abilities answer per mode. */
    public Item cooldownItem(LivingEntity livingEntity) {
        // Returning null makes the gate skip the cooldown check; addCooldown then falls back to
        // this item.
        return this;
    }

    /** How far away an entity may be for this ability to be cast on it. */
    public double getEntityReach() {
        return entityReach;
    }

    /** How far away a block may be for this ability to be cast on it. */
    public double getBlockReach() {
        return blockReach;
    }

    /** How much a mob wants to cast this now; 0 or less means not at all. */
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // With 0, a mob never picks this ability unless a subclass overrides it.
        return 0;
    }

    /** Uses a copied (scribed or grazed) instance of this ability grants. */
    public int getUsesGranted() {
        return 1;
    }

    // ---- item hooks ----

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A refused gate returns before useAbility, so nothing is recorded for it.
        if (!passesGate(player)) {
            return InteractionResultHolder.fail(stack);
        }
        InteractionResult result = useAbility(level, player, hand);
        afterUse(player, result);
        return new InteractionResultHolder<>(result, stack);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // With no player in the context, the gate is skipped and no use is recorded.
        Player player = context.getPlayer();
        if (player != null && !passesGate(player)) {
            return InteractionResult.FAIL;
        }
        InteractionResult result = useAbilityOnBlock(context);
        // PASS lets the game go on to use(), which records the cast itself.
        if (player != null) {
            afterUse(player, result);
        }
        return result;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!passesGate(player)) {
            return InteractionResult.FAIL;
        }
        // Goes through interactLivingEntityLivingEntity, so a subclass overriding that method
        // changes player use too.
        InteractionResult result = interactLivingEntityLivingEntity(stack, player, target, hand);
        afterUse(player, result);
        return result;
    }

    /** Entity use by any caster; by default the ability's own {@link #useAbilityOnEntity}. */
    public InteractionResult interactLivingEntityLivingEntity(ItemStack stack, LivingEntity caster, LivingEntity target, InteractionHand hand) {
        return useAbilityOnEntity(stack, caster, target, hand);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult useAbilityOnBlock(UseOnContext context) {
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /**
     * Reach beyond the game's 3 (entities) and 4.5 (blocks) is added while the ability is held in
     * the main hand, so far targets can be clicked.
     */
    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        // Built once per item and cached; the reach values are final, so the cache never goes
        // stale.
        if (reachModifiers == null) {
            ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
            // The item's default modifiers are copied first so that adding reach does not drop
            // them.
            super.getDefaultAttributeModifiers().modifiers()
                    .forEach(entry -> builder.add(entry.attribute(), entry.modifier(), entry.slot()));
            // For example, entityReach 8 adds 5 to entity interaction range. Reach at or below the
            // base adds nothing, so this can never shrink reach.
            double entityExtra = getEntityReach() - BASE_ENTITY_REACH;
            if (entityExtra > 0) {
                builder.add(Attributes.ENTITY_INTERACTION_RANGE,
                        new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH), entityExtra,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND);
            }
            double blockExtra = getBlockReach() - BASE_BLOCK_REACH;
            if (blockExtra > 0) {
                builder.add(Attributes.BLOCK_INTERACTION_RANGE,
                        new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH), blockExtra,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND);
            }
            reachModifiers = builder.build();
        }
        return reachModifiers;
    }

    // ---- the gate and the bookkeeping around a cast ----

    /** Stun, seals and cooldown, each refused with a message to the player. */
    private boolean passesGate(Player player) {
        // Checked in this order, and only the first refusal is reported.
        if (BeyonderUtil.hasStun(player)) {
            tell(player, "You are stunned and cannot use abilities.");
            return false;
        }
        if (!abilitiesArentSealed(player, this)) {
            tell(player, "Your abilities are sealed.");
            return false;
        }
        Item timed = cooldownItem(player);
        if (timed != null && isOnCooldown(player, timed)) {
            int ticks = BeyonderUtil.getCooldownsForAbility(player, timed);
            // Rounds up to whole seconds, with a minimum of 1: 21 ticks shows 2, and 1 or 0 ticks
            // shows 1.
            tell(player, "This ability is on cooldown for " + Math.max(1, (ticks + 19) / 20) + " more seconds.");
            return false;
        }
        return true;
    }

    /**
     * Records a cast that did something (server side): the last-use record for acting, and for a
     * successful cast the faith of witnesses, curse reactions and Marauder observation.
     */
    private void afterUse(LivingEntity caster, InteractionResult result) {
        // Client-side calls and PASS are not recorded. FAIL still reaches recordAbilityUse, with
        // success false.
        if (caster.level().isClientSide() || result == InteractionResult.PASS) {
            return;
        }
        // Only a result that consumes the action counts as a cast that witnesses see.
        boolean success = result.consumesAction();
        AbilityUseUtils.recordAbilityUse(caster, this, success);
        if (success) {
            FaithUtil.onWitnessedAbility(caster, getSpirituality());
            CurseEvents.onAbilityUse(caster);
            MarauderPrometheusUtil.recordAbilityUse(caster, this);
        }
    }

    /**
     * False while a seal covers this ability (all abilities, or a list holding it) or misfortune
     * keeps the entity from using abilities.
     */
    public boolean abilitiesArentSealed(LivingEntity entity, Item item) {
        // Misfortune refuses before any seal is looked at. With no seals and no misfortune,
        // abilities are usable.
        if (CorruptionAndLuckHandler.getCantUseAbility(entity.getPersistentData()) > 0) {
            return false;
        }
        for (UUID seal : SealedUtils.getAllSeals(entity)) {
            ABILITIES_SEAL_TYPES type = SealedUtils.getSealedAbilitiesTypeSingleSeal(entity, seal);
            if (type == ABILITIES_SEAL_TYPES.ALL) {
                return false;
            }
            // A LIST seal refuses only the items it holds. Any single ALL seal refuses every
            // ability.
            if (type == ABILITIES_SEAL_TYPES.LIST
                    && SealedUtils.getSealedAbilitiesSingleSealListType(entity, seal).contains(item)) {
                return false;
            }
        }
        return true;
    }

    // ---- checks ----

    /** {@link #checkAll(LivingEntity, boolean)} telling the user why it refused. */
    public boolean checkAll(LivingEntity entity) {
        return checkAll(entity, true);
    }

    /**
     * Pathway and sequence (own pathway at the required sequence or stronger, or the ability held
     * some other way: scribed, grazed or stolen), then spirituality. Creative players pass.
     */
    public boolean checkAll(LivingEntity entity, boolean message) {
        // Creative players skip the spirituality check as well as the pathway check.
        if (BeyonderUtil.isCreative(entity)) {
            return true;
        }
        BeyonderClass pathway = requiredClass.get();
        // Either match is enough. An ability held in possession passes whatever the entity's own
        // pathway or sequence.
        if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(entity, pathway, requiredSequence)
                && !BeyonderUtil.getAbilitiesInPossession(entity).contains(this)) {
            if (message) {
                tell(entity, requirementText(pathway, requiredSequence));
            }
            return false;
        }
        return checkSpirituality(entity, requiredSpirituality, message);
    }

    /** The same checks against a pathway, sequence and cost given by the caller. */
    public static boolean checkAll(LivingEntity entity, BeyonderClass pathway, int sequence, int spirituality, boolean message) {
        if (BeyonderUtil.isCreative(entity)) {
            return true;
        }
        // Unlike the instance version, this does not accept abilities held in possession.
        if (!BeyonderUtil.currentPathwayAndSequenceMatchesNoException(entity, pathway, sequence)) {
            if (message) {
                tell(entity, requirementText(pathway, sequence));
            }
            return false;
        }
        return checkSpirituality(entity, spirituality, message);
    }

    /** Whether the entity holds at least this much spirituality; tells it otherwise when asked to. */
    public static boolean checkSpirituality(LivingEntity entity, int spirituality, boolean message) {
        int held = BeyonderUtil.getSpirituality(entity);
        // Holding exactly the required amount passes.
        if (held < spirituality) {
            if (message) {
                tell(entity, "You need " + spirituality + " spirituality to use this ability, and you have " + held + ".");
            }
            return false;
        }
        return true;
    }

    private static String requirementText(BeyonderClass pathway, int sequence) {
        return "You need to be a " + BeyonderUtil.getPathwayName(pathway) + " of Sequence " + sequence + " or stronger to use this ability.";
    }

    private static void tell(LivingEntity entity, String message) {
        // Only players are told, and only from the server. Messages go to the action bar, and
        // refusals of other entities are silent.
        if (entity instanceof Player player && !player.level().isClientSide()) {
            player.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.RED), true);
        }
    }

    // ---- spending ----

    /** Spends this ability's cost. */
    public void useSpirituality(LivingEntity entity) {
        useSpirituality(entity, getSpirituality());
    }

    /** Spends the given amount; creative players spend nothing. */
    public static void useSpirituality(LivingEntity entity, int amount) {
        if (BeyonderUtil.isCreative(entity)) {
            return;
        }
        BeyonderUtil.useSpirituality(entity, amount);
    }

    // ---- cooldowns ----

    /** Starts this ability's cooldown on its {@link #cooldownItem}. */
    public void addCooldown(LivingEntity entity) {
        Item timed = cooldownItem(entity);
        // A null cooldownItem, such as during a toggle, still starts the cooldown on this item.
        addCooldown(entity, timed == null ? this : timed, getCooldown());
    }

    /** Starts the item's cooldown for the given ticks. */
    public static void addCooldown(LivingEntity entity, Item item, int ticks) {
        // Zero or negative ticks start no cooldown.
        if (entity == null || item == null || ticks <= 0) {
            return;
        }
        if (entity instanceof Player player) {
            player.getCooldowns().addCooldown(item, ticks);
            return;
        }
        String name = item.getDescription().getString();
        CompoundTag tag = entity.getPersistentData();
        // Both are stored: the count for LOTMob to decrement, and the end time for entities
        // nothing counts down.
        tag.putInt(COOLDOWN_KEY + name, ticks);
        tag.putLong(COOLDOWN_END_KEY + name, entity.level().getGameTime() + ticks);
    }

    /**
     * Whether the item is cooling down for the entity. A non-player's key runs out when LOTMob has
     * counted it down, and for other entities once its end time has passed.
     */
    public static boolean isOnCooldown(LivingEntity entity, Item item) {
        if (entity == null || item == null) {
            return false;
        }
        if (entity instanceof Player player) {
            return player.getCooldowns().isOnCooldown(item);
        }
        String name = item.getDescription().getString();
        CompoundTag tag = entity.getPersistentData();
        // A missing or zero count means not on cooldown.
        if (tag.getInt(COOLDOWN_KEY + name) <= 0) {
            return false;
        }
        // LOTMob relies on its countdown alone. For other entities, both keys are cleared once
        // game time reaches the end, so later checks read 0. A count with no end key stays on
        // cooldown until something resets it.
        if (!(entity instanceof LOTMob) && tag.contains(COOLDOWN_END_KEY + name)
                && entity.level().getGameTime() >= tag.getLong(COOLDOWN_END_KEY + name)) {
            tag.putInt(COOLDOWN_KEY + name, 0);
            tag.remove(COOLDOWN_END_KEY + name);
            return false;
        }
        return true;
    }

    /**
     * The non-ally an ability aimed by this caster lands on: a mob's current target, otherwise the
     * nearest non-ally within range that lies within 15 degrees of where the caster looks.
     */
    @Nullable
    protected static LivingEntity lookTarget(LivingEntity caster, double range) {
        // A mob with a target considers only that target, even if it is not looked at. If the
        // target is out of range, the result is null with no fallback to what the mob looks at.
        if (caster instanceof Mob mob && mob.getTarget() != null) {
            return mob.getTarget().distanceTo(caster) <= range ? mob.getTarget() : null;
        }
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : BeyonderUtil.getNonAlliesNearby(caster, range)) {
            if (candidate == caster || !candidate.isAlive() || !BeyonderUtil.isLookingAt(caster, candidate, 15)) {
                continue;
            }
            double distance = candidate.distanceTo(caster);
            // Strictly less, so on a tie the first candidate found is kept.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    // ---- tooltip lines ----

    /** "Pathway: <name>" in the pathway's color. */
    public static Component getPathwayText(BeyonderClass pathway) {
        MutableComponent name = Component.literal(BeyonderUtil.getPathwayName(pathway));
        if (pathway != null) {
            name = name.withStyle(pathway.getColorFormatting());
        }
        return Component.literal("Pathway: ").withStyle(ChatFormatting.GRAY).append(name);
    }

    /** "Sequence: <n> - <sequence name>" in the pathway's color. */
    public static Component getClassText(int sequence, BeyonderClass pathway) {
        MutableComponent text = Component.literal(String.valueOf(sequence));
        // A sequence outside the name list shows only its number.
        if (pathway != null && sequence >= 0 && sequence < pathway.sequenceNames().size()) {
            text = text.append(" - ").append(pathway.sequenceNames().get(sequence));
        }
        if (pathway != null) {
            text = text.withStyle(pathway.getColorFormatting());
        }
        return Component.literal("Sequence: ").withStyle(ChatFormatting.GRAY).append(text);
    }

    /** The item's own tooltip lines, which every ability tooltip ends with. */
    public void baseHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Calls Item's own method, so a subclass can call this at the end of its override without
        // recursing into itself.
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    /** The same, from a tooltip built with the level in hand. */
    public void baseHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        baseHoverText(stack, TooltipContext.of(level), tooltipComponents, tooltipFlag);
    }
}
