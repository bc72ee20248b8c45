/*
 * Stores block-possession state in an entity's persistent NBT and turns it into gameplay numbers.
 * possess writes the active flag, the block-state id and the start position, registers the
 * per-tick handler and broadcasts the form to nearby clients. release clears those keys,
 * unregisters the handler and tells every player the possession ended. isPossessing, stateOf and
 * formOf read back what possess wrote, while ramDamage, flySpeed, spiritualityPerSecond and
 * cooldownFor scale with the form's weight or the caster's sequence.
 */
package net.prinovan.lotm.util.Possession;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.WraithTransformation;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SyncBlockPossessionS2C;
import net.prinovan.lotm.util.BeyonderUtil;

public class BlockPossessionUtil {

    /**
     * Keys on the entity's persistent data; possess writes the first five and release removes
     * those same five.
     */
    public static final String KEY_ACTIVE = "blockPossessionActive";
    public static final String KEY_STATE = "blockPossessionState";
    public static final String KEY_LAST_X = "blockPossessionLastX";
    public static final String KEY_LAST_Y = "blockPossessionLastY";
    public static final String KEY_LAST_Z = "blockPossessionLastZ";
    public static final String KEY_RAM_TICK = "blockPossessionRamTick";

    private BlockPossessionUtil() {}

    public static boolean isPossessing(LivingEntity entity) {
        return entity.getPersistentData().getBoolean(KEY_ACTIVE);
    }

    public static BlockState stateOf(LivingEntity entity) {
        // If the stored id resolves to air, stone is returned instead, so formOf never has to
        // classify air.
        BlockState state = Block.stateById(entity.getPersistentData().getInt(KEY_STATE));
        return state.isAir() ? Blocks.STONE.defaultBlockState() : state;
    }

    public static PossessedForm formOf(LivingEntity entity) {
        return PossessedForm.forBlock(stateOf(entity));
    }

    /**
     * Refuses air, states holding fluid (such as waterlogged blocks), blocks not drawn as a plain
     * model and unbreakable blocks with negative destroy time.
     */
    public static boolean canPossess(BlockState state) {
        if (state.isAir() || !state.getFluidState().isEmpty()) {
            return false;
        }
        if (state.getRenderShape() != RenderShape.MODEL) {
            return false;
        }
        return !(state.getBlock().defaultDestroyTime() < 0.0F);
    }

