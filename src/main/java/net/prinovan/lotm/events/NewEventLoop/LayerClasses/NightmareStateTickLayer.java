/*
 * Server-side upkeep for an entity in the sleepless nightmare state, which persistent data tracks
 * as a boolean flag plus the UUID of a PlayerMobEntity clone. Each tick use confirms that the UUID
 * tag exists, that the entity is a soul and that its clone is found, and calls leaveState if any
 * check fails. Otherwise it renews flight, invisibility and speed, sends trail particles, refills
 * the allowed items, drains spirituality and syncs hand hiding. leaveState undoes this, merges the
 * clone back and unregisters the layer; lastSentHandStates is shared by all entities, keyed by
 * UUID.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Sleepless.SleeplessNightmareState;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SendDustParticleS2C;
import net.prinovan.lotm.networking.packet.SyncShouldntRenderHandPacketS2C;
import net.prinovan.lotm.util.BeyonderUtil;

import virtuoel.pehkui.api.ScaleTypes;

public class NightmareStateTickLayer implements IFunction {
    private static final Random RANDOM = new Random();
    /**
     * Last hand-hiding value broadcast per entity UUID, so handleItemRenderer sends only on first
     * sight or on change; leaveState removes the entry.
     */
    private static final Map<UUID, Boolean> lastSentHandStates = new HashMap<>();

    /**
     * Order matters: setInventory puts entry i into inventory slot i, so these three items fill
     * slots 0 to 2; allowedAbility only tests membership.
     */
    public static final List<Item> ALLOWED_ABILITIES = List.of(
            ItemInit.NIGHTMARE_STATE.get(),
            ItemInit.DREAM_SHAPING.get(),
            ItemInit.DREAM_INVASION.get()
    );

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity player = event.getEntity();
        Level level = player.level();
        if (level.isClientSide) {
            return;
        }
        CompoundTag tag = player.getPersistentData();
        // Any failed check ends the state; leaveState itself does nothing unless the
        // sleeplessNightMareState flag is set.
        if (!tag.contains("nightmareStateCopyUUID")){
            System.out.println("no uuid");
            leaveState(player);
            return;
        }
        if (!SleeplessNightmareState.isSoul(player)) {
            System.out.println("isnt soul");

            leaveState(player);
            return;
        }
        if (getClone(player) == null) {
            System.out.println("no clone");

            leaveState(player);
            return;
        }
        // The effects last 20 ticks and are renewed every tick, so they lapse about a second after
        // the layer stops.
        BeyonderUtil.startFlying(player, 0.1f, 20);
        BeyonderUtil.applyMobEffect(player, MobEffects.INVISIBILITY, 20, 0, false, false);
        BeyonderUtil.applyMobEffect(player, MobEffects.MOVEMENT_SPEED, 20, 1, false, false);
        float scale = ScaleTypes.BASE.getScaleData(player).getScale();
        Vec3 lookVec = player.getLookAngle();
        // Count grows with the square root of the Pehkui base scale but never falls below 20:
        // scale 4 gives 40, and scale 0.25 gives 10, raised to 20.
        int particleCount = Math.max(20, (int) (20 * Math.sqrt(scale)));
        double sqrtScale = Math.sqrt(scale);

        for (int i = 0; i < particleCount; i++) {
            // Random offset within player radius
            double offsetX = (RANDOM.nextDouble() - 0.5) * 0.5 * scale;
            double offsetY = (RANDOM.nextDouble() - 0.5) * 0.5 * scale;
            double offsetZ = (RANDOM.nextDouble() - 0.5) * 0.5 * scale;

            // Position particles behind player
            double posX = player.getX() + offsetX - (lookVec.x * 0.5 * scale);
            double posY = player.getY() + offsetY + (0.5 * scale);
            double posZ = player.getZ() + offsetZ - (lookVec.z * 0.5 * scale);

            // Slight random motion backward with some spread
            double motionX = (-lookVec.x * 0.1 + (RANDOM.nextDouble() - 0.5) * 0.02) * sqrtScale;
            double motionY = (0.05 + (RANDOM.nextDouble() - 0.5) * 0.02) * sqrtScale;
            double motionZ = (-lookVec.z * 0.1 + (RANDOM.nextDouble() - 0.5) * 0.02) * sqrtScale;

            // Send the particle packet to this player only
            if (player instanceof ServerPlayer serverPlayer) {
                LOTMNetworkHandler.sendToPlayer(
                        new SendDustParticleS2C(
                                0.0f, 0.0f, 0.0f,
                                scale,
                                posX, posY, posZ,
                                motionX, motionY, motionZ
                        ),
                        serverPlayer
                );
            }
        }
        if (player.tickCount % 10 == 0){
            setInventory(player);
        }
        spiritualityCheck(player);
        handleItemRenderer(player);
    }

    /**
     * Costs 1 spirituality per tick while above 100 and ends the state at 100 or below; creative
     * server players are exempt. Starting from 150, it drains for 50 ticks and leaves on the next
     * one.
     */
    public static void spiritualityCheck(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) {
            return;
        }
        int spirituality = BeyonderUtil.getSpirituality(player);
        if (player instanceof ServerPlayer serverPlayer) {
            if (serverPlayer.gameMode.isCreative()) {
                return;
            }
        }
        if (spirituality > 100) {
            BeyonderUtil.setSpirituality(player, spirituality - 1);
        } else {
            System.out.println("no spirituality");

            leaveState(player);
        }
    }

    /**
     * Every 40 ticks, tells all players whether this player's hand should be hidden (from isSoul),
     * but only when that differs from the cached value or none is cached.
     */
    public static void handleItemRenderer(LivingEntity entity) {
        Level level = entity.level();
        if (level.isClientSide) {
            return;
        }
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        if (player.tickCount % 40 != 0) return;

        boolean shouldHide = SleeplessNightmareState.isSoul(player);
        UUID playerId = player.getUUID();
        Boolean lastState = lastSentHandStates.get(playerId);

        if (lastState == null || lastState != shouldHide) {
            LOTMNetworkHandler.sendToAllPlayers(
                    new SyncShouldntRenderHandPacketS2C(shouldHide, playerId)
            );
            lastSentHandStates.put(playerId, shouldHide);
        }
    }

    /**
     * Order matters: the clone is looked up before the UUID tag is removed, since getClone reads
     * that tag, and the flag is cleared first so a repeat call returns early.
     */
    public static void leaveState(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) {
            return;
        }

        CompoundTag tag = player.getPersistentData();
        if (!tag.getBoolean("sleeplessNightMareState")) {
            return;
        }
        System.out.println("leave");
        PlayerMobEntity clone = getClone(player);

        tag.putBoolean("sleeplessNightMareState", false);
        SleeplessNightmareState.setupInventory(player, false);
        SleeplessNightmareState.returnSoul(player);


        if (clone != null) {
            clone.mergeNightmareStateCopyBack();
        }
        // Flight is revoked only outside creative and spectator, and a server player gets an
        // abilities packet so its client matches.
        if (player instanceof Player p && !p.isCreative() && !p.isSpectator()) {
            Abilities abilities = p.getAbilities();
            abilities.mayfly = false;
            abilities.flying = false;
            p.onUpdateAbilities();
            if (p instanceof ServerPlayer sp) {
                sp.connection.send(new ClientboundPlayerAbilitiesPacket(sp.getAbilities()));
            }
        }

        // Clearing the cache and broadcasting false means a later entry into the state re-sends
        // its value.
        UUID playerUUID = player.getUUID();
        lastSentHandStates.remove(playerUUID);
        LOTMNetworkHandler.sendToAllPlayers(
                new SyncShouldntRenderHandPacketS2C(false, playerUUID)
        );
        tag.remove("nightmareStateCopyUUID");
        EventManager.removeFromRegularLoop(player, EFunctions.NIGHTMARE_STATE_TICK.get());
    }

    /**
     * Overwrites whatever sits in the first ALLOWED_ABILITIES.size() slots; entities that are not
     * players are ignored.
     */
    public static void setInventory(LivingEntity entity) {
        Level level = entity.level();
        if (level.isClientSide) {
            return;
        }
        if (!(entity instanceof Player player)) {
            return;
        }
        for (int i = 0; i < ALLOWED_ABILITIES.size(); i++) {
            player.getInventory().setItem(i, new ItemStack(ALLOWED_ABILITIES.get(i)));
        }
    }

    public static boolean allowedAbility(Item ability) {
        return ALLOWED_ABILITIES.contains(ability);
    }

    /**
     * Returns null on a client level, when the UUID tag is absent, when this level has no entity
     * with that UUID, or when that entity is not a PlayerMobEntity.
     */
    public static @Nullable PlayerMobEntity getClone(LivingEntity player) {
        Level level = player.level();
        CompoundTag tag = player.getPersistentData();
        if (!(level instanceof ServerLevel serverLevel) || !tag.contains("nightmareStateCopyUUID")) {
            return null;
        }
        UUID cloneUUID = tag.getUUID("nightmareStateCopyUUID");
        Entity entity = serverLevel.getEntity(cloneUUID);
        if (entity instanceof PlayerMobEntity playerMob) {
            return playerMob;
        }
        return null;
    }

    @Override
    public String getID() {
        return "SleeplessNightmareStateTickEventID";
    }
}
