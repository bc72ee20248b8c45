/*
 * Tracks whether an entity is inside a shadow layer, using a boolean in its persistent NBT. An
 * unpinned projectile or owned entity without its own flag inherits its owner's flag. Eligible
 * players toggle the flag by sneaking and right-clicking a block with an empty main hand; each
 * toggle starts a 200-tick cooldown that a regular-loop function counts down. A second loop slows
 * and desensitizes entities inside that do not serve the shadows. Event handlers cancel damage
 * between entities on opposite sides and cancel block breaking, placing and bucket use by entities
 * inside. `sync` pushes the server state to the client, which reads it back for break speed.
 */
package net.prinovan.lotm.util;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.entity.LOTMEntity;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ShadowWorldS2C;
import net.prinovan.lotm.util.ClientData.ClientShadowWorldData;

public final class ShadowWorld {
    /**
     * Absent means outside: `setInside` removes the key on exit rather than storing false.
     */
    public static final String TAG = "shadowWorld";
    public static final String COOLDOWN = "shadowWorldCooldown";
    /**
     * Once set, `isInside` reads only the entity's own TAG, so owner inheritance stops for good.
     */
    public static final String PINNED = "shadowWorldPinned";
    /**
     * Horizontal radius in blocks from the clicked block's centre; `isDoorway` compares it
     * squared.
     */
    private static final double SHADOW_REACH = 3.0;
    private static final float WEIGHED_FLIGHT = 0.5F;
    private static final int WEIGHED_SLOWNESS = 2;
    private static final float WEIGHED_SENSITIVITY = 0.5F;
    /**
     * `weightTick` acts every 10 ticks with 30-tick effects, so each refresh lands well before the
     * last one expires.
     */
    private static final int WEIGH_INTERVAL = 10;
    private static final int WEIGH_DURATION = 30;

    private ShadowWorld() {
    }

    /**
     * Only a beyonder whose current pathway and sequence match the Secrets Supplicant class at
     * sequence 0 passes; null always fails.
     */
    public static boolean canEnter(@Nullable LivingEntity beyonder) {
        return beyonder != null
                && BeyonderUtil.currentPathwayAndSequenceMatchesNoException(beyonder, BeyonderClassInit.SECRETSSUPPLICANT.get(), 0);
    }

    /**
     * For example, an unpinned arrow shot by a player who is inside has no TAG of its own but
     * still counts as inside, while the same arrow pinned to false stays outside.
     */
    public static boolean isInside(@Nullable Entity entity) {
        if (entity == null) {
            return false;
        }
        CompoundTag data = entity.getPersistentData();
        // A pinned entity ignores its owner's state
        if (data.getBoolean(PINNED)) {
            return data.getBoolean(TAG);
        }
        return data.getBoolean(TAG) || ownerIsInside(entity);
    }

    /**
     * Client calls are ignored, so only the server writes the pinned state.
     */
    public static void pin(@Nullable Entity entity, boolean inside) {
        if (entity == null || entity.level().isClientSide()) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        data.putBoolean(PINNED, true);
        data.putBoolean(TAG, inside);
    }

    private static boolean ownerIsInside(Entity entity) {
        LivingEntity owner = ownerOf(entity);
        return owner != null && owner.getPersistentData().getBoolean(TAG);
    }

    /**
     * Checks run in this order; a projectile whose owner is not living falls through to the
     * LOTMEntity and LOTMob checks.
     */
    @Nullable
    private static LivingEntity ownerOf(Entity entity) {
        if (entity instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity thrower) {
            return thrower;
        }
        if (entity instanceof LOTMEntity conjured) {
            return conjured.getOwner();
        }
        if (entity instanceof LOTMob summon) {
            return summon.getOwner();
        }
        return null;
    }

    /**
     * Owned entities are skipped because `ownerIsInside` already ties them to the owner's later
     * state; only ownerless conjurations get a fixed flag.
     */
    public static void conjure(@Nullable LivingEntity caster, @Nullable Entity conjured) {
        if (conjured == null || conjured.level().isClientSide() || !isInside(caster)) {
            return;
        }
        if (ownerOf(conjured) != null) {
            return;
        }
        conjured.getPersistentData().putBoolean(TAG, true);
    }

