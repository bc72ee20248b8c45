/*
 * Imbues the caster's offhand item with the purification cleave enchantment and stores a damage
 * value on that item. useAbility runs checkAll, then addCooldown, then cleaveOfPurification, then
 * useSpirituality, and returns SUCCESS whatever cleaveOfPurification returns, so cost and cooldown
 * apply even when nothing gets enchanted. cleaveOfPurification writes the
 * "cleaveOfPurificationDamage" tag before checking the offhand, then enchants it only if it is
 * non-empty and accepted by EnchantmentInit.canEnchant.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ItemNbt;

import org.jetbrains.annotations.NotNull;

/**
 * Bard ability: Cleave of Purification.
 *
 * Enchants whatever is in the caster's offhand with the
 * {@link EnchantmentInit#CLEAVE_OF_PURIFICATION_ENCHANTMENT}. The damage
 * value scaled to the caster's beyonder stats is stored in the item's NBT
 * under {@code "cleaveOfPurificationDamage"} at the time of imbuing.
 */
public class CleaveOfPurification extends SimpleAbilityItem {

    public CleaveOfPurification(Properties properties) {
        // The last two arguments line up with the tooltip's 100 spirituality and 20-second
        // cooldown (400 ticks).
        super(properties, BeyonderClassInit.BARD, 7, 100, 400);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // The cooldown is applied before the imbue and spirituality afterwards; neither depends on
        // whether the imbue succeeded.
        addCooldown(entity);
        cleaveOfPurification(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public InteractionResult cleaveOfPurification(LivingEntity entity) {
        Level level = entity.level();
        // The client returns SUCCESS here, so the tag write and enchantment happen only on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        ItemStack offhand = entity.getOffhandItem();
        // The damage value is truncated to an int when stored, so 12.8 becomes 12.
        int totalPropertyBoost = (int) BeyonderUtil.getDamage(entity, ItemInit.CLEAVE_OF_PURIFICATION.get());
        // The tag is written before the emptiness and enchantability check, so a rejected item
        // still receives the stored value.
        ItemNbt.getOrCreateTag(offhand).putInt("cleaveOfPurificationDamage", totalPropertyBoost);

        if (!offhand.isEmpty() && EnchantmentInit.canEnchant(offhand)) {
            // Always sets the enchantment to level 1; the strength comes from the stored damage
            // value instead. The ServerLevel cast holds because the client side returned earlier.
            EnchantmentInit.setLevel(level, offhand, EnchantmentInit.CLEAVE_OF_PURIFICATION_ENCHANTMENT, 1);
            ((ServerLevel) level).sendParticles(
                ParticleTypes.END_ROD,
                entity.getX(), entity.getY() + 1.2, entity.getZ(),
                40, 0.4, 0.7, 0.4, 0.1
            );
            return InteractionResult.SUCCESS;
        }
        // useAbility ignores this FAIL, so the caller sees SUCCESS either way.
        return InteractionResult.FAIL;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Imbue the item in your off hand with the power to cleave away the undead"));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("20").withStyle(ChatFormatting.YELLOW)
                .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Scores 40 whenever there is a target and anything is in the offhand, whether or not that
        // item can take the enchantment.
        if (target != null && !livingEntity.getOffhandItem().isEmpty()) {
            return 40;
        }
        return 0;
    }
}
