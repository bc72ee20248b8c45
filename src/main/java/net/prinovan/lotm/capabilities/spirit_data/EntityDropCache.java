package net.prinovan.lotm.capabilities.spirit_data;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.prinovan.lotm.entity.Mobs.DragonEntity;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;

import org.jetbrains.annotations.Nullable;

/**
 * Maps each entity type to a representative item it drops. A mod-namespace
 * item wins over any vanilla drop, so the cached representative reflects the
 * mob's signature item rather than a generic vanilla drop.
 */
@EventBusSubscriber(modid = "lotm", bus = EventBusSubscriber.Bus.GAME)
public final class EntityDropCache {

    /**
     * Concurrent map, since drop events and the server-start scan may write to it while other code
     * reads it through get.
     */
    private static final Map<EntityType<?>, Item> DROPS = new ConcurrentHashMap<>();

    private EntityDropCache() {
    }

    /**
     * Makes mod-namespace drops of mobs at sequence 4 or lower glow, then picks
     * the signature drop and caches it, preferring a mod-namespace item over a
     * vanilla one. A vanilla drop caches as a fallback but never evicts one
     * already cached from the mod namespace.
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Glowing applies only to mobs whose current sequence is 4 or lower, and only to drops
        // from the lotm namespace; vanilla drops never glow.
        if (event.getEntity() instanceof LOTMob mob && mob.getCurrentSequence() <= 4) {
            for (ItemEntity itemEntity : event.getDrops()) {
                if (isModItem(itemEntity.getItem().getItem())) {
                    itemEntity.setGlowingTag(true);
                }
            }
        }

        Item chosen = chooseSignatureDrop(event.getDrops());
        if (chosen == null) return;
        EntityType<?> type = event.getEntity().getType();
        Item existing = DROPS.get(type);
        // Replacement rule: fill an empty entry, or upgrade a vanilla item to a mod item. A mod
        // item already cached is never replaced, not even by a different mod item, so the first
        // mod drop seen stays.
        if (existing == null || (!isModItem(existing) && isModItem(chosen))) {
            DROPS.put(type, chosen);
        }
    }

    /** The cached representative drop, or {@code null} if none was found. */
    @Nullable
    public static Item get(EntityType<?> type) {
        return DROPS.get(type);
    }

    /**
     * The drop for {@code type}, sequence-aware for the dragon: it resolves to
     * the brain for that sequence when one exists. Everything else falls back
     * to the cache.
     */
    @Nullable
    public static Item get(EntityType<?> type, int sequence) {
        // Only the dragon is sequence-aware. If no brain exists for the sequence, the cache entry
        // is used, which onServerStarted fills with the adult mind dragon brain when nothing else
        // was cached.
        if (type == EntityInit.DRAGON.get()) {
            Item brain = DragonEntity.getBrainForSequence(sequence);
            if (brain != null) {
                return brain;
            }
        }
        return DROPS.get(type);
    }

    /**
     * Fills the cache for every mod entity type not yet cached by creating a
     * probe instance and asking it for its custom drop, then pins the dragon's
     * representative to the adult mind dragon brain if nothing is cached for it.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        ServerLevel level = event.getServer().overworld();
        // The registry is snapshot into a list before iterating, so the probe instances created
        // below cannot disturb the stream.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE.stream().toList()) {
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (key == null || !"lotm".equals(key.getNamespace())) continue;
            // Types already cached by a real drop event keep that entry and are not probed.
            if (DROPS.containsKey(type)) continue;
            try {
                // create may return null or throw for types that cannot be built outside normal
                // spawning; both cases are skipped.
                Entity probe = type.create(level);
                if (probe instanceof LOTMob mob) {
                    Item drop = mob.getCustomDrop();
                    if (drop != null) DROPS.put(type, drop);
                }
                // The probe exists only to ask for a drop and is discarded straight after, whether
                // or not it was a LOTMob.
                if (probe != null) probe.discard();
            } catch (Exception ignored) {
                // Skip anything that can't be instantiated for a scan.
            }
        }
        // putIfAbsent keeps any dragon drop that an event or the probe scan has already cached.
        DROPS.putIfAbsent(EntityInit.DRAGON.get(), ItemInit.ADULT_MIND_DRAGON_BRAIN.get());
    }

    /**
     * The signature drop among {@code drops}: the first mod-namespace item in
     * order, else the first non-empty drop.
     */
    @Nullable
    private static Item chooseSignatureDrop(Collection<ItemEntity> drops) {
        Item first = null;
        for (ItemEntity itemEntity : drops) {
            ItemStack stack = itemEntity.getItem();
            // Empty stacks are ignored, so a drop list holding only empty stacks returns null and
            // nothing gets cached.
            if (stack.isEmpty()) continue;
            Item item = stack.getItem();
            // The first mod item wins at once. For example, drops of [bone, lotm item, lotm item]
            // return the first lotm item, and bone is returned only when no mod item is present.
            if (isModItem(item)) return item;
            if (first == null) first = item;
        }
        return first;
    }

    private static boolean isModItem(Item item) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        return key != null && "lotm".equals(key.getNamespace());
    }
}
