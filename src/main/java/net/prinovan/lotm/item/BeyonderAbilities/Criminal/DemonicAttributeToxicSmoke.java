/*
 * Gives the Criminal pathway an ability that spawns a toxic smoke cloud through
 * CriminalToxicSmokeEntity, after the same gate and charges as the slowness attribute item.
 * smoke() is static and server-only, so other code can trigger the cloud without going through the
 * item checks.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Criminal;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.criminal_pathway_data.CriminalUtils;
import net.prinovan.lotm.entity.CriminalToxicSmokeEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

import org.jetbrains.annotations.NotNull;

public class DemonicAttributeToxicSmoke extends SimpleAbilityItem {

    public DemonicAttributeToxicSmoke(Properties properties) {
        super(properties, BeyonderClassInit.CRIMINAL, 8, 100, 150);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // A failed checkAll or a missing attribute returns FAIL before cooldown or spirituality is
        // spent. The attribute check runs only once checkAll has passed.
        if (checkAll(player) && CriminalUtils.haveAttribute(player, this, true)) {
            addCooldown(player);
            useSpirituality(player);
            smoke(player);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.FAIL;

    }

    /**
     * Returns at once on the client, so only the server creates the cloud; its behaviour is left
     * to createToxicSmoke.
     */
    public static void smoke(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide()) {
            return;
        }
        CriminalToxicSmokeEntity.createToxicSmoke(player);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        // These lines are fixed text and translation keys. The pathway and class lines read
        // requiredClass and requiredSequence, which are held by SimpleAbilityItem.
        tooltipComponents.add(Component.literal("Upon use, creates a cloud of toxic smoke."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, isAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // Copying first lets the dark red style go onto a mutable component instead of the one
        // super returned.
        return super.getName(pStack).copy().withStyle(ChatFormatting.DARK_RED);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }

    @Override
    public int getUsesGranted() {
        return 0;
    }

}
