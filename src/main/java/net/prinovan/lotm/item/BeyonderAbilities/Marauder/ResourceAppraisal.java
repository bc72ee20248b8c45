/*
 * Scans a cube of blocks around a server player, totals what every container in it holds by item,
 * and sends the result to that player's client in one packet. useAbility gates the scan behind
 * checkAll and runs it only for a ServerPlayer, while cooldown and spirituality are charged for
 * any user that passes the check. appraise is static and needs only the player, with the range
 * taken from BeyonderUtil.getDamage for this item. Each stack is priced by
 * MarauderResourceUtil.getItemValue, and stacks valued at zero or less are left out of every
 * count.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Marauder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.OpenAppraisalScreenS2C;
import net.prinovan.lotm.networking.packet.OpenAppraisalScreenS2C.AppraisalEntryData;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.MarauderResourceUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Sequence 9 Marauder ability — Resource Appraisal: weighs up every container within range
 * (10 blocks, more at stronger sequences) and sends the tally, most valuable first, to the
 * appraisal overlay.
 */
public class ResourceAppraisal extends SimpleAbilityItem {

    public ResourceAppraisal(Properties properties) {
        // The tooltip's 30 spirituality and 5 seconds (100 ticks) are literal text and do not
        // follow these arguments.
        super(properties, () -> BeyonderClassInit.MARAUDER.get(), 9, 30, 100);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        if (!checkAll(livingEntity)) return InteractionResult.FAIL;
        // Clients and non-player users skip the scan but still pay below, since only a server
        // player can receive the packet.
        if (livingEntity instanceof ServerPlayer player) appraise(player);
        addCooldown(livingEntity);
        useSpirituality(livingEntity);
        return InteractionResult.SUCCESS;
    }

    public static void appraise(ServerPlayer player) {
        // The range is cut to a whole number of blocks; the scan covers (2 × range + 1) cubed
        // positions, e.g. 21 × 21 × 21 = 9261 for range 10.
        int range = (int) BeyonderUtil.getDamage(player, ItemInit.RESOURCE_APPRAISAL.get());
        // Per item: units, stacks and the highest unit value seen.
        Map<Item, int[]> tally = new LinkedHashMap<>();
        int containers = 0;
        int totalValue = 0;
        BlockPos centre = player.blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-range, -range, -range), centre.offset(range, range, range))) {
            // Only block entities that implement Container count; each one adds to containers even
            // when it holds nothing of value.
            if (!(player.level().getBlockEntity(pos) instanceof Container container)) continue;
            containers++;
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                ItemStack stack = container.getItem(slot);
                int value = MarauderResourceUtil.getItemValue(stack);
                // A zero or negative value skips the stack entirely, so it adds to no unit, stack
                // or total count.
                if (value <= 0) continue;
                int[] entry = tally.computeIfAbsent(stack.getItem(), item -> new int[3]);
                entry[0] += stack.getCount();
                entry[1]++;
                // Stacks of one item can carry different values, and the entry keeps the highest,
                // e.g. 10 units at 3 and 5 units at 4 give {15, 2, 4}.
                entry[2] = Math.max(entry[2], value);
                // The grand total uses each stack's own value, so that example adds 30 + 20 = 50
                // rather than 4 × 15 = 60.
                totalValue += value * stack.getCount();
            }
        }
        List<AppraisalEntryData> entries = new ArrayList<>();
        // Items are sent as their registry key strings in namespace:path form.
        tally.forEach((item, entry) -> entries.add(new AppraisalEntryData(BuiltInRegistries.ITEM.getKey(item).toString(), entry[0], entry[1], entry[2])));
        // Sorted in descending order of each entry's value times its total; ties keep discovery
        // order.
        entries.sort(Comparator.comparingInt((AppraisalEntryData entry) -> entry.value * entry.total).reversed());
        LOTMNetworkHandler.sendToPlayer(new OpenAppraisalScreenS2C(range, containers, totalValue, entries), player);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Appraise the contents of every container around you, and what they are worth."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("30").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("5").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // Copies the inherited name component before styling it blue, so the original is left
        // unstyled.
        return super.getName(pStack).copy().withStyle(ChatFormatting.BLUE);
    }
}