    public static void possess(LivingEntity caster, BlockState state) {
        CompoundTag tag = caster.getPersistentData();
        tag.putBoolean(KEY_ACTIVE, true);
        // Stored as the numeric state id, the same int that broadcast and syncTo send to clients.
        tag.putInt(KEY_STATE, Block.getId(state));
        tag.putDouble(KEY_LAST_X, caster.getX());
        tag.putDouble(KEY_LAST_Y, caster.getY());
        tag.putDouble(KEY_LAST_Z, caster.getZ());

        EventManager.addToRegularLoop(caster, EFunctions.BLOCK_POSSESSION_TICK.get());
        // Runs after the tag writes because it reads KEY_STATE back from the tag.
        broadcast(caster);

        if (caster.level() instanceof ServerLevel level) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    caster.getX(), caster.getY() + caster.getBbHeight() * 0.5, caster.getZ(),
                    40, 0.4, 0.6, 0.4, 0.1);
            level.playSound(null, caster.blockPosition(), SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.0F, 0.5F);
        }

        if (caster instanceof Player player) {
            PossessedForm form = PossessedForm.forBlock(state);
            player.displayClientMessage(Component.literal("You pour yourself into it. " + form.description())
                    .withStyle(form.colour()), true);
        }
    }

    public static void release(LivingEntity caster) {
        CompoundTag tag = caster.getPersistentData();
        boolean wasPossessing = tag.getBoolean(KEY_ACTIVE);
        // Read before the keys are removed; afterwards stateOf would only give stone and the
        // particles would show the wrong block.
        BlockState state = stateOf(caster);

        tag.remove(KEY_ACTIVE);
        tag.remove(KEY_STATE);
        tag.remove(KEY_LAST_X);
        tag.remove(KEY_LAST_Y);
        tag.remove(KEY_LAST_Z);

        // Unregistering and the end packet run whether or not a possession was active; only the
        // particles and message below are skipped by the early return.
        EventManager.removeFromRegularLoop(caster, EFunctions.BLOCK_POSSESSION_TICK.get());
        LOTMNetworkHandler.sendToAllPlayers(new SyncBlockPossessionS2C(false, caster.getUUID(), 0, 0));

        // Flight is kept while the caster is in wraith form.
        if (!WraithTransformation.isWraithForm(caster)) {
            BeyonderUtil.stopFlying(caster);
        }

        if (!wasPossessing) {
            return;
        }

        if (caster.level() instanceof ServerLevel level) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    caster.getX(), caster.getY() + caster.getBbHeight() * 0.5, caster.getZ(),
                    25, 0.4, 0.6, 0.4, 0.1);
        }

        if (caster instanceof Player player) {
            player.displayClientMessage(Component.literal("You pour back out of it.")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Sent to players tracking the entity and to the entity itself, carrying the stored state id.
     */
    public static void broadcast(LivingEntity entity) {
        LOTMNetworkHandler.sendToTrackingEntityAndSelf(entity, new SyncBlockPossessionS2C(true,
                entity.getUUID(), entity.getPersistentData().getInt(KEY_STATE), 40));
    }

    /**
     * Updates a single player, and sends nothing when the tracked entity is not possessing.
     */
    public static void syncTo(LivingEntity tracked, ServerPlayer tracker) {
        if (!isPossessing(tracked)) {
            return;
        }
        LOTMNetworkHandler.sendToPlayer(new SyncBlockPossessionS2C(true, tracked.getUUID(),
                tracked.getPersistentData().getInt(KEY_STATE), 40), tracker);
    }

    /**
     * speedFactor is 0.5, plus 0.55 per unit of speed, plus 0.03 per block fallen (fall capped at
     * 24), capped at 2. Speed 1.0 and fall 10 give 0.5 + 0.55 + 0.3 = 1.35, so an anvil (weight
     * 2.2) deals base × 2.97. Speed 2 with fall 24 would reach 2.32 and is clamped to 2.
     */
    public static float ramDamage(LivingEntity caster, PossessedForm form, double speed, float fallDistance) {
        float base = BeyonderUtil.getDamage(caster, ItemInit.BLOCK_POSSESSION.get());
        double speedFactor = Math.min(2.0D, 0.5D + speed * 0.55D + Math.min(fallDistance, 24.0F) * 0.03D);
        return (float) (base * form.weight() * speedFactor);
    }

    /**
     * 0.06 minus 0.012 per unit of weight, floored at 0.02: anvil (2.2) gives 0.0336 and wool
     * (0.5) gives 0.054. No current form is heavy enough to reach the floor.
     */
    public static float flySpeed(PossessedForm form) {
        return Math.max(0.02F, 0.06F - form.weight() * 0.012F);
    }

    public static double ramThreshold() {
        return 0.35D;
    }

    /**
     * Falls by 2 for each sequence below 3, floored at 4: sequence 3 costs 8, 2 costs 6, and 1 or
     * 0 cost 4. Sequences above 3 cost more, for example 5 costs 12.
     */
    public static int spiritualityPerSecond(int sequence) {
        return Math.max(4, 8 - (3 - sequence) * 2);
    }

    /**
     * Drops 40 per sequence below 3, floored at 60: sequence 3 gives 200, 2 gives 160, 1 gives 120
     * and 0 gives 80, while 5 gives 280.
     */
    public static int cooldownFor(int sequence) {
        return Math.max(60, 200 - (3 - sequence) * 40);
    }
}