    /**
     * True only for two distinct, non-null entities on opposite sides; null or identical arguments
     * never count as separated.
     */
    public static boolean separated(@Nullable Entity entity, @Nullable Entity other) {
        return entity != null && other != null && entity != other
                && isInside(entity) != isInside(other);
    }

    /**
     * Inside, a sneak-click on any block exits, but entering needs a doorway block. During
     * cooldown the click is cancelled with a message only when it would have toggled; otherwise
     * normal interaction continues.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (!player.isShiftKeyDown()
                || !player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()
                || !canEnter(player)) {
            return;
        }
        if (player.getPersistentData().getInt(COOLDOWN) > 0) {
            if (isInside(player) || isDoorway(player, event.getPos())) {
                player.displayClientMessage(
                        Component.literal("The shadow will not take you again yet.")
                                .withStyle(ChatFormatting.DARK_GRAY),
                        true);
                event.setCanceled(true);
            }
            return;
        }
        if (isInside(player)) {
            setInside(player, false);
            event.setCanceled(true);
            return;
        }
        if (!isDoorway(player, event.getPos())) {
            return;
        }
        setInside(player, true);
        event.setCanceled(true);
    }

    /**
     * A black or darkness-liquid block is always a doorway. Otherwise the player must be close to
     * shadow and the block must be at or below the player's feet. Example: player at x=10.2, z=5.0
     * clicking block (12, y, 5) gives dx=2.3, dz=0.5 and 5.29+0.25=5.54 ≤ 9, so it is a doorway.
     */
    private static boolean isDoorway(Player player, BlockPos pos) {
        BlockState state = player.level().getBlockState(pos);
        if (state.is(BlockInit.BLACK.get()) || state.is(BlockInit.DARKNESS_LIQUID.get())) {
            return true;
        }
        if (!BeyonderUtil.closeToShadow(player) || pos.getY() > player.getBlockY()) {
            return false;
        }
        double dx = pos.getX() + 0.5 - player.getX();
        double dz = pos.getZ() + 0.5 - player.getZ();
        double reach = SHADOW_REACH;
        return dx * dx + dz * dz <= reach * reach;
    }

