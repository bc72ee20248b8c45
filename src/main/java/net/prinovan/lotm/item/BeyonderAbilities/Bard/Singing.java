/*
 * Runs a timed song. A use stores a 400-tick duration and a 20-tick pulse counter in the caster's
 * persistent data, adds the caster to the SINGING loop, and buffs the caster and nearby allies at
 * once. singingTick counts those same keys down, adding spirituality and rebuffing the group on
 * each pulse. It takes the caster out of the loop when time runs out or the ability can no longer
 * be used. applyBuffs grants effects whose strength rises as the sequence number falls, with extra
 * protections at sequence 8 and again at 7 or below.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.SirenSong;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;

import org.jetbrains.annotations.NotNull;

public class Singing extends SimpleAbilityItem {
    public Singing(Properties properties) {
        super(properties, BeyonderClassInit.BARD,9,100, 400);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // There is no isClientSide guard, so singing runs on both sides; spawnParticlesInSphere
        // limits particle spawning to the server.
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        singing(player, level);
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    private void singing(LivingEntity player, Level level) {
        player.getPersistentData().putInt("singingDuration", 400);
        player.getPersistentData().putInt("singingSpiritTimer", 20);
        EventManager.addToRegularLoop(player, EFunctions.SINGING.get());
        int sequence = BeyonderUtil.getSequence(player);
        // The value from getDamage serves as the radius for allies and particles, and singingTick
        // also uses it as the spirituality added per pulse.
        double radius = BeyonderUtil.getDamage(player, ItemInit.SINGING.get());
        applyBuffs(player, sequence);
        spawnParticlesInSphere(player, (int) radius);
        List<LivingEntity> entities = BeyonderUtil.getAlliesNearby(player, (float) radius);
        for (LivingEntity living : entities) {
            // The caster was already buffed above, so it is skipped here; the pulse in singingTick
            // has no such skip.
            if (living == player) {
                continue;
            }
            applyBuffs(living, sequence);
        }
    }

    public static void spawnParticlesInSphere(LivingEntity entity, int radius) {
        Level level = entity.level();
        Random random = new Random();
        if (level instanceof ServerLevel serverLevel) {
            // z only counts attempts: there are radius tries, each at a random point in a cube of
            // side 2·radius, and points outside the sphere are dropped. A radius of 0 spawns
            // nothing and a radius of 10 spawns at most 10 bursts.
            for (int z = 0; z < radius; z++) {
                double x = entity.getX() + (random.nextDouble() * 2 - 1) * radius;
                double y = entity.getY() + (random.nextDouble() * 2 - 1) * radius;
                double z1 = entity.getZ() + (random.nextDouble() * 2 - 1) * radius;
                if (!SirenSong.isInsideSphere(entity.getX(), entity.getY(), entity.getZ(), x, y, z1, radius)) continue;
                // red is one of 25 steps from 0 to 1, while green and blue stay at 0.
                float red = (float) random.nextInt(25) / 24;
                float blue = 0f;
                float green = 0f;
                BeyonderUtil.spawnParticlesInSphere(serverLevel, x, y, z1, radius, radius, red, green, blue, ParticleTypes.NOTE);
            }
        }
    }

    public static void singingTick(LivingEntity player) {
        CompoundTag data = player.getPersistentData();
        int singingDuration = data.getInt("singingDuration");
        // Ends the song when the duration is used up or canUseAbility rejects the caster, and
        // zeroes the pulse counter so no stale count remains.
        if (!BeyonderUtil.canUseAbility(player, ItemInit.SINGING.get()) || singingDuration <= 0) {
            EventManager.removeFromRegularLoop(player, EFunctions.SINGING.get());
            data.putInt("singingSpiritTimer", 0);
            return;
        }
        // A stored 400 is read as 400, 399 and so on down to 1 before the check sees 0, giving 400
        // active calls.
        data.putInt("singingDuration", singingDuration - 1);
        Level level = player.level();
        int sequence = BeyonderUtil.getSequence(player);
        double radius = BeyonderUtil.getDamage(player, ItemInit.SINGING.get());
        int spirituality = data.getInt("singingSpiritTimer");
        data.putInt("singingSpiritTimer", spirituality - 1);
        // The counter is checked on the value read before the decrement, so from 20 it reads 20,
        // 19 and so on down to 0, and the pulse fires every 21st call; over 400 calls that gives
        // 19 pulses.
        if (spirituality <= 0) {
            // Adds the radius cut to an int each pulse, e.g. a radius of 12.7 adds 12.
            BeyonderUtil.addSpirituality(player, (int) radius);
            applyBuffs(player, sequence);
            List<LivingEntity> entities = BeyonderUtil.getAlliesNearby(player, (float) radius);
            for (LivingEntity living : entities) {
                applyBuffs(living, sequence);
            }
            // Resetting after the pulse starts the 21-call cycle again.
            data.putInt("singingSpiritTimer", 20);
        }
        spawnParticlesInSphere(player, (int) radius);
    }

    private static int getTier(int sequence) {
        // Sequences 9 and 8 give amplifier 0, 7 to 5 give 1, 4 and 3 give 2, and 2 or lower give
        // 3.
        if (sequence >= 8) return 0;
        if (sequence >= 5) return 1;
        if (sequence >= 3) return 2;
        return 3;
    }

    private static void applyBuffs(LivingEntity entity, int sequence) {
        int amplifier = getTier(sequence);
        // 40 ticks outlasts the 21-call pulse, so the song's buffs do not lapse between pulses
        // while it runs.
        int duration = 40;

        BeyonderUtil.applyMobEffect(entity, MobEffects.DAMAGE_BOOST, duration, amplifier, false, false);
        BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SPEED, duration, amplifier, false, false);

        if (sequence <= 8) {
            CompoundTag tag = entity.getPersistentData();
            // InBardSinging is set back to 10 on every application, and BLESSING is added only
            // when the entity is not already in that loop.
            tag.putInt("InBardSinging", 10);
            if (!EventManager.isInRegularLoop(entity, EFunctions.BLESSING.get())) {
                EventManager.addToRegularLoop(entity, EFunctions.BLESSING.get());
            }

            // Setting frozen ticks to zero clears any freezing build-up on the entity.
            entity.setTicksFrozen(0);
            if (entity.hasEffect(MobEffects.BLINDNESS)) {
                entity.removeEffect(MobEffects.BLINDNESS);
            }
            if (entity.hasEffect(MobEffects.DARKNESS)) {
                entity.removeEffect(MobEffects.DARKNESS);
            }
        }
        if (sequence <= 7) {
            CompoundTag entityData = entity.getPersistentData();
            // bardSingingImmunity is refreshed to 10, and awe, frenzy and stun states are removed
            // through BeyonderUtil.
            entityData.putInt("bardSingingImmunity", 10);
            BeyonderUtil.removeAwe(entity);
            BeyonderUtil.removeFrenzy(entity);
            BeyonderUtil.removeStun(entity);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        // The tier lines follow the local client's own sequence rather than any value from the
        // stack.
        int sequence = ClientSequenceData.getCurrentSequence();
        tooltipComponents.add(Component.literal("Upon use, sings out a song which strengthens you"));
        if (sequence <= 8) {
            tooltipComponents.add(Component.literal("Allies will also be unfrozen, will have blindness/darkness removed, have death related abilities be less effective against them and also deal more damage to undead."));
        }
        if (sequence <=7) {
            tooltipComponents.add(Component.literal("Allies will also be uneffected by Awe, Frenzy and Horror related abilities"));
        }
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("40").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    @NotNull
    public Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }
    @Override
    public int getPriority(LivingEntity entity, LivingEntity target) {
        if (target == null) return 0;
        // Returns 70 only when a target exists and no song is running, so a caller is not steered
        // to recast mid-song.
        if (entity.getPersistentData().getInt("singingDuration") <= 0) {
            return 70;
        }
        return 0;
    }
}
