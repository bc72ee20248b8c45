package net.prinovan.lotm.item.BeyonderAbilities;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Anything that can be cast as an ability: on its own, on a clicked block, or on a clicked entity.
 * Each hook answers PASS when the ability has nothing to do for that kind of use.
 */
public interface Ability {

    /** Cast with nothing targeted. */
    default InteractionResult useAbility(Level level, LivingEntity entity, InteractionHand hand) {
        // PASS tells the caller this ability did nothing, so the use falls through to whatever
        // else would handle it; implementors override only the hooks they support.
        return InteractionResult.PASS;
    }

    /** Cast on a clicked block. */
    default InteractionResult useAbilityOnBlock(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Cast on a clicked (or, for mobs, chosen) entity. */
    default InteractionResult useAbilityOnEntity(ItemStack stack, LivingEntity user, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }
}
