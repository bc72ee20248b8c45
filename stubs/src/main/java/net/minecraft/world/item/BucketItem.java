// Stand-in for the host's net.minecraft.world.item.BucketItem: a bucket of a fluid; using it pours the fluid's block
// where the player looks and leaves an empty bucket.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // An empty bucket passes here; the game's empty bucket picks up the fluid source the
        // player looks at.
        if (content == Fluids.EMPTY) {
            return InteractionResultHolder.pass(held);
        }
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.pass(held);
        }
        BlockPos clicked = hit.getBlockPos();
        BlockPos target = level.getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(hit.getDirection());
        if (!emptyContents(player, level, target, hit)) {
            return InteractionResultHolder.fail(held);
        }
        ItemStack result = player.getAbilities().instabuild ? held : new ItemStack(Items.BUCKET);
        return InteractionResultHolder.sidedSuccess(result, level.isClientSide());
    }

    /**
     * Unlike the game, this skips waterlogging, evaporation and sound, only replacing a
     * replaceable block.
     */
    public boolean emptyContents(Player player, Level level, BlockPos pos, BlockHitResult hit) {
        if (!level.getBlockState(pos).canBeReplaced()) {
            return false;
        }
        return level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), Block.UPDATE_ALL_IMMEDIATE);
    }
}
