/*
 * Lets a Marauder player toggle a mode in which incoming attacks from living entities are
 * cancelled in exchange for spirituality. useAbility flips the flag that MarauderPrometheusUtil
 * stores. handleAttack, fed damage events, and handleTick, called per player tick, both read that
 * flag. Each charge is paid from BeyonderUtil spirituality. When either charge cannot be paid, the
 * mode is switched off and the item gets a 100-tick cooldown.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Marauder;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.MarauderPrometheusUtil;

public class AttackStealingAbility extends SimpleAbilityItem {

    /**
     * The cost of blocking one hit is SPIRITUALITY_BASE + damage * SPIRITUALITY_PER_DAMAGE.
     * SPIRITUALITY_PER_SECOND is drained every 20 ticks while the mode is on.
     */
    private static final float SPIRITUALITY_BASE = 50f;
    private static final float SPIRITUALITY_PER_DAMAGE = 3f;
    private static final float SPIRITUALITY_PER_SECOND = 15f;

    public AttackStealingAbility(Properties properties) {
        super(properties, () -> BeyonderClassInit.MARAUDER.get(), 5, 0, 100);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // checkAll runs before the side check, so it is evaluated on the client too.
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.PASS;
        if (entity instanceof Player player) {
            boolean enabled = MarauderPrometheusUtil.isAttackStealingEnabled(player);
            MarauderPrometheusUtil.setAttackStealingEnabled(player, !enabled);
            // The message uses the value from before the toggle: if stealing was on, it shows the
            // red off text.
            player.displayClientMessage(
                    Component.translatable("message.lotm.marauder.attack_steal.toggle",
                            Component.translatable(enabled ? "message.lotm.marauder.attack_steal.off" : "message.lotm.marauder.attack_steal.on")
                                    .withStyle(enabled ? ChatFormatting.RED : ChatFormatting.GREEN)
                    ).withStyle(ChatFormatting.BOLD), true);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.FAIL;
    }

    public static void handleAttack(LivingIncomingDamageEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        // An event another handler already cancelled is skipped, so no spirituality is charged for
        // a hit that is blocked anyway.
        if (event.isCanceled()) return;
        // Only damage whose source entity is living qualifies. Sourceless damage such as falling
        // passes through untouched.
        if (!(event.getSource().getEntity() instanceof LivingEntity)) return;
        if (!(living instanceof Player player)) {
            return;
        }
        if (!MarauderPrometheusUtil.isAttackStealingEnabled(player)) return;

        float damage = event.getAmount();
        // For example, 10 damage costs 50 + 30 = 80. The check uses the exact float, but the
        // charge is truncated, so 7.5 damage needs 72.5 and takes 72.
        float spiritualityCost = SPIRITUALITY_BASE + damage * SPIRITUALITY_PER_DAMAGE;

        if (BeyonderUtil.getSpirituality(living) >= spiritualityCost) {
            BeyonderUtil.useSpirituality(living, (int) spiritualityCost);
            event.setCanceled(true);
            player.displayClientMessage(
                    Component.translatable("message.lotm.marauder.attack_steal.steal").withStyle(ChatFormatting.GREEN), true);
        } else {
            // When the cost cannot be paid, the event stays uncancelled, so this hit lands in full
            // while the mode turns off.
            MarauderPrometheusUtil.setAttackStealingEnabled(player, false);
            SimpleAbilityItem.addCooldown(living, ItemInit.ATTACK_STEALING.get(), 100);
            player.displayClientMessage(
                    Component.translatable("message.lotm.marauder.attack_steal.drained")
                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
        }
    }

    public static void handleTick(Player player) {
        if (!MarauderPrometheusUtil.isAttackStealingEnabled(player)) return;
        // The enabled check comes first. The modulo then limits the drain to ticks where tickCount
        // is a multiple of 20, about once per second at the normal tick rate.
        if (player.tickCount % 20 != 0) return;

        if (BeyonderUtil.getSpirituality(player) >= SPIRITUALITY_PER_SECOND) {
            BeyonderUtil.useSpirituality(player, (int) SPIRITUALITY_PER_SECOND);
        } else {
            MarauderPrometheusUtil.setAttackStealingEnabled(player, false);
            // This is the same shutdown as in handleAttack: mode off, a 100-tick cooldown, and the
            // drained message.
            SimpleAbilityItem.addCooldown(player, ItemInit.ATTACK_STEALING.get(), 100);
            player.displayClientMessage(
                    Component.translatable("message.lotm.marauder.attack_steal.drained")
                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, level, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.lotm.marauder.attack_steal.desc").withStyle(ChatFormatting.GRAY));
        // The constants are cast to int for display, which matches their whole-number values.
        tooltip.add(Component.translatable("tooltip.lotm.marauder.attack_steal.cost", (int) SPIRITUALITY_BASE, (int) SPIRITUALITY_PER_DAMAGE, (int) SPIRITUALITY_PER_SECOND).withStyle(ChatFormatting.GRAY));
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Scores 80 only when a target exists and the mode is off. While the mode is on it scores
        // 0, so a high score never points at a toggle that would switch it off.
        if (target != null && livingEntity instanceof Player player && !MarauderPrometheusUtil.isAttackStealingEnabled(player)) {
            return 80;
        }
        return 0;
    }
}
