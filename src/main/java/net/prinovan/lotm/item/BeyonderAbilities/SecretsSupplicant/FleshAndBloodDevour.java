/*
 * Spawns a flesh maw entity ahead of and below the user, sized and placed from the user's ability
 * damage and sequence. useAbility runs the shared checks, then maw, then charges cooldown and
 * spirituality. maw only spawns on the server, and only when BeyonderUtil.useFleshAndBlood(player,
 * 60) returns true, so cooldown and spirituality are charged even when nothing appears.
 * getPriority only reports interest when a target exists and the user has more than 60 flesh and
 * blood.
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
import net.prinovan.lotm.entity.Mobs.FleshMawMob;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ShadowWorld;

import org.jetbrains.annotations.NotNull;

public class FleshAndBloodDevour extends SimpleAbilityItem {
    public FleshAndBloodDevour(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 5, 200, 200);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) return InteractionResult.FAIL;
        maw(player);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    private void maw(LivingEntity player) {
        if (!player.level().isClientSide() && BeyonderUtil.useFleshAndBlood(player, 60)) {
            FleshMawMob fleshMawMob = new FleshMawMob(EntityInit.FLESH_MAW.get(), player.level());
            int damage = (int) BeyonderUtil.getDamage(player, (Item)ItemInit.FLESH_AND_BLOOD_DEVOURING.get());
            // Only the horizontal look direction is used, normalized and then scaled to half the
            // truncated damage, so the maw sits farther away as damage grows.
            Vec3 lookVec = new Vec3(player.getLookAngle().x, 0, player.getLookAngle().z).normalize().scale(damage / 2.0);
            fleshMawMob.setOwner(player);
            float lookVecAmount = 2;
            int sequence = BeyonderUtil.getSequence(player);
            // The offset multiplier starts at 2 and grows by sequence/6 for sequence 5 and above.
            // For example, damage 10 at sequence 6 gives a lookVec of length 5 and a multiplier of
            // 3, so the maw appears 15 blocks ahead and 8 blocks below the user.
            if (sequence >= 5) lookVecAmount += sequence / 6.0f;
            fleshMawMob.moveTo(player.getX() + (lookVec.x * lookVecAmount), player.getY() - (damage * 0.8), player.getZ() + (lookVec.z * lookVecAmount), player.getYRot(), player.getXRot());
            fleshMawMob.yRotO = player.getYRot();
            fleshMawMob.xRotO = player.getXRot();
            fleshMawMob.setYBodyRot(player.getYRot());
            fleshMawMob.setYHeadRot(player.getYRot());
            // Scale uses the untruncated damage, while the position above used the int cast.
            BeyonderUtil.setScale(fleshMawMob, BeyonderUtil.getDamage(player, (Item)ItemInit.FLESH_AND_BLOOD_DEVOURING.get()));
            // With AI off, the maw keeps the position and rotations set above.
            fleshMawMob.setNoAi(true);
            BeyonderUtil.forceAlly(player, fleshMawMob);
            fleshMawMob.setBiteThenDespawn(true);
            ShadowWorld.conjure(player, fleshMawMob);
            player.level().addFreshEntity(fleshMawMob);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // These tooltip figures are literal strings, so they must be edited by hand if the
        // constructor's values change.
        tooltipComponents.add(Component.literal("Upon use, spend 60 Flesh and Blood in order to create a giant maw that will completely devour whatever entity is stuck in it. Any entity killed this way will award you with 3x the normal flesh and blood."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("200").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // The check is strictly above 60, so at exactly 60 flesh and blood this returns 0 even
        // though the spawn asks for 60.
        if (target != null && BeyonderUtil.getFleshAndBlood(livingEntity) > 60) {
            return 45;
        }
        return 0;
    }
}
