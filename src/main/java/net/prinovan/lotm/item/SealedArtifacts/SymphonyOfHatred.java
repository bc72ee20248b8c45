/*
 * Symphony of Hatred is a sealed artifact of risk 3. On use the server calls symphonyOfHatred and
 * sets a 600-tick cooldown. The static method gives a 100-tick frenzy to every non-ally within 20
 * blocks who is not mentally immune. It then frenzies the holder for 40 ticks times the
 * sealed-artifact drawback and reports the use through SealedArtifact.used.
 */
package net.prinovan.lotm.item.SealedArtifacts;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Symphony of Hatred: its music fills everyone around the player with hatred, driving them into
 * a frenzy against whoever is nearest. The player hears it too, briefly (longer when weaker).
 */
public class SymphonyOfHatred extends Item implements SealedArtifact {

    private static final double RADIUS = 20.0;
    /**
     * 100 ticks is five seconds at 20 ticks per second.
     */
    private static final int FRENZY_TICKS = 100;
    /**
     * 600 ticks is thirty seconds at 20 ticks per second.
     */
    private static final int COOLDOWN = 600;

    public SymphonyOfHatred(Properties properties) {
        super(properties);
    }

    @Override
    public int risk() {
        return 3;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            symphonyOfHatred(player);
            player.getCooldowns().addCooldown(this, COOLDOWN);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    public static void symphonyOfHatred(LivingEntity holder) {
        // Only the server applies frenzy, so a call from the client does nothing.
        if (holder.level().isClientSide()) return;
        // Immune listeners stay in this list. They are skipped for frenzy but still count when the
        // use is reported below.
        List<LivingEntity> listeners = BeyonderUtil.getNonAlliesNearby(holder, RADIUS);
        for (LivingEntity listener : listeners) {
            if (!BeyonderUtil.isMentallyImmune(listener)) {
                BeyonderUtil.applyFrenzy(listener, FRENZY_TICKS);
            }
        }
        // The holder is always frenzied, even with nobody nearby. The product is truncated, so a
        // drawback of 1.3 gives 52 ticks and one under 0.025 gives 0.
        BeyonderUtil.applyFrenzy(holder, (int) (40 * BeyonderUtil.sealedArtifactDrawback(holder)));
        // The use counts as effective whenever any non-ally was in range, immune or not.
        SealedArtifact.used(holder, ItemInit.SYMPHONYOFHATRED.get(), !listeners.isEmpty());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, play a symphony of hatred that drives everyone around you into a frenzy.").withStyle(ChatFormatting.DARK_RED));
        tooltipComponents.add(Component.literal("Drawback: you hear it too, if only for a moment.").withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
