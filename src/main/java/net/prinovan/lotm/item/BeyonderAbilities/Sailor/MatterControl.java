/*
 * Turns hostile projectiles back on their course for 20 seconds. useAbility stores a 400-tick
 * countdown under TIMER and registers the matter-control layer. matterControlTick runs on every
 * tick, not in pulses, and scans the projectiles within 10 blocks until the count reads zero; at
 * that point it drops the key and the layer. A turned projectile gets its velocity negated and the
 * caster as its owner, and both changes keep it from being turned a second time.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sailor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.MatterControlLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * While matter control lasts, the Sailor seizes every hostile projectile that comes within range
 * and sends it back the way it came.
 */
public class MatterControl extends SimpleAbilityItem {

    private static final String TIMER = "matterControl";
    private static final int DURATION = 400;
    private static final double RADIUS = 10.0;

    public MatterControl(Properties properties) {
        super(properties, BeyonderClassInit.SAILOR, 3, 800, 1200);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // The timer, layer, message, cooldown and cost are all set only on the server side.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        entity.getPersistentData().putInt(TIMER, DURATION);
        EventManager.addToRegularLoop(entity, new MatterControlLayer());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("The matter around you answers to you.").withStyle(ChatFormatting.BLUE), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static void matterControlTick(LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        if (caster.level().isClientSide()) return;
        CompoundTag tag = caster.getPersistentData();
        int timer = tag.getInt(TIMER);
        if (timer <= 0) {
            tag.remove(TIMER);
            EventManager.removeFromRegularLoop(caster, new MatterControlLayer());
            return;
        }
        tag.putInt(TIMER, timer - 1);
        for (Projectile projectile : BeyonderUtil.getEntitiesNearby(caster, Projectile.class, RADIUS)) {
            // Projectiles owned by the caster or by an ally pass through. A projectile with no
            // owner fails both tests, so it can be turned.
            if (projectile.getOwner() == caster || (projectile.getOwner() instanceof LivingEntity owner && BeyonderUtil.areAllies(caster, owner))) continue;
            // Only projectiles still closing in are turned back, so a returned one is left alone.
            if (projectile.getDeltaMovement().dot(caster.position().subtract(projectile.position())) <= 0) continue;
            // Negating the whole vector sends it back along its own line, vertical part included.
            // A projectile at (5,0,0) from the caster moving at (-1,0,0) has dot 5 and becomes
            // (1,0,0), which gives dot -5 on the next tick.
            projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-1));
            // After this the projectile counts as the caster's, so the owner check above skips it
            // on later ticks.
            projectile.setOwner(caster);
            // Flags the entity so that its changed motion is sent to clients.
            projectile.hurtMarked = true;
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, take control of the matter around you for 20 seconds: every hostile projectile that comes near is turned back on its sender."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("800").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("60").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.BLUE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Always 0, whatever the target.
        return 0;
    }
}
