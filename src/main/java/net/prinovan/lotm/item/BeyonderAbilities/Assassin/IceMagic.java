/*
 * Ice spell with up to three shapes, chosen by an integer read from the entity's persistent data.
 * useAbility checks the user and returns early on the client. On the server it resolves the shape
 * through currentMode, which clamps the stored value to what maxMode allows for the caster's
 * sequence, then runs frostBolt, iceSheet or frostNova. Only a cast that returns true writes the
 * caster mark and charges cooldown and spirituality. A right click on an entity casts only in
 * Frost Bolt mode, and frostNova reuses frostBolt for each nearby non-ally.
 */
package net.prinovan.lotm.item.BeyonderAbilities.Assassin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.blocks.IceSheetBlock;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.networking.packet.IceMagicCycleC2S;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickHandlerSkill;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

import org.jetbrains.annotations.NotNull;

/**
 * The Witch's ice magic, in shapes chosen by left click ("iceMagicMode"): a frost bolt at the
 * target, a sheet of ice on the ground around the caster, and, from Sequence 5, a frost nova that
 * chills everything nearby. The caster is marked for a while so their own ice spares them.
 */
public class IceMagic extends LeftClickHandlerSkill {

    /**
     * Key in the entity's persistent data; it is read here but written nowhere in this class.
     */
    private static final String MODE = "iceMagicMode";
    /**
     * Key for the caster mark, set to 200 by useAbility after a successful cast.
     */
    private static final String CASTER_TIMER = "iceMagicCasterTimer";

    public IceMagic(Properties properties) {
        // The tooltip's 100 spirituality and 10-second cooldown are separate literals, so they do
        // not follow changes to these arguments.
        super(properties, BeyonderClassInit.ASSASSIN, 7, 100, 200);
    }

    @Override
    public double getEntityReach() {
        return 16;
    }

    /** How many shapes the caster knows: two at Sequence 7 and 6, three from Sequence 5. */
    public static int maxMode(LivingEntity entity) {
        // A lower sequence number is the stronger one, so Sequence 5 and below reach 3 shapes.
        return BeyonderUtil.getSequence(entity) <= 5 ? 3 : 2;
    }

    public static Component modeDisplay(int mode) {
        // Any value other than 2 or 3, including 0 and 1, shows as Frost Bolt, matching
        // currentMode's fallback.
        return switch (mode) {
            case 2 -> Component.literal("Ice Sheet").withStyle(ChatFormatting.AQUA);
            case 3 -> Component.literal("Frost Nova").withStyle(ChatFormatting.AQUA);
            default -> Component.literal("Frost Bolt").withStyle(ChatFormatting.AQUA);
        };
    }

    private static int currentMode(LivingEntity entity) {
        int mode = entity.getPersistentData().getInt(MODE);
        // Unset data reads as 0 and falls back to 1. A stored 3 held by a Sequence 6 caster, whose
        // maxMode is 2, also falls back to 1 (Frost Bolt), not to 2.
        return mode >= 1 && mode <= maxMode(entity) ? mode : 1;
    }

    @Override
    public LeftClickType getleftClickEmpty() {
        // Returns a fresh IceMagicCycleC2S on each call for LeftClickHandlerSkill to use; nothing
        // in this class writes MODE.
        return new IceMagicCycleC2S();
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        if (!checkAll(entity)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        boolean cast = switch (currentMode(entity)) {
            case 2 -> iceSheet(entity);
            case 3 -> frostNova(entity);
            // Frost Bolt looks for a creature within 16 blocks. A null result makes frostBolt show
            // a message and return false.
            default -> frostBolt(entity, lookTarget(entity, getEntityReach()));
        };
        // A cast that found nothing fails here, before the mark, cooldown or spirituality are
        // touched.
        if (!cast) return InteractionResult.FAIL;
        // The mark is written for every successful shape, including a Frost Nova that reached
        // nobody.
        entity.getPersistentData().putInt(CASTER_TIMER, 200);
        addCooldown(entity);
        useSpirituality(entity);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        // Returns PASS, not FAIL, so in Ice Sheet or Frost Nova mode the click is left for other
        // handling; checkAll is not run in that case.
        if (currentMode(user) != 1) return InteractionResult.PASS;
        if (!checkAll(user)) return InteractionResult.FAIL;
        if (user.level().isClientSide()) return InteractionResult.SUCCESS;
        frostBolt(user, target);
        addCooldown(user);
        useSpirituality(user);
        return InteractionResult.SUCCESS;
    }

    private static boolean frostBolt(LivingEntity caster, LivingEntity target) {
        if (target == null) {
            if (caster instanceof Player player) {
                player.displayClientMessage(Component.literal("There is nothing to freeze.").withStyle(ChatFormatting.RED), true);
            }
            return false;
        }
        // Math.max never shortens a freeze already under way. With a required count of 140, the
        // target is set to at least 240 frozen ticks.
        target.setTicksFrozen(Math.max(target.getTicksFrozen(), target.getTicksRequiredToFreeze() + 100));
        BeyonderUtil.applyMobEffect(target, MobEffects.MOVEMENT_SLOWDOWN, 100, 2, false, true);
        // Damage comes from the ICE_MAGIC item entry for the caster and uses the freeze damage
        // source.
        target.hurt(BeyonderUtil.freezeSource(caster, target), BeyonderUtil.getDamage(caster, ItemInit.ICE_MAGIC.get()));
        return true;
    }

    /** Lays ice sheets on the open ground within 4 blocks; the caster owns them. */
    private static boolean iceSheet(LivingEntity caster) {
        Level level = caster.level();
        BlockPos center = caster.blockPosition();
        boolean placed = false;
        // Scans a 9 by 3 by 9 box reaching from one block below to one block above the caster's
        // block.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-4, -1, -4), center.offset(4, 1, 4))) {
            // A distSqr above 16 trims the box to a radius of 4: an offset of (4, 0, 0) gives 16
            // and is kept, while (3, 0, 3) gives 18 and is skipped. A spot qualifies only if it is
            // air with a non-air block beneath it that is not itself an ice sheet, so sheets never
            // stack.
            if (pos.distSqr(center) > 16 || !level.getBlockState(pos).isAir() || level.getBlockState(pos.below()).isAir()
                    || level.getBlockState(pos.below()).is(BlockInit.ICE_SHEET_BLOCK.get())) continue;
            level.setBlockAndUpdate(pos, BlockInit.ICE_SHEET_BLOCK.get().defaultBlockState());
            // Ownership is recorded right after placement, at the same position.
            IceSheetBlock.setOwner(level, pos, caster.getUUID());
            placed = true;
        }
        // Returns false when no spot qualified, which makes useAbility fail without charging the
        // cost.
        return placed;
    }

    private static boolean frostNova(LivingEntity caster) {
        // Radius 8, half the Frost Bolt reach.
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, 8)) {
            frostBolt(caster, target);
        }
        // Always true, even with nobody in range, so the nova is charged regardless of whether it
        // hit anything.
        return true;
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, TooltipContext context, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Upon use, cast the chosen ice spell: Frost Bolt freezes and hurts a target, Ice Sheet covers the ground around you with slippery ice that spares you, and Frost Nova (Sequence 5) freezes everything near you."));
        tooltipComponents.add(Component.literal("Left click to change spell.").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("10").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.DARK_AQUA);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, LivingEntity target) {
        // Scores 40 for a target within the 16-block reach, whatever shape is selected.
        return target != null && target.distanceTo(livingEntity) <= getEntityReach() ? 40 : 0;
    }
}
