/*
 * Runs a toggled purification aura whose on/off state lives in the caster's
 * "areaPurificationActive" persistent flag. useAbility flips the flag: turning on pays
 * spirituality and cooldown, registers the caster in the AreaPurification regular loop and spawns
 * a sphere entity on the server, while turning off only clears the flag and unregisters.
 * tickPurification re-checks the flag and ability access on every call, drains spirituality, and
 * on calls where tickCount is a multiple of 20 runs applyAura. applyAura sorts nearby entities
 * into allies, low, middle and high corruption bands, each healed or damaged differently.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Bard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.sanity_data.SanityUtil;
import net.prinovan.lotm.entity.AreaPurificationSphereEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.SeedOfFilth;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;

import org.jetbrains.annotations.NotNull;

/**
 * Bard ability: Area Purification.
 *
 * Toggle design — right-click once to activate a persistent holy aura:
 * - Allies within range have their corruption healed
 * - Entities with corruption at or above 60% of the maximum take purification damage
 * - Shadow entities take amplified purification damage
 * - Right-click again to deactivate
 *
 * The aura drains spirituality every tick while {@code "areaPurificationActive"} is set.
 */
public class AreaPurification extends SimpleAbilityItem {
    public AreaPurification(Properties properties) {
        // The last two arguments line up with the tooltip's 50 spirituality to activate and
        // 1-second cooldown (20 ticks).
        super(properties, BeyonderClassInit.BARD, 4, 50, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        CompoundTag tag = livingEntity.getPersistentData();
        boolean isActive = tag.getBoolean("areaPurificationActive");
        // checkAll only gates activation, so the aura can always be switched off, even on cooldown
        // or with no spirituality left.
        if (!isActive && !checkAll(livingEntity)) return InteractionResult.FAIL;

        if (isActive) {
            tag.putBoolean("areaPurificationActive", false);
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.AreaPurification.get());
            if (livingEntity instanceof Player player) {
                player.displayClientMessage(
                    Component.literal("Area Purification deactivated.")
                        .withStyle(ChatFormatting.GRAY),
                    true
                );
            }
        } else {
            // Spirituality and cooldown are paid before the flag is set, so each activation costs
            // the full 50 no matter how soon it is turned off.
            useSpirituality(livingEntity);
            addCooldown(livingEntity);
            tag.putBoolean("areaPurificationActive", true);
            EventManager.addToRegularLoop(livingEntity, EFunctions.AreaPurification.get());
            // The sphere is spawned only on the server, positioned at half the caster's height.
            if (!level.isClientSide()) {
                AreaPurificationSphereEntity sphere = new AreaPurificationSphereEntity(level, livingEntity);
                sphere.setPos(livingEntity.getX(), livingEntity.getY() + livingEntity.getBbHeight() / 2.0, livingEntity.getZ());
                level.addFreshEntity(sphere);
            }
            if (livingEntity instanceof Player player) {
                player.displayClientMessage(
                    Component.literal("Area Purification activated.")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    true
                );
            }
        }
        return InteractionResult.SUCCESS;
    }

