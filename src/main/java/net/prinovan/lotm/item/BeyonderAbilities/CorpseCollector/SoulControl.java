/*
 * Implements an ability item that tries to take ownership of another living entity's soul. The
 * server-side use path checks and charges the ability through the inherited helpers, then hands
 * the target to soulControl. soulControl either enslaves the target, rolls a chance scaled by the
 * target's sequence, or does nothing. A failed roll hurts and confuses the target instead. While
 * held in the main hand, the item also extends the holder's entity and block interaction range.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.common.util.Lazy;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.util.ReachChangeUUIDs;

import org.jetbrains.annotations.NotNull;

public class SoulControl extends SimpleAbilityItem {
    public SoulControl(Properties properties) {
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 1, 2000, 1000);
    }

    /**
     * Only the server does the work, and the client always gets SUCCESS. On the server, a failed
     * checkAll returns FAIL before anything is charged.
     */
    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player, LivingEntity interactionTarget, InteractionHand hand) {
        if (!player.level().isClientSide()) {
            if (!checkAll(player)) {
                return InteractionResult.FAIL;
            }
            // The cooldown and spirituality are charged before the outcome is known, so a failed
            // or refused enslavement still costs the full price.
            addCooldown(player);
            useSpirituality(player);
            soulControl(player, interactionTarget);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * This method is public and static, so it can be called without the item, and it repeats the
     * client-side guard itself.
     */
    public static void soulControl(LivingEntity player, LivingEntity interactionTarget) {
        if (player.level().isClientSide()) {
            return;
        }
        // A target that is already owned stops here, before any roll, so it takes no damage.
        if (OwnershipUtils.isClaimed(interactionTarget)) {
            if (player instanceof Player p) {
                p.displayClientMessage(
                        Component.literal(interactionTarget.getName().getString())
                                .withStyle(BeyonderUtil.getStyle(interactionTarget))
                                .append(Component.literal(" is already enslaved.").withStyle(ChatFormatting.RED)),
                        true
                );
            }
            return;
        }
        int sequence = BeyonderUtil.getSequence(player);
        int targetSequence = BeyonderUtil.getSequence(interactionTarget);
        // Two cases skip the roll. A Corpse Collector caster at sequence 1 facing target sequence
        // 4 or higher, or at sequence 0 facing target sequence 3 or higher, enslaves with no roll.
        // Any other Corpse Collector caster facing target sequence 3 or higher leaves the target
        // untouched and shows no message. Every other caster and target pair goes to the chance
        // roll.
        if (BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.CORPSECOLLECTOR.get()) && targetSequence >= 3) {
            if ((sequence == 1 && targetSequence >= 4) || (sequence == 0 && targetSequence >= 3)) {
                enslaveTarget(player, interactionTarget);
            }
        } else {
            float damage = BeyonderUtil.getDamage(player, ItemInit.SOUL_CONTROL.get());
            // stronger (lower sequence) targets are harder to enslave
            switch (targetSequence) {
                case 0 -> damage *= 0.1f;
                case 1 -> damage *= 0.2f;
                case 2 -> damage *= 0.4f;
                case 3 -> damage *= 0.6f;
                case 4 -> damage *= 0.75f;
                case 5 -> damage *= 0.9f;
                case 6, 7, 8, 9 -> damage *= 1f;
            }
            // For example, a damage of 80 against a sequence 3 target becomes 48, and enslavement
            // needs 48 to be at least the value from getPositiveRandomInRange(100f).
            if (damage >= BeyonderUtil.getPositiveRandomInRange(100f)) {
                enslaveTarget(player, interactionTarget);
            } else {
                // The damage is 70% of the target's max health, capped at 1000. A 200-health
                // target takes 140, and a 2000-health target takes 1000.
                BeyonderUtil.applyMentalDamage(player, interactionTarget, Math.min(1000f, interactionTarget.getMaxHealth() * 0.7f));
                // The confusion lasts 200 ticks, about 10 seconds at 20 ticks per second, at
                // amplifier 1.
                BeyonderUtil.applyMobEffect(interactionTarget, MobEffects.CONFUSION, 200, 1, true, true);
                if (player instanceof Player p) {
                    p.displayClientMessage(
                            Component.literal("Enslavement failed for ").withStyle(ChatFormatting.RED)
                                    .append(Component.literal(interactionTarget.getName().getString()).withStyle(BeyonderUtil.getStyle(interactionTarget)))
                                    .append(Component.literal(".").withStyle(ChatFormatting.RED)),
                            true
                    );
                }
            }
        }
    }

    /**
     * The success message shows only when SpiritChanneling.enslave reports a claim.
     */
    private static void enslaveTarget(LivingEntity player, LivingEntity target) {
        boolean claimed = SpiritChanneling.enslave(player, target);
        if (claimed && player instanceof Player p) {
            p.displayClientMessage(
                    Component.literal("You enslaved ").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
                            .append(Component.literal(target.getName().getString()).withStyle(BeyonderUtil.getStyle(target)))
                            .append(Component.literal(" and added them to your Internal Underworld.").withStyle(ChatFormatting.GREEN)),
                    true
            );
        }
    }


    /**
     * The map is built on first use and then reused for every stack of this item.
     */
    private final Lazy<ItemAttributeModifiers> lazyAttributeMap = Lazy.of(this::createAttributeMap);

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return lazyAttributeMap.get();
    }

    private ItemAttributeModifiers createAttributeMap() {
        ItemAttributeModifiers.Builder attributeBuilder = ItemAttributeModifiers.builder();
        // The superclass's default modifiers are copied first, so the reach bonuses add to them
        // instead of replacing them.
        super.getDefaultAttributeModifiers().modifiers().forEach(entry -> attributeBuilder.add(entry.attribute(), entry.modifier(), entry.slot()));
        // Both range modifiers add a flat 50 and apply only in the main hand.
        attributeBuilder.add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_ENTITY_REACH),50.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        attributeBuilder.add(Attributes.BLOCK_INTERACTION_RANGE, new AttributeModifier(ModifierIds.of(ReachChangeUUIDs.BEYONDER_BLOCK_REACH),50.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        return attributeBuilder.build();
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.@NotNull TooltipContext level, @NotNull List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        // The cost and cooldown figures are string literals that do not read the constructor
        // arguments, so they must be edited by hand.
        tooltipComponents.add(Component.literal("Use on an entity in order to at tempt to enslave their soul without resistance, if successful, they will be owned by you. Even if unsuccessful, the target will suffer immense mental damage and confusion."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("2000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("50").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.seconds").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }
    @Override
    public int getUsesGranted() {
        return 0;
    }
    /**
     * The priority is 30 when a target is given and 0 otherwise.
     */
    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) { return target != null ? 30 : 0; }
}
