// Stand-in for the host's net.minecraft.server.level.ServerPlayerGameMode: a server player's game type, which sets its abilities,
// and the player's right clicks and block breaking, each posting its NeoForge event first.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    /** Sets the game type and the abilities that go with it; false if it was that type already. */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) {
            return false;
        }
        gameModeForPlayer = type;
        updatePlayerAbilities(type, player.getAbilities());
        player.onUpdateAbilities();
        return true;
    }

    static void updatePlayerAbilities(GameType type, Abilities abilities) {
        if (type == GameType.CREATIVE) {
            abilities.mayfly = true;
            abilities.instabuild = true;
            abilities.invulnerable = true;
        } else if (type == GameType.SPECTATOR) {
            abilities.mayfly = true;
            abilities.instabuild = false;
            abilities.invulnerable = true;
            abilities.flying = true;
        } else {
            abilities.mayfly = false;
            abilities.instabuild = false;
            abilities.invulnerable = false;
            abilities.flying = false;
        }
        abilities.mayBuild = !type.isBlockPlacingRestricted();
    }

    public boolean isCreative() {
        return gameModeForPlayer.isCreative();
    }

    /**
     * A right click with the stack in the hand: RightClickItem is posted first (cancelled: its
     * cancellation result), then the stack is used; the stack the use gives back goes in the hand.
     */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || player.getCooldowns().isOnCooldown(stack.getItem())) {
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        // Creative play does not keep the stack's count here, unlike the host.
        if (result.getObject() != stack) {
            player.setItemInHand(hand, result.getObject());
        }
        return result.getResult();
    }

    /**
     * A right click on a block: RightClickBlock is posted first (cancelled: its cancellation
     * result); then the item's first use, the block's own use (main hand, not when sneaking with
     * something in hand) and the item's use on the block, each as the event allows.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // Spectators get PASS even at a block with a menu, which the host opens.
        if (gameModeForPlayer == GameType.SPECTATOR) {
            return InteractionResult.PASS;
        }
        BlockPos pos = hit.getBlockPos();
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (!event.getUseItem().isFalse()) {
            InteractionResult first = stack.getItem().onItemUseFirst(stack, context);
            if (first != InteractionResult.PASS) {
                return first;
            }
        }
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        // The block's useItemOn is never asked here; the host tries it before useWithoutItem.
        if (hand == InteractionHand.MAIN_HAND
                && (event.getUseBlock().isTrue() || event.getUseBlock().isDefault() && !(player.isSecondaryUseActive() && holding))) {
            InteractionResult used = level.getBlockState(pos).useWithoutItem(level, player, hit);
            if (used.consumesAction()) {
                return used;
            }
        }
        if (event.getUseItem().isTrue()
                || event.getUseItem().isDefault() && !stack.isEmpty() && !player.getCooldowns().isOnCooldown(stack.getItem())) {
            return stack.useOn(context);
        }
        return InteractionResult.PASS;
    }

    /**
     * The player breaks the block: BreakEvent is posted first (cancelled: the block stays, false);
     * then it is removed, dropping its items unless the player is in creative.
     */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (gameModeForPlayer == GameType.SPECTATOR || state.isAir()
                || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        // Drops come whatever the tool; the host drops only with a tool fit to harvest.
        return level.destroyBlock(pos, !isCreative(), player);
    }
}
