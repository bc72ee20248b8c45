/*
 * Moves the caster horizontally to a computed spot and drops them onto the ground there.
 * useAbility runs the checks on both sides, then calls blink on the server only. blink picks the
 * goal from the foe being faced or from the look direction and hands its x and z to landAt. landAt
 * finds a standing height in that column; the other Apprentice abilities also use it to set
 * entities down on the ground.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The Traveler's blink: the user vanishes and reappears on the ground up to ten blocks ahead (more
 * the stronger they are), or, with a foe in that range before them (a mob's target), right
 * behind that foe.
 */
public class Blink extends SimpleAbilityItem {

    /**
     * Base reach in blocks, scaled by the caster's multiplier from BeyonderUtil.getDamage; a
     * multiplier of 1.5 gives 15 blocks.
     */
    private static final double DISTANCE = 10.0;

    public Blink(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 5, 20, 10);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // The client stops after the checks, so the teleport and the charges happen once, on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        blink(entity);
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** Blinks ahead, or behind the foe the caster faces. */
    public static void blink(LivingEntity entity) {
        double distance = DISTANCE * BeyonderUtil.getDamage(entity, ItemInit.BLINK.get());
        // The foe search uses the same scaled reach, so a stronger caster can also jump behind a
        // farther foe.
        LivingEntity target = lookTarget(entity, distance);
        Vec3 goal;
        if (target != null) {
            // The caster-to-foe direction is flattened, normalized and stretched to 2 blocks past
            // the foe: a caster at x 0 and a foe at x 6 give x 8. Vec3.normalize yields zero for a
            // near-zero vector, so a foe straight above or below puts the goal in the foe's own
            // column.
            goal = target.position().add(target.position().subtract(entity.position()).multiply(1, 0, 1).normalize().scale(2));
        } else {
            // The look vector gets the same flattening. Looking straight up or down gives a zero
            // vector, and the caster lands in their own column.
            goal = entity.position().add(entity.getLookAngle().multiply(1, 0, 1).normalize().scale(distance));
        }
        landAt(entity, goal.x, goal.z);
    }

    /** Puts the entity on the ground of the column at x, z. */
    public static void landAt(LivingEntity entity, double x, double z) {
        Level level = entity.level();
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));
        // The search starts at the caster's own height or the column top, whichever is lower. A
        // caster standing in a cave under a hill therefore lands in the cave, not on the hilltop.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(Mth.floor(x), Math.min(Mth.floor(entity.getY()), top), Mth.floor(z));
        while (pos.getY() < top && level.getBlockState(pos).blocksMotion()) pos.move(0, 1, 0);
        while (pos.getY() > level.getMinBuildHeight() && !level.getBlockState(pos.below()).blocksMotion() && level.getFluidState(pos.below()).isEmpty()) pos.move(0, -1, 0);
        // The first loop climbs out of solid blocks, never above the top. The second drops through
        // air until a solid block or any fluid is underneath, never below the build floor. Fluid
        // counts as ground, so the entity can end on a water surface.
        int y = pos.getY();
        // x and z keep their fractions; only the height is snapped to a block.
        BeyonderUtil.trueTeleportEntity(entity, level, x, y, z);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, blink 10 blocks ahead, or right behind the creature you face."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("20").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.blink.quartersecond").withStyle(ChatFormatting.YELLOW)));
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
        // 30 when the target is more than 4 blocks away; 0 when it is close or absent.
        return target != null && target.distanceTo(livingEntity) > 4 ? 30 : 0;
    }
}
