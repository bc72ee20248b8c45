/*
 * Toggles a stored "eye open" flag on the user or, when the hand opposite the ability holds an
 * ingredient listed in EFFECT_INGREDIENTS, applies that ingredient's registered potion effects
 * instead. useAbility chooses the branch from the other hand's item. cooldownItem reads the same
 * flag and map, so closing the eye is not blocked while drawing a potion still is. The ingredient
 * table is built once, when the class loads. Both success paths end by charging cooldown and
 * spirituality; every failure returns before either is charged.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Warrior;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LOTMFX;

import org.jetbrains.annotations.NotNull;

/**
 * The Demon Hunter's eye. Used on its own it opens or closes ("demonHuntingEye"), and while open
 * the hunter sees demons and their weaknesses. Used with an alchemical ingredient in the off hand,
 * the hunter's knowledge of alchemy turns the ingredient straight into its potion: a helpful one
 * takes effect on the hunter, a harmful one on the prey they look at.
 */
public class EyeOfDemonHunting extends SimpleAbilityItem {

    /**
     * Boolean in the entity's persistent data; a missing key reads as false, so a new entity
     * starts with the eye closed.
     */
    private static final String EYE = "demonHuntingEye";

    /** Each ingredient and the potion a Demon Hunter draws from it. */
    public static final Map<Item, Holder<Potion>> EFFECT_INGREDIENTS = ingredients();

    public EyeOfDemonHunting(Properties properties) {
        // The tooltip writes its spirituality and cooldown figures as literal text and does not
        // read these arguments, so changing them here leaves the tooltip unchanged.
        super(properties, BeyonderClassInit.WARRIOR, 4, 100, 100);
    }

    /** Closing the eye is never held back by the cooldown; drawing a potion with an ingredient at hand still is. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        // Both hands are checked, whichever one holds the ability. Example: the eye is open, the
        // main hand holds this item and the off hand holds a ghast tear, so the lookup matches and
        // this item is returned; with the off hand empty, null is returned.
        return livingEntity.getPersistentData().getBoolean(EYE) && !EFFECT_INGREDIENTS.containsKey(livingEntity.getMainHandItem().getItem())
                && !EFFECT_INGREDIENTS.containsKey(livingEntity.getOffhandItem().getItem()) ? null : this;
    }

    private static Map<Item, Holder<Potion>> ingredients() {
        Map<Item, Holder<Potion>> map = new LinkedHashMap<>();
        put(map, Items.RABBIT_FOOT, "leaping");
        put(map, Items.GHAST_TEAR, "regeneration");
        put(map, Items.PHANTOM_MEMBRANE, "slow_falling");
        put(map, Items.PUFFERFISH, "water_breathing");
        put(map, Items.SPIDER_EYE, "poison");
        put(map, Items.FERMENTED_SPIDER_EYE, "weakness");
        return map;
    }

    /** Only potions the game knows are listed. */
    private static void put(Map<Item, Holder<Potion>> map, Item ingredient, String potion) {
        // withDefaultNamespace resolves each name under the vanilla "minecraft" namespace; if the
        // registry has no such potion, the Optional is empty and the ingredient is left out, so
        // holding it falls through to the eye toggle.
        BuiltInRegistries.POTION.getHolder(ResourceKey.create(Registries.POTION, ResourceLocation.withDefaultNamespace(potion)))
                .ifPresent(holder -> map.put(ingredient, holder));
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        InteractionHand other = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack ingredient = entity.getItemInHand(other);
        Holder<Potion> potion = EFFECT_INGREDIENTS.get(ingredient.getItem());
        // checkAll is skipped only when no ingredient is held and the eye is already open, so the
        // eye can close even when the requirements would fail; opening it or drawing a potion must
        // pass.
        if ((potion != null || !entity.getPersistentData().getBoolean(EYE)) && !checkAll(entity)) return InteractionResult.FAIL;
        // The client only reports success; the flag, effects and item count change on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (potion != null) {
            // A potion that helps is drunk by the hunter; one that harms is thrown at their prey.
            boolean harmful = potion.value().getEffects().stream()
                    .anyMatch(effect -> effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL);
            // One harmful effect anywhere in the potion is enough to aim the whole potion at
            // whatever lookTarget finds within a reach of 16.
            LivingEntity drinker = harmful ? lookTarget(entity, 16) : entity;
            // No target ends the use with FAIL before the ingredient, cooldown or spirituality is
            // spent.
            if (drinker == null) {
                if (entity instanceof Player player) {
                    player.displayClientMessage(Component.literal("There is no prey for this potion.").withStyle(ChatFormatting.RED), true);
                }
                return InteractionResult.FAIL;
            }
            for (MobEffectInstance effect : potion.value().getEffects()) {
                // The copy constructor gives the drinker its own instance rather than the potion's
                // registered one.
                drinker.addEffect(new MobEffectInstance(effect));
            }
            if (!BeyonderUtil.isCreative(entity)) {
                // Creative users keep the ingredient; otherwise one item is taken from the stack
                // in the other hand.
                ingredient.shrink(1);
            }
            BeyonderUtil.playFX(drinker, LOTMFX.alchemyBurst(potion), LOTMFX.Anchor.CENTER, 1.0f, 1.0f);
        } else {
            CompoundTag tag = entity.getPersistentData();
            // A missing or false flag opens the eye; true closes it.
            boolean open = !tag.getBoolean(EYE);
            tag.putBoolean(EYE, open);
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal(open ? "Your eye opens to the demons around you." : "Your demon hunting eye closes.")
                        .withStyle(ChatFormatting.GOLD), true);
            }
        }
        // Reached from both branches, so closing the eye is charged here as well.
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, open or close your eye of demon hunting, seeing demons and their weaknesses while it is open."));
        tooltipComponents.add(Component.literal("With an alchemical ingredient in your other hand, turn it straight into its potion instead: helpful ones affect you, harmful ones the prey you look at.").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("5").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }
}
