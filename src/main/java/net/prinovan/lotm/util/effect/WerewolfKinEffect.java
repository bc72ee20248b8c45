/*
 * An infection effect that torments a living entity while more than 400 ticks remain, then turns
 * it into a werewolf bound to the entity whose UUID is stored under "werewolfKinOwner". Server
 * ticks pass through three stages. First come periodic nausea, weakness and growling damage. Next
 * is a one-time turn guarded by the "werewolfKinTurned" flag. Last, the morph is kept in place
 * until the final tick, when cleanup runs and a heavy hit lands. onEffectEnded also calls cleanup,
 * so an early removal likewise unmorphs and releases the entity and clears its persistent keys.
 */
package net.prinovan.lotm.util.effect;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Berserk;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

public class WerewolfKinEffect extends MobEffect {
    public WerewolfKinEffect(MobEffectCategory mobEffectCategory, int color) {
        super(mobEffectCategory, color);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Runs every tick; each stage below sets its own cadence by taking the remaining duration
        // modulo 40 or 100.
        return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity living, int amplifier) {
        if (living.level().isClientSide()) return true;

        MobEffectInstance instance = living.getEffect(ModEffects.WEREWOLF_KIN);
        if (instance == null) return true;

        int remaining = instance.getDuration();

        // Above 400 ticks the entity is only tormented: every 40 ticks it gets nausea for 60 and
        // weakness for 40, and every 100 ticks 1 damage and a growl. At 1200 both branches fire;
        // at 440 only the 40-tick branch does.
        if (remaining > 400) {
            if (remaining % 40 == 0) {
                BeyonderUtil.applyMobEffect(living, MobEffects.CONFUSION, 60, 0, false, true);
                BeyonderUtil.applyMobEffect(living, MobEffects.WEAKNESS, 40, 0, false, true);
            }
            if (remaining % 100 == 0) {
                LivingEntity owner = getOwner(living);
                living.hurt(BeyonderUtil.magicSource(owner, living), 1.0F);
                living.level().playSound(null, living.getX(), living.getY(), living.getZ(),
                        SoundEvents.WOLF_GROWL, SoundSource.HOSTILE, 0.6f, 0.6f);
            }
            return true;
        }

        // The flag makes the turn happen once per infection; this tick returns early, so the morph
        // upkeep and the end check start on the next tick.
        if (!living.getPersistentData().getBoolean("werewolfKinTurned")) {
            turn(living);
            return true;
        }

        // Restores the werewolf morph if it was removed while the effect still runs.
        if (!MorphUtil.hasMorph(living))
            MorphUtil.morph(living, EntityInit.WEREWOLF.get(), false);

        // The owner is read before cleanup removes its UUID, so the 40% max-health hit can still
        // be credited to it.
        if (remaining <= 1) {
            LivingEntity owner = getOwner(living);
            cleanup(living);
            living.hurt(BeyonderUtil.magicSource(owner, living), living.getMaxHealth() * 0.4f);
        }
        return true;
    }

    private void turn(LivingEntity living) {
        living.getPersistentData().putBoolean("werewolfKinTurned", true);
        MorphUtil.morph(living, EntityInit.WEREWOLF.get(), false);

        LivingEntity owner = getOwner(living);
        if (owner != null && owner.isAlive()) {
            // Players become allies of the owner; other entities are claimed by the owner and
            // ordered to attack automatically.
            if (living instanceof Player) {
                BeyonderUtil.forceAlly(owner, living);
            } else {
                OwnershipUtils.claimEntity(living, owner);
                OwnershipUtils.issueSpecificCommand(living, owner, CommandType.ATTACK_AUTO);
            }
        }

        // Berserk is applied whether or not an owner was found.
        Berserk.goBerserk(living, true);

        if (living instanceof Player player) {
            player.displayClientMessage(
                    Component.literal("The infection overtakes you - you turn into a werewolf!")
                            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                    true
            );
        }
    }

    public static void onEffectEnded(LivingEntity living) {
        if (!living.level().isClientSide()) cleanup(living);
    }

    private static void cleanup(LivingEntity living) {
        // Unmorphing and releasing happen only if the turn ran; the three keys below are removed
        // in every case.
        if (living.getPersistentData().getBoolean("werewolfKinTurned")) {
            if (MorphUtil.isMorphedAs(living, EntityInit.WEREWOLF.get()))
                MorphUtil.unmorph(living);

            LivingEntity owner = getOwner(living);
            if (living instanceof Player) {
                // Only players lose "lotmAutoAttack"; other entities are released through
                // unclaimEntity instead.
                living.getPersistentData().remove("lotmAutoAttack");
                if (owner != null) BeyonderUtil.forceRemoveAlly(owner, living);
            } else {
                OwnershipUtils.unclaimEntity(living);
            }
        }

        living.getPersistentData().remove("werewolfKinTurned");
        living.getPersistentData().remove("werewolfKinDuration");
        living.getPersistentData().remove("werewolfKinOwner");
    }

    /**
     * Returns null when no owner UUID is stored or the lookup finds no living entity; turn and
     * cleanup then skip their owner steps, and the damage source is built with a null owner.
     */
    private static LivingEntity getOwner(LivingEntity living) {
        if (!living.getPersistentData().hasUUID("werewolfKinOwner")) return null;
        return BeyonderUtil.getLivingEntityFromUUID(living.level(), living.getPersistentData().getUUID("werewolfKinOwner"));
    }

    @Override
    public boolean isBeneficial() {
        return false;
    }
}
