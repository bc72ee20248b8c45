/*
 * Summons a FlaringSunEntity at a target point and plays a fire-charge sound there. Use on an
 * entity places the sun at the middle of its bounding-box height, and use on a block places it at
 * the block's centre. Use on air ray-casts along the look direction with a reach that grows as
 * sequence drops. All three entry points run checkAll, then on the server spawn via spawnSun, add
 * the cooldown and charge spirituality. spawnMiniatureSun is a separate factory that takes
 * explicit damage and max scale and returns the entity to its caller.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.FlaringSunEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class FlaringSun extends SimpleAbilityItem {
    public FlaringSun(Properties properties) {
        super(properties, BeyonderClassInit.BARD, 4, 100, 400);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) return InteractionResult.FAIL;
        // The client stops with SUCCESS, so only the server spawns the sun and charges costs.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        spawnSun(level, lightPos(player), player);

        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player,
                                               LivingEntity target, InteractionHand hand) {
        if (!checkAll(player)) return InteractionResult.FAIL;
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;

        // Half the bounding-box height lifts the sun from the entity's feet to its middle, so a
        // 1.8-tall player is hit at 0.9.
        spawnSun(player.level(), target.position().add(0, target.getBbHeight() / 2.0, 0), player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnBlock(UseOnContext context) {
        LivingEntity player = context.getPlayer();
        // UseOnContext may have no player, so that case fails before anything is spawned or
        // charged.
        if (player == null || !checkAll(player)) return InteractionResult.FAIL;
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;

        spawnSun(player.level(), Vec3.atCenterOf(context.getClickedPos()), player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Damage comes from the owner through BeyonderUtil, and the sun keeps its default max scale. A
     * null player in playSound lets every nearby listener hear it, the caster included.
     */
    public static void spawnSun(Level level, Vec3 target, LivingEntity owner) {
        FlaringSunEntity sun = new FlaringSunEntity(EntityInit.FLARING_SUN_ENTITY.get(), level);
        sun.setPos(target.x, target.y, target.z);
        sun.setOwner(owner);
        sun.setBaseDamage(BeyonderUtil.getDamage(owner, ItemInit.FLARING_SUN.get()));
        level.addFreshEntity(sun);
        level.playSound(null, target.x, target.y, target.z,
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.5f, 0.8f);
    }

    /**
     * Unlike spawnSun, the caller supplies damage and maxScale, and gets the entity back for
     * further setup. The sound pitch is 1.2 instead of 0.8, so these suns sound higher.
     */
    public static FlaringSunEntity spawnMiniatureSun(Level level, Vec3 target, LivingEntity owner,
                                                     float damage, float maxScale) {
        FlaringSunEntity sun = new FlaringSunEntity(EntityInit.FLARING_SUN_ENTITY.get(), level);
        sun.setPos(target.x, target.y, target.z);
        sun.setOwner(owner);
        sun.setBaseDamage(damage);
        sun.setMaxScale(maxScale);
        level.addFreshEntity(sun);

        level.playSound(null, target.x, target.y, target.z,
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.5f, 1.2f);
        return sun;
    }

    /**
     * Picks the aim point for casts on air, using the first block hit along the look ray or a
     * shorter fixed-distance point when nothing is hit.
     */
    public static Vec3 lightPos(LivingEntity player) {
        int seq = BeyonderUtil.getSequence(player);
        // Reach gains 12 blocks per sequence below 6, so sequence 4 gives 70 + 2 * 12 = 94.
        // Sequences above 6 shrink it, and sequence 7 gives 58.
        double reach = 70 + (6 - seq) * 12;
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(reach));
        BlockHitResult bhr = player.level().clip(new ClipContext(
                eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (bhr.getType() == HitResult.Type.MISS) {
            // On a miss the sun is not put at the far end of the ray but at 20 + (6 - seq) * 12
            // blocks, so sequence 4 places it 44 blocks ahead of the eyes.
            return eye.add(player.getLookAngle().scale(20 + (6 - seq) * 12));
        }
        return bhr.getLocation();
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Summon a blazing sun setting your enemies ablaze that can even melt the armour of your enemies"));
        // The cost and cooldown shown here are literals, separate from the values passed to the
        // constructor.
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("20").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override @NotNull public Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) { return (target != null) ? 65 : 0; }
}
