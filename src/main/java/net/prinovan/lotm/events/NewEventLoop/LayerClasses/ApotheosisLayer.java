/*
 * Drives a fixed-length apotheosis for a sequence 1 player. begin stores a tick countdown and an
 * anchor position in persistent data, stuns the player and registers this layer. Each later tick
 * of use counts down, pins the player to the anchor, refreshes the movement lock and blindness
 * effects, and summons visual-only lightning around them. When the countdown is read as zero,
 * finish clears the stored keys, unregisters the layer and promotes the player to sequence 0.
 * Leaving sequence 1, dying or not being a player ends the loop early without promotion.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientShouldntMovePacketS2C;
import net.prinovan.lotm.util.BeyonderUtil;

public class ApotheosisLayer implements IFunction {

    /**
     * Length in ticks, 2400, which is 120 seconds at 20 ticks per second.
     */
    public static final int APOTHEOSIS_DURATION = 2400;

    /**
     * Persistent-data key holding the remaining ticks. isAscending reads it from outside this
     * class.
     */
    public static final String TICKS_KEY = "apotheosisTicks";

    /**
     * The anchor coordinates are captured once in begin and enforced every tick by anchor.
     */
    private static final String ANCHOR_X_KEY = "apotheosisAnchorX";
    private static final String ANCHOR_Y_KEY = "apotheosisAnchorY";
    private static final String ANCHOR_Z_KEY = "apotheosisAnchorZ";

    private static final int SEQUENCE_ZERO = 0;

    /**
     * Strike distance is drawn between 12 and 100 blocks from the player, so no bolt lands within
     * 12 blocks.
     */
    private static final int LIGHTNING_RADIUS = 100;
    private static final int LIGHTNING_MIN_RADIUS = 12;
    private static final int LIGHTNING_INTERVAL = 10;
    private static final int LIGHTNING_BOLTS_PER_STRIKE = 1;

    /**
     * Interval in ticks between resends of the movement-lock packet and re-applications of the
     * lock effects.
     */
    private static final int MOVEMENT_LOCK_REFRESH = 10;

    /**
     * A squared distance, so the player may drift about 0.14 blocks (the square root of 0.02)
     * before being teleported back.
     */
    private static final double ANCHOR_TOLERANCE_SQR = 0.02;

    @Override
    public void use(LivingTickEvent event) {

        LivingEntity livingEntity = event.getEntity();

        if (livingEntity.level().isClientSide()) {
            return;
        }

        // Only players can ascend, so any other entity that reaches this layer is unregistered at
        // once.
        if (!(livingEntity instanceof Player player)) {
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.APOTHEOSIS.get());
            return;
        }

        // A dying player is unregistered and cleansed, and any client-side movement lock is
        // lifted.
        if (player.isDeadOrDying()) {
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.APOTHEOSIS.get());
            BeyonderUtil.cleanse(player);
            if (player instanceof ServerPlayer finish) {
                LOTMNetworkHandler.sendToPlayer(ClientShouldntMovePacketS2C.clear(), finish);
            }
            return;
        }

        // Leaving sequence 1 mid-countdown aborts the ascent: the countdown and anchor keys are
        // cleared and no promotion happens.
        if (!(BeyonderUtil.getSequence(livingEntity) == 1)) {
            player.getPersistentData().remove(TICKS_KEY);
            player.getPersistentData().remove(ANCHOR_X_KEY);
            player.getPersistentData().remove(ANCHOR_Y_KEY);
            player.getPersistentData().remove(ANCHOR_Z_KEY);
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.APOTHEOSIS.get());
            BeyonderUtil.cleanse(player);
            if (player instanceof ServerPlayer finish) {
                LOTMNetworkHandler.sendToPlayer(ClientShouldntMovePacketS2C.clear(), finish);
            }
            return;
        }
        CompoundTag persistentData = player.getPersistentData();

        // A missing key reads as 0, so a registered player with no countdown finishes on its first
        // tick.
        int remaining = persistentData.getInt("apotheosisTicks");
        if (remaining <= 0) {
            finish(player);
            return;
        }
        // The decremented value is stored while the pre-decrement value drives this tick. begin's
        // 2400 therefore yields ticks 2400 down to 1, and finish runs on the following tick.
        persistentData.putInt(TICKS_KEY, remaining - 1);

        // The stun is re-applied for the full duration every tick, so it never expires before
        // finish removes it.
        BeyonderUtil.applyStun(player, APOTHEOSIS_DURATION);
        // The lock is refreshed when remaining is a multiple of 10, before its 40-tick stun and
        // 100-tick effects can lapse. The packet carries the ticks still left.
        if (remaining % MOVEMENT_LOCK_REFRESH == 0) {
            lockMovement(player, remaining);
        }
        anchor(player, persistentData);

        // A strike is made on every tick where remaining is a multiple of 10, which gives 240
        // strikes over a full 2400-tick ascent.
        if (remaining % LIGHTNING_INTERVAL == 0 && player.level() instanceof ServerLevel serverLevel) {
            for (int i = 0; i < LIGHTNING_BOLTS_PER_STRIKE; i++) {
                strikeNearby(serverLevel, player);
            }
        }

        // Shows a whole-second countdown on the action bar once per second. For example, remaining
        // 2400 shows "Apotheosis: 120s".
        if (remaining % 20 == 0) {
            player.displayClientMessage(Component.literal("Apotheosis: " + (remaining / 20) + "s").withStyle(ChatFormatting.GOLD), true);
        }
    }


    /**
     * Starts the ascent. It writes the countdown and anchor first, so the first looped tick finds
     * them, applies the initial lock, registers the layer, then tells the player and qualifying
     * onlookers.
     */
    public static void begin(ServerPlayer player, BeyonderClass pathway) {
        CompoundTag persistentData = player.getPersistentData();
        persistentData.putInt(TICKS_KEY, APOTHEOSIS_DURATION);
        persistentData.putDouble(ANCHOR_X_KEY, player.getX());
        persistentData.putDouble(ANCHOR_Y_KEY, player.getY());
        persistentData.putDouble(ANCHOR_Z_KEY, player.getZ());
        BeyonderUtil.applyStun(player, APOTHEOSIS_DURATION);
        lockMovement(player, APOTHEOSIS_DURATION);
        EventManager.addToRegularLoop(player, EFunctions.APOTHEOSIS.get());
        player.sendSystemMessage(Component.literal("Now beginning your apotheosis.").withStyle(pathway.getColorFormatting()).withStyle(ChatFormatting.BOLD));
        announce(player, pathway);
    }

    /**
     * True while the stored countdown is 1 or more. It is false before begin and after the keys
     * are removed.
     */
    public static boolean isAscending(LivingEntity livingEntity) {
        return livingEntity.getPersistentData().getInt(TICKS_KEY) >= 1;
    }

    /**
     * Sends the client a no-move packet for the given tick count. Server-side, it adds a short
     * stun plus blindness, nausea and glowing for 100 ticks without particles or icon.
     */
    private static void lockMovement(Player player, int ticks) {
        if (player instanceof ServerPlayer serverPlayer) {
            LOTMNetworkHandler.sendToPlayer(new ClientShouldntMovePacketS2C(ticks), serverPlayer);
        }
        BeyonderUtil.applyStun(player, 40);
        BeyonderUtil.applyMobEffect(player, MobEffects.BLINDNESS, 100, 0, false, false);
        BeyonderUtil.applyMobEffect(player, MobEffects.CONFUSION, 100, 0, false, false);
        BeyonderUtil.applyMobEffect(player, MobEffects.GLOWING, 100, 0, false, false);
    }

    /**
     * Pins the player to the stored anchor. Missing keys read as 0.0, which would pin the player
     * to the world origin.
     */
    private static void anchor(Player player, CompoundTag persistentData) {
        double x = persistentData.getDouble(ANCHOR_X_KEY);
        double y = persistentData.getDouble(ANCHOR_Y_KEY);
        double z = persistentData.getDouble(ANCHOR_Z_KEY);

        // Velocity is zeroed every tick, even when the player is within tolerance, so knockback or
        // falling cannot accumulate.
        player.setDeltaMovement(0.0, 0.0, 0.0);

        // For example, a player 0.1 blocks away has a squared distance of 0.01, which is within
        // 0.02, so no teleport is made.
        if (player.distanceToSqr(x, y, z) <= ANCHOR_TOLERANCE_SQR) {
            return;
        }

        // Server players are moved through their network connection so the client's position is
        // corrected as well. Other players go through the EnvisionLocation helper instead.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.connection.teleport(x, y, z, serverPlayer.getYRot(), serverPlayer.getXRot());
        } else {
            EnvisionLocation.envisionLocationTeleport(player, x, y, z);
        }
        // Marks the entity so its changed motion is pushed to clients on the next entity update.
        player.hurtMarked = true;
    }

    /**
     * Broadcasts the start of the ascent to every other online player who is at sequence 0, or at
     * sequence 1 of the same pathway. Everyone else gets nothing.
     */
    private static void announce(ServerPlayer ascendant, BeyonderClass pathway) {
        MinecraftServer server = ascendant.getServer();
        if (server == null) {
            return;
        }

        ResourceKey<Level> dimension = ascendant.level().dimension();
        String position = ascendant.getBlockX() + ", " + ascendant.getBlockY() + ", " + ascendant.getBlockZ();

        String dimensionName = dimensionName(dimension);

        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            if (viewer.getUUID().equals(ascendant.getUUID())) {
                continue;
            }

            // The ascendant is skipped earlier by UUID, so they never receive their own broadcast.
            int sequence = BeyonderUtil.getSequence(viewer);
            boolean isGod = sequence == SEQUENCE_ZERO;
            boolean isPathwaySeqOne = sequence == 1
                    && pathway.equals(BeyonderUtil.getPathway(viewer));

            if (!isGod && !isPathwaySeqOne) {
                continue;
            }

            String message = ascendant.getName().getString()
                    + " has begun their apotheosis at " + position;

            // The dimension suffix is added only for viewers in a different dimension from the
            // ascendant.
            if (!viewer.level().dimension().equals(dimension)) {
                message += ", in the " + dimensionName;
            }

            viewer.sendSystemMessage(Component.literal(message + ".").withStyle(pathway.getColorFormatting()));
        }
    }

    /**
     * Turns a dimension key into readable text by replacing underscores with spaces. For example,
     * minecraft:the_nether becomes "the nether", and example:deep_void becomes "deep void
     * (example)".
     */
    private static String dimensionName(ResourceKey<Level> dimension) {
        String path = dimension.location().getPath().replace('_', ' ');
        return dimension.location().getNamespace().equals("minecraft")
                ? path
                : path + " (" + dimension.location().getNamespace() + ")";
    }

    /**
     * Picks a uniform random angle and a distance in [12, 100). For example, angle 0 and distance
     * 50 puts the bolt 50 blocks toward +X from the player.
     */
    private static void strikeNearby(ServerLevel level, Player player) {
        double angle = level.random.nextDouble() * Math.PI * 2;
        double distance = LIGHTNING_MIN_RADIUS
                + level.random.nextDouble() * (LIGHTNING_RADIUS - LIGHTNING_MIN_RADIUS);
        int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);

        // Skips the strike when the target chunk is not loaded, so lightning never forces chunk
        // loading.
        if (!level.hasChunkAt(new BlockPos(x, player.getBlockY(), z))) {
            return;
        }

        double y = BeyonderUtil.findSurfaceY(player, x, z, level.dimension());

        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt == null) {
            return;
        }
        bolt.moveTo(x + 0.5, y, z + 0.5);
        // Visual-only bolts show and sound like lightning but deal no damage and start no fires.
        bolt.setVisualOnly(true);
        level.addFreshEntity(bolt);
    }

    /**
     * Ends the ascent: it removes every stored key, unregisters the layer, lifts the stun and the
     * client movement lock, then promotes the player.
     */
    private static void finish(Player player) {
        CompoundTag persistentData = player.getPersistentData();
        persistentData.remove(TICKS_KEY);
        persistentData.remove(ANCHOR_X_KEY);
        persistentData.remove(ANCHOR_Y_KEY);
        persistentData.remove(ANCHOR_Z_KEY);

        EventManager.removeFromRegularLoop(player, EFunctions.APOTHEOSIS.get());
        BeyonderUtil.removeStun(player);
        if (player instanceof ServerPlayer finish) {
            LOTMNetworkHandler.sendToPlayer(ClientShouldntMovePacketS2C.clear(), finish);
        }

        // Without a pathway there is nothing to promote to, so the method returns before the
        // sequence change and the cleanse.
        BeyonderClass pathway = BeyonderUtil.getPathway(player);
        if (pathway == null) {
            return;
        }
        // The completion message is sent only if the read-back sequence really is 0, and it uses
        // index 0 of the pathway's sequence names.
        BeyonderUtil.setSequence(player, SEQUENCE_ZERO);

        if (BeyonderUtil.getSequence(player) == SEQUENCE_ZERO) {
            player.sendSystemMessage(Component.literal("Your apotheosis is complete. You are ")
                    .append(pathway.sequenceNames().get(SEQUENCE_ZERO).copy())
                    .append(Component.literal("."))
                    .withStyle(pathway.getColorFormatting()).withStyle(ChatFormatting.BOLD));
        }
        BeyonderUtil.cleanse(player);
    }

    @Override
    public String getID() {
        return "ApotheosisEventID";
    }


}
