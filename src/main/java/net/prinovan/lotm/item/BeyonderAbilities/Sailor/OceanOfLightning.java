/*
 * Casts a twenty-second field of lightning. useAbility fixes the radius and the per-strike damage
 * at cast time and stores them in the caster's persistent data next to a 400-tick countdown, then
 * registers the layer. oceanOfLightningTick reads only those stored values on every tenth tick, so
 * a change of sequence or damage during a cast takes effect only at the next cast. When the
 * countdown reads zero, the tick removes all three keys and the layer together.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Sailor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.LayerClasses.OceanOfLightningLayer;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The Sailor becomes the heart of an ocean of lightning for twenty seconds: twice a second a bolt
 * strikes each non-ally within the ocean's radius.
 */
public class OceanOfLightning extends SimpleAbilityItem {

    private static final String TIMER = "oceanOfLightning";
    private static final String RADIUS = "oceanOfLightningRadius";
    private static final String DAMAGE = "oceanOfLightningDamage";
    private static final int DURATION = 400;

    public OceanOfLightning(Properties properties) {
        super(properties, BeyonderClassInit.SAILOR, 1, 3000, 2400);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        CompoundTag tag = entity.getPersistentData();
        // Recasting overwrites all three stored values at once, so the timer, radius and damage
        // always belong to the same cast.
        tag.putInt(TIMER, DURATION);
        // Radius 60 at Sequence 1, 80 at Sequence 0.
        tag.putInt(RADIUS, 60 + Math.max(0, 1 - BeyonderUtil.getSequence(entity)) * 20);
        // Each strike deals a quarter of the ability's damage, and there are 40 strikes in 400
        // ticks, so a target that stays inside takes ten times that damage: 40 gives 10 per strike
        // and 400 in all.
        tag.putFloat(DAMAGE, BeyonderUtil.getDamage(entity, ItemInit.OCEAN_OF_LIGHTNING.get()) / 4);
        EventManager.addToRegularLoop(entity, new OceanOfLightningLayer());
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("An ocean of lightning surges around you.").withStyle(ChatFormatting.BLUE), true);
        }
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    public static void oceanOfLightningTick(LivingEntity caster) {
        // The pattern match both skips the client and yields the ServerLevel that sendParticles
        // needs.
        if (!(caster.level() instanceof ServerLevel level)) return;
        CompoundTag tag = caster.getPersistentData();
        int timer = tag.getInt(TIMER);
        if (timer <= 0) {
            tag.remove(TIMER);
            tag.remove(RADIUS);
            tag.remove(DAMAGE);
            EventManager.removeFromRegularLoop(caster, new OceanOfLightningLayer());
            return;
        }
        tag.putInt(TIMER, timer - 1);
        // The value before the decrement is tested, so strikes land at 400, 390, ... 10: forty in
        // all, the first on the first tick.
        if (timer % 10 != 0) return;
        float damage = tag.getFloat(DAMAGE);
        // The stored int radius widens to the double that the query takes.
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, tag.getInt(RADIUS))) {
            // Ten sparks at each target's mid-height, spread 0.3, 0.5 and 0.3 blocks on the three
            // axes, with speed 0.1.
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(), 10, 0.3, 0.5, 0.3, 0.1);
            target.hurt(BeyonderUtil.lightningSource(caster, target), damage);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, become the heart of an ocean of lightning for 20 seconds, striking every enemy within it twice a second."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("3000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("120").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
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
        // 60 for a target while no ocean is running, and 0 otherwise.
        return target != null && livingEntity.getPersistentData().getInt(TIMER) <= 0 ? 60 : 0;
    }
}
