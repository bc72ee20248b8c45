/*
 * Raises a ring of buried zombies and skeletons around the caster on the server. Each one is
 * registered with the event loop's zombie-summon tick function and given persistent tags that
 * carry its lifetime. useAbility runs the base checks, then summonUndead, then spends spirituality
 * and starts the cooldown. If the corpse collector lookup returns an overriding entity, that
 * entity owns every raised mob and the mobs are aimed at the caster instead. A player caster gets
 * a short message saying which case happened.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.prinovan.lotm.beyonder.CorpseCollectorClass;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class ZombieManipulation extends SimpleAbilityItem {
    public ZombieManipulation(Properties properties) {
        // The tooltip hard-codes 200 spirituality and a 30 second cooldown, so keep that text in
        // step with these arguments when changing them.
        super(properties, BeyonderClassInit.PRISONER, 6, 200, 600);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // checkAll runs on both sides, so a failed check returns FAIL on the client too. Only the
        // server goes on to summon, spend and start the cooldown.
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        if (level.isClientSide()) {
            return InteractionResult.PASS;
        }
        summonUndead(player);
        useSpirituality(player);
        addCooldown(player);
        return InteractionResult.SUCCESS;
    }

    public static void summonUndead(LivingEntity player) {
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // The ability damage is truncated to a mob count with a floor of 2, and every mob shares a
        // lifetime of 200 ticks per mob. Damage 5.7 gives 5 mobs lasting 1000, while damage 1.0
        // still gives 2 mobs lasting 400.
        int count = Math.max(2, (int) BeyonderUtil.getDamage(player, ItemInit.ZOMBIE_MANIPULATION.get()));
        int lifetime = count * 200;
        // The caster is passed as both arguments. A non-null result moves ownership of every mob
        // to that entity.
        LivingEntity thief = CorpseCollectorClass.findOverridingCorpseCollector(player, player, false);
        LivingEntity master = thief != null ? thief : player;
        for (int i = 0; i < count; i++) {
            // Each mob is a coin flip between zombie and skeleton. A null from create skips that
            // slot, so fewer than count mobs can appear.
            Mob mob = serverLevel.random.nextBoolean() ? EntityType.ZOMBIE.create(serverLevel) : EntityType.SKELETON.create(serverLevel);
            if (mob == null) {
                continue;
            }
            // Picks a point 3 to 9 blocks out at a random angle and truncates it toward zero to
            // block coordinates. It then takes the topmost motion-blocking height at that column.
            double angle = serverLevel.random.nextDouble() * Math.PI * 2;
            double distance = 3 + serverLevel.random.nextDouble() * 6;
            int x = (int) (player.getX() + Math.cos(angle) * distance);
            int z = (int) (player.getZ() + Math.sin(angle) * distance);
            BlockPos surface = serverLevel.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, (int) player.getY(), z));
            OwnershipUtils.summonAlly(master, mob);
            // The mob is centred on the block two below that surface and frozen with no AI, no
            // gravity and invulnerability. The tags below store the owner's UUID, the shared
            // lifetime and a rising counter of 20.
            mob.moveTo(surface.getX() + 0.5, surface.getY() - 2.0, surface.getZ() + 0.5, serverLevel.random.nextFloat() * 360, 0);
            mob.setNoAi(true);
            mob.setNoGravity(true);
            mob.setInvulnerable(true);
            CompoundTag mobTag = mob.getPersistentData();
            mobTag.putUUID("dontTargetThem", master.getUUID());
            mobTag.putBoolean("lotmDontDropLoot", true);
            mobTag.putInt("zombieSummonTimer", lifetime);
            mobTag.putInt("zombieSummonRising", 20);
            serverLevel.addFreshEntity(mob);
            // The target is set only after the mob is in the world, and only in the overridden
            // case, where it points the mob at the caster.
            if (thief != null) {
                mob.setTarget(player);
            }
            EventManager.addToRegularLoop(mob, EFunctions.ZOMBIE_SUMMON_TICK.get());
            // The particles use the block under the surface position, so the dust burst matches
            // the ground at that spot.
            BlockState ground = serverLevel.getBlockState(surface.below());
            serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                    surface.getX() + 0.5, surface.getY(), surface.getZ() + 0.5,
                    40, 0.35, 0.1, 0.35, 0.25);
            serverLevel.playSound(null, surface, SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 1.0F, 0.6F);
        }
        serverLevel.playSound(null, player.blockPosition(), SoundEvents.ZOMBIE_INFECT, SoundSource.PLAYERS, 1.2F, 0.6F);
        // Non-player casters get no message.
        if (player instanceof Player pPlayer) {
            pPlayer.displayClientMessage(thief == null
                            ? Component.literal("The dead claw their way up to answer you.").withStyle(ChatFormatting.DARK_GREEN)
                            : Component.literal("The dead claw their way up and turn on you - something here has an older claim on them.").withStyle(ChatFormatting.RED),
                    true);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Use to drag zombies and skeletons out of the ground to fight alongside you. " +
                "They rot away after a while, or once you leave combat."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("200").withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("30").withStyle(ChatFormatting.DARK_PURPLE)
                .append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Worth 30 whenever there is a target, 0 otherwise.
        return target != null ? 30 : 0;
    }
}
