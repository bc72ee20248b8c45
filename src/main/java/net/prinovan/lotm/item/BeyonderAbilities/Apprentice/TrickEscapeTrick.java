/*
 * Teleports the user a fixed horizontal distance directly away from the nearest non-ally and puts
 * them on top of the ground in the new column. escape finds that threat and builds a flat
 * direction vector. If there is no usable direction it falls back to a random heading, then reads
 * the heightmap for the landing height. Each escape also adds one to an integer in the entity's
 * persistent data. useAbility runs escape on the server before charging the cooldown and
 * spirituality. getPriority makes an AI user favour it once it is below 30% health with a target.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A trickster's escape: the user slips out of reach, landing on the ground several blocks away
 * from the nearest threat (or in a random direction when there is none).
 */
public class TrickEscapeTrick extends SimpleAbilityItem {

    /**
     * Horizontal distance moved, in blocks. The tooltip's 8 is a separate literal.
     */
    private static final double DISTANCE = 8.0;

    public TrickEscapeTrick(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 8, 50, 200);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        escape(entity);
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** Moves the entity away from the nearest non-ally, onto the ground there. */
    public static void escape(LivingEntity entity) {
        Level level = entity.level();
        // escape is public and static, so it checks for the client itself and does not rely only
        // on useAbility.
        if (level.isClientSide()) return;
        Vec3 away = null;
        LivingEntity threat = null;
        for (LivingEntity other : BeyonderUtil.getNonAlliesNearby(entity, 16)) {
            // Keeps the closest entity found within 16 blocks. On a tie, the one met first stays.
            if (threat == null || other.distanceTo(entity) < threat.distanceTo(entity)) {
                threat = other;
            }
        }
        if (threat != null) {
            // The vertical difference is zeroed so that the move is purely horizontal, whatever
            // the threat's height.
            away = entity.position().subtract(threat.position()).multiply(1, 0, 1);
        }
        // A threat almost straight above or below leaves a near-zero vector that gives no usable
        // direction, so that case is handled the same as having no threat.
        if (away == null || away.lengthSqr() < 1.0E-4) {
            double angle = entity.getRandom().nextDouble() * Math.PI * 2;
            away = new Vec3(Math.cos(angle), 0, Math.sin(angle));
        }
        // Example: user at (0, 64, 0) and threat at (3, 64, 4). away is (-3, 0, -4), which
        // normalises to (-0.6, 0, -0.8) and scales to (-4.8, 0, -6.4). The goal's x and z are
        // therefore -4.8 and -6.4.
        Vec3 goal = entity.position().add(away.normalize().scale(DISTANCE));
        int x = Mth.floor(goal.x);
        int z = Mth.floor(goal.z);
        // The goal's y is ignored. The landing height is the first free height above the topmost
        // motion-blocking block in that column, so the user can end up far above or below where
        // they stood.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        BlockPos landing = new BlockPos(x, y, z);
        // Adding 0.5 centres the user in the column: the floors -5 and -7 from the example give
        // (-4.5, y, -6.5).
        BeyonderUtil.trueTeleportEntity(entity, level, landing.getX() + 0.5, landing.getY(), landing.getZ() + 0.5);
        // getInt gives 0 for a missing key, so the first escape stores 1.
        entity.getPersistentData().putInt("escapeTrickCount", entity.getPersistentData().getInt("escapeTrickCount") + 1);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, slip away from the nearest threat, reappearing 8 blocks further off."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("50").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.AQUA);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // At 20 max health this applies below 6 health; at exactly 6 it returns 0.
        return target != null && livingEntity.getHealth() < livingEntity.getMaxHealth() * 0.3f ? 50 : 0;
    }
}
