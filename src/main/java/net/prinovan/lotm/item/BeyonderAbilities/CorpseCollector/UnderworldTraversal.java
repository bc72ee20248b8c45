/*
 * Implements a Corpse Collector ability that teleports its user along the look direction by a
 * distance kept in persistent data under "underworldTraversalDistance". Sneaking with the item in
 * inventory raises that value by 10 per tick from a floor of 50 and resets it to 50 once it
 * reaches 1000, while getPriority overwrites it from the target's distance or from health.
 * useAbility charges spirituality scaled from the distance and then calls blink. blink teleports,
 * sends particles from the start point toward the end point, and clears a 3x3x3 block volume at
 * the arrival spot unless the chunk is protected.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class UnderworldTraversal extends SimpleAbilityItem {
    public UnderworldTraversal(Properties properties) {
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 4, 0, 5);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // The stored distance is scaled by the Blink item's damage value, and the product is
        // truncated to an int. For example, (int) (200 * 1.7) = 340. This scaled value is only
        // used for the cost; blink() reads the unscaled stored value.
        int blinkDistance = (int) (player.getPersistentData().getInt("underworldTraversalDistance") * BeyonderUtil.getDamage(player, ItemInit.BLINK.get()));
        float damage = BeyonderUtil.getDamage(player, ItemInit.UNDERWORLD_TRAVERSAL.get());
        // Cost is the scaled distance times this ability's own multiplier, truncated again; a
        // scaled distance of 340 with a multiplier of 0.5 costs 170 spirituality.
        int spiritualityCost = (int) (blinkDistance * damage);
        // Nothing is spent or put on cooldown until checkAll passes, so a failed use leaves
        // cooldown, spirituality and position untouched.
        if (!checkAll(player, BeyonderClassInit.CORPSECOLLECTOR.get(), 4, spiritualityCost, true)) {
            return InteractionResult.FAIL;
        }
        addCooldown(player);
        useSpirituality(player, spiritualityCost);
        blink(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int itemSlot, boolean isSelected) {
        if (entity instanceof Player livingEntity) {
            // inventoryTick runs every tick for every inventory slot, so holding shift keeps
            // changing the distance on each server tick for as long as the conditions below hold.
            if (!livingEntity.isSpectator() && !livingEntity.level().isClientSide() && livingEntity.isShiftKeyDown()) {
                int underworldTraversalDistance = livingEntity.getPersistentData().getInt("underworldTraversalDistance");
                // The floor of 50 is written to persistent data only, and the local value keeps
                // what was read, so the increment and message below still use the pre-floor value.
                if (underworldTraversalDistance < 50) {
                    livingEntity.getPersistentData().putInt("underworldTraversalDistance", 50);
                }
                if (livingEntity.getMainHandItem().getItem() instanceof UnderworldTraversal && BeyonderUtil.canUseAbility(livingEntity, ItemInit.UNDERWORLD_TRAVERSAL.get())) {
                    // Writes read value plus 10 while the message shows the read value; reading
                    // 200 stores 210 and shows "200".
                    livingEntity.getPersistentData().putInt("underworldTraversalDistance", underworldTraversalDistance + 10);
                    livingEntity.displayClientMessage(Component.literal("Underworld Traversal Distance is " + underworldTraversalDistance).withStyle(BeyonderUtil.getStyle(livingEntity)), true);
                    // At 1000 or more the step above is overridden: reading 1000 first stores
                    // 1010, then this resets the stored value to 50.
                    if (underworldTraversalDistance >= 1000) {
                        livingEntity.displayClientMessage(Component.literal("Blink Distance is 0").withStyle(BeyonderUtil.getStyle(livingEntity)), true);
                        livingEntity.getPersistentData().putInt("underworldTraversalDistance", 50);
                    }
                }
            }
        }
        super.inventoryTick(stack, level, entity, itemSlot, isSelected);
    }

    /**
     * Server-only; the client-side call does nothing, so the teleport and block clearing happen
     * once, on the server.
     */
    public static void blink(LivingEntity player) {
        if (!player.level().isClientSide()) {
            int blinkDistance = player.getPersistentData().getInt("underworldTraversalDistance");
            // A mob with a target ignores the stored distance and uses its current distance to
            // that target, truncated to whole blocks.
            if (player instanceof Mob mob && mob.getTarget() != null) {
                blinkDistance = (int) mob.distanceTo(mob.getTarget());
            }
            Level level = player.level();
            Vec3 lookVector = player.getLookAngle();
            double startX = player.getX();
            double startY = player.getY() + 1.00D;
            double startZ = player.getZ();
            // getLookAngle is a unit vector, so the end point lies blinkDistance blocks away; a
            // distance of 100 looking straight along +x moves x by 100 and leaves y and z as they
            // were.
            double targetX = player.getX() + blinkDistance * lookVector.x();
            // Both start and end are raised one block above the feet, so the entity is also
            // teleported one block above the straight path from its feet.
            double targetY = player.getY() + 1.00D + blinkDistance * lookVector.y();
            double targetZ = player.getZ() + blinkDistance * lookVector.z();

            player.teleportTo(targetX, targetY, targetZ);
            spawnTraversalParticles(level, new Vec3(startX, startY, startZ), new Vec3(targetX, targetY, targetZ));

            // Protection is checked at the target coordinates cast to int, which truncates toward
            // zero rather than flooring on negative coordinates.
            if (!BeyonderUtil.isChunkProtected(player, new BlockPos((int) targetX, (int) targetY, (int) targetZ))) {
                // Read after teleportTo, so this is the arrival position; the loops cover x and z
                // from -1 to 1 and y from 0 to 2 above it.
                BlockPos playerPos = new BlockPos((int) player.getX(), (int) player.getY(), (int) player.getZ());
                for (int x = -1; x <= 1; x++) {
                    for (int y = 0; y <= 2; y++) {
                        for (int z = -1; z <= 1; z++) {
                            BlockPos targetPos = playerPos.offset(x, y, z);
                            BlockState blockState = level.getBlockState(targetPos);
                            // A block is cleared only when it is not bedrock, its hardness is from
                            // 0 to 3 (negative hardness marks unbreakable blocks), and it holds no
                            // block entity.
                            if (!blockState.is(Blocks.BEDROCK) && blockState.getDestroySpeed(level, targetPos) <= 3.00F && blockState.getDestroySpeed(level, targetPos) >= 0F && !(blockState.getBlock() instanceof BaseEntityBlock)) {
                                // Only the tested targetPos is cleared.
                                BeyonderUtil.setAir(player, targetPos);
                            }
                        }
                    }
                }
            }
        }
    }

    public static void spawnTraversalParticles(Level level, Vec3 start, Vec3 end) {
        // Particles are sent from the server so that every nearby client sees them; on the client
        // this returns immediately.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 direction = end.subtract(start);

        // A zero-length path has no direction, so no particles are sent.
        if (direction.lengthSqr() == 0) return;

        // Every particle gets the same base speed of 0.5 along the path; the Gaussian spread then
        // scatters each one slightly.
        Vec3 velocity = direction.normalize().scale(0.5);
        RandomSource random = serverLevel.getRandom();
        for (int i = 0; i < 50; i++) {
            double spreadX = random.nextGaussian() * 0.15;
            double spreadY = random.nextGaussian() * 0.15;
            double spreadZ = random.nextGaussian() * 0.15;
            // Even indices pick green and odd indices pick black, so the 50 particles split evenly
            // 25 and 25.
            SimpleParticleType particle = (i % 2 == 0) ? ParticleInit.UNDERWORLD_GREEN_PARTICLE.get() : ParticleInit.UNDERWORLD_BLACK_PARTICLE.get();
            // With a count of 0, sendParticles treats the three offset values as the particle's
            // motion times the speed of 1.0, so each particle starts at the origin and travels
            // along the path.
            serverLevel.sendParticles(particle, start.x, start.y, start.z, 0, velocity.x + spreadX, velocity.y + spreadY, velocity.z + spreadZ, 1.00D);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Travel through the Spirit World by channeling the power of the Underworld. You can't travel short distances with this ability."));
        tooltipComponents.add(Component.literal("Shift to increase distance traveled."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.traversaldistance").withStyle(ChatFormatting.YELLOW).append(Component.literal("."))));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.blink.quartersecond").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(this.requiredClass.get()));
        tooltipComponents.add(getClassText(this.requiredSequence, this.requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // A target with no more health than the user gets a priority that rises as its health
        // falls (30 health gives 70), and the stored distance is set to reach it exactly.
        if (target != null && target.getHealth() <= livingEntity.getHealth()) {
            livingEntity.getPersistentData().putInt("underworldTraversalDistance", (int) target.distanceTo(livingEntity));
            return (int) (100 - target.getHealth());
        } else if (livingEntity.getHealth() <= 20) {
            livingEntity.getPersistentData().putInt("underworldTraversalDistance", 100);
            return 80;
        }
        // Seeds 5 only when no target exists and no distance has ever been stored; a stronger
        // target with the user above 20 health changes nothing and returns 0.
        if (livingEntity.getPersistentData().getInt("underworldTraversalDistance") == 0 && target == null) {
            livingEntity.getPersistentData().putInt("underworldTraversalDistance", 5);
        }
        return 0;
    }
}
