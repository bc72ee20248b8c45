/*
 * Server-side area attack that scales with how much weaker each nearby non-ally is than the user.
 * useAbility checks requirements, spends spirituality and starts the cooldown, then absoluteDeath
 * scans targets within a radius taken from the ability's damage value and compares sequence
 * numbers. Targets three or more sequences higher than the user are killed outright and add to a
 * heal for the user. The rest take a share of their max health, divided by their death resistance.
 * spawnDeathVisuals draws a particle ring on each target and a particle line back to the user.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class AbsoluteDeath extends SimpleAbilityItem {

    public AbsoluteDeath(Item.Properties properties) {
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 2, 1500, 600);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // If checkAll fails, nothing is spent and no cooldown starts. Otherwise the cost and
        // cooldown are applied before the effect runs.
        if (!checkAll(player)) return InteractionResult.FAIL;

        useSpirituality(player);
        addCooldown(player);
        absoluteDeath(player);
        return InteractionResult.SUCCESS;
    }

    public static void absoluteDeath(LivingEntity player) {
        if (player.level().isClientSide()) return;
        // The ability's damage value is used as the search radius around the user.
        float range = BeyonderUtil.getDamage(player, ItemInit.ABSOLUTE_DEATH.get());
        int userSequence = BeyonderUtil.getSequence(player);
        float healing = 0F;
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(player, range)) {
            if (target == player) continue;
            if (BeyonderUtil.isCreative(target)) continue;
            // Targets whose unshadowedDomainPurgeUntil game time is at or after the current tick
            // are immune.
            if (target.getPersistentData().getLong("unshadowedDomainPurgeUntil") >= target.level().getGameTime()) continue;
            spawnDeathVisuals(target, player);
            int targetSequence = BeyonderUtil.getSequence(target);
            // A negative sequence is handled as sequence 9, so such targets are compared as if at
            // 9.
            if (targetSequence < 0) {
                targetSequence = 9;
            }
            // A larger sequence number on the target gives a larger diff. For example, a sequence
            // 2 user against a sequence 6 target gives diff 4, which is an instant kill. Against a
            // sequence 3 target the diff is 1, which is 30% damage.
            int diff = targetSequence - userSequence;
            if (diff >= 3) {
                healing += target.getMaxHealth() * 0.05F;
                BeyonderUtil.killIgnoringAttackEvents(target);
            } else {
                // Diffs of -1 to 2 use the table. Diffs of -2 or lower fall to the 5% default.
                double percent = switch (diff) {
                    case -1 -> 0.1;
                    case 0 -> 0.2;
                    case 1 -> 0.3;
                    case 2 -> 0.45;
                    default -> 0.05;
                };
                float damage = (float) (target.getMaxHealth() * percent);
                // Both the percentage damage and a flat 40 are divided by death resistance capped
                // at 3, and the larger of the two is dealt. Example: max health 100 and diff 1
                // give 30. With resistance 1 the result is max(40, 30) = 40.
                target.hurt(BeyonderUtil.magicSource(player, target), Math.max(40F / Math.min(3, BeyonderUtil.getDeathResistance(target)),damage / Math.min(3, BeyonderUtil.getDeathResistance(target))));
            }
        }
        // Doubling means each killed target returns 10% of its max health to the user. The user is
        // healed only when at least one target was killed.
        healing *= 2F;
        if (healing > 0F) {
            player.heal(healing);
        }
    }

    /**
     * The ring sits at the target's mid-height, 0.3 outside half its width, and uses at least 16
     * points. A 0.6-wide target gives radius 0.6, so 12 points, raised to 16. The line uses about
     * 4 points per block, and steps is at least 1, so both ends are drawn even when the two
     * entities overlap.
     */
    private static void spawnDeathVisuals(LivingEntity target, LivingEntity user) {
        SimpleParticleType particle = ParticleInit.UNDERWORLD_BLACK_PARTICLE.get();
        double radius = target.getBbWidth() / 2.0 + 0.3;
        double ringY = target.getY() + target.getBbHeight() / 2.0;
        int points = Math.max(16, (int) (radius * 20));
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            BeyonderUtil.sendParticles(target, particle,
                    target.getX() + Math.cos(angle) * radius, ringY, target.getZ() + Math.sin(angle) * radius);
        }

        Vec3 start = target.position().add(0, target.getBbHeight() / 2.0, 0);
        Vec3 end = user.position().add(0, user.getBbHeight() / 2.0, 0);
        Vec3 line = end.subtract(start);
        int steps = Math.max(1, (int) (line.length() * 4));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.add(line.scale(i / (double) steps));
            BeyonderUtil.sendParticles(target, particle, point.x, point.y, point.z);
        }
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal(
                "Upon use, unleash absolute death upon all nearby enemies. Those far weaker than you are killed instantly, their life force healing you, while the rest have their life force drained by an amount proportional to how much weaker they are than you."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("1500").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("30").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.seconds").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(this.requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(this.requiredSequence, this.requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // The name is copied before styling, so the green colour is applied to the copy.
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Priority is 30 when a target exists and 0 otherwise.
        return (target != null) ? 30 : 0;
    }
}
