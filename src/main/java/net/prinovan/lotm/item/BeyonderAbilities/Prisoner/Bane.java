/*
 * Bane turns on a toggled presence: the caster's persistent data holds an on flag and a damage
 * value saved at activation, and a regular-loop tick function does the work while the flag is set.
 * Each tick the caster pays upkeep, and every five ticks each nearby non-ally whose sequence
 * number is not below the caster's gains or loses dread, depending on whether it is looking at the
 * caster. Dread is stored on the target with an expiry time. It scales debuffs and mental damage,
 * and at 100 it can make the target break into an unempowered berserk state or a panic.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Prisoner;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class Bane extends SimpleAbilityItem {

    public Bane(Item.Properties properties) {
        // The tooltip's 400 spirituality and 45 second cooldown match 400 and 900 here, counting
        // 900 ticks at 20 per second.
        super(properties, BeyonderClassInit.PRISONER, 2, 400, 900);
    }

    /** Switching off is never held back by the cooldown. */
    @Override
    public Item cooldownItem(LivingEntity livingEntity) {
        return isActive(livingEntity) ? null : this;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        if (!isActive(livingEntity)) {
            if (!checkAll(livingEntity)) {
                return InteractionResult.FAIL;
            }
            if (level.isClientSide()) {
                return InteractionResult.PASS;
            }
            bane(livingEntity);
            this.useSpirituality(livingEntity);
            this.addCooldown(livingEntity);
            return InteractionResult.SUCCESS;
        } else {
            // Turning off only checks canUseAbility: no spirituality is spent and no cooldown is
            // added.
            if (!BeyonderUtil.canUseAbility(livingEntity, ItemInit.BANE.get())) return InteractionResult.FAIL;
            if (level.isClientSide()) {
                return InteractionResult.PASS;
            }
            deactivate(livingEntity);
            return InteractionResult.SUCCESS;
        }
    }

    private static float radius(LivingEntity caster) {
        // A lower sequence number widens the area: sequence 2 gives 16, sequence 1 gives 20 and
        // sequence 0 gives 24 blocks.
        return 16.0F + (2 - BeyonderUtil.getSequence(caster)) * 4.0F;
    }

    public static boolean isActive(LivingEntity caster) {
        // An absent key reads as false, so an entity that never activated counts as inactive.
        return caster.getPersistentData().getBoolean("banePresence");
    }

    public static void bane(LivingEntity caster) {
        if (!(caster.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        CompoundTag data = caster.getPersistentData();
        data.putBoolean("banePresence", true);
        // Power is saved once at activation, so baneTick uses this value and does not recompute
        // damage.
        data.putFloat("banePower", BeyonderUtil.getDamage(caster, ItemInit.BANE.get()));
        EventManager.addToRegularLoop(caster, EFunctions.BANE.get());
        if (caster instanceof Player player) {
            player.displayClientMessage(Component.literal("You let yourself be seen as you are.").withStyle(ChatFormatting.DARK_PURPLE), true);
        }
        serverLevel.sendParticles(ParticleTypes.SOUL, caster.getX(), caster.getEyeY(), caster.getZ(), 40, 0.6D, 0.8D, 0.6D, 0.02D);
        serverLevel.playSound(null, caster.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 1.4F, 0.5F);
    }

    public static void deactivate(LivingEntity caster) {
        CompoundTag data = caster.getPersistentData();
        // The loop entry is removed before the flag check, so a tick left registered after the
        // flag was cleared is still removed. The message is shown only on a real on-to-off change.
        EventManager.removeFromRegularLoop(caster, EFunctions.BANE.get());
        if (!data.getBoolean("banePresence")) {
            return;
        }
        data.putBoolean("banePresence", false);
        data.remove("banePower");
        if (caster instanceof Player player) {
            player.displayClientMessage(Component.literal("You cover yourself back up.").withStyle(ChatFormatting.GRAY), true);
        }
    }

    public static void baneTick(LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        if (!(caster.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        CompoundTag data = caster.getPersistentData();
        // Either way of stopping goes through deactivate, so the tick function removes itself from
        // the loop.
        if (!isActive(caster)) {
            deactivate(caster);
            return;
        }
        if (!BeyonderUtil.canUseAbility(caster, ItemInit.BANE.get())) {
            deactivate(caster);
            return;
        }
        if (caster.tickCount % 20 == 0) {
            // The check comes before the charge, so the caster never drops below zero: with 19
            // left the presence ends, and with 20 left it is paid once more.
            if (BeyonderUtil.getSpirituality(caster) < 20) {
                deactivate(caster);
                if (caster instanceof Player player) {
                    player.displayClientMessage(Component.literal("There is not enough of you left to be seen by.").withStyle(ChatFormatting.RED), true);
                }
                return;
            }
            BeyonderUtil.useSpirituality(caster, 20);
        }
        // Upkeep runs every tick, but effects pulse only every fifth caster tick.
        if (caster.tickCount % 5 != 0) {
            return;
        }

        int clevel = BeyonderUtil.getSequence(caster);
        float power = data.getFloat("banePower");
        // A dread value stays valid for 100 ticks after its last refresh, so a target that leaves
        // the radius keeps its dread for five seconds and then readDread resets it.
        long expiresAt = serverLevel.getGameTime() + 100L;
        // Mental damage, sanity loss and break attempts happen on every fourth pulse, which is
        // once a second.
        boolean applyMentalDamage = caster.tickCount % 20 == 0;

        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, radius(caster))) {
            if (target == caster || !target.isAlive() || BeyonderUtil.isCreative(target) || BeyonderUtil.isMentallyImmune(target)) {
                continue;
            }
            // Delta is the target's sequence number minus the caster's. Targets with a lower
            // number are skipped, and equal sequences have delta 0: they build dread but can never
            // break.
            int delta = BeyonderUtil.getActualSequence(target) - clevel;
            if (delta < 0) {
                continue;
            }
            boolean gazing = BeyonderUtil.isLookingAt(target, caster, 60.0D) && target.hasLineOfSight(caster);
            // Per pulse, gazing adds 4 + delta and looking away removes 6. With delta 3, dread
            // goes 7, 14, 21, 28, so debuffs start on the fourth pulse, and it reaches the 100 cap
            // on the fifteenth pulse (105 clamped).
            int dread = Mth.clamp(readDread(target, serverLevel) + (gazing ? 4 + delta : -6), 0, 100);

            CompoundTag targetData = target.getPersistentData();
            targetData.putInt("baneDread", dread);
            // The value and the expiry are written even when dread is 0, which keeps the record
            // fresh while the target stays in range.
            targetData.putLong("baneDreadUntil", expiresAt);

            if (dread <= 0) {
                continue;
            }
            float intensity = dread / 100.0F;

            if (dread >= 25) {
                afflict(target, delta, intensity);
            }

            if (applyMentalDamage) {
                BeyonderUtil.applyMentalDamage(caster, target, power * intensity);
                if (SanityUtil.hasSanityPressure(target)) {
                    // With delta 3 and dread 50, (1 + 3) * 0.5 gives 2 sanity. Low values are
                    // raised to a minimum of 1.
                    SanityUtil.decreaseSanity(target, Math.max(1, (int) ((1 + delta) * intensity)));
                    targetData.putInt("sanityRegenBlock", 60);
                }
                if (delta >= 1 && dread >= 100) {
                    tryBreak(caster, target, delta, serverLevel);
                }
            }
        }
        serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, caster.getX(), caster.getY() + 0.3D, caster.getZ(), 4, 0.4D, 0.5D, 0.4D, 0.0D);
    }

    private static int readDread(LivingEntity target, ServerLevel serverLevel) {
        CompoundTag data = target.getPersistentData();
        // A missing expiry reads as 0, which is below any current game time, so a fresh target
        // starts at 0 dread.
        if (data.getLong("baneDreadUntil") < serverLevel.getGameTime()) {
            data.remove("baneDread");
            data.remove("baneDreadUntil");
            return 0;
        }
        return data.getInt("baneDread");
    }

    private static void afflict(LivingEntity target, int delta, float intensity) {
        int duration = 60;
        // Delta 0 to 2 gives amplifier 0, delta 3 to 5 gives 1, and delta 9 and above is capped at
        // 3.
        int amplifier = Math.min(3, delta / 3);
        BeyonderUtil.applyMobEffect(target, MobEffects.WEAKNESS, duration, amplifier, false, true);
        BeyonderUtil.applyMobEffect(target, MobEffects.MOVEMENT_SLOWDOWN, duration, amplifier, false, true);
        // Intensity 0.5 means dread 50 or more, so nausea is added only in the upper half of the
        // range.
        if (intensity >= 0.50F) {
            BeyonderUtil.applyMobEffect(target, MobEffects.CONFUSION, duration, amplifier, false, true);
        }
    }

    private static void tryBreak(LivingEntity caster, LivingEntity target, int delta, ServerLevel serverLevel) {
        CompoundTag targetData = target.getPersistentData();
        // A target that broke stays immune to new breaks until baneBrokenUntil has passed.
        if (targetData.getLong("baneBrokenUntil") >= serverLevel.getGameTime()) {
            return;
        }
        // The ratio of caster to target mental strength scales the chance between 0.25x and 2x.
        // The target's value is floored at 1 to keep the divisor from being zero or tiny.
        float cap = Mth.clamp(BeyonderUtil.getMentalStrength(caster) / Math.max(1.0F, BeyonderUtil.getMentalStrength(target)), 0.25F, 2.0F);
        // With delta 2 and equal mental strength, the chance is 0.23 per second. With delta 10 and
        // the 2x cap it is 1.1, so the break always happens.
        boolean snap = target.getRandom().nextFloat() < (0.15F + (delta * 0.04F)) * cap;
        if (!snap) {
            return;
        }
        // Dread is reset to 0, so after the 600-tick immunity the target has to build it up again
        // from nothing.
        targetData.putInt("baneDread", 0);
        targetData.putLong("baneBrokenUntil", serverLevel.getGameTime() + 600L);

        if (target.getRandom().nextBoolean()) {
            // The berserk case uses the corrupted, unempowered form: the target loses control
            // without getting the buffs.
            Berserk.goBerserk(target, true, false);
        } else {
            panic(caster, target, delta);
        }

        serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, target.getX(), target.getEyeY(), target.getZ(), 25, 0.4D, 0.5D, 0.4D, 0.05D);
        serverLevel.playSound(null, target.blockPosition(), SoundEvents.WARDEN_NEARBY_CLOSEST, SoundSource.PLAYERS, 1.2F, 1.4F);
    }

    private static void panic(LivingEntity caster, LivingEntity target, int delta) {
        // Frenzy lasts 100 ticks plus 20 per delta step, so delta 3 gives 160.
        BeyonderUtil.applyFrenzy(target, 100 + delta * 20);
        if (target instanceof Mob mob) {
            mob.setTarget(null);
        }
        Vec3 from = target.position().subtract(caster.position());
        // The guard prevents normalizing a near-zero vector when target and caster share a
        // position.
        if (from.lengthSqr() > 0.0001D) {
            target.push(from.normalize().x * 0.80D, 0.35D, from.normalize().z * 0.80D);
            // This flag makes the server send the new velocity to clients.
            target.hurtMarked = true;
        }
        if (target instanceof Player player) {
            player.displayClientMessage(Component.literal("You cannot look at it any longer.").withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, enable or disable your presence. While enabled, anyone who looks at you builds dread, growing weaker, slower and more confused the longer they stare. Those below your sequence eventually break and either fly into a frenzy or flee, while anyone above your sequence is unaffected."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("400, then 20 per second").withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("45").withStyle(ChatFormatting.DARK_PURPLE).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.DARK_PURPLE)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));

        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_PURPLE);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // The weight is 40 whenever there is a target, whatever the toggle state.
        return target != null ? 40 : 0;
    }
}
