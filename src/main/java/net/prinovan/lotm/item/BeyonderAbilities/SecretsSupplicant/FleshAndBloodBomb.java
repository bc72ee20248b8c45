/*
 * Throws a flesh bomb entity from the caster, paid for with 25 Flesh and Blood on top of the
 * item's cooldown and spirituality cost. useAbility gates on checkAll, spawns the bomb on the
 * server, then charges cooldown and spirituality. The left-click hook swaps the held item to the
 * Flesh and Blood softening ability.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.FleshBombEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.UpdateItemInHandC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkillP;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

public class FleshAndBloodBomb extends LeftClickHandlerSkillP {
    public FleshAndBloodBomb(Item.Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 6, 100, 80);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Cooldown and spirituality are charged after any passing checkAll, whether or not bomb
        // actually spawns an entity.
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        bomb(player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    private void bomb(LivingEntity player) {
        // The Flesh and Blood spend is tried only on the server, and its result decides spawning,
        // so a failed spend of 25 creates no bomb.
        if (!player.level().isClientSide() && BeyonderUtil.useFleshAndBlood(player, 25)) {
            FleshBombEntity fleshBombEntity = new FleshBombEntity(EntityInit.FLESH_BOMB_ENTITY.get(), player.level());
            // The bomb launches along the look direction at 3 blocks per tick, with gravity on so
            // it arcs. hurtMarked makes the server send the new motion to clients.
            Vec3 lookVec = player.getLookAngle().scale(3.0);
            fleshBombEntity.setDeltaMovement(lookVec);
            fleshBombEntity.setNoGravity(false);
            fleshBombEntity.hurtMarked = true;
            fleshBombEntity.setOwner(player);
            // Position, owner, scale and conjuring all happen before addFreshEntity, so the bomb
            // enters the world at the caster's position already at its final size. The scale
            // equals the ability's damage value.
            fleshBombEntity.teleportTo(player.getX(), player.getY(), player.getZ());
            BeyonderUtil.setScale(fleshBombEntity, BeyonderUtil.getDamage(player, ItemInit.FLESH_AND_BLOOD_BOMB.get()));
            ShadowWorld.conjure(player, fleshBombEntity);
            player.level().addFreshEntity(fleshBombEntity);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, spend 25 Flesh and Blood in order to create a flesh bomb that will explode after 3 seconds or upon nearing an entity."));
        tooltipComponents.add(Component.literal("Left Click for Flesh and Blood: Pile"));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("4").withStyle(ChatFormatting.YELLOW)
                        .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);

    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        if (target != null) {
            return 20;
        }
        return 0;
    }

    @Override
    public <T> LeftClickType getleftClickEmpty(T item) {
        return new UpdateItemInHandC2S(((int) item), new ItemStack(ItemInit.FLESH_AND_BLOOD_SOFTENING.get()));
    }

}
