/*
 * Toggles a timed storm state on the caster, kept as a countdown in the persistent tag
 * calamityIncarnationTsunami, where zero means idle. Using the item while idle registers the tick
 * function with the event loop and sets the countdown to 200. Using it while active zeroes the
 * countdown, and the tick function unregisters itself the next time it sees a value below 1. Each
 * tick refreshes invisibility and an immunity tag, then either throws a lightning ball on every
 * tenth count at sequence 0 or drops six lightning bolts. A left click on empty space swaps the
 * held item for the tornado ability.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sailor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.LightningBallEntity;
import net.prinovan.lotm.entity.LightningEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Alteration;
import net.prinovan.lotm.networking.packet.UpdateItemInHandC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkillP;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

import org.jetbrains.annotations.NotNull;

public class CalamityIncarnationStorm extends LeftClickHandlerSkillP {

    public CalamityIncarnationStorm(Properties properties) {
        super(properties, BeyonderClassInit.SAILOR, 2, 1000, 1000);
    }

    /** Cancelling the storm is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return livingEntity.getPersistentData().getInt("calamityIncarnationTsunami") != 0 ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // While the storm is active the checks are skipped, so it can always be cancelled. Both
        // starting and cancelling fall through to the cooldowns and the spirituality cost below.
        if (player.getPersistentData().getInt("calamityIncarnationTsunami") == 0 && !checkAll(player)) {
            return InteractionResult.FAIL;
        }
        calamityIncarnationTsunami(player);
        addCooldown(player);
        // Starting or cancelling also puts the tornado item on its own full cooldown. The cast
        // requires that item to be a SimpleAbilityItem.
        SimpleAbilityItem.addCooldown(player, ItemInit.CALAMITY_INCARNATION_TORNADO.get(), ((SimpleAbilityItem) ItemInit.CALAMITY_INCARNATION_TORNADO.get()).getCooldown());
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    public void calamityIncarnationTsunami(LivingEntity player) {
        // Only the server changes the tag. On the client this method does nothing, while
        // useAbility still returns SUCCESS after the cooldown and spirituality calls.
        if (!player.level().isClientSide()) {
            int x = player.getPersistentData().getInt("calamityIncarnationTsunami");
            if (x == 0) {
                EventManager.addToRegularLoop(player, EFunctions.CALAMITYINCARNATIONTSUNAMI.get());
                player.getPersistentData().putInt("calamityIncarnationTsunami",200);
            } else {
                // Zeroing the tag here, rather than unregistering, leaves removal to the tick
                // function, which stops on its next run.
                player.getPersistentData().putInt("calamityIncarnationTsunami", 0);
                if (player instanceof Player pPlayer) {
                    pPlayer.displayClientMessage(Component.literal("Lightning Storm Incarnation Cancelled")
                            .withStyle(ChatFormatting.BOLD, ChatFormatting.YELLOW), true);
                }
            }
        }
    }

    @Override
    public <T> LeftClickType getleftClickEmpty(T item) {
        // The generic argument is cast straight to int, so callers must pass an Integer. The
        // packet carries that value with a new tornado item stack.
        return new UpdateItemInHandC2S((int) item, new ItemStack(ItemInit.CALAMITY_INCARNATION_TORNADO.get()));
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The wording follows the client's cached sequence, mirroring the sequence-0 branch of the
        // tick, which throws balls instead of bolts.
        if(ClientSequenceData.getCurrentSequence() != 0){
            tooltipComponents.add(Component.literal("Upon use, embody a lightning storm for 10 seconds, becoming completely immune to all damage while raining down a barrage of powerful lightning around you"));
        } else {
            tooltipComponents.add(Component.literal("Upon use, embody a lightning storm for 10 seconds, becoming completely immune to all damage while raining down a barrage of powerful lightning balls around you"));
        }
        tooltipComponents.add(Component.literal("Left Click for Calamity Incarnation (Tornado)"));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("1000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("50").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    public static void calamityIncarnationTsunamiTick(LivingEntity livingEntity) {
        CompoundTag tag = livingEntity.getPersistentData();
        int remaining = tag.getInt("calamityIncarnationTsunami");
        // Once the count reaches zero, by expiry or by cancelling, this removes the function from
        // the loop before any effect runs.
        if (remaining < 1) {
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.CALAMITYINCARNATIONTSUNAMI.get());
            return;
        }
        tag.putInt("calamityIncarnationTsunami", remaining - 1);
        Level level = livingEntity.level();
        // Invisibility and the immunity tag are set to 5 on every tick, so both lapse a few ticks
        // after the storm ends. Alteration is stripped on every tick as well.
        BeyonderUtil.setInvisible(livingEntity, true, 5);
        Alteration.removeAlteration(livingEntity);
        tag.putInt("calamityIncarnationImmunity", 5);
        if (BeyonderUtil.getSequence(livingEntity) == 0) {
            // remaining runs from 200 down to 1, so balls fire at 200, 190 and so on down to 10,
            // twenty in a full storm.
            if (remaining % 10 == 0) {
                double ballRadius = 40.0D;
                List<LivingEntity> targets = new ArrayList<>();
                // Targets are gathered only when the caster's lightningRedirection tag is set.
                // They must be within 40 blocks, alive, pickable, not spectators and not allies,
                // and are sorted by ascending sequence.
                if (tag.getBoolean("lightningRedirection")) {
                    targets.addAll(BeyonderUtil.getEntitiesNearby(livingEntity, LivingEntity.class, ballRadius, entity -> entity != livingEntity && entity.isAlive() && !entity.isSpectator() && entity.isPickable() && !BeyonderUtil.areAllies(livingEntity, entity)));
                    targets.sort(Comparator.comparingInt(BeyonderUtil::getSequence));
                }
                double angle = Math.random() * 2.0D * Math.PI;
                // The square root spreads spawn points evenly over the disk's area instead of
                // bunching them at the centre. Height is 40 to 55 blocks above the caster.
                double distance = Math.sqrt(Math.random()) * ballRadius;
                double spawnX = livingEntity.getX() + Math.cos(angle) * distance;
                double spawnZ = livingEntity.getZ() + Math.sin(angle) * distance;
                double spawnY = livingEntity.getY() + 40.0D + Math.random() * 15.0D;
                Vec3 targetPos;
                if (!targets.isEmpty()) {
                    // Targets take turns, one per ball: with three targets, remaining 200, 190,
                    // 180 and 170 pick indexes 0, 1, 2 and 0. The spawn point is jittered up to 3
                    // blocks around the chosen target, and the ball aims at its position.
                    LivingEntity target = targets.get(((200 - remaining) / 10) % targets.size());
                    spawnX = target.getX() + (Math.random() * 6.0D - 3.0D);
                    spawnZ = target.getZ() + (Math.random() * 6.0D - 3.0D);
                    targetPos = target.position();
                } else {
                    // With no target, the aim point sits directly below the spawn at the caster's
                    // height, so the ball falls straight down.
                    targetPos = new Vec3(spawnX, livingEntity.getY(), spawnZ);
                }
                LightningBallEntity lightningBall = new LightningBallEntity((EntityType) EntityInit.LIGHTNING_BALL.get(), level, false);
                lightningBall.setOwner(livingEntity);
                BeyonderUtil.setScale(lightningBall, 5.0F);
                lightningBall.teleportTo(spawnX, spawnY, spawnZ);
                Vec3 direction = targetPos.subtract(spawnX, spawnY, spawnZ).normalize();
                // The ball moves 12 blocks per tick along the normalised direction. hurtMarked
                // makes the new velocity sync to clients.
                lightningBall.setDeltaMovement(direction.scale(12.0D));
                lightningBall.hurtMarked = true;
                level.addFreshEntity(lightningBall);
            }
            return;
        }
        double radius = 25.0D;
        int bolts = 6;
        for (int i = 0; i < bolts; i++) {
            double xOffset;
            double yOffset;
            double zOffset;
            // Rejection sampling redraws points from the 25-block cube until one falls inside the
            // sphere, which gives an even spread through the ball. About half of the draws are
            // kept.
            do {
                xOffset = (Math.random() * 2.0D - 1.0D) * radius;
                yOffset = (Math.random() * 2.0D - 1.0D) * radius;
                zOffset = (Math.random() * 2.0D - 1.0D) * radius;
            } while (xOffset * xOffset + yOffset * yOffset + zOffset * zOffset > radius * radius);
            // The sphere is centred 50 blocks above the caster. Coordinates are truncated to a
            // block and snapped to its centre, and the bolt starts there heading down.
            Vec3 startPos = new BlockPos((int) (livingEntity.getX() + xOffset), (int) (livingEntity.getY() + 50.0D + yOffset), (int) (livingEntity.getZ() + zOffset)).getCenter();
            LightningEntity lightningEntity = new LightningEntity((EntityType) EntityInit.LIGHTNING_ENTITY.get(), level);
            lightningEntity.setSpeed(12.0F);
            lightningEntity.setMaxLength(60);
            lightningEntity.setDamage(22);
            lightningEntity.setOwner(livingEntity);
            lightningEntity.setNoUp(true);
            lightningEntity.teleportTo(startPos.x(), startPos.y(), startPos.z());
            lightningEntity.setNewStartPos(startPos);
            lightningEntity.setDeltaMovement(0.0D, -3.0D, 0.0D);
            level.addFreshEntity(lightningEntity);
        }
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.BLUE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Priority rises as health falls: 20 health gives 60, and health above 80 gives a negative
        // value. It is 0 with no target, or while the caster's calamityIncarnationTornado tag is
        // nonzero.
        if ((target != null) && (livingEntity.getPersistentData().getInt("calamityIncarnationTornado") == 0)) {
            return (int) (80.0F - livingEntity.getHealth());
        } else {
            return 0;
        }
    }
}
