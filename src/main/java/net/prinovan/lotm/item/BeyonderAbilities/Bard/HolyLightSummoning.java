/*
 * Summons a HolyLightBeamEntity at a chosen point, sized and powered by the caster's sequence. The
 * three use paths differ only in the point they pass to spawnBeam: the lightPos result when simply
 * used, the target's position when used on an entity, or the centre of the clicked block. Each
 * path runs checkAll first and returns SUCCESS on the client without spawning. On the server it
 * spawns the beam, then applies the cooldown and the spirituality cost. An empty left click swaps
 * the held item to the FIRE_OF_LIGHT item.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.HolyLightBeamEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.UpdateItemInHandC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkillP;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

import org.jetbrains.annotations.NotNull;

public class HolyLightSummoning extends LeftClickHandlerSkillP {

    public HolyLightSummoning(Properties properties) {
        super(properties, BeyonderClassInit.BARD, 7, 150, 300);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        // checkAll runs on both sides, but only the server spawns the beam and charges costs. The
        // client only reports success.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        spawnBeam(level, lightPos(player), player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player, LivingEntity target, InteractionHand hand) {
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        if (player.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        spawnBeam(player.level(), target.position(), player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnBlock(UseOnContext context) {
        LivingEntity player = context.getPlayer();
        // getPlayer can return null when no player did the clicking, and that case fails here.
        if (player == null || !checkAll(player)) {
            return InteractionResult.FAIL;
        }
        if (player.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        spawnBeam(player.level(), Vec3.atCenterOf(context.getClickedPos()), player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    //Shared by all three targeting flavours.
    public static void spawnBeam(Level level, Vec3 target, LivingEntity owner) {
        int seq = BeyonderUtil.getSequence(owner);
        HolyLightBeamEntity beam = new HolyLightBeamEntity(EntityInit.HOLY_LIGHT_BEAM_ENTITY.get(), level);
        beam.setPos(target.x, target.y, target.z);
        beam.setOwner(owner);
        beam.setSequence(seq);
        // Damage is the HOLY_LIGHT_SUMMONING value truncated to int.
        beam.setBaseDamage((int) BeyonderUtil.getDamage(owner, ItemInit.HOLY_LIGHT_SUMMONING.get()));
        //Lower sequence -> wider and taller beam
        beam.setWidth((int) (8 + (10 - seq) * 1.5));
        // Height examples: sequence 7 gives 150, sequence 4 gives 225, and sequence 9 gives 100.
        beam.setHeight(150 + (7 - seq) * 25);
        level.addFreshEntity(beam);
    }

    //Find where to place the beam: the block the player is looking at, or the
    //end of the reach in the look direction if nothing is hit.
    public static Vec3 lightPos(LivingEntity player) {
        int seq = BeyonderUtil.getSequence(player);
        // Reach shrinks as the sequence number grows: sequence 6 gives 40 blocks, sequence 7 gives
        // 30, and sequence 4 gives 60.
        double reach = 40 + (6 - seq) * 10;
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(reach));
        // OUTLINE shapes with Fluid.NONE let the ray pass through water and lava. The point used
        // is the first block outline hit, or the full-reach end point on a miss.
        BlockHitResult hit = player.level().clip(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        return hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
    }


    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Summon a beam of holy light from the sky that purifies undead and burns normal entities."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("150").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("15").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public <T> LeftClickType getleftClickEmpty(T item) {
        // item is cast to Integer and sent with a FIRE_OF_LIGHT stack, so an empty left click
        // swaps the held ability.
        return new UpdateItemInHandC2S((Integer) item, new ItemStack(ItemInit.FIRE_OF_LIGHT.get()));
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Returns 60 whenever there is a target, and 0 otherwise.
        if (target != null) {
            return 60;
        }
        return 0;
    }
}