    /**
     * Entering and leaving both restart the cooldown; the sound and the client sync happen only
     * for a ServerPlayer.
     */
    public static void setInside(Player player, boolean inside) {
        if (player.level().isClientSide()) {
            return;
        }
        if (inside) {
            player.getPersistentData().putBoolean(TAG, true);
        } else {
            player.getPersistentData().remove(TAG);
        }
        startCooldown(player);
        player.displayClientMessage(
                Component.literal(inside ? "You step into the shadow world." : "You step back out of the shadow world.")
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.BOLD),
                true);
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.playNotifySound(inside ? SoundEvents.SCULK_CATALYST_BLOOM : SoundEvents.SCULK_BLOCK_BREAK,
                    SoundSource.PLAYERS, 1.0F, inside ? 0.5F : 0.8F);
            sync(serverPlayer);
        }
    }

    private static void startCooldown(Player player) {
        player.getPersistentData().putInt(COOLDOWN, 200);
        // Registers the countdown loop, which deregisters itself once the count is spent.
        EventManager.addToRegularLoop(player, EFunctions.SHADOW_WORLD_COOLDOWN.get());
    }

    /**
     * Each call takes one off the count; the call that finds 0 removes the key and the loop.
     * Starting from 200, the 201st call ends it.
     */
    public static void cooldownTick(LivingEntity beyonder) {
        if (beyonder.level().isClientSide()) {
            return;
        }
        CompoundTag data = beyonder.getPersistentData();
        int remaining = data.getInt(COOLDOWN);
        if (remaining <= 0) {
            data.remove(COOLDOWN);
            EventManager.removeFromRegularLoop(beyonder, EFunctions.SHADOW_WORLD_COOLDOWN.get());
            return;
        }
        data.putInt(COOLDOWN, remaining - 1);
    }

    /**
     * Besides sending the flag, this re-registers the cooldown and weight loops from stored data,
     * so the loops come back whenever it is called.
     */
    public static void sync(ServerPlayer player) {
        LOTMNetworkHandler.sendToPlayer(new ShadowWorldS2C(isInside(player)), player);
        if (player.getPersistentData().getInt(COOLDOWN) > 0) {
            EventManager.addToRegularLoop(player, EFunctions.SHADOW_WORLD_COOLDOWN.get());
        }
        watch(player);
    }

    /**
     * Registers the weight loop only for entities inside; `weightTick` removes it again once they
     * leave.
     */
    public static void watch(@Nullable LivingEntity living) {
        if (living == null || living.level().isClientSide()) {
            return;
        }
        if (isInside(living)) {
            EventManager.addToRegularLoop(living, EFunctions.SHADOW_WORLD_WEIGHT.get());
        }
    }

    public static void weightTick(LivingEntity living) {
        if (living.level().isClientSide()) {
            return;
        }
        if (!isInside(living)) {
            EventManager.removeFromRegularLoop(living, EFunctions.SHADOW_WORLD_WEIGHT.get());
            return;
        }
        if (living.tickCount % WEIGH_INTERVAL != 0) {
            return;
        }
        if (weighed(living)) {
            BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, WEIGH_DURATION, WEIGHED_SLOWNESS, false, false);
            BeyonderUtil.setSensitivity(living, WEIGH_DURATION, WEIGHED_SENSITIVITY);
        }
    }

    /**
     * Everyone inside is weighed except entities that `servesTheShadows` accepts.
     */
    private static boolean weighed(LivingEntity living) {
        return !SecretsSupplicantClass.servesTheShadows(living);
    }

    /**
     * A weighed entity inside gets 0.5× flight; all other entities get 1.0.
     */
    public static float flightMultiplier(LivingEntity living) {
        return isInside(living) && weighed(living) ? WEIGHED_FLIGHT : 1.0F;
    }

    public static void attackEvent(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) {
            return;
        }
        DamageSource source = event.getSource();
        // Checking both the responsible entity and the direct entity means a projectile from the
        // other side is blocked even if its shooter could not be resolved.
        if (separated(source.getEntity(), victim) || separated(source.getDirectEntity(), victim)) {
            event.setCanceled(true);
        }
    }

    private static boolean playerIsInside(Player player) {
        // On the client the flag from the last `ShadowWorldS2C` packet is used, since this handler
        // runs on both sides.
        return player.level().isClientSide() ? ClientShadowWorldData.isInside() : isInside(player);
    }

    public static void breakSpeed(PlayerEvent.BreakSpeed event) {
        if (playerIsInside(event.getEntity())) {
            // A speed of 0 stops mining progress for a player inside.
            event.setNewSpeed(0.0F);
        }
    }

    /**
     * Returns true only on the server for an entity inside; only players get the message.
     */
    public static boolean refusesPlacement(@Nullable Entity entity) {
        if (entity == null || entity.level().isClientSide() || !isInside(entity)) {
            return false;
        }
        if (entity instanceof Player player) {
            player.displayClientMessage(
                    Component.literal("Nothing you make from inside the shadow reaches the world outside.")
                            .withStyle(ChatFormatting.DARK_GRAY),
                    true);
        }
        return true;
    }

    public static void blockPlace(BlockEvent.EntityPlaceEvent event) {
        if (refusesPlacement(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    public static void bucketUse(PlayerInteractEvent.RightClickItem event) {
        if (event.getItemStack().getItem() instanceof BucketItem && refusesPlacement(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    public static void blockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        if (player == null || player.level().isClientSide() || !isInside(player)) {
            return;
        }
        // Cancels server-side breaks by a player inside, alongside the zero break speed.
        event.setCanceled(true);
    }
}
