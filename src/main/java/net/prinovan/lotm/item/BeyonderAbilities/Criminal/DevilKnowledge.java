/*
 * Lets a Criminal pathway holder open a menu listing the Devils they know. useAbility checks only
 * checkAll, charges cooldown and spirituality, then calls open(). On the server, open() hands the
 * player a MenuProvider. The game calls that provider's createMenu to build a DevilKnowledgeMenu
 * filled with the icons CriminalUtils.getDevilIcons returns for that player.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Criminal;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.criminal_pathway_data.CriminalUtils;
import net.prinovan.lotm.capabilities.criminal_pathway_data.devils_util.DevilKnowledgeMenu;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DevilKnowledge extends SimpleAbilityItem {

    public DevilKnowledge(Properties properties) {
        super(properties, BeyonderClassInit.CRIMINAL, 7, 0, 20);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Unlike the demonic attribute abilities, no attribute check is made here; passing
        // checkAll is enough.
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        // Charges are taken before open() runs, so a non-player user pays them even though open()
        // shows it nothing.
        addCooldown(player);
        useSpirituality(player);
        open(player);
        return InteractionResult.SUCCESS;
    }

    public static void open(LivingEntity entity) {
        Level level = entity.level();
        // Only a server-side Player gets the menu; clients and other living entities return
        // without effect.
        if (level.isClientSide() || !(entity instanceof Player player)) {
            return;
        }
        player.openMenu(new MenuProvider() {
            @Override
            public @NotNull Component getDisplayName() {return Component.literal("Devil Knowledge").withStyle(ChatFormatting.BOLD);}

            @Override
            public @Nullable AbstractContainerMenu createMenu(int containerId, @NotNull Inventory playerInventory,
                                                              @NotNull Player player) {
                return new DevilKnowledgeMenu(containerId, playerInventory, CriminalUtils.getDevilIcons(player));
            }
        });
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents,
                                TooltipFlag isAdvanced) {
        tooltipComponents.add(
                Component.literal("Upon use, opens a menu showing all your knowledge about the Devils in the Abyss."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.translatable("itemdescription.none").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, isAdvanced);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        // copy() returns a mutable component, letting the dark red style be added without changing
        // the one super returned.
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
