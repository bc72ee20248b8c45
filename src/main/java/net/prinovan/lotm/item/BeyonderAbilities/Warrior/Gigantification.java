/*
 * Turns the user into a giant by setting a stored flag, scaling the entity and registering a tick
 * layer. The layer's handler, gigantificationDestroyBlocks, keeps resistance on and clears weak
 * blocks inside the enlarged bounding box. Using the ability again, or calling
 * disableGigantification from elsewhere, resets the scale, clears the flag and unregisters the
 * layer. The handler also unregisters itself once the flag is gone, so clearing the flag alone
 * stops the block breaking on the next tick, though the scale is then left as it is.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Warrior;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.GigantificationDestroyBlocksLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The Warrior grows into a giant ("warriorGiant"): two and a half times their size and hard to
 * hurt, breaking the weak blocks their body pushes through. Using it again returns them to their
 * own size.
 */
public class Gigantification extends SimpleAbilityItem {

    private static final String FLAG = "warriorGiant";
    private static final float GIANT_SCALE = 2.5f;
    /**
     * Blocks whose destroy speed is above this survive: in vanilla, stone at 1.5 breaks and
     * obsidian at 50 does not.
     */
    private static final float MAX_BREAKABLE_HARDNESS = 3.0f;

    public Gigantification(Properties properties) {
        super(properties, BeyonderClassInit.WARRIOR, 6, 300, 400);
    }

    /** Returning to your own size is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        // While the user is giant, this returns null, which matches the shrink branch of
        // useAbility.
        return livingEntity.getPersistentData().getBoolean(FLAG) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // The requirements are checked only when growing; shrinking always goes through.
        if (!entity.getPersistentData().getBoolean(FLAG) && !checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (entity.getPersistentData().getBoolean(FLAG)) {
            // Returns before addCooldown and useSpirituality, so shrinking costs nothing.
            disableGigantification(entity);
            return InteractionResult.SUCCESS;
        }
        entity.getPersistentData().putBoolean(FLAG, true);
        BeyonderUtil.setScale(entity, GIANT_SCALE);
        EventManager.addToRegularLoop(entity, new GigantificationDestroyBlocksLayer());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("You grow into a giant.").withStyle(ChatFormatting.GOLD), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    /** Returns the Warrior to their own size. */
    public static void disableGigantification(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        // The scale is reset only when the flag was set, so calling this on an entity that was
        // never giant leaves its scale alone; the flag and layer removals run either way.
        if (tag.getBoolean(FLAG)) {
            BeyonderUtil.setScale(entity, 1.0f);
        }
        tag.remove(FLAG);
        EventManager.removeFromRegularLoop(entity, new GigantificationDestroyBlocksLayer());
    }

    /** While giant: resistance, and every few ticks the weak blocks inside the body break. */
    public static void gigantificationDestroyBlocks(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        Level level = entity.level();
        if (level.isClientSide()) return;
        // The flag may have been cleared outside this class; the layer then removes itself instead
        // of running on.
        if (!entity.getPersistentData().getBoolean(FLAG)) {
            EventManager.removeFromRegularLoop(entity, new GigantificationDestroyBlocksLayer());
            return;
        }
        // A 5-tick effect refreshed every tick stays on while the user is giant and runs out
        // within 5 ticks after the flag goes.
        BeyonderUtil.applyMobEffect(entity, MobEffects.DAMAGE_RESISTANCE, 5, 1, false, false);
        // The block scan runs on every fifth tick, four times a second.
        if (entity.tickCount % 5 != 0) return;
        AABB body = entity.getBoundingBox();
        // The feet row is left alone so the giant does not dig into the ground.
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(body.minX, body.minY + 1, body.minZ), BlockPos.containing(body.maxX, body.maxY, body.maxZ))) {
            // betweenClosed reuses one mutable position, which is why pos.immutable() is passed to
            // setAir. Example: a box from y 64.0 to 68.5 is scanned from row 65 to row 68, since
            // containing floors each coordinate.
            float hardness = level.getBlockState(pos).getDestroySpeed(level, pos);
            // A negative destroy speed marks unbreakable blocks such as bedrock, which the first
            // test keeps out.
            if (hardness >= 0 && hardness <= MAX_BREAKABLE_HARDNESS && BeyonderUtil.canDestroyBlock(entity, pos)) {
                BeyonderUtil.setAir(entity, pos.immutable());
            }
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, grow into a giant, two and a half times your size and hard to hurt, breaking through weak blocks. Use again to return to your size."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("300").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("20").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // Returns 40 only when there is a target and the user is not yet giant; otherwise it
        // returns 0.
        return target != null && !livingEntity.getPersistentData().getBoolean(FLAG) ? 40 : 0;
    }
}
