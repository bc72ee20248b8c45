/*
 * Soul grazing. A use in the air takes the look target within 10 blocks, and a use on an entity
 * takes the clicked one; both go through graze. graze checks requirements and refuses a missing
 * target or one above a quarter of its maximum health. On the server it builds a SoulEntity from
 * the target, kills the target, spawns the soul and, for a player, interacts with it at once. The
 * cooldown and spirituality cost are applied on whichever side runs graze.
 */
package net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.entity.SoulEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;

import org.jetbrains.annotations.NotNull;

/**
 * The Shepherd grazes a soul: a target looked at (or right-clicked) that is down to a quarter of
 * its health dies and its {@link SoulEntity} is torn out; a player grazes it at once, choosing
 * the abilities to keep (see GrazedAbilitySelectionMenu).
 */
public class Grazing extends SimpleAbilityItem {

    public Grazing(Properties properties) {
        // Sequence 5, 200 spirituality and a 200-tick cooldown, which is the 10 seconds the
        // tooltip shows.
        super(properties, BeyonderClassInit.SECRETSSUPPLICANT, 5, 200, 200);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity livingEntity, InteractionHand hand) {
        // lookTarget gives a mob's own target within 10 blocks, or else the nearest non-ally
        // within 10 blocks and 15 degrees of the look direction.
        return graze(livingEntity, lookTarget(livingEntity, 10), hand);
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        return graze(user, target, hand);
    }

    private InteractionResult graze(LivingEntity user, LivingEntity target, InteractionHand hand) {
        if (!checkAll(user)) return InteractionResult.FAIL;
        // With 20 maximum health the limit is 5. Health 5 passes because 5 > 5 is false, while 5.5
        // is refused.
        if (target == null || target.getHealth() > target.getMaxHealth() / 4) {
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal(target == null ? "There is no soul to graze."
                        : "Its soul holds on too strongly; wear it down first.").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        if (!user.level().isClientSide()) {
            // The soul is built from the target before kill() runs.
            SoulEntity soul = SoulEntity.createSoul(user.level(), target);
            target.kill();
            user.level().addFreshEntity(soul);
            // The player interacts with the new soul at once, using the same hand.
            if (user instanceof Player player) soul.interact(player, hand);
        }
        // Outside the server-only block, so these run on the client as well.
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack itemStack, Item.TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Graze the soul of a foe worn down to a quarter of its health: it dies, and you keep up to three of its abilities."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("200").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.YELLOW)).append(Component.translatable("itemdescription.seconds").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(this.requiredClass.get()));
        tooltipComponents.add(getClassText(this.requiredSequence, this.requiredClass.get()));
        super.baseHoverText(itemStack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack itemStack) {
        return super.getName(itemStack).copy().withStyle(ChatFormatting.RED);
    }
}
