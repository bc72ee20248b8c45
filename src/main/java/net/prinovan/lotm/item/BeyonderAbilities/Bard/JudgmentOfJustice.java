/*
 * Implements a targeted Bard ability that stores a target UUID and a countdown in the caster's
 * persistent data and registers the caster with the regular event loop. Each call of the tick
 * method counts the timer down and resolves the target from the level. On every twentieth caster
 * tick it asks JusticeUtil for a verdict and applies a set of debuffs when the verdict is
 * negative. The judgment ends, clearing both keys and leaving the loop, when the timer runs out,
 * the key is missing, the level is not a server level, or the target is no longer found alive.
 * Casting needs a locked Justice, which is checked before any cost is paid.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.JusticeUtil;
import net.prinovan.lotm.util.effect.ModEffects;

import org.jetbrains.annotations.NotNull;

// Judgment of Justice (Bard seq 3): designate one entity for Judgment. For two
// minutes, whenever that entity violates your crystallized Justice they are
// drastically weakened — stats, damage, abilities nearly stripped. The verdict
// is checked every second, so reconciling with the Justice stops new
// weakening. Target is held by UUID in the caster's persistent data; death or
// despawn ends the judgment.
public class JudgmentOfJustice extends SimpleAbilityItem {
    public JudgmentOfJustice(Properties pProperties) {
        // The 400 matches the spirituality shown in the tooltip, and 600 ticks equal the 30-second
        // cooldown it shows.
        super(pProperties, BeyonderClassInit.BARD, 3, 400, 600);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide) return InteractionResult.SUCCESS;
        // A locked Justice of 0 means none has crystallized, so the cast fails here before the
        // cooldown or spirituality are spent.
        if (JusticeUtil.getLockedJustice(user) == 0) {
            if (user instanceof Player player) player.displayClientMessage(Component.literal(
                    "Your sense of Justice has not yet crystallized.")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        CompoundTag tag = user.getPersistentData();
        // Writing the target and timer overwrites any judgment already running, so a caster judges
        // one entity at a time.
        tag.putUUID("judgmentOfJusticeTarget", target.getUUID());
        // This sets 2400 counts. The tick method removes one per call, so at one call per tick the
        // judgment lasts 120 seconds.
        tag.putInt("judgmentOfJusticeTimer", 40 * 60);
        EventManager.addToRegularLoop(user, EFunctions.JUDGMENT_OF_JUSTICE.get());
        this.addCooldown(user);
        this.useSpirituality(user);
        if (user instanceof Player player) player.displayClientMessage(Component.literal(
                "You pass Judgment upon " + target.getName().getString() + ".")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        // Passing false sends this to chat rather than the action bar, so the target keeps a
        // record of the caster's Justice name and whether it is reversed.
        if (target instanceof Player targetPlayer) targetPlayer.displayClientMessage(Component.literal(
                "Judgment has been passed upon you: " + JusticeUtil.justiceName(
                        JusticeUtil.getLockedJustice(user), JusticeUtil.isJusticeReversed(user)))
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), false);
        return InteractionResult.SUCCESS;
    }

    public static void tickJudgment(LivingEntity caster) {
        if (caster.level().isClientSide) return;
        CompoundTag tag = caster.getPersistentData();
        int timer = tag.getInt("judgmentOfJusticeTimer");
        // A missing key also covers loop calls that arrive after the judgment was ended.
        // endJudgment can repeat without effect, since removing absent keys changes nothing.
        if (timer <= 0 || !tag.contains("judgmentOfJusticeTarget")) {
            endJudgment(caster);
            return;
        }
        if (!(caster.level() instanceof ServerLevel serverLevel)) {
            endJudgment(caster);
            return;
        }
        // The timer is stored decremented before the target lookup, so it counts down even on the
        // call that ends the judgment.
        tag.putInt("judgmentOfJusticeTimer", timer - 1);
        LivingEntity target = BeyonderUtil.getLivingEntityFromUUID(serverLevel, tag.getUUID("judgmentOfJusticeTarget"));
        // Death, or a failed lookup in this level, ends the judgment at once with no grace period.
        if (target == null || !target.isAlive()) {
            endJudgment(caster);
            return;
        }
        // Once a second, while the target violates the Justice, weaken them.
        if (caster.tickCount % 20 == 0 && JusticeUtil.judge(caster, target) < 0) {
            // The tier indexes three-entry arrays, so it must be 0, 1 or 2. For example, tier 1
            // gives 130 ticks of weakness 5, slowness 4, mining fatigue 3, darkness 0 and ability
            // weakness 10.
            int t = JusticeUtil.getJusticeTier(caster);
            // Each duration is at least 100 ticks, longer than the 20-tick recheck. The debuffs
            // therefore stay on continuously while the target keeps violating, and they run out
            // within that duration once the violation stops.
            int duration = new int[]{100, 130, 160}[t];
            BeyonderUtil.applyMobEffect(target, MobEffects.WEAKNESS, duration, new int[]{3, 5, 6}[t], true, true);
            BeyonderUtil.applyMobEffect(target, MobEffects.MOVEMENT_SLOWDOWN, duration, new int[]{3, 4, 5}[t], true, true);
            BeyonderUtil.applyMobEffect(target, MobEffects.DIG_SLOWDOWN, duration, new int[]{2, 3, 4}[t], true, true);
            BeyonderUtil.applyMobEffect(target, MobEffects.DARKNESS, duration, 0, true, true);
            BeyonderUtil.applyMobEffect(target, ModEffects.ABILITY_WEAKNESS, duration, new int[]{4, 10, 16}[t], true, true);
        }
    }

    private static void endJudgment(LivingEntity caster) {
        CompoundTag tag = caster.getPersistentData();
        tag.remove("judgmentOfJusticeTarget");
        tag.remove("judgmentOfJusticeTimer");
        // Leaving the loop stops further tick calls, and clearing the keys lets a later cast start
        // fresh.
        EventManager.removeFromRegularLoop(caster, EFunctions.JUDGMENT_OF_JUSTICE.get());
    }

    @Override
    public void appendHoverText(@NotNull ItemStack itemStack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Designate a target for Judgment. For two minutes, whenever they violate your crystallized Justice their powers are drastically weakened and nearly nullified."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("400").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(this.requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(this.requiredSequence, this.requiredClass.get()));
        super.baseHoverText(itemStack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // A judgment still counting down scores 0, so a recast does not overwrite it. A target
        // with no locked Justice or beyond entity reach also scores 0; otherwise the score is 70.
        if (target == null || JusticeUtil.getLockedJustice(livingEntity) == 0) return 0;
        if (target.distanceTo(livingEntity) > getEntityReach()) return 0;
        return livingEntity.getPersistentData().getInt("judgmentOfJusticeTimer") <= 0 ? 70 : 0;
    }
}
