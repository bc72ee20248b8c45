/*
 * Toggles a damage-absorbing substitute whose state, an enabled flag and a float health pool, is
 * kept in the entity's persistent NBT. While enabled, the incoming-damage handler cancels
 * qualifying hits, drains the pool by the hit amount, charges spirituality and teleports the
 * entity to the nearest dark standing spot. A tick handler, registered when the substitute is
 * enabled, refills the pool by 1% of its maximum every 20 ticks and unregisters itself once the
 * flag is off. The maximum comes from the ability's damage value, so it is recomputed on every
 * read rather than stored.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneTwists;

import org.jetbrains.annotations.NotNull;

public class ShadowSubstitute extends SimpleAbilityItem {
    /**
     * Keys on the entity's persistent data. The health key holds a float that reads as 0 when
     * absent.
     */
    public static final String ENABLED_TAG = "shadowSubstitute";
    public static final String SHADOW_HEALTH_TAG = "shadowSubstituteHealth";

    public ShadowSubstitute(Properties properties) {
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 3, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        addCooldown(player);
        useSpirituality(player);
        toggle(player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Server only. The pool is filled to the maximum only when no value is stored yet, so later
     * toggles keep whatever remains and switching off and on does not refill it. Turning off does
     * not unregister the tick here; the tick handler does that at its next 20-tick check.
     */
    public static void toggle(LivingEntity livingEntity) {
        if (livingEntity.level().isClientSide()) {
            return;
        }

        CompoundTag tag = livingEntity.getPersistentData();
        boolean enabled = !tag.getBoolean(ENABLED_TAG);
        tag.putBoolean(ENABLED_TAG, enabled);

        if (enabled) {
            if (!tag.contains(SHADOW_HEALTH_TAG)) {
                tag.putFloat(SHADOW_HEALTH_TAG, maxShadowHealth(livingEntity));
            }
            EventManager.addToRegularLoop(livingEntity, EFunctions.SHADOW_SUBSTITUTE_TICK.get());
        }

        if (livingEntity instanceof Player player) {
            player.displayClientMessage(Component.literal("Shadow Substitute Turned " + (enabled ? "On" : "Off"))
                    .withStyle(BeyonderUtil.getStyle(livingEntity)), true);
        }
    }

    public static float maxShadowHealth(LivingEntity livingEntity) {
        return BeyonderUtil.getDamage(livingEntity, ItemInit.SHADOW_SUBSTITUTE.get());
    }

    /**
     * Any hit that gets past the checks below is fully canceled, whatever its size. Cramming,
     * void, kill and purification damage always pass through.
     */
    public static void shadowSubstituteAttackEvent(final LivingIncomingDamageEvent event) {
        LivingEntity livingEntity = event.getEntity();
        if (!(livingEntity.level() instanceof ServerLevel level)) {
            return;
        }
        DamageSource source = event.getSource();
        if (source.is(DamageTypes.CRAMMING) || source.is(DamageTypes.FELL_OUT_OF_WORLD) || source.is(DamageTypes.GENERIC_KILL) || BeyonderUtil.isPurificationDamage(source)) {
            return;
        }

        CompoundTag tag = livingEntity.getPersistentData();
        if (!tag.getBoolean(ENABLED_TAG) || !BeyonderUtil.canUseAbility(livingEntity, ItemInit.SHADOW_SUBSTITUTE.get())) {
            return;
        }
        if (ProfaneTwists.isTeleportLocked(livingEntity)) {
            return;
        }
        // With an empty pool or no dark spot nearby, the hit lands normally and nothing is
        // charged.
        float shadowHealth = tag.getFloat(SHADOW_HEALTH_TAG);
        if (shadowHealth <= 0) {
            return;
        }
        BlockPos shadow = findShadow(level, livingEntity.blockPosition());
        if (shadow == null) {
            return;
        }
        // The pool floors at zero, but the whole hit is still absorbed: 10 health against 15
        // damage leaves 0, and the entity takes nothing.
        tag.putFloat(SHADOW_HEALTH_TAG, Math.max(0, shadowHealth-event.getAmount()));
        level.sendParticles(ParticleTypes.LARGE_SMOKE, livingEntity.getX(), livingEntity.getY() + 1, livingEntity.getZ(), 25, 0.3, 0.6, 0.3, 0.01);
        // Teleports to the centre of the chosen block, with smoke at both the old and the new
        // position.
        livingEntity.teleportTo(shadow.getX() + 0.5, shadow.getY(), shadow.getZ() + 0.5);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, livingEntity.getX(), livingEntity.getY() + 1, livingEntity.getZ(), 25, 0.3, 0.6, 0.3, 0.01);
        level.playSound(null, livingEntity.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.6f, 0.4f);
        if (livingEntity instanceof Player player) {
            player.displayClientMessage(Component.literal("Shadow: " + (int) tag.getFloat(SHADOW_HEALTH_TAG) + "/" + (int) maxShadowHealth(livingEntity))
                    .withStyle(BeyonderUtil.getStyle(livingEntity)), true);
        }
        if (BeyonderUtil.inCombat(livingEntity)) {
            BeyonderUtil.forceLookAtEntity(livingEntity, livingEntity.getLastHurtByMob());
        }
        // The spirituality cost scales with the absorbed hit at 5 per point, so a 4-damage hit
        // costs 20.
        BeyonderUtil.useSpirituality(livingEntity, (int) (5*event.getAmount()));
        event.setCanceled(true);
    }

    /**
     * Scans a 21 by 7 by 21 box around the origin for a spot with raw light of 7 or lower, two
     * empty blocks for the body and a solid block below. The origin itself can win at distance 0.
     * The strict less-than keeps the first of equally near spots, in x, then y, then z order from
     * the negative corner. Returns null when nothing qualifies.
     */
    private static BlockPos findShadow(Level level, BlockPos origin) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for(int x = -10; x <= 10; x++) {
            for(int y = -3; y <= 3; y++) {
                for(int z = -10; z <= 10; z++) {
                    BlockPos candidate = origin.offset(x, y, z);
                    if(level.getMaxLocalRawBrightness(candidate) <= 7
                     && level.isEmptyBlock(candidate)
                     && level.isEmptyBlock(candidate.above())
                     && level.getBlockState(candidate.below()).isSolid()) {
                        double distance = candidate.distSqr(origin);
                        if(distance < bestDistance) {
                            bestDistance = distance;
                            best = candidate;
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * Works every 20 ticks, on the server only. Losing the ability forces the flag off, which
     * unregisters the handler in the same call.
     */
    public static void shadowSubstituteTick(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        if (livingEntity.level().isClientSide() || livingEntity.tickCount%20 != 0) {
            return;
        }
        CompoundTag tag = livingEntity.getPersistentData();
        if (!BeyonderUtil.canUseAbility(livingEntity, ItemInit.SHADOW_SUBSTITUTE.get())) {
            tag.putBoolean(ENABLED_TAG, false);
        }
        if (!tag.getBoolean(ENABLED_TAG)) {
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.SHADOW_SUBSTITUTE_TICK.get());
            return;
        }
        float max = maxShadowHealth(livingEntity);
        // The pool is clamped first because the maximum can drop below the stored value. Regrowth
        // is max/100 per 20-tick step, so an empty pool refills in 100 steps, which is 2000 ticks.
        // The clamp is written back only when the stored value was above the maximum.
        float shadowHealth = Math.min(tag.getFloat(SHADOW_HEALTH_TAG), max);
        if (shadowHealth < max) {
            tag.putFloat(SHADOW_HEALTH_TAG, Math.min(max, shadowHealth + (max/100.0f)));
        } else if (shadowHealth != tag.getFloat(SHADOW_HEALTH_TAG)) {
            tag.putFloat(SHADOW_HEALTH_TAG, shadowHealth);
        }
    }

    /**
     * Every 20 ticks while the item is in the main hand, shows the pool as remaining/max truncated
     * to whole numbers, or Off when disabled.
     */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int itemSlot, boolean isSelected) {
        if (entity instanceof Player player && !level.isClientSide() && player.tickCount%20 == 0 && player.getMainHandItem().getItem() instanceof ShadowSubstitute) {
            CompoundTag tag = player.getPersistentData();
            String state = tag.getBoolean(ENABLED_TAG) ? (int)tag.getFloat(SHADOW_HEALTH_TAG) + "/" + (int)maxShadowHealth(player) : "Off";
            player.displayClientMessage(Component.literal("Shadow Substitute: " + state).withStyle(BeyonderUtil.getStyle(player)), true);
        }
        super.inventoryTick(stack, level, entity, itemSlot, isSelected);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, enable or disable your shadow substitute. While enabled, a blow that would hit you instead hits your shadow and you step out of a dark patch of ground nearby. Your shadow has a health pool, and will regenerate while you're not getting hit."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.shadowsubstitute.spirituality").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }

    /**
     * Reports 100 while the substitute is off and 0 while it is on, so it ranks high only when
     * using it would turn the substitute on.
     */
    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return livingEntity.getPersistentData().getBoolean(ENABLED_TAG) ? 0 : 100;
    }
}
