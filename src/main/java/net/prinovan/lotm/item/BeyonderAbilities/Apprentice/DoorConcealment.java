/*
 * Runs a timed concealment for one living entity, kept as a tick counter in its persistent data.
 * On the server, useAbility either ends a running concealment through reveal or starts a new one:
 * it writes the counter, adds a DoorConcealmentTickLayer to the entity's regular loop, and charges
 * cooldown and spirituality. Each tick, concealmentTick counts the counter down, keeps the entity
 * invisible and takes it off nearby mobs' targets. When the counter reaches 1 or less,
 * concealmentTick calls reveal, which clears the counter, the invisibility and the loop entry.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Apprentice;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.DoorConcealmentTickLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The caster hides behind a door of their own making: unseen, and dropped by every mob that was
 * hunting them, until the time runs out or they use it again.
 */
public class DoorConcealment extends SimpleAbilityItem {

    /** Ticks of concealment left. */
    private static final String TIMER = "doorConcealment";
    /**
     * 400 ticks is the 20 seconds in the tooltip, at 20 ticks per second. concealmentTick
     * decrements from 400 down to 1 and reveals on the run that finds 1, so 399 ticks are
     * concealed.
     */
    private static final int DURATION = 400;

    public DoorConcealment(Properties properties) {
        super(properties, BeyonderClassInit.APPRENTICE, 4, 300, 600);
    }

    /** Stepping out early is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        // The counter is the only sign of an active concealment. reveal removes it, so getInt
        // reads 0 again and the cooldown applies to the next cast.
        return livingEntity.getPersistentData().getInt(TIMER) > 0 ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // Ending is checked before checkAll, so stepping out needs no spirituality or other
        // requirement. This branch runs only on the server, where the counter is kept.
        if (!level.isClientSide() && entity.getPersistentData().getInt(TIMER) > 0) {
            reveal(entity);
            return InteractionResult.SUCCESS;
        }
        if (!checkAll(entity)) return InteractionResult.FAIL;
        // The client stops here, so the counter, the loop entry, the cooldown and the spirituality
        // cost change only on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        CompoundTag tag = entity.getPersistentData();
        tag.putInt(TIMER, DURATION);
        EventManager.addToRegularLoop(entity, new DoorConcealmentTickLayer());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("You step behind a concealed door.").withStyle(ChatFormatting.AQUA), true);
        }
        // Cooldown and spirituality are charged only after a successful start, never on the early
        // return that ends concealment.
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static void concealmentTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        int timer = tag.getInt(TIMER);
        // A missing key reads as 0, so an entity still in the loop after its counter was removed
        // is revealed and taken out as well.
        if (timer <= 1) {
            reveal(entity);
            return;
        }
        tag.putInt(TIMER, timer - 1);
        // Invisibility is set again each tick with 2 rather than the remaining count, so it is
        // renewed in step with the countdown.
        BeyonderUtil.setInvisible(entity, true, 2);
        // Whoever was hunting the concealed entity loses it.
        for (Mob mob : BeyonderUtil.getEntitiesNearby(entity, Mob.class, 32)) {
            // This runs every tick, so a mob within 32 blocks that picks the entity as its target
            // again loses it on the next tick.
            if (mob.getTarget() == entity) {
                mob.setTarget(null);
            }
        }
    }

    private static void reveal(LivingEntity entity) {
        entity.getPersistentData().remove(TIMER);
        BeyonderUtil.setInvisible(entity, false, 0);
        EventManager.removeFromRegularLoop(entity, new DoorConcealmentTickLayer());
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, hide behind a concealed door for 20 seconds, unseen and lost to anything hunting you. Use again to step out."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("300").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // Weighted 40 only with a target and under 40% health. At 20 max health, 7.9 gives 40
        // while 8 gives 0.
        return target != null && livingEntity.getHealth() < livingEntity.getMaxHealth() * 0.4f ? 40 : 0;
    }
}
