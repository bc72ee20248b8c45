/*
 * Toggles a persistent Death Gaze flag and applies its effect from a regular-loop tick. Each
 * toggle flips the deathGaze boolean in the entity's persistent data and registers deathGazeTick;
 * the tick clears the flag and removes itself once the flag is off or the ability can't be used.
 * While the gaze is active, every fifth tick it scans nearby living entities the user is looking
 * at. It withers, heavily damages or kills them, depending on whether they look back and on the
 * gap between the two sequences. Targets for which an effect is recorded also get withering wind
 * decay, may be made to target the user, and cost the user spirituality.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class EnableDisableDeathGaze extends SimpleAbilityItem {

    public EnableDisableDeathGaze(Properties properties) {
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 3, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand interactionHand) {
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        useSpirituality(livingEntity);
        addCooldown(livingEntity);
        enableDisableDeathGaze(livingEntity);
        return InteractionResult.SUCCESS;
    }

    public static void enableDisableDeathGaze(LivingEntity livingEntity) {
        if (!livingEntity.level().isClientSide()) {
            CompoundTag tag = livingEntity.getPersistentData();
            // A missing key reads as false, so the first toggle switches the gaze on.
            boolean gaze = tag.getBoolean("deathGaze");
            tag.putBoolean("deathGaze", !gaze);
            if (livingEntity instanceof Player pPlayer) {
                // The message uses the old value: true before the flip means the gaze is now off.
                pPlayer.displayClientMessage(Component.literal("Death Gaze " + ((gaze) ? "Off" : "On")).withStyle(ChatFormatting.DARK_GRAY).withStyle(ChatFormatting.BOLD), true);
            }
            // Registered on both toggles; when the gaze was just switched off, the next tick sees
            // the false flag and removes the entry.
            EventManager.addToRegularLoop(livingEntity, EFunctions.DEATH_GAZE.get());
        }
    }

    public static void deathGazeTick(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) {
            return;
        }
        CompoundTag tag = living.getPersistentData();
        // Clearing the flag here means the gaze does not come back by itself once the ability is
        // usable again; the user has to toggle it.
        if (!BeyonderUtil.canUseAbility(living, ItemInit.DEATH_GAZE.get()) || !tag.getBoolean("deathGaze")) {
            tag.putBoolean("deathGaze", false);
            EventManager.removeFromRegularLoop(living, EFunctions.DEATH_GAZE.get());
            return;
        }
        // While the user is spawn protected nothing is done, but the loop entry stays.
        if (!BeyonderUtil.isSpawnProtected(living)) {
            // Work runs only on ticks where tickCount is a multiple of 5, which is four times a
            // second at the normal 20 ticks per second.
            if (living.tickCount % 5 != 0) {
                return;
            }

            // Damage and the user's sequence are read once per pass and reused for every target.
            float damage = BeyonderUtil.getDamage(living, ItemInit.DEATH_GAZE.get());
            int sequence = BeyonderUtil.getSequence(living);
            for (LivingEntity lookedAt : BeyonderUtil.getEntitiesNearby(living, LivingEntity.class, 70)) {
                // Skips the user itself, spawn-protected targets and any entity the user is not
                // looking at, out of those found with a range of 70.
                if (lookedAt == living || BeyonderUtil.isSpawnProtected(lookedAt) || !BeyonderUtil.isLookingAt(living, lookedAt, 10)) {
                    continue;
                }
                // Corpse Collectors of equal or higher rank are unaffected
                if ((!BeyonderUtil.currentPathwayMatchesNoException(lookedAt, BeyonderClassInit.CORPSECOLLECTOR.get())) || (BeyonderUtil.getSequence(lookedAt) > BeyonderUtil.getSequence(living))) {
                    // An active Key of Stars seal, or a purge time not yet past (a stored game
                    // time at least the current one), leaves the target untouched; the empty
                    // branches exist only to exclude those cases.
                    if (lookedAt.getPersistentData().getInt("insideKeyOfStarsProtectiveSeal") > 0) {
                    } else if (lookedAt.getPersistentData().getLong("unshadowedDomainPurgeUntil") >= lookedAt.level().getGameTime()) {
                    } else if (BeyonderUtil.getDeathResistance(lookedAt) <= (10 - sequence)) {
                        // Reached only when the target's death resistance is at most 10 minus the
                        // user's sequence, e.g. a sequence 3 user affects targets with resistance
                        // up to 7. acted records whether the follow-up below should run.
                        boolean acted = false;
                        // A target that isn't looking back is only withered, unless the user is at
                        // sequence 1 or lower; such users always take the second branch.
                        if (!BeyonderUtil.isLookingAt(lookedAt, living, 10) && sequence > 1) {
                            int lookerSequence = BeyonderUtil.getSequence(lookedAt);
                            int sequenceDifference = sequence - lookerSequence;
                            // The difference is user sequence minus target sequence, so a negative
                            // value means the user has the lower sequence number. A gap of -3 or
                            // beyond gives 500, and a gap of 3 or more the other way falls back to
                            // 5; e.g. user 4 against target 7 gives -3 and 500.
                            int witherAmount = switch (sequenceDifference) {
                                case -2 -> 50;
                                case -1 -> 30;
                                case 0 -> 15;
                                case 1 -> 10;
                                case 2 -> 8;
                                default -> {
                                    if (sequenceDifference <= -3) {
                                        yield 500;
                                    }
                                    yield 5;
                                }
                            };
                            BeyonderUtil.applyMobEffect(lookedAt, MobEffects.WITHER, witherAmount, 5, false, false);
                            BeyonderUtil.applyNoRegeneration(lookedAt, witherAmount);
                            acted = true;
                        } else {
                            // Reached when the target returns the gaze, or for any user at
                            // sequence 1 or lower.
                            int lookedAtSequence = BeyonderUtil.getSequence(lookedAt);
                            // Targets above sequence 4 die outright, and so does any target above
                            // sequence 2 when the user is at sequence 1 or below.
                            if (lookedAtSequence > 4 || (sequence <= 1 && lookedAtSequence > 2)) {
                                lookedAt.kill();
                            } else {
                                int sequenceDifference = sequence - lookedAtSequence;
                                // Of the remaining targets, any the user leads by three or more
                                // sequences is still killed.
                                if (sequenceDifference <= -3) {
                                    acted = true;
                                    lookedAt.kill();
                                } else {
                                    float damageAmount;
                                    int witherAmount;
                                    // Smaller gaps deal a share of the target's max health as
                                    // magic damage plus wither. For example, user 3 against target
                                    // 4 gives -1, so a 40-health target takes 24 damage and wither
                                    // 75. Gaps not listed deal nothing and leave acted false.
                                    switch (sequenceDifference) {
                                        case -2:
                                            damageAmount = lookedAt.getMaxHealth() * 0.8f;
                                            witherAmount = 100;
                                            break;
                                        case -1:
                                            damageAmount = lookedAt.getMaxHealth() * 0.6f;
                                            witherAmount = 75;
                                            break;
                                        case 0:
                                            damageAmount = lookedAt.getMaxHealth() * 0.45f;
                                            witherAmount = 50;
                                            break;
                                        case 1:
                                            damageAmount = lookedAt.getMaxHealth() * 0.3f;
                                            witherAmount = 40;
                                            break;
                                        case 2:
                                            damageAmount = lookedAt.getMaxHealth() * 0.2f;
                                            witherAmount = 25;
                                            break;
                                        default:
                                            damageAmount = 0;
                                            witherAmount = 0;
                                            break;
                                    }
                                    if (damageAmount != 0) {
                                        lookedAt.hurt(BeyonderUtil.magicSource(living, lookedAt), damageAmount);
                                        BeyonderUtil.applyMobEffect(lookedAt, MobEffects.WITHER, witherAmount, 5, false, false);
                                        BeyonderUtil.applyNoRegeneration(lookedAt, witherAmount);
                                        acted = true;
                                    }
                                }
                            }
                        }
                        if (acted) {
                            // The decay lasts half again the ability damage, truncated and at
                            // least 1, e.g. damage 7 gives 10.
                            int appliedWitheringWindDuration = Math.max(1, (int) (damage * 3.0f / 2.0f));
                            LanguageOfTheDead.applyWitheringWindDecay(lookedAt, appliedWitheringWindDuration);
                            // Only mobs without a current target are turned on the user, and
                            // creative targets are left alone.
                            if (!BeyonderUtil.isCreative(lookedAt) && lookedAt instanceof Mob mob && mob.getTarget() == null) {
                                mob.setTarget(living);
                            }
                            // Spirituality is charged for each affected target in each pass, at 80
                            // per point of damage, e.g. 560 at damage 7.
                            BeyonderUtil.useSpirituality(living, (int) (80.0f * damage));
                        }
                    }
                }
            }

        }
    }


    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, enable or disable your Death Gaze. If enabled, any entities that match your gaze will be heavily damaged or killed. Even if they don't match your gaze, they will still be withered if you're looking at them."));
        tooltipComponents.add(Component.literal("This also affects allies, beware!").withStyle(ChatFormatting.RED));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("~80").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.pertarget"))));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("1").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.second")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity entity, LivingEntity target) {
        return 0;
    }

    @Override
    public int getUsesGranted() {
        return 0;
    }
}
