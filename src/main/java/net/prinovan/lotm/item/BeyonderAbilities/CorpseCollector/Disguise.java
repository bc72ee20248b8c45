/*
 * Toggles a zombie disguise: each use either clears any active morph, or morphs the user into a
 * zombie and adds an armor bonus equal to the truncated ability damage. Every toggle registers
 * disguiseTick in the regular event loop. That tick then sets the zombie form on fire in sunlight,
 * and removes the armor and its own loop entry once the zombie morph is gone or the ability can no
 * longer be used. Adding and removing the armor bonus both use one shared modifier id.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

import org.jetbrains.annotations.NotNull;

public class Disguise extends SimpleAbilityItem {
    public Disguise(Properties properties) {
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 7, 0, 200);
    }

    /** Dropping the disguise is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        // hasMorph is true for any morph, not only the zombie form this item applies.
        return MorphUtil.hasMorph(livingEntity) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand interactionHand) {
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
            // Spirituality and cooldown are charged before the toggle, so they are charged whether
            // this use disguises or undisguises.
            useSpirituality(livingEntity);
            addCooldown(livingEntity);
            morph(livingEntity);
        return InteractionResult.SUCCESS;
    }


    /**
     * Runs only on the server. The tick is registered on the undisguise path as well, and the next
     * disguiseTick there finds no zombie morph, clears the armor again and removes itself.
     */
    public static void morph(LivingEntity livingEntity) {
        if (!livingEntity.level().isClientSide()) {
            EventManager.addToRegularLoop(livingEntity, EFunctions.DISGUISE_TICK.get());
            if (MorphUtil.hasMorph(livingEntity)) {
                if (livingEntity instanceof Player player) {
                    player.displayClientMessage(Component.literal("You are now undisguised.").withStyle(ChatFormatting.RED), true);
                }
                unmorph(livingEntity);
            } else {
                // The armor is only added when MorphUtil.morph reports success, so a failed morph
                // leaves the attributes untouched.
                boolean success = MorphUtil.morph(livingEntity, EntityType.ZOMBIE, false);
                if (success) {
                    if (livingEntity instanceof Player player) {
                        player.displayClientMessage(Component.literal("You are now disguised.").withStyle(ChatFormatting.GREEN), true);
                    }
                    // getAttribute yields null for an entity without an armor attribute; the
                    // disguise then goes on without a bonus.
                    AttributeInstance armorAttribute = livingEntity.getAttribute(Attributes.ARMOR);
                    if (armorAttribute != null) {
                        // The bonus is the ability damage cut to an int and added flat with
                        // ADD_VALUE, e.g. a damage of 6.8 gives 6 armor points.
                        int damage = (int)BeyonderUtil.getDamage(livingEntity, ItemInit.DISGUISE.get());
                        AttributeModifier armorModifier = new AttributeModifier(
                            ModifierIds.of(DISGUISE_ARMOR_UUID),
                            damage,
                            AttributeModifier.Operation.ADD_VALUE
                        );
                        // Any old modifier with this id is removed first, because the attribute
                        // instance rejects a second modifier under an id it already holds. Being
                        // permanent, the modifier is saved with the entity, so it survives reloads
                        // until one of the removal paths runs.
                        armorAttribute.removeModifier(ModifierIds.of(DISGUISE_ARMOR_UUID));
                        armorAttribute.addPermanentModifier(armorModifier);
                    }
                }
            }
        }
    }

    /**
     * Runs each tick, server only, for entities in the regular loop. Losing the ability ends the
     * disguise outright; otherwise the loop entry lasts only as long as the zombie morph does.
     */
    public static void disguiseTick(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) {
            return;
        }
        if (!BeyonderUtil.canUseAbility(living, ItemInit.DISGUISE.get())) {
            unmorph(living);
            EventManager.removeFromRegularLoop(living, EFunctions.DISGUISE_TICK.get());
            return;
        }
        if (MorphUtil.isMorphedAs(living, EntityType.ZOMBIE)) {
            // Sunlight here means daytime, open sky at the entity's block position and no rain, so
            // cover or rain stops the burning.
            boolean isInSunlight = living.level().isDay() && living.level().canSeeSky(living.blockPosition()) && !living.level().isRaining();
            if (isInSunlight) {
                // Re-igniting every tick keeps the fire topped up at eight seconds for as long as
                // the entity stays in sunlight.
                living.igniteForSeconds(8);
            }
        } else {
            // Reached when the zombie morph was removed or replaced elsewhere, so only the armor
            // still needs clearing.
            removeDisguiseArmor(living);
            EventManager.removeFromRegularLoop(living, EFunctions.DISGUISE_TICK.get());
        }
    }
    public static void unmorph(LivingEntity livingEntity) {
        if (!livingEntity.level().isClientSide()) {
            MorphUtil.unmorph(livingEntity);
            removeDisguiseArmor(livingEntity);
        }
    }
    /**
     * Removing an id that is not present changes nothing, so this can run on paths where the bonus
     * was never added.
     */
    private static void removeDisguiseArmor(LivingEntity livingEntity) {
        AttributeInstance armorAttribute = livingEntity.getAttribute(Attributes.ARMOR);
        if (armorAttribute != null) {
            armorAttribute.removeModifier(ModifierIds.of(DISGUISE_ARMOR_UUID));
        }
    }
    /**
     * The one id used by both morph and removeDisguiseArmor; changing it would leave bonuses
     * already saved on entities with no way to be removed.
     */
    private static final UUID DISGUISE_ARMOR_UUID = UUID.fromString("a8b3c4d5-e6f7-4a5b-9c8d-7e6f5a4b3c2d");
    private static final String DISGUISE_ARMOR_NAME = "disguise_armor_bonus";

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, disguise yourself as a zombie. In this form, you will get a bit of extra armor, not be targeted by any mob unless you hit them, and burn in sunlight."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("10").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.persecond"))));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity entity, LivingEntity target) {
        return 0;
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }
}
