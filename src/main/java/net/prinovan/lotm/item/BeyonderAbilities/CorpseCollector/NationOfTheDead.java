/*
 * Implements a placeable domain ability. On the server, using it refuses a user who already owns a
 * domain; otherwise it runs the shared ability checks, places the domain block at the user's feet,
 * and only then charges cooldown and spirituality. placeDomain refuses placement when ShadowWorld
 * rejects it or when a faction claim overlaps a square reaching 128 blocks each way from the user.
 * If placement goes ahead, it writes the owner into the new block entity. dismissDomains removes
 * every domain the user owns, and getleftClickEmpty supplies the packet object used for an empty
 * left-click. Ownership lives in the block entities, which
 * NationOfTheDeadBlockEntity.getDomainsOwnedBy looks up.
 */
package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.prinovan.lotm.blocks.NationOfTheDeadBlockEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.NationOfTheDeadLeftClickC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;
import net.prinovan.lotm.util.ShadowWorld;
import net.prinovan.lotm.world.worlddata.Faction.FactionData;

import org.jetbrains.annotations.NotNull;

public class NationOfTheDead extends LeftClickHandlerSkill {

    /**
     * Half-width in blocks of the square checked for blocking faction claims. The corners are the
     * user's position offset by -128 and +128 on x and z, so the square is 257 blocks per side.
     */
    private static final int CLAIM_BUFFER = 128;

    public NationOfTheDead(Properties properties) {
        // The tooltip lists 3000 spirituality and a 10-minute cooldown. 12000 ticks at 20 ticks
        // per second is 600 seconds, so the tooltip text and these values must change together.
        super(properties, BeyonderClassInit.CORPSECOLLECTOR, 2, 3000, 12000);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // The ownership check runs before checkAll and before any cost, so a user who already has
        // a domain is refused without being charged. It is skipped on the client, where the rest
        // of the method still runs.
        if (!level.isClientSide() && !NationOfTheDeadBlockEntity.getDomainsOwnedBy(level, player).isEmpty()) {
            if (player instanceof Player pPlayer) {
                pPlayer.displayClientMessage(Component.literal("You already command a Nation of the Dead. Double left-click to dismiss it.")
                        .withStyle(BeyonderUtil.getStyle(player)), true);
            }
            return InteractionResult.FAIL;
        }
        if (!checkAll(player)) {
            return InteractionResult.FAIL;
        }
        // Cooldown and spirituality are charged only after placement succeeds, so a ShadowWorld or
        // claim refusal costs nothing.
        if (!placeDomain(player)) {
            return InteractionResult.FAIL;
        }
        addCooldown(player);
        useSpirituality(player);
        return InteractionResult.SUCCESS;
    }

    private static boolean placeDomain(LivingEntity player) {
        // On the client nothing is placed and true is returned, so useAbility continues to its
        // cost calls there as well.
        if (player.level().isClientSide()) return true;
        if (ShadowWorld.refusesPlacement(player)) return false;

        Level level = player.level();
        BlockPos pos = player.blockPosition();
        if (level instanceof ServerLevel serverLevel) {
            // Both corners keep the user's y, so the area passed is a flat square. A non-null
            // result is the name shown in the refusal message.
            String blocking = FactionData.findBlockingClaim(serverLevel, player,
                    pos.offset(-CLAIM_BUFFER, 0, -CLAIM_BUFFER), pos.offset(CLAIM_BUFFER, 0, CLAIM_BUFFER));
            if (blocking != null) {
                if (player instanceof Player pPlayer) {
                    pPlayer.sendSystemMessage(Component.literal("The dead will not rise inside " + blocking + "'s territory.")
                            .withStyle(ChatFormatting.RED));
                }
                return false;
            }
        }
        // Flag 3 notifies neighbours and sends the change to clients. Any block already at the
        // user's feet is replaced.
        level.setBlock(pos, BlockInit.NATION_OF_THE_DEAD_BLOCK.get().defaultBlockState(), 3);
        if (level.getBlockEntity(pos) instanceof NationOfTheDeadBlockEntity domain) {
            // Setting the owner is what lets getDomainsOwnedBy find this domain later, both for
            // the one-domain check and for dismissDomains. setChanged marks the block entity to be
            // saved with that owner. If no matching block entity is found, true is still returned
            // without a message.
            domain.setOwner(player);
            domain.setChanged();
            if (player instanceof Player pPlayer) {
                pPlayer.displayClientMessage(Component.literal("You raise a Nation of the Dead. The land for 800 blocks belongs to the dead now.")
                        .withStyle(BeyonderUtil.getStyle(player)), true);
            }
        }
        return true;
    }

    /**
     * Removes the block of every owned domain, passing false as the moving flag. It returns false
     * on the client or when nothing is owned, so callers can tell whether anything was dismissed.
     * This method charges no cost and sets no cooldown.
     */
    public static boolean dismissDomains(LivingEntity player) {
        if (player.level().isClientSide()) return false;
        Level level = player.level();
        List<NationOfTheDeadBlockEntity> owned = NationOfTheDeadBlockEntity.getDomainsOwnedBy(level, player);
        if (owned.isEmpty()) return false;
        for (NationOfTheDeadBlockEntity domain : owned) {
            level.removeBlock(domain.getBlockPos(), false);
        }
        if (player instanceof Player pPlayer) {
            pPlayer.displayClientMessage(Component.literal("Your Nation of the Dead crumbles back into the earth.")
                    .withStyle(BeyonderUtil.getStyle(player)), true);
        }
        return true;
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        // A new packet object is created on each call.
        return new NationOfTheDeadLeftClickC2S();
    }


    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Raise a Nation of the Dead: a vast, permanent domain anchored where you stand that endures even while you are away. Weak enough life within instantly rises as your undead servants, while stronger foes - even those with godhood - are withered and dragged ever closer to death. The ground around the anchor rots into underworld terrain. Double left-click with this ability held to dismiss it (free, no cooldown), releasing its risen dead. Only one can exist at a time."));
        tooltipComponents.add(Component.literal("Double left-click with this ability held to dismiss this, releasing its risen dead. Only one can exist at a time").withStyle(ChatFormatting.RED));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("3000").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.minutes")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(SimpleAbilityItem.getPathwayText(requiredClass.get()));
        tooltipComponents.add(SimpleAbilityItem.getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack pStack) {
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        return 0;
    }
}
