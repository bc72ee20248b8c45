package net.prinovan.lotm.capabilities.manipulated_player_data;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The entities currently held by an owner, so their commands can be run each server tick.
 * Players are not run from here: their manipulation ticks with the player
 * (ManipulatedEntityCapability.commandAndSpiritTick). The cache is rebuilt from the saved owner
 * whenever a manipulated entity joins a level.
 */
public final class ManipulationCache {
    /**
     * Keyed by object identity, so a reloaded entity is a new entry: onJoin lists the new object
     * and tickAll drops the removed one.
     */
    private static final Map<Entity, UUID> MANIPULATED = new IdentityHashMap<>();

    private ManipulationCache() {
    }

    public static void register(Entity target, UUID owner) {
        // Client-side entities are never listed, so cached commands only run on the server.
        if (target == null || owner == null || target.level().isClientSide()) return;
        MANIPULATED.put(target, owner);
    }

    /** Only drops the entity while it is listed under that owner. */
    public static void unregister(Entity target, UUID owner) {
        if (target == null) return;
        // A null owner removes nothing, since register never lists an entity without an owner.
        MANIPULATED.remove(target, owner);
    }

    /**
     * Must be called once while the mod is constructed: runs the cached entities' commands each
     * server tick, ticks each server player's spirits and manipulation, and re-lists loaded
     * entities.
     */
    public static void registerEvents() {
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> tickAll());
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, event -> {
            if (!event.getEntity().level().isClientSide()) {
                ManipulatedEntityCapability.commandAndSpiritTick(event);
            }
        });
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, ManipulationCache::onJoin);
    }

    private static void tickAll() {
        // A tick may unregister its own entity, so the entries are walked from a copy.
        for (Map.Entry<Entity, UUID> entry : new ArrayList<>(MANIPULATED.entrySet())) {
            Entity entity = entry.getKey();
            // Removed entities are pruned here, so a removed entity is never ticked and the map
            // does not keep it.
            if (entity.isRemoved()) {
                MANIPULATED.remove(entity);
                continue;
            }
            // Players stay listed but are ticked from the player tick event, so they are not
            // ticked twice.
            if (entity instanceof Player) continue;
            // getExisting skips an entity whose data was never made instead of creating it.
            ManipulatedEntityProvider.MANIPULATED_PLAYER.getExisting(entity).ifPresent(cap -> cap.tick(entity));
        }
    }

    private static void onJoin(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        if (event.getLevel().isClientSide()) return;
        ManipulatedEntityProvider.MANIPULATED_PLAYER.getExisting(entity).ifPresent(cap -> {
            // Only entities with a saved owner go back into the cache.
            if (cap.getOwner() != null) {
                register(entity, cap.getOwner());
            }
        });
    }
}
