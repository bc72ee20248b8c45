/*
 * Casts a holy-light geyser ability: right-clicking an entity or block spawns one
 * FireOfLightEntity at that spot, while using it on air spawns one under every non-ally within a
 * radius that grows as the user's sequence number drops. Every path runs checkAll first and then,
 * on the server only, spawns the geysers, charges spirituality and adds the cooldown. spawnGeyser
 * is public and static, so other code can spawn a geyser with the same owner-based damage and size
 * scaling.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.FireOfLightEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.UpdateItemInHandC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkillP;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

import org.jetbrains.annotations.NotNull;

public class FireOfLight extends LeftClickHandlerSkillP {

    public FireOfLight(Properties properties) {
        super(properties, BeyonderClassInit.BARD, 7, 150, 300);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) return InteractionResult.FAIL;
        // The client returns SUCCESS here, so only the server spawns entities and charges costs.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // The air cast needs 375 spirituality up front, matching the tooltip's 150 plus 225 AOE
        // figures, because the two charges below both run after the geysers spawn.
        if (BeyonderUtil.getSpirituality(player) < 150 + 225) {
            if (player instanceof Player p) {
                p.displayClientMessage(Component.literal("Not enough spirituality for AOE cast!")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        aoeFireOfLight(level, player);
        // The regular useSpirituality charge plus a fixed 225 extra through BeyonderUtil make up
        // the AOE price.
        useSpirituality(player);
        BeyonderUtil.useSpirituality(player, 225);
        addCooldown(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity player,
                                               LivingEntity target, InteractionHand hand) {
        if (!checkAll(player)) return InteractionResult.FAIL;
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;

        // The geyser is placed at the target's feet position, not its eye or centre.
        spawnGeyser(player.level(), target.getX(), target.getY(), target.getZ(), player);
        useSpirituality(player);
        addCooldown(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnBlock(UseOnContext context) {
        LivingEntity player = context.getPlayer();
        // UseOnContext can carry no player, so that case fails before any cost is taken.
        if (player == null || !checkAll(player)) return InteractionResult.FAIL;
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;

        // The geyser is placed at the centre of the clicked block.
        Vec3 pos = Vec3.atCenterOf(context.getClickedPos());
        spawnGeyser(player.level(), pos.x, pos.y, pos.z, player);
        useSpirituality(player);
        addCooldown(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Spawns one geyser per nearby non-ally, and each geyser scales its damage independently
     * through spawnGeyser.
     */
    private static void aoeFireOfLight(Level level, LivingEntity player) {
        BeyonderUtil.getDamage(player, ItemInit.FIRE_OF_LIGHT.get());
        int seq = BeyonderUtil.getSequence(player);
        // The radius grows 3 blocks per sequence below 7, so sequence 7 gives 10 and sequence 5
        // gives 10 + 2 * 3 = 16.
        double aoeRadius = 10 + (7 - seq) * 3.0;

        for (LivingEntity nearby : BeyonderUtil.getNonAlliesNearby(player, (float) aoeRadius)) {
            spawnGeyser(level, nearby.getX(), nearby.getY(), nearby.getZ(), player);
        }
    }

    /**
     * Sizes the geyser entirely from the owner's damage value, so stronger owners get wider and
     * taller geysers as well as harder hits.
     */
    public static void spawnGeyser(Level level, double x, double y, double z, LivingEntity owner) {
        float damage = BeyonderUtil.getDamage(owner, ItemInit.FIRE_OF_LIGHT.get());
        BeyonderUtil.getSequence(owner);
        FireOfLightEntity geyser = new FireOfLightEntity(EntityInit.FIRE_OF_LIGHT_ENTITY.get(), level);
        geyser.setPos(x, y, z);
        geyser.setOwner(owner);
        // The float damage is truncated for all three settings. A damage of 15.8 gives base damage
        // 15, radius 7 (7.9 truncated) and height 15.
        geyser.setBaseDamage((int) damage);
        geyser.setGeyserRadius((int) (damage / 2));
        geyser.setGeyserHeight((int) damage);
        level.addFreshEntity(geyser);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Right click a block or entity to summon a geyser of holy light beneath them."));
        tooltipComponents.add(Component.literal("Targeting air will hit all nearby enemies at extra spirituality cost."));
        // These cost and cooldown strings are literals, so they need changing by hand if the
        // constructor values or the AOE charge change.
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("150 / 225 AOE").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("15").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public <T> LeftClickType getleftClickEmpty(T item) {
        return new UpdateItemInHandC2S((int) item, new ItemStack(ItemInit.SUN_HALO.get()));
    }

    /**
     * Entity and block reach are both 20, which sets how far the targeted right-click variants can
     * land.
     */
    @Override public double getEntityReach() { return 20; }
    @Override public double getBlockReach() { return 20; }

    @Override @NotNull public Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    /**
     * Reports 60 only when a target exists, and 0 when there is none.
     */
    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) { return (target != null) ? 60 : 0; }
}
