/*
 * Berserk puts an entity into a 600-tick frenzy. It writes a countdown to persistent data, forces
 * it to auto-attack, and registers a regular-loop tick function that handles the countdown. The
 * player item calls the empowered form, which adds four level II buffs and an ability-strength
 * counter. Bane calls the corrupted, unempowered form, which only marks the state. A call made
 * while a frenzy is already running resets the countdown to a full 600.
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class Berserk extends SimpleAbilityItem {

    public Berserk(Item.Properties properties) {
        // Sequence 8, 100 spirituality, and 900 ticks, which is the 45 seconds the tooltip shows.
        super(properties, BeyonderClassInit.PRISONER, 8, 100, 900);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        if (!checkAll(livingEntity)) {
            return InteractionResult.FAIL;
        }
        if (level.isClientSide()) {
            return InteractionResult.PASS;
        }
        goBerserk(livingEntity);
        this.useSpirituality(livingEntity);
        this.addCooldown(livingEntity);
        return InteractionResult.SUCCESS;
    }

    public static void goBerserk(LivingEntity caster) {
        goBerserk(caster, false, true);
    }

    /**
     * The two short overloads default to empowered, and the one-argument form is also uncorrupted.
     */
    public static void goBerserk(LivingEntity caster, boolean corrupted) {
        goBerserk(caster, corrupted, true);
    }

    public static void goBerserk(LivingEntity caster, boolean corrupted, boolean empowered) {
        int duration = 600;
        CompoundTag data = caster.getPersistentData();
        data.putInt("prisonerBerserk", duration);
        // Both flags are only ever written here, never removed, so a later call with false leaves
        // an earlier prisonerCursedBerserk or prisonerBerserkUnempowered mark in place.
        if (corrupted) {
            data.putBoolean("prisonerCursedBerserk", true);
        }

        if (empowered) {
            data.putInt("abilityStrengthened", duration);
            // Amplifier 1 is level II. The effect is hidden from particles, but its icon is shown,
            // and it lasts exactly as long as the countdown.
            caster.addEffect(new MobEffectInstance(MobEffects.REGENERATION, duration, 1, false, false, true));
            caster.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, duration, 1, false, false, true));
            caster.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 1, false, false, true));
            caster.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, 1, false, false, true));
        } else {
            data.putBoolean("prisonerBerserkUnempowered", true);
        }

        BeyonderUtil.forceAutoAttack(caster, duration, true);

        // The check keeps repeated calls from adding the same tick function to the loop twice.
        if (!EventManager.isInRegularLoop(caster, EFunctions.BERSERK_TICK.get())) {
            EventManager.addToRegularLoop(caster, EFunctions.BERSERK_TICK.get());
        }
        if (caster instanceof Player player) {
            player.displayClientMessage(Component.literal(empowered
                    ? "You fly into a berserk frenzy!"
                    : "Something in you gives way, and you stop being the one deciding.")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        }

        caster.level().playSound(null, caster.getX(), caster.getY(), caster.getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.0F, 0.8F);
        // Particles can only be sent from the server level, while the sound call runs on whichever
        // side calls this.
        if (caster.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.ANGRY_VILLAGER, caster.getX(),
                    caster.getY() + caster.getBbHeight() * 0.75D, caster.getZ(), 20, 0.4D, 0.5D, 0.4D, 0.05D);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Use to fly into a frenzy for 30 seconds, gaining strengthened abilities, regeneration, speed, strength and resistance. Your mental strength surges, but you attack everything nearby, allies included."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.DARK_PURPLE)));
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
        // Returns 0 while the countdown is still positive, so an entity already in a frenzy is not
        // offered this ability again.
        if (target == null || livingEntity.getPersistentData().getInt("prisonerBerserk") > 0) {
            return 0;
        }
        return 75;
    }
}
