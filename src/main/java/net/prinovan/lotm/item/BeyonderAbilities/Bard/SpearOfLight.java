/*
 * Throws a spear of light and provides the burst of sunlight used where it strikes. useAbility
 * runs checkAll, and only on the server spawns a SpearOfLightEntity at the thrower's eyes moving
 * along the look direction, then applies the cooldown and spirituality. igniteSun is a public
 * static entry point that takes the strike point and the owner and damages and burns non-allies in
 * a sphere around that point. getPriority rates the ability only when a target is present.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.SpearOfLightEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Hurls a spear of light where the user looks. Where it strikes it locks space and ignites a
 * small sun (or feeds a Sun Manifestation already burning nearby).
 */
public class SpearOfLight extends SimpleAbilityItem {

    /**
     * The look vector is of unit length, so the spear starts at 3 blocks per tick.
     */
    private static final double SPEED = 3.0;
    /**
     * Used both to size the search box and as the spherical cutoff inside igniteSun.
     */
    private static final double SUN_RADIUS = 6.0;

    public SpearOfLight(Properties properties) {
        // Bard sequence 2, 1000 spirituality and a 300-tick cooldown, which is the 15 seconds
        // shown in the tooltip.
        super(properties, BeyonderClassInit.BARD, 2, 1000, 300);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // The client returns before cooldown and cost, so unlike SolarOath these are applied only
        // by the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        throwSpear(level, entity);
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    private static void throwSpear(Level level, LivingEntity thrower) {
        SpearOfLightEntity spear = new SpearOfLightEntity(EntityInit.SPEAR_OF_LIGHT_ENTITY.get(), level);
        Vec3 look = thrower.getLookAngle();
        // Spawned 0.1 below eye height, level with the user's face, rather than at the feet.
        spear.setPos(thrower.getX(), thrower.getEyeY() - 0.1, thrower.getZ());
        spear.setOwner(thrower);
        // The velocity is set directly from the look vector, with no random spread added.
        spear.setDeltaMovement(look.scale(SPEED));
        level.addFreshEntity(spear);
    }

    /**
     * A burst of sunlight at the point: purification damage and a holy burn to every non-ally of
     * the owner within 6 blocks.
     */
    public static void igniteSun(Level level, Vec3 point, LivingEntity owner) {
        if (level.isClientSide()) return;
        // Half the ability's damage: a getDamage of 30 gives 15 per target.
        float damage = BeyonderUtil.getDamage(owner, ItemInit.SPEAR_OF_LIGHT.get()) / 2;
        // The box is a 12-block cube centred on the point; its corners reach farther than 6
        // blocks, and the distance check below trims them off.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(point, point).inflate(SUN_RADIUS))) {
            // Skips the owner and the owner's allies, and drops anything outside the 6-block
            // sphere, such as a target in a cube corner about 8 blocks away.
            if (target == owner || BeyonderUtil.areAllies(owner, target) || target.position().distanceTo(point) > SUN_RADIUS) continue;
            BeyonderUtil.applyPurificationDamage(owner, target, damage, 2.0f);
            // The burn strength is a tenth of the damage but never below 1: 15 gives 1.5, and 6
            // gives 0.6, which is raised to 1.
            BeyonderUtil.applyHolyBurn(owner, target, 5, Math.max(1.0f, damage / 10));
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, hurl a spear of light. Where it strikes, space locks around your enemies and a small sun ignites, purifying everything near it."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("1000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("15").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // Returns 60 with a target and 0 without, so the ability is only rated when there is
        // something to hit.
        return target != null ? 60 : 0;
    }
}
