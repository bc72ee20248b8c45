/*
 * Dispatches on a mode number stored in the user's persistent data and changes luck values through
 * CorruptionAndLuckHandler. Both entry points check the user and stop on the client with SUCCESS,
 * so manipulate runs only on the server. useAbility supplies the gazed-at creature within 15
 * blocks, and useAbilityOnEntity supplies the clicked one. Modes that act on the user ignore the
 * target; the rest need one and fail with a message, without any charge, if it is null. Every
 * successful mode ends by charging cooldown and spirituality.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Monster;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Bends luck the way the mode in "luckManipulationItem" says: 1 (or unset) the user's own luck
 * rises and they recover, 2 the user's misfortune is wiped; 3 to 7 set a mishap on the target:
 * lightning, paralysis, dropped armor, a doubled blow, or a strike of the mod's lightning.
 */
public class LuckManipulation extends SimpleAbilityItem {

    /**
     * Read from the user's own persistent data; nothing in this class writes it.
     */
    private static final String MODE = "luckManipulationItem";

    public LuckManipulation(Properties properties) {
        super(properties, BeyonderClassInit.MONSTER, 5, 100, 300);
    }

    @Override
    public double getEntityReach() {
        return 15;
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The lookup runs even in modes 1 and 2, where its result is ignored.
        return manipulate(entity, lookTarget(entity, getEntityReach()));
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        return manipulate(user, target);
    }

    private InteractionResult manipulate(LivingEntity user, LivingEntity target) {
        CompoundTag own = user.getPersistentData();
        // Clamped to at least 1, so an unset key (read as 0) or a negative value behaves as mode
        // 1.
        int mode = Math.max(1, own.getInt(MODE));
        if (mode == 1) {
            // Adds a flat 50 to the current luck, e.g. 20 becomes 70, and grants Regeneration at
            // amplifier 1 for 100 ticks, five seconds.
            CorruptionAndLuckHandler.setLuck(user, own, CorruptionAndLuckHandler.getLuck(own) + 50);
            BeyonderUtil.applyMobEffect(user, MobEffects.REGENERATION, 100, 1, false, true);
        } else if (mode == 2) {
            // Sets misfortune to 0 outright, whatever it was.
            CorruptionAndLuckHandler.setMisfortune(user, own, 0);
        } else if (target == null) {
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal("There is no one whose luck you could bend.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        } else {
            CompoundTag tag = target.getPersistentData();
            switch (mode) {
                // Each case adds one to the pending count under its key, stacking with earlier
                // casts; these are the keys LuckFutureTelling reads, so the mishaps show up in its
                // reading.
                case 3 -> CorruptionAndLuckHandler.setLuckLightningMC(target, tag, tag.getInt("luckLightningMC") + 1);
                case 4 -> CorruptionAndLuckHandler.setLuckParalysis(target, tag, tag.getInt("luckParalysis") + 1);
                case 5 -> CorruptionAndLuckHandler.setLuckUnequipArmor(target, tag, tag.getInt("luckUnequipArmor") + 1);
                // Mode 6 raises the same count as FalseProphecy but sets no TIMER, so no countdown
                // starts for it here.
                case 6 -> CorruptionAndLuckHandler.setLuckDoubleDamage(target, tag, CorruptionAndLuckHandler.getLuckDoubleDamage(tag) + 1);
                // Mode 7 and any higher value land here.
                default -> CorruptionAndLuckHandler.setLuckLightningLOTM(target, tag, tag.getInt("luckLightningLOTM") + 1);
            }
        }
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, bend luck: raise your own, wipe away your misfortune, or set a mishap on a creature."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("15").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GRAY);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return target != null ? 30 : 0;
    }
}