    public static void tickPurification(LivingEntity livingEntity) {
        if (livingEntity.level().isClientSide()) return;
        CompoundTag tag = livingEntity.getPersistentData();
        // Clearing the flag and unregistering here also handles the flag being turned off
        // elsewhere, or the caster losing access to the ability.
        if (!tag.getBoolean("areaPurificationActive") || !BeyonderUtil.canUseAbility(livingEntity, ItemInit.AREA_PURIFICATION.get())) {
            tag.putBoolean("areaPurificationActive", false);
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.AreaPurification.get());
            return;
        }
        int sequence = BeyonderUtil.getSequence(livingEntity);
        // The cast truncates the damage to an int before integer division; damage 20.0 gives 20 /
        // 6 = 3 per call, and any damage below 6 gives a drain of 0.
        int drainPerTick = (int) BeyonderUtil.getDamage(livingEntity, ItemInit.AREA_PURIFICATION.get()) / 6;
        // The check is strict, so having exactly the drain amount left is enough to keep the aura
        // running.
        if (BeyonderUtil.getSpirituality(livingEntity) < drainPerTick) {
            tag.putBoolean("areaPurificationActive", false);
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.AreaPurification.get());
            if (livingEntity instanceof Player player) {
                player.displayClientMessage(
                    Component.literal("Area Purification faded — not enough spirituality.")
                        .withStyle(ChatFormatting.RED),
                    true
                );
            }
            return;
        }
        BeyonderUtil.useSpirituality(livingEntity, drainPerTick);
        if (livingEntity.tickCount % 20 == 0) {
            applyAura(livingEntity, sequence);
        }
    }

    private static void applyAura(LivingEntity livingEntity, int sequence) {
        float radius = getAoERadius(sequence);
        List<LivingEntity> nearby = BeyonderUtil.getEntitiesNearby(livingEntity, LivingEntity.class, radius);
        // Both thresholds come from the caster's maximum corruption, not the target's; a maximum
        // of 100 gives 33 and 60.
        int maxCorruption = BeyonderUtil.getMaxCorruption(livingEntity);
        float lowThreshold = maxCorruption * 0.33f;
        float highThreshold = maxCorruption * 0.60f;
        float purifyDamage = BeyonderUtil.getDamage(livingEntity, ItemInit.AREA_PURIFICATION.get());
        // Integer division: sequence 4 gives 5 - 2 = 3, sequence 9 gives 5 - 4 = 1, and the floor
        // keeps it at least 1. The same amount raises the caster's own sanity on each pulse.
        int corruptionHeal = Math.max(1, 5 - (sequence / 2));
        SanityUtil.increaseSanity(livingEntity, Math.max(1, 5 - sequence / 2));
        for (LivingEntity entity : nearby) {
            if (entity == livingEntity) continue;
            // Allies get full healing whatever their corruption, before any threshold is checked.
            if (BeyonderUtil.areAllies(livingEntity, entity)) {
                applyHealingEffects(livingEntity, entity, corruptionHeal, sequence);
                continue;
            }
            int totalCorruption = BeyonderUtil.getHighestCorruption(entity);
            if (totalCorruption <= lowThreshold) {
                // Halving uses integer division, so a heal of 1 becomes 0 and only the awe, frenzy
                // and mental plague removals still take effect.
                applyHealingEffects(livingEntity, entity, corruptionHeal / 2, sequence);
                continue;
            }
            if (totalCorruption >= highThreshold) {
                // With damage 10, a high-corruption target takes 10, or 15 if isShadowEntity
                // matches; the middle band below takes 10 times 0.4, which is 4.
                float finalDamage = isShadowEntity(entity) ? purifyDamage * 1.5f : purifyDamage;
                BeyonderUtil.applyPurificationDamage(livingEntity, entity, finalDamage, 0);
                BeyonderUtil.subtractCorruption(entity, BeyonderUtil.getHighestCorruptionPathway(entity), corruptionHeal);
                continue;
            }
            BeyonderUtil.applyPurificationDamage(livingEntity, entity, purifyDamage * 0.4f, 0);
            BeyonderUtil.subtractCorruption(entity, BeyonderUtil.getHighestCorruptionPathway(entity), corruptionHeal / 2);
        }
    }

    /**
     * Subtracts corruptionHeal from every pathway where the entity has positive corruption, then
     * strips awe, frenzy and mental plague. The cleanse, sanity and health block applies only to
     * allies or the caster, so low-corruption strangers get just the first part.
     */
    private static void applyHealingEffects(LivingEntity livingEntity, LivingEntity entity, int corruptionHeal, int sequence) {
        for (BeyonderClass pathway : BeyonderClassInit.getAllPathways()) {
            if (BeyonderUtil.getCorruption(entity, pathway) > 0) {
                BeyonderUtil.subtractCorruption(entity, pathway, corruptionHeal);
            }
        }
        if (BeyonderUtil.hasAwe(entity)) BeyonderUtil.removeAwe(entity);
        if (BeyonderUtil.hasFrenzy(entity)) BeyonderUtil.removeFrenzy(entity);
        if (BeyonderUtil.hasMentalPlague(entity)) BeyonderUtil.removeMentalPlague(entity);
        if (BeyonderUtil.areAllies(livingEntity, entity) || entity == livingEntity) {
            BeyonderUtil.cleanse(entity);
            // The Seed of Filth cure only applies when the caster's sequence is 2 or lower.
            if (sequence <= 2) SeedOfFilth.cure(entity);
            SanityUtil.increaseSanity(entity, Math.max(1, 5 - sequence / 2));
            if (entity.getHealth() < entity.getMaxHealth()) {
                // Heal amount is 3 minus a quarter per sequence, floored at 0.5; sequence 4 heals
                // 2.0 and sequence 10 heals 0.5.
                entity.heal(Math.max(0.5f, 3.0f - sequence * 0.25f));
            }
        }
    }

    /**
     * Matches purifiable entities, or any whose displayed name contains "shadow" or "dark" in any
     * case, so a custom name alone can earn the 1.5x damage.
     */
    private static boolean isShadowEntity(LivingEntity entity) {
        if (BeyonderUtil.isPurifiable(entity)) return true;
        String name = entity.getName().getString().toLowerCase();
        return name.contains("shadow") || name.contains("dark");
    }

    private static float getAoERadius(int sequence) {
        // Sequence 4 gives 40 - 12 = 28 blocks; from sequence 8 on the radius holds at 16.
        return Math.max(16f, 40f - sequence * 3f);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        ClientSequenceData.getCurrentSequence();
        tooltipComponents.add(Component.literal("Toggle a holy aura around you."));
        tooltipComponents.add(Component.literal("Allies within range slowly have their corruption healed."));
        tooltipComponents.add(Component.literal("Highly corrupted or shadow entities take purification damage."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality")
                .append(Component.literal("50 to activate, then drains spirituality per second while active").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown")
                .append(Component.literal("1").withStyle(ChatFormatting.YELLOW))
                .append(Component.translatable("itemdescription.seconds").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public double getBlockReach() {
        // Zero block and entity reach: the aura targets by radius around the caster, not by
        // pointing.
        return 0;
    }

    @Override
    public int getUsesGranted() {
        return 2;
    }

    @Override
    public double getEntityReach() {
        return 0f;
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.YELLOW);
    }

    @Override
    public int getCooldown() {
        return 20;
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Scores 30 only while the aura is off and a target exists; once active it scores 0, so
        // the score never leads to toggling it off.
        if (target != null && !livingEntity.getPersistentData().getBoolean("areaPurificationActive")) {
            return 30;
        }
        return 0;
    }
}
